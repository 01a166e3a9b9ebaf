package br.com.syrotix.interfaces;

import genericFutura.model.pedido.PedidoSeparacao;

/** Implemented by the picking screen: its fragments show and change the picking it holds. */
public interface PedidoSeparacaoListener {
    PedidoSeparacao getPedidoSeparacao();
}
