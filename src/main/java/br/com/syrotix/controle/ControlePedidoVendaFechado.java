package br.com.syrotix.controle;

import futura.android.basedados.br.BaseDados;
import futura.android.br.R;
import futura.android.util.br.FuncoesUteis;

/**
 * An order closed on the server can no longer be changed by the device: sending it is refused with
 * {@link #getMensagem()}, and then the local copy and its pending changes are dropped.
 */
public class ControlePedidoVendaFechado {

    public static String getMensagem() {
        return FuncoesUteis.getString(R.string.replicador_pedido_fechado);
    }

    /** Drops the local order when pErro is the closed-order refusal. */
    public static void excluirPedido(String pErro, Integer pPedidoId) throws Exception {
        if (pErro == null || pPedidoId == null || !pErro.contains(getMensagem())) return;
        BaseDados vBd = BaseDados.getInstance();
        String[] vId = {String.valueOf(pPedidoId)};
        vBd.StartTransaction();
        try {
            vBd.delete("change", "(table_name = 'pedido' AND pk_value = ?) OR (table_name = 'pedido_item'"
                    + " AND pk_value IN (SELECT _id FROM pedido_item WHERE fk_pedido = ?))", new String[]{vId[0], vId[0]});
            vBd.delete("pedido_item", "fk_pedido = ?", vId);
            vBd.delete("pedido", "_id = ?", vId);
            vBd.CommitTransaction();
        } catch (Exception e) {
            vBd.RollbackTransaction();
            throw e;
        }
    }
}
