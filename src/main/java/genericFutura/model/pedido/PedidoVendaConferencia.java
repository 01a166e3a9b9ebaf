/*
 * Reads the header of a sales order conference from the values kept in the inherited mDados, each
 * getter looking up one column key. The numeric keys fk_empresa and fk_cadastro are kept beside
 * the text columns pedido_empresa and pedido_cliente, so screens can show a name and still use the
 * id.
 */
package genericFutura.model.pedido;

import br.com.syrotix.lib.tipo.TiposComum;

/** The conference of a sales order, with the order's header as the conference screen shows it. */
public class PedidoVendaConferencia extends PedidoConferencia {

    public TiposComum.PedidoStatus getPedidoStatus() {
        // The status is stored as the enum's ordinal. A missing value gives null, and a number
        // outside the ordinals of PedidoStatus throws an index exception.
        Integer s = mDados.getAsInteger("status");
        return s == null ? null : TiposComum.PedidoStatus.values()[s];
    }

    public String getPedidoNroPedido() {
        return mDados.getAsString("nro_pedido");
    }

    public Integer getPedidoEmpresaInteger() {
        return mDados.getAsInteger("fk_empresa");
    }

    public String getPedidoEmpresa() {
        return mDados.getAsString("pedido_empresa");
    }

    public Integer getPedidoClienteInteger() {
        return mDados.getAsInteger("fk_cadastro");
    }

    public String getPedidoCliente() {
        return mDados.getAsString("pedido_cliente");
    }

    public Integer getQuantidadeVolume() {
        return mDados.getAsInteger("qtd_volume");
    }

    public String getEspecie() {
        return mDados.getAsString("especie");
    }
}
