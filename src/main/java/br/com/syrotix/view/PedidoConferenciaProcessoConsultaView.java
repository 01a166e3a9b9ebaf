package br.com.syrotix.view;

/** The conference of the sales process: of a picked order, which it leaves checked. */
public class PedidoConferenciaProcessoConsultaView extends PedidoConferenciaConsultaView {

    @Override
    protected PedidoConferenciaView.ConferenciaTipo getTipo() {
        return PedidoConferenciaView.ConferenciaTipo.PROCESSO;
    }
}
