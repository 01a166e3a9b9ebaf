package br.com.syrotix.interfaces;

import genericFutura.model.pedido.PedidoVendaConferencia;

/** Implemented by the conference screen: its header fragment shows the conference it holds. */
public interface PedidoConferenciaVendaListener {
    PedidoVendaConferencia getPedidoVendaConferencia();
}
