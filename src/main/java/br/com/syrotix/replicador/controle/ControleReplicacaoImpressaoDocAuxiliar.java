package br.com.syrotix.replicador.controle;

import br.com.syrotix.replicador.core.ReplicadorSincronoRunnable;

/** Prints the order's auxiliary sales document on a server printer. */
public class ControleReplicacaoImpressaoDocAuxiliar extends ControleReplicacaoImpressao {

    public ControleReplicacaoImpressaoDocAuxiliar() {
        super(ReplicadorSincronoRunnable.OperacaoTipo.IMPRIMIR_DOC_AUXILIAR);
    }
}
