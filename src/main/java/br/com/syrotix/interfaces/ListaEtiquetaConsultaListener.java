package br.com.syrotix.interfaces;

import android.view.View;
import android.widget.AdapterView;

import br.com.syrotix.model.produto.ProdutoLista;

/** The product list search, as its results tab reaches it. */
public interface ListaEtiquetaConsultaListener {
    /** The kind of list searched. */
    ProdutoLista.ProdutoListaTipo onGetTipo();

    void onConsultaCompleta();

    void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
