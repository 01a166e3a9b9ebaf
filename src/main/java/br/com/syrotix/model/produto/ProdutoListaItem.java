package br.com.syrotix.model.produto;

import android.app.Activity;

import bindroid.trackable.TrackableField;
import br.com.syrotix.R;
import futura.android.application.br.ExceptionRes;

/**
 * A line of a product list (table produto_lista_item): the product, its quantity, and for purchase lists the stock
 * and main supplier read from the server.
 */
public class ProdutoListaItem extends ProdutoItemBase {

    public interface IActivityListener {
        Activity ongetActivity();
    }

    public interface IProdutoListaListener {
        ProdutoLista ongetProdutoLista();
    }

    /** The screen typing the item: told about the product found or not found for a typed code. */
    public interface onNewProduto {
        void ReferenciaNaoEncontrada(String referencia, ProdutoListaItem item) throws Exception;

        void CodBarrasNaoEncontrado(String codBarras, ProdutoListaItem item) throws Exception;

        void NovoProduto(ProdutoListaItem item) throws Exception;
    }

    private final TrackableField<Float> Quantidade = new TrackableField<>();
    private Integer mId;
    private Float mEstoque;
    private String mFornecedor;
    private IActivityListener mActivity;
    private IProdutoListaListener mProdutoLista;
    private onNewProduto mOnNewProduto;

    public void setActivity(IActivityListener listener) {
        mActivity = listener;
    }

    public void setProdutoLista(IProdutoListaListener listener) {
        mProdutoLista = listener;
    }

    public void setOnNewProduto(onNewProduto listener) {
        mOnNewProduto = listener;
    }

    /** Products are read in the list's price table. */
    @Override
    protected Integer getTabelaPreco() {
        ProdutoLista lista = mProdutoLista == null ? null : mProdutoLista.ongetProdutoLista();
        return lista == null ? null : lista.getTabelaPrecoInteger();
    }

    /** Empties the item for a new line. */
    public void Novo() throws Exception {
        setState(BaseCadastroState.LOADING);
        try {
            mId = null;
            setProdutoInteger(null);
            Quantidade.set(null);
            mEstoque = null;
            mFornecedor = null;
        } finally {
            setState(BaseCadastroState.BROWSING);
        }
    }

    /** Refuses an item without product or quantity. */
    public void Validar() throws Exception {
        if (getProdutoInteger() == null) {
            throw new ExceptionRes(R.string.necessario_selecionar_produto);
        }
        if (getQuantidade() == null || getQuantidade() <= 0) {
            throw new ExceptionRes(R.string.pedido_item_informe_quantidade);
        }
    }

    @Override
    protected void onProdutoCarregado() throws Exception {
        if (getQuantidade() == null || getQuantidade() == 0) {
            setQuantidade(1f);
        }
        if (mOnNewProduto != null) {
            mOnNewProduto.NovoProduto(this);
        }
    }

    @Override
    protected void onProdutoNaoEncontrado(String codigo, boolean codigoBarra) throws Exception {
        if (mOnNewProduto == null) {
            throw new ExceptionRes(R.string.produto_nao_encontrado);
        } else if (codigoBarra) {
            mOnNewProduto.CodBarrasNaoEncontrado(codigo, this);
        } else {
            mOnNewProduto.ReferenciaNaoEncontrada(codigo, this);
        }
    }

    public Integer getId() {
        return mId;
    }

    public void setId(Integer id) {
        mId = id;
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
