package br.com.syrotix.replicador.consulta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import br.com.syrotix.lib.tipo.TiposComum;
import br.com.syrotix.lib.tipo.TiposPedido.PedidoEntregaStatus;
import futura.android.geral.Tipos;
import futura.android.replicador.br.base.ReplicadorBaseCmd;
import genericFutura.replicador.consulta.BaseConsultaServidor;

/**
 * The server's orders waiting for a delivery of one kind (own vehicle or carrier): open, settled or invoiced orders
 * whose delivery type is of that kind and that are not delivered yet; a carrier's also while it waits to collect
 * them. Most urgent first. Each row: id, lkp_cliente, nro_pedido, data_emissao, lkp_empresa, total_pedido,
 * lkp_sys_controle_entrega_tipo (the delivery type), origem (PedidoOrigem), status (TiposPedido.PedidoEntregaStatus)
 * and prioridade_entrega (PrioridadeEntregaTipo).
 */
public class PedidoEntregaConsultaServidor extends BaseConsultaServidor {

    private final Tipos.ControleEntrega mTipo;

    public PedidoEntregaConsultaServidor(Tipos.ControleEntrega tipo) {
        mTipo = tipo;
    }

    @Override
    public ArrayList<HashMap<String, String>> getResultado() {
        return super.getResultado();
    }

    @Override
    protected String getSQL() {
        addCampo("id", ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("origem", ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("status", ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("prioridade_entrega", ReplicadorBaseCmd.FormatTipo.INTEGER);
        return "select p.ID as \"id\", coalesce(c.FANTASIA, c.RAZAO_SOCIAL) as \"lkp_cliente\", p.NRO_PEDIDO as \"nro_pedido\","
                + " cast(p.DATA_EMISSAO as date) as \"data_emissao\", e.FANTASIA as \"lkp_empresa\", p.TOTAL_PEDIDO as \"total_pedido\","
                + " t.DESCRICAO as \"lkp_sys_controle_entrega_tipo\", p.ORIGEM as \"origem\", p.STATUS_ENTREGA as \"status\","
                + " p.PRIORIDADE as \"prioridade_entrega\" from PEDIDO p join TIPO_ENTREGA t on t.ID = p.FK_TIPO_ENTREGA"
                + " left join CADASTRO c on c.ID = p.FK_CADASTRO left join EMPRESA e on e.ID = p.FK_EMPRESA";
    }

    @Override
    protected String getFiltro() {
        return "t.CONTROLE_ENTREGA = ? and p.STATUS between ? and ? and p.STATUS_ENTREGA in (?, ?, ?)";
    }

    @Override
    protected List<Object> getParametros() {
        boolean transportadora = mTipo == Tipos.ControleEntrega.TRANSPORTADORA;
        return Arrays.asList(mTipo.ordinal(), TiposComum.PedidoStatus.ABERTO.ordinal(), TiposComum.PedidoStatus.FATURADO.ordinal(),
                PedidoEntregaStatus.SEM_ENTREGA.ordinal(), PedidoEntregaStatus.PARCIAL_ENVIADO.ordinal(),
                (transportadora ? PedidoEntregaStatus.AGUARDANDO_COLETA : PedidoEntregaStatus.SEM_ENTREGA).ordinal());
    }

    @Override
    protected String getOrdem() {
        return "p.PRIORIDADE desc, p.DATA_EMISSAO, p.ID";
    }
}
