package br.com.syrotix.interfaces;

import br.com.syrotix.model.produto.ProdutoLista;
import br.com.syrotix.model.produto.ProdutoListaItem;
import futura.android.dialog.SubMenuDialog;

/** The product list screen, as its tabs reach it: the list, the item being typed, the mode. */
public interface ListaEtiquetaCadastroListener {
    ProdutoLista getProdutoLista();

    ProdutoListaItem getProdutoListaItem();

    boolean getEnabled();

    ProdutoLista.ProdutoListaTipo getTipo();

    SubMenuDialog.SubMenuTipo getOperacao();

    /** Starts a new item to type, and answers it. */
    ProdutoListaItem onNovoItemDigitacao();
}
