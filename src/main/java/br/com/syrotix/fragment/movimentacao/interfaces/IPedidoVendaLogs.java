package br.com.syrotix.fragment.movimentacao.interfaces;

import java.util.ArrayList;
import java.util.HashMap;

import br.com.syrotix.replicador.consulta.PedidoVendaEntregaConsultaServidor;
import br.com.syrotix.replicador.consulta.PedidoVendaLogConsultaServidor;

/**
 * The host of an order's tracking tabs: it runs the server queries and keeps their results.
 */
public interface IPedidoVendaLogs {

    /** Runs the log query, then the delivery query, and hands each result to its tab. */
    void onActivityExecutarServidor();

    void saveLog(ArrayList<HashMap<String, String>> pLog);

    void saveEntrega(ArrayList<HashMap<String, String>> pEntrega);

    /** Null until the log was queried. */
    ArrayList<HashMap<String, String>> getLog();

    ArrayList<HashMap<String, String>> getEntrega();

    PedidoVendaLogConsultaServidor getConsultaLog();

    PedidoVendaEntregaConsultaServidor getConsultaEntrega();
}
