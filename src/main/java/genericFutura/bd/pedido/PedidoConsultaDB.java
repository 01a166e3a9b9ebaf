package genericFutura.bd.pedido;

import futura.android.basedados.br.sistema.BaseConsulta;

/**
 * Base of the order queries: where the orders are looked for (on the device or on the server) and
 * the sending state of a device order.
 */
public abstract class PedidoConsultaDB extends BaseConsulta {

    public enum TipoConsultaOrigem {
        DISPOSITIVO,
        SERVIDOR
    }

    /** Sending state of a device order, the ordinal of the query column pedidoenvio (see SQL_PEDIDO_ENVIO). */
    public enum PedidoEnvio {
        /** Other records the order depends on (e.g. its client) wait to be sent. */
        DADOS_PENDENTE,
        PEDIDO_ITEM_PENDENTE,
        PEDIDO_PENDENTE,
        ENVIADO
    }

    /** Column expression giving the PedidoEnvio ordinal of the order aliased p, from the change log. */
    public static final String SQL_PEDIDO_ENVIO = "case"
            + " when exists (select 1 from change c where c.table_name = 'pedido' and c.pk_value = cast(p._id as text)) then 2"
            + " when exists (select 1 from change c join pedido_item i on c.table_name = 'pedido_item' and c.pk_value = cast(i._id as text)"
            + " where i.fk_pedido = p._id) then 1"
            + " when exists (select 1 from change c where c.table_name = 'cadastro' and c.pk_value = cast(p.fk_cadastro as text)) then 0"
            + " else 3 end";

    private TipoConsultaOrigem mTipoConsulta = TipoConsultaOrigem.DISPOSITIVO;

    public TipoConsultaOrigem getTipoConsulta() {
        return mTipoConsulta;
    }

    public void setTipoConsulta(TipoConsultaOrigem tipoConsulta) {
        mTipoConsulta = tipoConsulta;
    }
}
