package br.com.syrotix.view;

import br.com.syrotix.model.produto.ProdutoLista;

/** The screen of one smart purchase list. */
public class ProdutoListaCompraInteligenteCadastroView extends ListaEtiquetaCadastroView {

    @Override
    public ProdutoLista.ProdutoListaTipo getTipo() {
        return ProdutoLista.ProdutoListaTipo.LISTACOMPRAMOBILE;
    }
}
