package br.com.syrotix.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import br.com.syrotix.fragment.movimentacao.PedidoEntregaPropriaEnvioGeralFrag;
import br.com.syrotix.fragment.movimentacao.PedidoEntregaPropriaEnvioPedidosFrag;
import br.com.syrotix.interfaces.PedidoEntregaPropriaEnvioListener;
import br.com.syrotix.interfaces.PedidoEntregaPropriaListener;
import futura.android.br.R;
import futura.android.geral.Tipos;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import genericFutura.model.pedido.PedidoEntrega;

/**
 * Dispatch by the company's own vehicle of the orders of the extra "pedidos" (rows of the orders list): vehicle,
 * forecast date and shipping number, the same for all. A tap on an order leaves it out (the caller gets the orders
 * left in the same extra). Sending saves one delivery per order and sends them.
 */
public class PedidoEntregaPropriaEnvioView extends PedidoEntregaBaseView implements PedidoEntregaPropriaListener,
        PedidoEntregaPropriaEnvioListener {

    private ArrayList<HashMap<String, String>> mPedidos;
    private PedidoEntrega mPedidoEntrega;
    /** The deliveries saved by an earlier sending that failed, by order id. */
    private HashMap<String, PedidoEntrega> mEntregas = new HashMap<>();
    private final PedidoEntregaPropriaEnvioConsultaView.Controle mControle = new PedidoEntregaPropriaEnvioConsultaView.Controle();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.entrega_propria_titulo);
        Object[] dados = (Object[]) getDadosSalvos();
        if (dados != null) {
            mPedidoEntrega = (PedidoEntrega) dados[0];
            mPedidos = (ArrayList<HashMap<String, String>>) dados[1];
            mEntregas = (HashMap<String, PedidoEntrega>) dados[2];
        } else {
            mPedidoEntrega = new PedidoEntrega(Tipos.ControleEntrega.VEICULO_PROPRIO, null, null);
            mPedidos = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra(EXTRA_PEDIDOS);
        }
        mControle.mPedidos = mPedidos;
        montarAbas(new Fragment[]{new PedidoEntregaPropriaEnvioGeralFrag(), new PedidoEntregaPropriaEnvioPedidosFrag()},
                R.string.entrega_aba_envio, R.string.entrega_aba_pedidos);
    }

    @Override
    public PedidoEntrega getPedidoEntrega() {
        return mPedidoEntrega;
    }

    @Override
    public ArrayList<HashMap<String, String>> getPedidos() {
        return mPedidos;
    }

    @Override
    public PedidoEntregaPropriaEnvioConsultaView.Controle getControle() {
        return mControle;
    }

    /** Leaves the order out of the dispatch; with none left the screen closes. */
    @Override
    public void addRemoveLista(HashMap<String, String> registro) {
        mPedidos.remove(registro);
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_PEDIDOS, mPedidos));
        if (mPedidos.isEmpty()) {
            finish();
        } else {
            ((RecyclerView) findViewById(R.id.PedidoEntregaPropriaEnvioPedidosFrag_rvItens)).getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected int getTituloAcao() {
        return R.string.entrega_enviar;
    }

    /** Every order gets the dispatch's data; all are checked before any is saved. */
    @Override
    protected void onAcao() {
        try {
            for (HashMap<String, String> pedido : mPedidos) {
                PedidoEntrega entrega = mEntregas.get(pedido.get("id"));
                if (entrega == null) {
                    entrega = new PedidoEntrega(Tipos.ControleEntrega.VEICULO_PROPRIO, Integer.valueOf(pedido.get("id")),
                            FuncoesUteis.strToFloatDef(pedido.get("total_pedido"), 0));
                    mEntregas.put(pedido.get("id"), entrega);
                }
                entrega.setFk_VeiculoInteger(mPedidoEntrega.getFk_VeiculoInteger());
                entrega.setDataPrevisao(mPedidoEntrega.getDataPrevisao());
                entrega.setNroEnvio(mPedidoEntrega.getNroEnvio());
                entrega.ValidarDespacho();
            }
            for (HashMap<String, String> pedido : mPedidos) {
                mEntregas.get(pedido.get("id")).Despachar();
            }
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
            return;
        }
        enviarEntregas(R.string.entrega_enviada);
    }

    @Override
    protected Object getDados() {
        return new Object[]{mPedidoEntrega, mPedidos, mEntregas};
    }
}
