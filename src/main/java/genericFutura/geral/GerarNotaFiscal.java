package genericFutura.geral;

import android.app.Activity;

import futura.android.application.br.ExceptionRes;
import futura.android.br.R;
import genericFutura.controleacesso.ControleAcesso;
import genericFutura.controleacesso.ModuloAcesso;
import genericFutura.replicador.controle.ControleReplicacaoGerarNota;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

/**
 * Has the server issue (and print on its printer) the fiscal document the controller describes, then
 * receives the invoiced order back onto the device. Also the flow of {@link GerarNotaFiscalXML}.
 */
public class GerarNotaFiscal {

    public interface Listener {
        /** pNota: the server's note on the document (its number, a warning), may be empty. */
        void onSucesso(int pPedidoID, String pNota);

        void onErro(Exception pErro);

        void afterAtualizarPedido();
    }

    /** modulo: the permission issuing needs; null when none. */
    public static void execute(Activity activity, ControleReplicacaoGerarNota controle, ModuloAcesso modulo, Listener listener) throws Exception {
        execute(activity, controle, modulo, false, listener);
    }

    /** xml: the listener gets the document's XML instead of the server's note. */
    static void execute(final Activity activity, final ControleReplicacaoGerarNota controle, ModuloAcesso modulo, final boolean xml, final Listener listener) throws Exception {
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
                        listener.onSucesso(pedidoId, xml ? controle.getNotaXml() : controle.getNota());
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
