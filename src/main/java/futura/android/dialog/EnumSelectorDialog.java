package futura.android.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import futura.android.br.R;

/**
 * A single-choice list of the constants of an enum. Each constant is shown by its
 * {@code toString()}, so an enum can give itself readable labels by overriding it.
 *
 * @param <E> the enum offered
 */
public class EnumSelectorDialog<E extends Enum<E>> {

    public interface OnSingleChoiceSelectionListener {
        /** The chosen constant; null when the dialog is optional and "Nenhum" was chosen. */
        void onItemSelected(Enum item);

        /** The dialog was closed without a choice. */
        void onCancel();
    }

    private final Activity mActivity;
    private final String mTitulo;
    private final List<E> mOpcoes;
    private boolean mOpcional = true;

    /**
     * @param activity where the dialog opens
     * @param titulo   the dialog's title
     * @param opcoes   the constants to offer, in this order; null offers all of them
     * @param classe   the enum
     */
    public EnumSelectorDialog(Activity activity, String titulo, E[] opcoes, Class<E> classe) {
        mActivity = activity;
        mTitulo = titulo;
        E[] valores = opcoes != null ? opcoes : classe.getEnumConstants();
        mOpcoes = new ArrayList<>(Arrays.asList(valores));
    }

    /** Optional: the dialog also offers "Nenhum", which selects null. On by default. */
    public void setOpcional(boolean opcional) {
        mOpcional = opcional;
    }

    public boolean isOpcional() {
        return mOpcional;
    }

    public List<E> getOpcoes() {
        return mOpcoes;
    }

    /**
     * Opens the list with {@code selecionado} (may be null) checked. Tapping a constant closes the
     * dialog and reports it; "Cancelar", back or a tap outside report {@code onCancel()}.
     */
    public void openSingleChoiceSelection(E selecionado, final OnSingleChoiceSelectionListener listener) {
        if (mActivity == null || mActivity.isFinishing())
            return;

        CharSequence[] itens = new CharSequence[mOpcoes.size()];
        for (int i = 0; i < mOpcoes.size(); i++)
            itens[i] = String.valueOf(mOpcoes.get(i));
        int checked = selecionado == null ? -1 : mOpcoes.indexOf(selecionado);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setTitle(mTitulo)
                .setSingleChoiceItems(itens, checked, (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null)
                        listener.onItemSelected(mOpcoes.get(which));
                })
                .setNegativeButton(R.string.util_cancelar, (dialog, which) -> {
                    if (listener != null)
                        listener.onCancel();
                })
                .setOnCancelListener(dialog -> {
                    if (listener != null)
                        listener.onCancel();
                });
        if (mOpcional)
            builder.setNeutralButton(R.string.util_nenhum, (dialog, which) -> {
                if (listener != null)
                    listener.onItemSelected(null);
            });
        builder.show();
    }
}
