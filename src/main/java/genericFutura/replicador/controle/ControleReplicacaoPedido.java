package genericFutura.replicador.controle;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import br.com.syrotix.lib.tipo.TiposComum;
import futura.android.basedados.br.sistema.BaseConsulta;
import futura.android.replicador.br.base.ReplicadorEnvio;
import genericFutura.bd.pedido.PedidoConsultaDB;
import genericFutura.bd.pedido.PedidoVendaConsultaDB;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

/**
 * Downloads a server order (header and items) into the local tables pedido and pedido_item, whose
 * local items it replaces; a device order whose own changes still wait to be sent is kept as it is
 * ({@link #manterLocal()}). {@link #getPedidoID()} is the local id of the order received (null
 * before) and {@link #getProcessoAtual()} its process stage.
 */
public class ControleReplicacaoPedido extends ControleReplicacaoBase {

    private Integer mPedidoID;
    private TiposComum.ProcessoPedidoStatus mProcessoAtual;

    public ControleReplicacaoPedido() {
        setTipo(ReplicadorSincronoRunnable.OperacaoTipo.RECEBER_PEDIDO);
    }

    public void setPedidoID(int pPedidoID) {
        mPedidoID = pPedidoID;
    }

    public Integer getPedidoID() {
        return mPedidoID;
    }

    public TiposComum.ProcessoPedidoStatus getProcessoAtual() {
        return mProcessoAtual;
    }

    /** True, with the device's order taken as the one received, when its changes still wait to be sent. */
    public boolean manterLocal() {
        PedidoConsultaDB.PedidoEnvio vEnvio = mPedidoID == null ? null : PedidoVendaConsultaDB.getPedidoEnvio(mPedidoID);
        if (vEnvio != PedidoConsultaDB.PedidoEnvio.PEDIDO_PENDENTE && vEnvio != PedidoConsultaDB.PedidoEnvio.PEDIDO_ITEM_PENDENTE) return false;
        String vProcesso = BaseConsulta.valor("select processo_status from pedido where _id = ?", String.valueOf(mPedidoID));
        mProcessoAtual = TiposComum.ProcessoPedidoStatus.values()[vProcesso == null ? 0 : Integer.parseInt(vProcesso)];
        return true;
    }

    @Override
    public void executar(ReplicadorEnvio pReplicador) throws Exception {
        if (manterLocal()) return;
        DSProxy.TfOtr_ServerMethodsUnit.AbrirPedidoReturns vPedido = pReplicador.AbrirPedido(mPedidoID);
        gravarPedido(pReplicador, vPedido.pPedido, vPedido.pItens);
    }

    /** Writes the server order and its items locally in one transaction. */
    public void gravarPedido(ReplicadorEnvio pReplicador, TJSONObject pPedido, TJSONArray pItens) throws Exception {
        Integer vId = pPedido.getInt("ID");
        pReplicador.bd.StartTransaction();
        try {
            pReplicador.gravarLocal("pedido", pPedido);
            pReplicador.bd.delete("pedido_item", "fk_pedido = ?", new String[]{String.valueOf(vId)});
            for (int i = 0; pItens != null && i < pItens.size(); i++) pReplicador.gravarLocal("pedido_item", pItens.getJSONObject(i));
            pReplicador.bd.CommitTransaction();
        } catch (Exception e) {
            pReplicador.bd.RollbackTransaction();
            throw e;
        }
        Integer vProcesso = pPedido.getInt("PROCESSO_STATUS");
        mProcessoAtual = TiposComum.ProcessoPedidoStatus.values()[vProcesso == null ? 0 : vProcesso];
        mPedidoID = vId;
    }
}
