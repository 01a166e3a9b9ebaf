/*
 * Carries one product id for the CONSULTAR_FORNECEDOR operation and holds the main supplier text
 * set back through setFornecedor, so the product is set before running and getFornecedor is read
 * after.
 */
package br.com.syrotix.replicador.controle;

import br.com.syrotix.replicador.core.ReplicadorSincronoRunnable;

/** The product's main supplier ("id - name"), read from the server. */
public class ControleReplicacaoConsultaFornecedorPrincipal extends ControleReplicacaoSincrono {

    private Integer mProduto;
    private String mFornecedor;

    public ControleReplicacaoConsultaFornecedorPrincipal() {
        super(ReplicadorSincronoRunnable.OperacaoTipo.CONSULTAR_FORNECEDOR);
    }

    public Integer getProduto() {
        return mProduto;
    }

    public void setProduto(Integer pProduto) {
        mProduto = pProduto;
    }

    public String getFornecedor() {
        return mFornecedor;
    }

    public void setFornecedor(String pFornecedor) {
        mFornecedor = pFornecedor;
    }
}
