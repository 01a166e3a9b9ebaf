/*
 * Shows a modal dialog for entering a product quantity, with the product's stock balance displayed
 * next to the edit field, and hands the confirmed value to a ProdutoGradeDialogListener. Callers
 * use the static show method, which builds and shows a new dialog unless one is already showing
 * for the same activity. The quantity lives in a TrackableField bound two-way to the edit field,
 * so OK reads the bound value.
 */
package br.com.syrotix.produtograde;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import bindroid.BindingMode;
import bindroid.converters.ToStringConverter;
import bindroid.trackable.TrackableField;
import bindroid.ui.EditTextTextPropertyFloat;
import bindroid.ui.UiBinder;

import br.com.syrotix.R;

import futura.android.util.br.FuncoesUteis;

import genericFutura.bd.produto.ProdutoDB;
import genericFutura.model.geral.Parametros;

import java.text.DecimalFormat;

public class ProdutoGradeQuantidadeDialog {
    /**
     * Latest dialog created by show; used only to block a second dialog on the same activity.
     */
    private static ProdutoGradeQuantidadeDialog sIntance;

    private final Activity mActivity;
    private final int mProdutoID;
    private final Dialog mDialog;
    private final TrackableField<Float> Quantidade;
    private final TrackableField<Float> Estoque;
    private final ProdutoGradeDialogListener mListener;

    final DialogInterface.OnClickListener mOnClickOk = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Runs for both the OK button and the Enter key; the listener gets the current bound
            // quantity, then the dialog closes.
            if (mDialog.getCurrentFocus() != null)
                mDialog.getCurrentFocus().clearFocus();

            mListener.onSetQuantidade(getQuantidade());

            mDialog.dismiss();
        }
    };

    final DialogInterface.OnClickListener mOnClickCancelar = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mDialog.dismiss();
        }
    };

    private ProdutoGradeQuantidadeDialog(Activity activity, int produtoID, String tituloDialog, float quantidade, ProdutoGradeDialogListener listener) {
        mActivity = activity;
        mProdutoID = produtoID;
        mListener = listener;
        Quantidade = new TrackableField<Float>();
        Estoque = new TrackableField<Float>();
        // Set before binding, so the edit field starts with the given quantity and the label with
        // the product's local stock in the default company (0 when it has none).
        setQuantidade(quantidade);
        Float saldo = ProdutoDB.getInstance().getSaldo(Parametros.getInstace().getEmpresaInteger(), produtoID);
        setEstoque(saldo == null ? 0f : saldo);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.produto_grade_quantidade_produto, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(tituloDialog);
        builder.setPositiveButton(R.string.Ok, mOnClickOk);
        builder.setNegativeButton(R.string.Cancelar, mOnClickCancelar);

        builder.setView(view);
        view.findViewById(R.id.DialogProdutoGradeQuantidade_edQuantidade).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on an empty field is passed on; with text, only the key-down event
                // triggers OK, so the matching key-up does not confirm a second time.
                if (keyCode == KeyEvent.KEYCODE_ENTER && !((EditText) v).getText().toString().equalsIgnoreCase("") && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // The handler ignores its dialog argument, so null and 0 are enough.
                    mOnClickOk.onClick(null, 0);
                    return true;
                }
                return false;
            }
        });

        EditTextTextPropertyFloat ftbQuantidade = new EditTextTextPropertyFloat((EditText) view.findViewById(R.id.DialogProdutoGradeQuantidade_edQuantidade), Parametros.getInstace().getCasasDecimaisQuantidade());

        // The property is named by string here, so it must keep matching getQuantidade and
        // setQuantidade; the edit field uses the configured number of quantity decimals.
        UiBinder.bind(ftbQuantidade, this, "Quantidade", BindingMode.TWO_WAY);
        // One-way: the stock label only displays Estoque, formatted with the configured quantity
        // mask and decimal symbols.
        UiBinder.bind(view, R.id.DialogProdutoGradeQuantidade_tvEstoque, "Text", this, "Estoque", BindingMode.ONE_WAY, new ToStringConverter(new DecimalFormat(Parametros.getInstace().getCasasDecimaisQuantidadeMask(), FuncoesUteis.getDecimalFormatSymbols())));

        mDialog = builder.create();
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the static reference only if it still points to this dialog, so
                // dismissing an older dialog does not drop a newer one.
                if (sIntance == ProdutoGradeQuantidadeDialog.this)
                    sIntance = null;
            }
        });
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                EditText edQuantidade = (EditText) view.findViewById(R.id.DialogProdutoGradeQuantidade_edQuantidade);

                FuncoesUteis.exibirTeclado(mActivity, edQuantidade);

                // A zero quantity shows an empty field rather than the bound zero, so the user can
                // type straight away.
                if (getQuantidade() == 0)
                    edQuantidade.setText("");

                // Selecting all lets typing replace the current value; focus is requested first
                // when the field lacks it.
                if (edQuantidade.hasFocus())
                    edQuantidade.selectAll();
                else {
                    edQuantidade.requestFocus();
                    edQuantidade.selectAll();
                }
            }
        });

        mDialog.show();
    }

    public static void show(Activity activity, int produtoID, String tituloDialog, float quantidade, ProdutoGradeDialogListener listener) throws Exception {
        // Returns silently while a dialog of this class is showing in the same activity; one
        // showing in another activity does not block, and the static reference simply moves to the
        // new dialog.
        if (sIntance != null && sIntance.mDialog != null && sIntance.mDialog.isShowing() && activity != null && activity == sIntance.mActivity)
            return;
        sIntance = new ProdutoGradeQuantidadeDialog(activity, produtoID, tituloDialog, quantidade, listener);
    }

    public float getQuantidade() {
        return Quantidade.get();
    }

    public void setQuantidade(Float quantidade) {
        this.Quantidade.set(quantidade);
    }

    public float getEstoque() {
        return Estoque.get();
    }

    public void setEstoque(Float estoque) {
        this.Estoque.set(estoque);
    }

    public interface ProdutoGradeDialogListener {
        void onSetQuantidade(float quantidade);
    }
}
