/*
 * Cancels an order on the server, or only undoes its settlement, in one job. Its inputs come from
 * the setters, and getMensagem and getXmlCancelamento are read after it finishes. executar first
 * reads the order's STATUS. With mCancelarBaixa it only moves a BAIXADO order back to ABERTO.
 * Otherwise it writes the justification, print config and print flag into the order's NOTA_FISCAL
 * rows and builds XML_CANCELAMENTO there. It then sets the order to CANCELADO and reads back the
 * cancellation XML of the electronic receipt model.
 */
package genericFutura.replicador.controle;

import com.embarcadero.javaandroid.TJSONArray;

import br.com.syrotix.lib.tipo.TiposComum;
import futura.android.application.br.ApplicationContext;
import futura.android.application.br.ExceptionRes;
import futura.android.br.R;
import futura.android.replicador.br.base.ReplicadorEnvio;

/**
 * Has the server cancel an order (status CANCELADO, its invoices marked cancelled with the justification) or only
 * its settlement (back to ABERTO). {@link #getXmlCancelamento()} is the cancellation document of a cancelled
 * electronic receipt, for printing.
 */
public class ControleReplicacaoCancelamentoPedido extends ControleReplicacaoBase {

    private int mPedidoID;
    private boolean mCancelarBaixa;
    private String mJustificativa;
    /**
     * Written to FK_FILA_DOC_FISCAL_CONFIG of the order's invoices.
     */
    private Integer mConfigId;
    /**
     * Stored as 1 or 0 in IMPRIMIR_CANCELAMENTO.
     */
    private boolean mImprimirServidor;
    /**
     * Set only when executar reaches the end of either path; an exception leaves it unassigned by
     * this run.
     */
    private String mMensagem;
    private String mXmlCancelamento;

    public void setPedidoID(int pPedidoID) {
        mPedidoID = pPedidoID;
    }

    public void setCancelarBaixa(boolean pCancelarBaixa) {
        mCancelarBaixa = pCancelarBaixa;
    }

    public void setJustificativa(String pJustificativa) {
        mJustificativa = pJustificativa;
    }

    public void setConfigId(Integer pConfigId) {
        mConfigId = pConfigId;
    }

    public void setImprimirServidor(boolean pImprimirServidor) {
        mImprimirServidor = pImprimirServidor;
    }

    public String getMensagem() {
        return mMensagem;
    }

    public String getXmlCancelamento() {
        return mXmlCancelamento;
    }

    @Override
    public void executar(ReplicadorEnvio pReplicador) throws Exception {
        TJSONArray vPedido = pReplicador.GetSQL("select STATUS from PEDIDO where ID = ?", mPedidoID);
        if (vPedido.size() == 0) throw new ExceptionRes(R.string.pedido_nao_encontrado_servidor);
        int vStatus = vPedido.getJSONObject(0).getInt("STATUS");
        if (mCancelarBaixa) {
            // Undoing a settlement is only allowed on a BAIXADO order. Any other status throws
            // before the update.
            if (vStatus != TiposComum.PedidoStatus.BAIXADO.ordinal()) throw new ExceptionRes(R.string.cancelamento_sem_baixa);
            pReplicador.ExecuteSQL("update PEDIDO set STATUS = ? where ID = ?", TiposComum.PedidoStatus.ABERTO.ordinal(), mPedidoID);
            mMensagem = ApplicationContext.get().getString(R.string.cancelamento_baixa_ok);
            return;
        }
        // Only an order that is already cancelled is refused here. Any other status, BAIXADO
        // included, goes on to full cancellation.
        if (vStatus == TiposComum.PedidoStatus.CANCELADO.ordinal()) throw new ExceptionRes(R.string.cancelamento_ja_cancelado);
        // The SAT's cancellation document (its key, of the cancelled one in chCanc) or the NF-e's cancellation event.
        pReplicador.ExecuteSQL("update NOTA_FISCAL set JUSTIFICATIVA = ?, FK_FILA_DOC_FISCAL_CONFIG = ?, IMPRIMIR_CANCELAMENTO = ?,"
                + " XML_CANCELAMENTO = iif(MODELO = ?, replace(replace(XML, '<CFe><infCFe Id=\"CFe' || CHAVE || '\">', '<CFeCanc><infCFe Id=\"CFe'"
                + " || substring(CHAVE from 1 for 35) || lpad(ID, 8, '0') || '1\" chCanc=\"CFe' || CHAVE || '\">'), '</CFe>', '</CFeCanc>'),"
                + " '<procEventoNFe><evento><infEvento><chNFe>' || CHAVE || '</chNFe><tpEvento>110111</tpEvento><detEvento>"
                + "<descEvento>Cancelamento</descEvento><xJust>' || FN_XML(?) || '</xJust></detEvento></infEvento></evento>"
                + "</procEventoNFe>') where FK_PEDIDO = ?", mJustificativa, mConfigId, mImprimirServidor ? 1 : 0,
                TiposComum.NotaFiscalModelo.CUPOM_FISCAL_ELETRONICO.ordinal(), mJustificativa, mPedidoID);
        // Runs after every invoice of the order is updated. For the receipt model,
        // XML_CANCELAMENTO rewrites the stored XML's root into CFeCanc. For other models it builds
        // an event text with the justification, which is passed twice because the statement has
        // two placeholders for it.
        pReplicador.ExecuteSQL("update PEDIDO set STATUS = ? where ID = ?", TiposComum.PedidoStatus.CANCELADO.ordinal(), mPedidoID);
        // Looks only at invoices of the electronic receipt model and takes one of them. An order
        // with no such invoice, for example one with only an NF-e, gives an empty result.
        TJSONArray vNotas = pReplicador.GetSQL("select first 1 XML_CANCELAMENTO from NOTA_FISCAL where FK_PEDIDO = ? and MODELO = ?",
                mPedidoID, TiposComum.NotaFiscalModelo.CUPOM_FISCAL_ELETRONICO.ordinal());
        // Null when no receipt invoice exists, so the caller has nothing to print.
        mXmlCancelamento = vNotas.size() == 0 ? null : vNotas.getJSONObject(0).getString("XML_CANCELAMENTO");
        mMensagem = ApplicationContext.get().getString(R.string.cancelamento_ok);
    }
}
