package br.com.syrotix.interfaces;

import java.util.ArrayList;

import br.com.syrotix.view.PedidoEntregaTranspEnvioView;

/** Host of the carrier dispatch: the orders it takes, and the one whose deliveries are to be edited. */
public interface PedidoEntregaTranspListener {
    ArrayList<PedidoEntregaTranspEnvioView.ControleEntrega> getPedidos();

    void editarPedido(PedidoEntregaTranspEnvioView.ControleEntrega pedido);
}
