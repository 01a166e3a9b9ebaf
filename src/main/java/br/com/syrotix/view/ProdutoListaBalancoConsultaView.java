/*
 * Supplies the stock count kind to the shared product list search, and
 * ProdutoListaBalancoCadastroView as the screen that opens a chosen list.
 */
package br.com.syrotix.view;

import br.com.syrotix.model.produto.ProdutoLista;

/** The search of the stock count lists. */
public class ProdutoListaBalancoConsultaView extends ProdutoListaConsultaView {

    @Override
    public ProdutoLista.ProdutoListaTipo onGetTipo() {
        return ProdutoLista.ProdutoListaTipo.BALANCO;
    }

    @Override
    protected Class<ProdutoListaBalancoCadastroView> getCadastroView() {
        return ProdutoListaBalancoCadastroView.class;
    }
}
