package br.com.syrotix.model.produto;

import android.app.Activity;

import bindroid.trackable.TrackableField;

/**
 * A line of a product list (table produto_lista_item): the product, its quantity, and for purchase lists the stock
 * and main supplier read from the server.
 */
public class ProdutoListaItem extends ProdutoItemBase<ProdutoListaItem> {

    public interface IActivityListener {
        Activity ongetActivity();
    }

    public interface IProdutoListaListener {
        ProdutoLista ongetProdutoLista();
    }

    /** The screen typing the item: told about the product found or not found for a typed code. */
    public interface onNewProduto extends OnNewProduto<ProdutoListaItem> {
    }

    private final TrackableField<Float> Quantidade = new TrackableField<>();
    private Float mEstoque;
    private String mFornecedor;
    private IActivityListener mActivity;
    private IProdutoListaListener mProdutoLista;

    public void setActivity(IActivityListener listener) {
        mActivity = listener;
    }

    public void setProdutoLista(IProdutoListaListener listener) {
        mProdutoLista = listener;
    }

    /** Products are read in the list's price table. */
    @Override
    protected Integer getTabelaPreco() {
        ProdutoLista lista = mProdutoLista == null ? null : mProdutoLista.ongetProdutoLista();
        return lista == null ? null : lista.getTabelaPrecoInteger();
    }

    @Override
    protected Number quantidade() {
        return getQuantidade();
    }

    @Override
    protected void setQuantidadeUm() {
        setQuantidade(1f);
    }

    @Override
    protected void limpar() {
        Quantidade.set(null);
        mEstoque = null;
        mFornecedor = null;
    }

    public Float getQuantidade() {
        return Quantidade.get();
    }

    public void setQuantidade(Float quantidade) {
        Quantidade.set(quantidade);
        fieldOnChange("quantidade", quantidade);
    }

    public Float getEstoque() {
        return mEstoque;
    }

    public void setEstoque(Float estoque) {
        mEstoque = estoque;
    }

    public String getFornecedor() {
        return mFornecedor;
    }

    public void setFornecedor(String fornecedor) {
        mFornecedor = fornecedor;
    }
}
