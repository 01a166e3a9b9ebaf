package br.com.syrotix.interfaces;

import java.util.HashMap;

import br.com.syrotix.view.PedidoEntregaTranspEnvioConsultaView;

/** Host of the carrier dispatch lists: the orders found and chosen, and the choice of one (added or taken out). */
public interface PedidoEntregaTranspEnvioListener {
    PedidoEntregaTranspEnvioConsultaView.Controle getControle();

    void addRemoveLista(HashMap<String, String> registro);
}
