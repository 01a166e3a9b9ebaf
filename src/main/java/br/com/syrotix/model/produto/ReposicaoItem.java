package br.com.syrotix.model.produto;

import bindroid.trackable.TrackableField;
import br.com.syrotix.R;
import futura.android.application.br.ExceptionRes;

/** A line of a replenishment request (table reposicao_item): the product and the whole quantity asked for. */
public class ReposicaoItem extends ProdutoItemBase {

    /** The screen typing the item: told about the product found or not found for a typed code. */
    public interface onNewProduto {
        void ReferenciaNaoEncontrada(String referencia, ReposicaoItem item) throws Exception;

        void NovoProduto(ReposicaoItem item) throws Exception;

        void CodBarrasNaoEncontrado(String codigoBarras, ReposicaoItem item) throws Exception;
    }

    private final TrackableField<Integer> Quantidade = new TrackableField<>();
    private Integer mId;
    private onNewProduto mOnNewProduto;

    public void setOnNewProduto(onNewProduto listener) {
        mOnNewProduto = listener;
    }

    /** Empties the item for a new line. */
    public void Novo() throws Exception {
        setState(BaseCadastroState.LOADING);
        try {
            mId = null;
            setProdutoInteger(null);
            Quantidade.set(null);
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
            setQuantidade(1);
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

    public Integer getQuantidade() {
        return Quantidade.get();
    }

    public void setQuantidade(Integer quantidade) {
        Quantidade.set(quantidade);
        fieldOnChange("quantidade", quantidade);
    }
}
