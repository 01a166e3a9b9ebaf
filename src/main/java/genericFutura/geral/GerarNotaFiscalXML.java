package genericFutura.geral;

import android.app.Activity;

import futura.android.application.br.ExceptionRes;
import futura.android.br.R;
import genericFutura.controleacesso.ControleAcesso;
import genericFutura.controleacesso.ModuloAcesso;
import genericFutura.replicador.controle.ControleReplicacaoGerarNotaXML;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

/**
 * Has the server build the XML of the fiscal document the controller describes (for printing on the
 * device), then receives the order back onto the device.
 */
public class GerarNotaFiscalXML {

    public interface Listener {
        void onSucesso(int pPedidoID, String pNotaXML);

        void onErro(Exception pErro);

        void afterAtualizarPedido();
    }

    /** modulo: the permission issuing needs; null when none. */
    public static void execute(final Activity activity, final ControleReplicacaoGerarNotaXML controle, ModuloAcesso modulo, final Listener listener) throws Exception {
        if (modulo != null && !ControleAcesso.getInstance().permicao(modulo))
            throw new ExceptionRes(R.string.GerarNotaSemPermissao);
        controle.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                final int pedidoId = controle.getPedidoID();
                PedidoBaixa.receberPedido(activity, pedidoId, new Runnable() {
                    @Override
                    public void run() {
                        listener.afterAtualizarPedido();
                        listener.onSucesso(pedidoId, controle.getNotaXml());
                    }
                });
            }

            @Override
            public void OnErro(String erro) {
                listener.onErro(new Exception(erro));
            }
        });
        controle.execute(activity);
    }
}
