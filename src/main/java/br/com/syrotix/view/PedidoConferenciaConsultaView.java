package br.com.syrotix.view;

import android.app.Activity;
import android.content.Intent;

import br.com.syrotix.lib.tipo.TiposComum;
import futura.android.br.R;
import futura.android.mensage.br.MensagemView;

/** Finds the order to check (the plain conference, at any stage of the order) and opens its conference. */
public class PedidoConferenciaConsultaView extends PedidoProcessoConsultaView {

    protected PedidoConferenciaView.ConferenciaTipo getTipo() {
        return PedidoConferenciaView.ConferenciaTipo.CONFERENCIA;
    }

    @Override
    protected Class<? extends Activity> getQrCodeActivity() {
        return QrCodePedidoConferenciaActivity.class;
    }

    @Override
    protected void onPedido(int pedidoId, TiposComum.ProcessoPedidoStatus processo) {
        if (!getTipo().permite(processo)) {
            MensagemView.show(this, getString(R.string.conferencia_processo_invalido, processo.toString()), MensagemView.MensageTipo.AVISO);
            return;
        }
        startActivity(new Intent(this, PedidoConferenciaView.class).putExtra(PedidoConferenciaView.PEDIDO_ID, pedidoId)
                .putExtra(PedidoConferenciaView.TIPO, getTipo().ordinal()));
    }
}
