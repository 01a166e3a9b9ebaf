/*
 * Shows a multi-line text box in a dialog and hands the trimmed text to the Listener once it is
 * long enough; leaving through the cancel button or by cancelling the dialog calls onCancel
 * instead.
 */
package genericFutura.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import futura.android.br.R;

/**
 * Asks why the order is cancelled: 15 to 255 characters, as the tax authority accepts.
 */
public class JustificativaCancelamentoDialog {

    public interface Listener {
        void onGetJustificativa(String pJustificativa);

        void onCancel();
    }

    static final int MINIMO = 15;

    public static void show(final Activity activity, final Listener listener) {
        final EditText edJustificativa = new EditText(activity);
        edJustificativa.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // The filter caps what can be typed at 255 characters, so only the minimum needs checking
        // on OK.
        edJustificativa.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
        edJustificativa.setMinLines(3);

        // The OK button gets a null listener here and its real handler in onShow, because a
        // handler set through the builder would close the dialog even when the text is too short.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.JustificativaCancelamento)
                .setView(edJustificativa)
                .setPositiveButton(R.string.util_ok, null)
                .setNegativeButton(R.string.util_cancelar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Back press or a touch outside cancels without going through the negative
                    // button, so both paths are wired to onCancel.
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.onCancel();
                    }
                })
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String justificativa = edJustificativa.getText().toString().trim();
                        // Length is counted after trimming: "too short" padded with spaces to 15
                        // characters still fails, as its trimmed text has 9; the dialog stays open
                        // with the error on the field.
                        if (justificativa.length() < MINIMO) {
                            edJustificativa.setError(activity.getString(R.string.JustificativaMinimo, MINIMO));
                            return;
                        }
                        // Dismissing does not fire the cancel listener, so a valid text reaches
                        // only onGetJustificativa.
                        dialog.dismiss();
                        listener.onGetJustificativa(justificativa);
                    }
                });
            }
        });
        dialog.show();
    }
}
