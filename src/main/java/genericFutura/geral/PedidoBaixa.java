package genericFutura.geral;

import android.app.Activity;
import android.database.Cursor;

import java.util.ArrayList;

import br.com.syrotix.lib.tipo.TiposComum;
import br.com.syrotix.replicador.controle.ControleReplicacaoEnvioRegistro;
import br.com.syrotix.replicador.controle.ControleReplicacaoPedido;
import br.com.syrotix.replicador.core.ReplicadorSincronoRunnable;
import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.br.R;
import futura.android.mensage.br.MensagemView;
import genericFutura.bd.pedido.PedidoConsultaDB;
import genericFutura.bd.pedido.PedidoVendaConsultaDB;
import genericFutura.controleacesso.ControleAcesso;
import genericFutura.controleacesso.ModuloAcesso;
import genericFutura.replicador.controle.ControleReplicacaoBaixaPedido;

/**
 * Settles (baixa) an open order on the server: what of it still waits on the device is sent first,
 * the server settles it unless its payment is of a type the caller does not support, and the settled
 * order is received back onto the device.
 */
public class PedidoBaixa {

    public interface Listener {
        void onSucesso(int pPedidoID);

        void onErro(Exception pErro);

        /** The device copy of the order was replaced by the server's. */
        void afterAtualizarPedido();

        /** The order may be settled; the server is asked next. */
        void afterValidarPedido();

        ArrayList<TiposComum.TipoPgto> onGetTiposPagamentoNaoSuportados();
    }

    /** Where the helpers below report a failure. */
    interface OnErro {
        void onErro(Exception erro);
    }

    public static void execute(final Activity activity, final int pedidoId, ModuloAcesso modulo, final Listener listener) throws Exception {
        if (!ControleAcesso.getInstance().permicao(modulo))
            throw new ExceptionRes(R.string.PedidoBaixaSemPermissao);
        Integer status = statusLocal(pedidoId);
        if (status != null && status != TiposComum.PedidoStatus.ABERTO.ordinal())
            throw new ExceptionRes(R.string.PedidoBaixaStatusInvalido);
        listener.afterValidarPedido();

        enviarPendente(activity, pedidoId, new Runnable() {
            @Override
            public void run() {
                final ControleReplicacaoBaixaPedido baixa = new ControleReplicacaoBaixaPedido();
                baixa.setPedidoID(pedidoId);
                baixa.setTiposPagamentoNaoSuportados(listener.onGetTiposPagamentoNaoSuportados());
                baixa.setOnFinalizada(new genericFutura.replicador.core.ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                    @Override
                    public void OnSucesso() {
                        receberPedido(activity, pedidoId, new Runnable() {
                            @Override
                            public void run() {
                                listener.afterAtualizarPedido();
                                listener.onSucesso(pedidoId);
                            }
                        });
                    }

                    @Override
                    public void OnErro(String erro) {
                        listener.onErro(new Exception(erro));
                    }
                });
                baixa.execute(activity);
            }
        }, listener::onErro);
    }

    /** The status ordinal of the device's copy of the order; null when the device has none. */
    static Integer statusLocal(int pedidoId) {
        Cursor c = BaseDados.getInstance().rawQuery("select status from pedido where _id = ?", new String[]{String.valueOf(pedidoId)});
        try {
            return c.moveToFirst() ? c.getInt(0) : null;
        } finally {
            c.close();
        }
    }

    /** Sends what of the order still waits on the device, then runs depois; a failed send goes to listener.onErro. */
    static void enviarPendente(Activity activity, int pedidoId, final Runnable depois, final OnErro listener) {
        if (PedidoVendaConsultaDB.getPedidoEnvio(pedidoId) == PedidoConsultaDB.PedidoEnvio.ENVIADO) {
            depois.run();
            return;
        }
        final ControleReplicacaoEnvioRegistro envio = new ControleReplicacaoEnvioRegistro();
        envio.clearRegistros();
        envio.clearRegistrosRecalculo();
        envio.BuscaPedidos(pedidoId);
        envio.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                if (envio.getResultado().size() > 0)
                    depois.run();
                else
                    listener.onErro(new ExceptionRes(R.string.ErroEnviandoPedido));
            }

            @Override
            public void OnErro(String erro) {
                listener.onErro(new Exception(erro));
            }
        });
        envio.execute(activity);
    }

    /** Replaces the device's copy of the order by the server's, then runs depois (also when that fails, after saying so). */
    static void receberPedido(final Activity activity, int pedidoId, final Runnable depois) {
        ControleReplicacaoPedido pedido = new ControleReplicacaoPedido();
        pedido.setTipo(ReplicadorSincronoRunnable.OperacaoTipo.RECEBER_PEDIDO);
        pedido.setPedidoID(pedidoId);
        pedido.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                depois.run();
            }

            @Override
            public void OnErro(String erro) {
                MensagemView.show(activity, erro, MensagemView.MensageTipo.AVISO);
                depois.run();
            }
        });
        pedido.execute(activity);
    }
}
