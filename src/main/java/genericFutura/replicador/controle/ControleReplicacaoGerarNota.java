package genericFutura.replicador.controle;

import com.embarcadero.javaandroid.TJSONArray;

import br.com.syrotix.lib.tipo.TiposComum;
import futura.android.application.br.ExceptionRes;
import futura.android.br.R;
import futura.android.replicador.br.base.ReplicadorEnvio;

/**
 * Has the server issue the order's invoice of a model (procedure SP_NOTA_FISCAL_GERAR; an order
 * keeps the invoice already issued for that model) and, unless only generating, mark the order
 * FATURADO. Reprinting issues nothing and reads the invoice already issued.
 * {@link #getNota()} is its number and {@link #getNotaXml()} its XML.
 */
public class ControleReplicacaoGerarNota extends ControleReplicacaoBase {

    private int mPedidoID;
    private TiposComum.NotaFiscalModelo mModelo;
    private boolean mSomenteGerar;
    private boolean mReimprimir;
    private String mNota;
    private String mNotaXml;

    public void setPedidoID(int pPedidoID) {
        mPedidoID = pPedidoID;
    }

    public int getPedidoID() {
        return mPedidoID;
    }

    public void setModelo(TiposComum.NotaFiscalModelo pModelo) {
        mModelo = pModelo;
    }

    public void setSomenteGerar(boolean pSomenteGerar) {
        mSomenteGerar = pSomenteGerar;
    }

    public void setReimprimir(boolean pReimprimir) {
        mReimprimir = pReimprimir;
    }

    public String getNota() {
        return mNota;
    }

    public String getNotaXml() {
        return mNotaXml;
    }

    @Override
    public void executar(ReplicadorEnvio pReplicador) throws Exception {
        if (!mReimprimir) {
            pReplicador.ExecuteSQL("execute procedure SP_NOTA_FISCAL_GERAR(?, ?, ?)", mPedidoID, mModelo.ordinal(),
                    mSomenteGerar ? null : TiposComum.PedidoStatus.FATURADO.ordinal());
        }
        TJSONArray vNotas = pReplicador.GetSQL("select first 1 NUMERO, XML from NOTA_FISCAL where FK_PEDIDO = ? and MODELO = ?"
                + " order by ID desc", mPedidoID, mModelo.ordinal());
        if (vNotas.size() == 0) throw new ExceptionRes(R.string.replicador_nota_nao_encontrada);
        mNota = vNotas.getJSONObject(0).getString("NUMERO");
        mNotaXml = vNotas.getJSONObject(0).getString("XML");
    }
}
