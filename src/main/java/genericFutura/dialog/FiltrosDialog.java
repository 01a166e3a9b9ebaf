package genericFutura.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashMap;

import futura.android.br.R;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

/**
 * Base of the filter dialogs of the lists: the fields of {@link #getLayoutId()} above a "Filtrar"
 * button, opened under the view that called it (the menu item). The fields' values live in
 * {@link Campos} while the dialog is open, so a screen re-created with the dialog open can open it
 * again as it was ({@link #getCampos()} / {@link #setCampos(Campos)}). Filtrar applies them to the
 * query ({@link #aplicarFiltro(Campos)}), closes the dialog and calls the listener.
 */
public class FiltrosDialog extends Dialog implements View.OnClickListener {

    public interface FiltrosDialogListener {
        void onSetFiltro();
    }

    /** The values of the dialog's fields by name. */
    public static class Campos extends HashMap<String, Object> {
    }

    private final FiltrosDialogListener mListener;
    private final View mAncora;
    private Campos mCampos = new Campos();
    private boolean mAnimationOnShow = true;

    public FiltrosDialog(Activity activity, FiltrosDialogListener listener, View ancora) {
        super(activity);
        mListener = listener;
        mAncora = ancora;
    }

    /** The layout of the fields; 0 for none. */
    protected int getLayoutId() {
        return 0;
    }

    /** Shows the values of campos in the fields; the fields write their changes back into campos. */
    protected void carregarCampos(Campos campos) {
    }

    /** Applies the values of campos to the query. */
    protected void aplicarFiltro(Campos campos) throws Exception {
    }

    public Campos getCampos() {
        return mCampos;
    }

    public void setCampos(Campos campos) {
        mCampos = campos;
    }

    public void setAnimationOnShow(boolean animationOnShow) {
        mAnimationOnShow = animationOnShow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_filtros);
        if (getLayoutId() != 0)
            getLayoutInflater().inflate(getLayoutId(), (ViewGroup) findViewById(R.id.FiltrosDialog_lyCampos));
        findViewById(R.id.FiltrosDialog_btnFiltrar).setOnClickListener(this);
        carregarCampos(mCampos);
    }

    @Override
    public void show() {
        Window window = getWindow();
        window.setWindowAnimations(mAnimationOnShow ? android.R.style.Animation_Dialog : 0);
        if (mAncora != null) {
            // Right under the calling view, at the right-hand side of the screen.
            int[] posicao = new int[2];
            mAncora.getLocationOnScreen(posicao);
            window.setGravity(Gravity.TOP | Gravity.END);
            WindowManager.LayoutParams params = window.getAttributes();
            params.y = posicao[1] + mAncora.getHeight();
            window.setAttributes(params);
        }
        super.show();
    }

    @Override
    public void onClick(View v) {
        try {
            aplicarFiltro(mCampos);
        } catch (Exception e) {
            MensagemView.show(getContext(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
            return;
        }
        dismiss();
        if (mListener != null)
            mListener.onSetFiltro();
    }
}
