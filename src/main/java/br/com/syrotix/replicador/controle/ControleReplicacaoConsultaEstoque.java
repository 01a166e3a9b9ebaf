package br.com.syrotix.replicador.controle;

import br.com.syrotix.replicador.core.ReplicadorSincronoRunnable;

/** The product's stock balance and stock location in a company, read from the server. */
public class ControleReplicacaoConsultaEstoque extends ControleReplicacaoEstoque {

    private String mLocalEstoque;

    public ControleReplicacaoConsultaEstoque() {
        super(ReplicadorSincronoRunnable.OperacaoTipo.CONSULTAR_ESTOQUE);
    }

    public String getLocalEstoque() {
        return mLocalEstoque;
    }

    public void setLocalEstoque(String pLocalEstoque) {
        mLocalEstoque = pLocalEstoque;
    }
}
