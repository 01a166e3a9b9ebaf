package br.com.syrotix.interfaces;

import java.util.ArrayList;
import java.util.HashMap;

import genericFutura.model.pedido.PedidoEntrega;

/** Host of the own-vehicle dispatch data: the dispatch being filled and the orders it takes. */
public interface PedidoEntregaPropriaListener {
    PedidoEntrega getPedidoEntrega();

    ArrayList<HashMap<String, String>> getPedidos();
}
