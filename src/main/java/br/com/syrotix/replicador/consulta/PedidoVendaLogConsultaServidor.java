package br.com.syrotix.replicador.consulta;

import futura.android.replicador.br.base.ReplicadorBaseCmd;
import genericFutura.replicador.consulta.BaseConsultaServidor;

/**
 * The tracking log of one order on the server, oldest first. Each row: TIPO (PedidoLogTipo ordinal),
 * STATUS (read by TIPO), DATA_HORA, NOME and, for SITUACAO entries, LKP_SITUACAO (the situation's text).
 */
public class PedidoVendaLogConsultaServidor extends BaseConsultaServidor {

    /** What a log entry records. */
    public enum PedidoLogTipo {
        PEDIDO("Pedido"), ENTREGA("Entrega"), PROCESSO_VENDA("Processo de venda"), SITUACAO("Situação");

        private final String mDescricao;

        PedidoLogTipo(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** The state of one delivery of an order. */
    public enum PedidoEntregaStatus {
        PENDENTE("Pendente"), EM_SEPARACAO("Em separação"), EM_TRANSPORTE("Em transporte"), ENTREGUE("Entregue"), CANCELADA("Cancelada");

        private final String mDescricao;

        PedidoEntregaStatus(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    private Integer mId;

    public void setId(Integer id) {
        mId = id;
    }

    @Override
    protected String getSQL() {
        addCampo("TIPO", ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("STATUS", ReplicadorBaseCmd.FormatTipo.INTEGER);
        return "select l.TIPO, l.STATUS, l.DATA_HORA, l.NOME, s.DESCRICAO as LKP_SITUACAO from PEDIDO_LOG l"
                + " left join PEDIDO_SITUACAO s on (s.ID = l.STATUS and l.TIPO = " + PedidoLogTipo.SITUACAO.ordinal() + ")";
    }

    @Override
    protected String getFiltro() {
        return "l.FK_PEDIDO = " + (mId == null ? 0 : mId.intValue());
    }

    @Override
    protected String getOrdem() {
        return "l.DATA_HORA, l.ID";
    }

    @Override
    public void limparFiltro() {
        mId = null;
    }
}
