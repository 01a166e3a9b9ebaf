package br.com.syrotix.interfaces;

import genericFutura.model.pedido.Pedido;
import genericFutura.model.pedido.PedidoEntrega;

/** Host of the delivery confirmation tabs: the delivery being confirmed and its order. */
public interface PedidoEntregaListener {
    PedidoEntrega getPedidoEntrega();

    Pedido getPedido();
}
