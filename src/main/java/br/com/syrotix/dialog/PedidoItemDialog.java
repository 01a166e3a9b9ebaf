/*
 * Shows one PedidoItem in an alert dialog built from dialog_pedido_item, filling the product
 * description, net total, quantity and unit value. Quantity and value can be typed only when the
 * dialog is editable and the matching sale parameter allows it. Read-only, the dialog has just OK,
 * which closes it normally. Editable, the OK button is rewired after show so that the dialog
 * closes only once the item validates and the Pedido recalculates.
 */
package br.com.syrotix.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.syrotix.R;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.model.geral.Parametros;
import genericFutura.model.pedido.Pedido;
import genericFutura.model.pedido.PedidoItem;
import genericFutura.utils.GenericUtils;

import java.text.DecimalFormat;

/**
 * Shows one item of an order: product, quantity, unit value and total. Editable, OK writes the quantity and value
 * typed (where the settings let them be typed) to the item, validates it and recalculates the order; an item the
 * validation refuses keeps its previous values and the dialog stays open.
 */
public class PedidoItemDialog {

    public PedidoItemDialog() {
    }

    public void show(final Activity activity, final PedidoItem item, final Pedido pedido, boolean editable) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_pedido_item, null);
        final EditText edQuantidade = view.findViewById(R.id.PedidoItemDialog_edQuantidade);
        final EditText edValor = view.findViewById(R.id.PedidoItemDialog_edValorUnit);
        // Shows up to six decimals without trailing zeros, e.g. 2.5 as "2.5" and 3.0 as "3", using
        // the decimal symbols from FuncoesUteis.
        DecimalFormat numero = new DecimalFormat("0.######", FuncoesUteis.getDecimalFormatSymbols());
        ((TextView) view.findViewById(R.id.PedidoItemDialog_tvProduto)).setText(item.getProduto().getDescricao());
        ((TextView) view.findViewById(R.id.PedidoItemDialog_tvTotal)).setText(GenericUtils.formatarValor(item.getTotalLiquido()));
        edQuantidade.setText(numero.format(item.getQuantidade()));
        edValor.setText(numero.format(item.getUnitValor()));
        edQuantidade.setEnabled(editable && Parametros.getInstace().getVendaQuantidadeDigita());
        edValor.setEnabled(editable && Parametros.getInstace().getVendaValorDigita());

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.item_pedido)
                .setView(view)
                .setPositiveButton(R.string.Ok, null);
        if (editable)
            builder.setNegativeButton(R.string.Cancelar, null);
        // show() creates the buttons, so getButton below finds the positive one; a read-only
        // dialog returns here and keeps the default OK, which dismisses.
        final AlertDialog dialog = builder.show();
        if (!editable)
            return;

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept so a refused item can be put back exactly as it was.
                Float quantidade = item.getQuantidade();
                Float valor = item.getUnitValor();
                try {
                    try {
                        // Text that cannot be read becomes 0, the fallback passed here, and
                        // Validar then decides whether 0 is accepted.
                        item.setQuantidade(FuncoesUteis.strToFloatDef(edQuantidade.getText().toString(), 0));
                        item.setUnitValor(FuncoesUteis.strToFloatDef(edValor.getText().toString(), 0));
                        item.Validar();
                    } catch (Exception e) {
                        item.setQuantidade(quantidade);
                        item.setUnitValor(valor);
                        // Rethrown so the outer catch shows the message and dismiss is skipped,
                        // leaving the dialog open for another try.
                        throw e;
                    }
                    // If the recalculation throws, the item keeps the new values, because only the
                    // inner block restores them, and the error is shown with the dialog still
                    // open.
                    pedido.executeCalculo();
                    dialog.dismiss();
                } catch (Exception e) {
                    MensagemView.show(activity, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                }
            }
        });
    }
}
