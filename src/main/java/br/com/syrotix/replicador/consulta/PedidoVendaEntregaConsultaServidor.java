package br.com.syrotix.replicador.consulta;

import futura.android.replicador.br.base.ReplicadorBaseCmd;
import genericFutura.replicador.consulta.BaseConsultaServidor;

/**
 * The deliveries of one order on the server. Each row: NRO_ENTREGA (null when it has no number yet),
 * STATUS (PedidoVendaLogConsultaServidor.PedidoEntregaStatus ordinal), DATA_EMISSAO, TOTAL_PEDIDO.
 */
public class PedidoVendaEntregaConsultaServidor extends BaseConsultaServidor {

    private Integer mId;

    public void setId(Integer id) {
        mId = id;
    }

    @Override
    protected String getSQL() {
        addCampo("STATUS", ReplicadorBaseCmd.FormatTipo.INTEGER);
        return "select e.NRO_ENTREGA, e.STATUS, e.DATA_EMISSAO, e.TOTAL_PEDIDO from PEDIDO_ENTREGA e";
    }

    @Override
    protected String getFiltro() {
        return "e.FK_PEDIDO = " + (mId == null ? 0 : mId.intValue());
    }

    @Override
    protected String getOrdem() {
        return "e.DATA_EMISSAO, e.ID";
    }

    @Override
    public void limparFiltro() {
        mId = null;
    }
}
