package br.com.syrotix.replicador.controle;

import br.com.syrotix.replicador.core.ReplicadorSincronoRunnable;

/** Downloads a server order into the local tables, through the app's replicator (ReceberPedido). */
public class ControleReplicacaoPedido extends genericFutura.replicador.controle.ControleReplicacaoPedido {

    @Override
    protected genericFutura.replicador.core.ReplicadorSincronoRunnable criarRunnable() {
        return new ReplicadorSincronoRunnable(this);
    }
}
