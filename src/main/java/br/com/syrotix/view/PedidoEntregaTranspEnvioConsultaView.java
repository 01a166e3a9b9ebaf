package br.com.syrotix.view;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import br.com.syrotix.fragment.movimentacao.PedidoEntregaTranspEnvioConsultaPedidoFrag;
import br.com.syrotix.fragment.movimentacao.PedidoEntregaTranspEnvioConsultaPrincipalFrag;
import br.com.syrotix.interfaces.PedidoEntregaTranspEnvioListener;
import futura.android.geral.Tipos;

/**
 * The orders waiting for a delivery by a carrier (also those the carrier has still to collect), picked as on the own
 * vehicle's screen and taken to the carrier dispatch screen.
 */
public class PedidoEntregaTranspEnvioConsultaView extends PedidoEntregaPropriaEnvioConsultaView implements PedidoEntregaTranspEnvioListener {

    /** The orders found on the server and the ones picked for the dispatch. */
    public static class Controle extends PedidoEntregaPropriaEnvioConsultaView.Controle {
    }

    @Override
    protected Tipos.ControleEntrega getTipo() {
        return Tipos.ControleEntrega.TRANSPORTADORA;
    }

    @Override
    protected Controle criarControle() {
        return new Controle();
    }

    @Override
    protected Fragment[] criarAbas() {
        return new Fragment[]{new PedidoEntregaTranspEnvioConsultaPrincipalFrag(), new PedidoEntregaTranspEnvioConsultaPedidoFrag()};
    }

    @Override
    protected Class<? extends Activity> getEnvioView() {
        return PedidoEntregaTranspEnvioView.class;
    }

    @Override
    protected RecyclerView getListaConsulta() {
        return ((PedidoEntregaTranspEnvioConsultaPrincipalFrag) mAbas[0]).recyclerView;
    }

    @Override
    protected void atualizarEscolhidos(boolean removido, HashMap<String, String> registro, int posicao) {
        PedidoEntregaTranspEnvioConsultaPedidoFrag frag = (PedidoEntregaTranspEnvioConsultaPedidoFrag) mAbas[1];
        if (registro == null) {
            frag.atualizar();
        } else {
            frag.atualizar(removido, registro, posicao);
        }
    }

    @Override
    public Controle getControle() {
        return (Controle) mControle;
    }
}
