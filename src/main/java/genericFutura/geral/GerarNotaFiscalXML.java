package genericFutura.geral;

import android.app.Activity;

import genericFutura.controleacesso.ModuloAcesso;
import genericFutura.replicador.controle.ControleReplicacaoGerarNotaXML;

/**
 * Has the server build the XML of the fiscal document the controller describes (for printing on the
 * device), then receives the order back onto the device: the flow of {@link GerarNotaFiscal}.
 */
public class GerarNotaFiscalXML {

    /** onSucesso gets the document's XML. */
    public interface Listener extends GerarNotaFiscal.Listener {
    }

    /** modulo: the permission issuing needs; null when none. */
    public static void execute(Activity activity, ControleReplicacaoGerarNotaXML controle, ModuloAcesso modulo, Listener listener) throws Exception {
        GerarNotaFiscal.execute(activity, controle, modulo, true, listener);
    }
}
