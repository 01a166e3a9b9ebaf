/*
 * Supplies the label kind (ETIQUETA) to the shared product list search, and
 * ProdutoListaEtiquetaCadastroView as the screen that opens a chosen list.
 */
package br.com.syrotix.view;

import br.com.syrotix.model.produto.ProdutoLista;

/** The search of the label lists. */
public class ProdutoListaEtiquetaConsultaView extends ProdutoListaConsultaView {

    @Override
    public ProdutoLista.ProdutoListaTipo onGetTipo() {
        return ProdutoLista.ProdutoListaTipo.ETIQUETA;
    }

    @Override
    protected Class<ProdutoListaEtiquetaCadastroView> getCadastroView() {
        return ProdutoListaEtiquetaCadastroView.class;
    }
}
