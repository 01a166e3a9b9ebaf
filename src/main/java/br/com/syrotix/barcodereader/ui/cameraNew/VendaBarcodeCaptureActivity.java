/*
 * Builds the batch reader's lines from an order and opens the reader with them. Each order item
 * becomes a document line (isPedido true) carrying the item's product id, barcode, description,
 * quantity and unit value. Products read later are priced by the order's price table, and no
 * subtitle is set.
 */
package br.com.syrotix.barcodereader.ui.cameraNew;

import android.app.Activity;

import java.util.ArrayList;

import br.com.syrotix.barcodereader.parcelable.BarcodeReaderProdutoParcelable;
import genericFutura.model.pedido.Pedido;
import genericFutura.model.pedido.PedidoItem;

/** Batch reader of an order: lists the order's items and prices the products read by the order's price table. */
public class VendaBarcodeCaptureActivity extends ItensBarcodeCaptureActivity {

    public static void execute(Activity activity, OnArrayCaptureListener listener, Pedido pedido) {
        ArrayList<BarcodeReaderProdutoParcelable> itens = new ArrayList<>();
        for (int i = 0; i < pedido.getPedidoItens().size(); i++) {
            PedidoItem item = pedido.getPedidoItens().get(i);
            itens.add(new BarcodeReaderProdutoParcelable(item.getProdutoInteger(), item.getProdutoCodigoBarra(),
                    item.getProdutoDescricao(), item.getQuantidade(), item.getUnitValor(), true));
        }
        iniciar(activity, VendaBarcodeCaptureActivity.class, listener, itens, pedido.getTabelaPrecoInteger(), null);
    }
}
