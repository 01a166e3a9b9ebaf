/*
 * Carries a company, a product and a new stock location text for the AJUSTAR_LOCAL_ESTOQUE
 * operation, and packs them into one JSON object through getLocalizacao.
 */
package br.com.syrotix.replicador.controle;

import com.embarcadero.javaandroid.TJSONObject;

import br.com.syrotix.replicador.core.ReplicadorSincronoRunnable;

/** Changes the product's stock location in a company on the server. */
public class ControleReplicacaoLocalEstoque extends ControleReplicacaoSincrono {

    private Integer mEmpresa;
    private Integer mProduto;
    private String mLocalEstoque;

    public ControleReplicacaoLocalEstoque() {
        super(ReplicadorSincronoRunnable.OperacaoTipo.AJUSTAR_LOCAL_ESTOQUE);
    }

    public void setEmpresa(Integer pEmpresa) {
        mEmpresa = pEmpresa;
    }

    public void setProduto(Integer pProduto) {
        mProduto = pProduto;
    }

    public void setLocalEstoque(String pLocalEstoque) {
        mLocalEstoque = pLocalEstoque;
    }

    /** {FK_EMPRESA, FK_PRODUTO, LOCAL_ESTOQUE} as the server takes it. */
    public TJSONObject getLocalizacao() {
        // Builds a new object from the current fields on each call, so a setter called later shows
        // only in the next call.
        return new TJSONObject().addPairs("FK_EMPRESA", mEmpresa).addPairs("FK_PRODUTO", mProduto)
                .addPairs("LOCAL_ESTOQUE", mLocalEstoque);
    }
}
