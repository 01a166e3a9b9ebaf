package br.com.syrotix.view;

import android.app.Activity;

/** Store pickup: the picked or checked order is checked with the client, and leaves delivered. */
public class PedidoRetiraLojaConsultaView extends PedidoConferenciaConsultaView {

    @Override
    protected PedidoConferenciaView.ConferenciaTipo getTipo() {
        return PedidoConferenciaView.ConferenciaTipo.RETIRA_LOJA;
    }

    @Override
    protected Class<? extends Activity> getQrCodeActivity() {
        return QrCodePedidoActivity.class;
    }
}
