package br.com.syrotix.interfaces;

import java.util.HashMap;

import br.com.syrotix.view.PedidoEntregaPropriaEnvioConsultaView;

/** Host of the own-vehicle dispatch lists: the orders found and chosen, and the choice of one (added or taken out). */
public interface PedidoEntregaPropriaEnvioListener {
    PedidoEntregaPropriaEnvioConsultaView.Controle getControle();

    void addRemoveLista(HashMap<String, String> registro);
}
