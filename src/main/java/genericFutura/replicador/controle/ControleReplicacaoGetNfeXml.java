/*
 * Picks the XML column from the requested type and reads it from the order's newest NOTA_FISCAL
 * row (highest ID, any model); nothing found throws.
 */
package genericFutura.replicador.controle;

import com.embarcadero.javaandroid.TJSONArray;

import br.com.syrotix.lib.tipo.TiposComum;
import futura.android.application.br.ExceptionRes;
import futura.android.br.R;
import futura.android.replicador.br.base.ReplicadorEnvio;

/** Reads the XML of the order's last invoice (its cancellation XML for the cancelled types). */
public class ControleReplicacaoGetNfeXml extends ControleReplicacaoBase {

    private int mPedidoId;
    private TiposComum.NfeXmlTipo mNfeXmlTipo;
    private String mNotaXml;

    public void setPedidoId(int pPedidoId) {
        mPedidoId = pPedidoId;
    }

    public void setNfeXmlTipo(TiposComum.NfeXmlTipo pNfeXmlTipo) {
        mNfeXmlTipo = pNfeXmlTipo;
    }

    public String getNotaXml() {
        return mNotaXml;
    }

    @Override
    public void executar(ReplicadorEnvio pReplicador) throws Exception {
        // Only SAT_EMISSAO_PROPRIA_CANCELADO reads XML_CANCELAMENTO; any other type, or null,
        // reads XML.
        String vCampo = mNfeXmlTipo == TiposComum.NfeXmlTipo.SAT_EMISSAO_PROPRIA_CANCELADO ? "XML_CANCELAMENTO" : "XML";
        // Aliased XML so the value is read by one key whichever column was chosen.
        TJSONArray vNotas = pReplicador.GetSQL("select first 1 " + vCampo + " XML from NOTA_FISCAL where FK_PEDIDO = ?"
                + " order by ID desc", mPedidoId);
        mNotaXml = vNotas.size() == 0 ? null : vNotas.getJSONObject(0).getString("XML");
        // Covers both an order with no row and a row whose column came back null.
        if (mNotaXml == null) throw new ExceptionRes(R.string.replicador_nota_nao_encontrada);
    }
}
