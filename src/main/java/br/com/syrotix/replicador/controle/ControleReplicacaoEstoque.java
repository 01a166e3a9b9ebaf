package br.com.syrotix.replicador.controle;

import br.com.syrotix.replicador.core.ReplicadorSincronoRunnable;

/** Sets the product's stock balance in a company on the server (stock adjustment); base of the stock query. */
public class ControleReplicacaoEstoque extends ControleReplicacaoSincrono {

    private Integer mEmpresa;
    private Integer mProduto;
    private Float mEstoque;

    public ControleReplicacaoEstoque() {
        this(ReplicadorSincronoRunnable.OperacaoTipo.AJUSTAR_ESTOQUE);
    }

    /** The same product and company for another operation (the stock query). */
    protected ControleReplicacaoEstoque(ReplicadorSincronoRunnable.OperacaoTipo pOperacao) {
        super(pOperacao);
    }

    public Integer getEmpresa() {
        return mEmpresa;
    }

    public void setEmpresa(Integer pEmpresa) {
        mEmpresa = pEmpresa;
    }

    public Integer getProduto() {
        return mProduto;
    }

    public void setProduto(Integer pProduto) {
        mProduto = pProduto;
    }

    /** The user making the adjustment: the server records the connection's user instead. */
    public void setUsuario(Integer pUsuario) {
    }

    public Float getEstoque() {
        return mEstoque;
    }

    public void setEstoque(Float pEstoque) {
        mEstoque = pEstoque;
    }
}
