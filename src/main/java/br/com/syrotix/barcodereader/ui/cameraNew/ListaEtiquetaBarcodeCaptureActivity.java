/*
 * Builds the batch reader's lines from a product list and opens the reader with them. Each list
 * item becomes a document line (isPedido true) with its product id, the product's barcode, the
 * description, the quantity and price 0. Products read later are priced by the list's price table,
 * and the subtitle is the list type's String.valueOf text.
 */
package br.com.syrotix.barcodereader.ui.cameraNew;

import android.app.Activity;

import java.util.ArrayList;

import br.com.syrotix.barcodereader.parcelable.BarcodeReaderProdutoParcelable;
import br.com.syrotix.model.produto.ProdutoLista;
import br.com.syrotix.model.produto.ProdutoListaItem;

/** Batch reader of a product list (labels, stock count, purchase list): lists the list's items, priced by its price table. */
public class ListaEtiquetaBarcodeCaptureActivity extends ItensBarcodeCaptureActivity {

    public static void execute(Activity activity, OnArrayCaptureListener listener, ProdutoLista lista, ProdutoLista.ProdutoListaTipo tipo) {
        ArrayList<BarcodeReaderProdutoParcelable> itens = new ArrayList<>();
        for (ProdutoListaItem item : lista.getProdutoListaItens()) {
            itens.add(new BarcodeReaderProdutoParcelable(item.getProdutoInteger(), item.getProduto().getCodigoBarra(),
                    item.getProdutoDescricao(), item.getQuantidade(), 0, true));
        }
        iniciar(activity, ListaEtiquetaBarcodeCaptureActivity.class, listener, itens, lista.getTabelaPrecoInteger(), String.valueOf(tipo));
    }
}
