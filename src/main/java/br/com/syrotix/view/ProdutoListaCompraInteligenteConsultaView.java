/*
 * Supplies the smart purchase kind (LISTACOMPRAMOBILE) to the shared product list search, and
 * ProdutoListaCompraInteligenteCadastroView as the screen that opens a chosen list.
 */
package br.com.syrotix.view;

import br.com.syrotix.model.produto.ProdutoLista;

/** The search of the smart purchase lists. */
public class ProdutoListaCompraInteligenteConsultaView extends ProdutoListaConsultaView {

    @Override
    public ProdutoLista.ProdutoListaTipo onGetTipo() {
        return ProdutoLista.ProdutoListaTipo.LISTACOMPRAMOBILE;
    }

    @Override
    protected Class<ProdutoListaCompraInteligenteCadastroView> getCadastroView() {
        return ProdutoListaCompraInteligenteCadastroView.class;
    }
}
