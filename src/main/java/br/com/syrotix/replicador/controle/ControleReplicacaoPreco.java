package br.com.syrotix.replicador.controle;

import br.com.syrotix.replicador.core.ReplicadorSincronoRunnable;

/** Changes a product price (value and margin) on the server, then in the local produto_preco. */
public class ControleReplicacaoPreco extends ControleReplicacaoSincrono {

    private Integer mProdutoPrecoID;
    private Float mValor;
    private Float mPercentual;
    private Integer mUsuarioId;

    public ControleReplicacaoPreco() {
        super(ReplicadorSincronoRunnable.OperacaoTipo.AJUSTAR_PRECO);
    }

    public Integer getProdutoPrecoID() {
        return mProdutoPrecoID;
    }

    public void setProdutoPrecoID(Integer pProdutoPrecoID) {
        mProdutoPrecoID = pProdutoPrecoID;
    }

    public Float getValor() {
        return mValor;
    }

    public void setValor(Float pValor) {
        mValor = pValor;
    }

    /** The margin (lucro). */
    public Float getPercentual() {
        return mPercentual;
    }

    public void setPercentual(Float pPercentual) {
        mPercentual = pPercentual;
    }

    /** The user, sent as the server session of the change. */
    public Integer getUsuarioId() {
        return mUsuarioId;
    }

    public void setUsuarioId(Integer pUsuarioId) {
        mUsuarioId = pUsuarioId;
    }
}
