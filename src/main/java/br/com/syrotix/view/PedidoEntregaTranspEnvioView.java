/*
 * Loads the selected orders and their carrier deliveries, then holds them for the tabs and the
 * send action. onCreate either takes the order list back from getDadosSalvos or builds it from the
 * extra and runs a ControleReplicacaoEntrega for every order id. On success, carregarEntregas
 * reads each order's deliveries from the local pedido_entrega table, and montar builds the tabs.
 * The tabs reach the shared mPedidos through getPedidos and editarPedido. onAcao walks that same
 * list twice and then calls enviarEntregas.
 */
package br.com.syrotix.view;

import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import br.com.syrotix.fragment.movimentacao.PedidoEntregaTranspEnvioItensFrag;
import br.com.syrotix.fragment.movimentacao.PedidoEntregaTranspEnvioPedidosFrag;
import br.com.syrotix.interfaces.PedidoEntregaTranspListener;
import br.com.syrotix.replicador.controle.ControleReplicacaoEntrega;
import br.com.syrotix.replicador.core.ReplicadorSincronoRunnable;
import futura.android.basedados.br.BaseDados;
import futura.android.br.R;
import futura.android.geral.Tipos;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import genericFutura.model.pedido.PedidoEntrega;

/**
 * Dispatch by carriers of the orders of the extra "pedidos" (rows of the orders list). Each order's carrier
 * deliveries come from the server: the closed ones are shown, the one on its way (else a new one) takes the carrier,
 * forecast date and shipping number. A tap on an order opens its deliveries. Sending saves them and sends them.
 */
public class PedidoEntregaTranspEnvioView extends PedidoEntregaBaseView implements PedidoEntregaTranspListener {

    /** An order (its row of the orders list) and its carrier deliveries. */
    public static class ControleEntrega {
        /**
         * The order's row; "id", "total_pedido" and "nro_pedido" are read from it.
         */
        public HashMap<String, String> mHash;
        /**
         * Filled by carregarEntregas in _id order; the last entry is a new delivery when none of
         * the loaded ones is editable.
         */
        public ArrayList<PedidoEntrega> mEntregas = new ArrayList<>();

        ControleEntrega(HashMap<String, String> hash) {
            mHash = hash;
        }
    }

    /**
     * Shared with the tabs through getPedidos and handed back by getDados.
     */
    private ArrayList<ControleEntrega> mPedidos;
    /**
     * Stays null until montar runs, so onAcao does nothing while the server round is still
     * pending.
     */
    private PedidoEntregaTranspEnvioItensFrag mItens;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.entrega_transportadora_titulo);
        // A non-null list means the orders were already loaded, so the server round is skipped and
        // only the tabs are rebuilt.
        mPedidos = (ArrayList<ControleEntrega>) getDadosSalvos();
        if (mPedidos != null) {
            montar();
            return;
        }
        mPedidos = new ArrayList<>();
        ControleReplicacaoEntrega controle = new ControleReplicacaoEntrega();
        // Every row of the extra needs an integer "id", or Integer.valueOf throws before the
        // replication starts.
        for (HashMap<String, String> registro : (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra(EXTRA_PEDIDOS)) {
            mPedidos.add(new ControleEntrega(registro));
            controle.addPedidoEntregas(Integer.valueOf(registro.get("id")));
        }
        // The callback is set before execute, so the result of the round is always handled here.
        controle.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                // A failure on any one order ends the whole screen with the error, and no tabs are
                // shown.
                try {
                    for (ControleEntrega pedido : mPedidos) {
                        carregarEntregas(pedido);
                    }
                    montar();
                } catch (Exception e) {
                    MensagemView.showErrorAndFinish(PedidoEntregaTranspEnvioView.this, e);
                }
            }

            @Override
            public void OnErro(String mensagem) {
                MensagemView.showErrorAndFinish(PedidoEntregaTranspEnvioView.this, mensagem);
            }
        });
        controle.execute(this);
    }

    /** The order's carrier deliveries on the device, and a new one when none is open. */
    private void carregarEntregas(ControleEntrega pedido) throws Exception {
        // Becomes true once any loaded delivery is editable, and the |= keeps it true.
        boolean aberta = false;
        // Only carrier deliveries are read, matched on the enum's ordinal as stored, oldest _id
        // first.
        try (Cursor c = BaseDados.getInstance().rawQuery("select _id from pedido_entrega where fk_pedido = ? and tipo_controle_entrega = ?"
                + " order by _id", new String[]{pedido.mHash.get("id"), String.valueOf(Tipos.ControleEntrega.TRANSPORTADORA.ordinal())})) {
            while (c.moveToNext()) {
                PedidoEntrega entrega = new PedidoEntrega();
                entrega.LoadDB(c.getInt(0));
                pedido.mEntregas.add(entrega);
                aberta |= entrega.getEditavel();
            }
        }
        // An order with two closed deliveries gets a third, new one, built from its id and from
        // total_pedido through strToFloatDef with 0 as the default.
        if (!aberta) {
            pedido.mEntregas.add(new PedidoEntrega(Tipos.ControleEntrega.TRANSPORTADORA, Integer.valueOf(pedido.mHash.get("id")),
                    FuncoesUteis.strToFloatDef(pedido.mHash.get("total_pedido"), 0)));
        }
    }

    private void montar() {
        // montarAbas returns the tab fragments in the order given; index 1 is the deliveries tab.
        mItens = (PedidoEntregaTranspEnvioItensFrag) montarAbas(new Fragment[]{new PedidoEntregaTranspEnvioPedidosFrag(),
                new PedidoEntregaTranspEnvioItensFrag()}, R.string.entrega_aba_pedidos, R.string.entrega_aba_entregas)[1];
    }

    @Override
    public ArrayList<ControleEntrega> getPedidos() {
        return mPedidos;
    }

    /** Shows the order's deliveries. */
    @Override
    public void editarPedido(ControleEntrega pedido) {
        // The deliveries tab gets this order's list, then becomes the visible tab.
        mItens.carregaPedido(pedido.mEntregas);
        mostrarAba(1);
    }

    @Override
    protected int getTituloAcao() {
        return R.string.entrega_enviar;
    }

    /** All open deliveries are checked (the order's number tells which one fails) before any is saved. */
    @Override
    protected void onAcao() {
        if (mItens == null) {
            return;
        }
        // Pass 0 runs ValidarDespacho on every editable delivery of every order, and pass 1 runs
        // Despachar. If the second of three orders fails validation, its nro_pedido is shown and
        // nothing is dispatched.
        for (int passo = 0; passo < 2; passo++) {
            for (ControleEntrega pedido : mPedidos) {
                for (PedidoEntrega entrega : pedido.mEntregas) {
                    // Closed deliveries are skipped in both passes.
                    if (!entrega.getEditavel()) {
                        continue;
                    }
                    try {
                        if (passo == 0) {
                            entrega.ValidarDespacho();
                        } else {
                            entrega.Despachar();
                        }
                    } catch (Exception e) {
                        MensagemView.show(this, getString(R.string.entrega_pedido, pedido.mHash.get("nro_pedido"))
                                + ": " + FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                        // Any error leaves the screen open and skips enviarEntregas.
                        return;
                    }
                }
            }
        }
        // Reached only when both passes finish without an exception.
        enviarEntregas(R.string.entrega_enviada);
    }

    @Override
    protected Object getDados() {
        return mPedidos;
    }
}
