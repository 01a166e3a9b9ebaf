package br.com.syrotix.replicador.controle;

import br.com.syrotix.replicador.core.ReplicadorSincronoRunnable;
import genericFutura.replicador.controle.ControleReplicacaoBase;

/** A job of the app's synchronous replicator (ReplicadorSincrono), done by the app's runnable by its type. */
public abstract class ControleReplicacaoSincrono extends ControleReplicacaoBase {

    protected ControleReplicacaoSincrono(ReplicadorSincronoRunnable.OperacaoTipo pTipo) {
        setTipo(pTipo);
    }

    @Override
    protected genericFutura.replicador.core.ReplicadorSincronoRunnable criarRunnable() {
        return new ReplicadorSincronoRunnable(this);
    }
}
