package br.com.syrotix.replicador.controle;

import com.embarcadero.javaandroid.TJSONArray;

import java.util.ArrayList;

import futura.android.basedados.br.sistema.BaseConsulta;
import futura.android.replicador.br.base.ReplicadorEnvio;
import genericFutura.replicador.controle.ControleReplicacaoPedido;

/**
 * Receives from the server the deliveries (PEDIDO_ENTREGA) of some orders into pedido_entrega, and first the order
 * itself when {@link #setPedidoID} is set (as its parent does). A delivery changed on the device and not sent yet is
 * kept as it is.
 */
public class ControleReplicacaoEntrega extends ControleReplicacaoPedido {

    private final ArrayList<Integer> mPedidosEntregas = new ArrayList<>();

    /** Also receives the deliveries of this order. */
    public void addPedidoEntregas(Integer pedido) {
        mPedidosEntregas.add(pedido);
    }

    @Override
    public void executar(ReplicadorEnvio pReplicador) throws Exception {
        if (getPedidoID() != null) {
            super.executar(pReplicador);
        }
        for (Integer vPedido : mPedidosEntregas) {
            TJSONArray vLinhas = pReplicador.GetSQL("select * from PEDIDO_ENTREGA where FK_PEDIDO = ? order by ID", vPedido);
            for (int i = 0; i < vLinhas.size(); i++) {
                String vId = String.valueOf(vLinhas.getJSONObject(i).getInt("ID"));
                if (BaseConsulta.valor("select _id from change where table_name = 'pedido_entrega' and pk_value = ?", vId) == null) {
                    pReplicador.gravarLocal("pedido_entrega", vLinhas.getJSONObject(i));
                }
            }
        }
    }
}
