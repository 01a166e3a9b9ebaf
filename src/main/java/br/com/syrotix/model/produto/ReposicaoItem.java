package br.com.syrotix.model.produto;

import bindroid.trackable.TrackableField;

/** A line of a replenishment request (table reposicao_item): the product and the whole quantity asked for. */
public class ReposicaoItem extends ProdutoItemBase<ReposicaoItem> {

    /** The screen typing the item: told about the product found or not found for a typed code. */
    public interface onNewProduto extends OnNewProduto<ReposicaoItem> {
    }

    private final TrackableField<Integer> Quantidade = new TrackableField<>();

    @Override
    protected Number quantidade() {
        return getQuantidade();
    }

    @Override
    protected void setQuantidadeUm() {
        setQuantidade(1);
    }

    @Override
    protected void limpar() {
        Quantidade.set(null);
    }

    public Integer getQuantidade() {
        return Quantidade.get();
    }

    public void setQuantidade(Integer quantidade) {
        Quantidade.set(quantidade);
        fieldOnChange("quantidade", quantidade);
    }
}
