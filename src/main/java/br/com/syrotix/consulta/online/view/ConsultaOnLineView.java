package br.com.syrotix.consulta.online.view;

/**
 * The online queries run on the company's server (payables, receivables, cash movement, sales).
 */
public abstract class ConsultaOnLineView extends br.com.syrotix.view.NavigationDrawerView {

    public enum ConsultaOnlineTipo {
        CONTAS_PAGAR,
        CONTAS_RECEBER,
        CONTAS_MOV_CAIXA,
        VENDAS
    }
}
