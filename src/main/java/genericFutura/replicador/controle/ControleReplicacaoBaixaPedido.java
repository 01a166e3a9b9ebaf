/*
 * Settles an order on the server as a job. executar reads the order's STATUS and TIPO_PGTO and
 * stops with a resource message if the order is missing, is not open, or uses a payment type given
 * to setTiposPagamentoNaoSuportados. Otherwise it sets STATUS to BAIXADO. Statuses and payment
 * types are compared by their enum ordinals.
 */
package genericFutura.replicador.controle;

import com.embarcadero.javaandroid.TJSONArray;

import java.util.ArrayList;

import br.com.syrotix.lib.tipo.TiposComum;
import futura.android.application.br.ApplicationContext;
import futura.android.application.br.ExceptionRes;
import futura.android.br.R;
import futura.android.replicador.br.base.ReplicadorEnvio;

/**
 * Has the server settle an open order (status BAIXADO), unless its payment type is one the device can't settle.
 */
public class ControleReplicacaoBaixaPedido extends ControleReplicacaoBase {

    private int mPedidoID;
    private ArrayList<TiposComum.TipoPgto> mTiposPagamentoNaoSuportados = new ArrayList<>();

    public void setPedidoID(int pPedidoID) {
        mPedidoID = pPedidoID;
    }

    public void setTiposPagamentoNaoSuportados(ArrayList<TiposComum.TipoPgto> pTipos) {
        // Null becomes an empty list, so the loop in executar can run without a null check.
        mTiposPagamentoNaoSuportados = pTipos == null ? new ArrayList<TiposComum.TipoPgto>() : pTipos;
    }

    @Override
    public void executar(ReplicadorEnvio pReplicador) throws Exception {
        TJSONArray vPedido = pReplicador.GetSQL("select STATUS, TIPO_PGTO from PEDIDO where ID = ?", mPedidoID);
        if (vPedido.size() == 0) throw new ExceptionRes(R.string.pedido_nao_encontrado_servidor);
        // Each check throws before the update, so a refused order is left unchanged on the server.
        if (vPedido.getJSONObject(0).getInt("STATUS") != TiposComum.PedidoStatus.ABERTO.ordinal()) {
            throw new ExceptionRes(R.string.baixa_pedido_nao_aberto);
        }
        Integer vTipoPgto = vPedido.getJSONObject(0).getInt("TIPO_PGTO");
        // Example: the list holds a type whose ordinal is 2 and the order's TIPO_PGTO is 2, so the
        // job throws and the update is never reached.
        for (TiposComum.TipoPgto vTipo : mTiposPagamentoNaoSuportados) {
            if (vTipoPgto != null && vTipo.ordinal() == vTipoPgto) throw new ExceptionRes(R.string.baixa_tipo_pgto_nao_suportado);
        }
        pReplicador.ExecuteSQL("update PEDIDO set STATUS = ? where ID = ?", TiposComum.PedidoStatus.BAIXADO.ordinal(), mPedidoID);
    }
}
