/*
 * Builds the server query that the online query screen runs for sales. getSQL declares ID as an
 * integer and TOTAL_PEDIDO as a float field; getFiltro rebuilds the clause and its parameters on
 * every call, mapping the chosen status and origin to PEDIDO column values, and getOrdem lists the
 * newest issue dates first.
 */
package br.com.syrotix.consulta.online.controle;


import bindroid.trackable.TrackableField;
import br.com.syrotix.lib.tipo.TiposComum;
import futura.android.consulta.online.br.ConsultaOnLineBase;
import futura.android.replicador.br.base.ReplicadorBaseCmd;

/**
 * The sales on the server (table PEDIDO), by company, client, seller, status, origin and issue date.
 */
public class ConsultaOnlineVendasControle extends ConsultaOnLineBase {

    /**
     * Each choice carries the PedidoStatus it filters by; TODAS carries null.
     */
    public enum ConsultaTipo {
        TODAS("Todas", null),
        EM_ABERTO("Em aberto", TiposComum.PedidoStatus.ABERTO),
        CONCLUIDAS("Concluídas", TiposComum.PedidoStatus.FATURADO),
        CANCELADAS("Canceladas", TiposComum.PedidoStatus.CANCELADO);

        private final String mDescricao;
        private final TiposComum.PedidoStatus mStatus;

        ConsultaTipo(String descricao, TiposComum.PedidoStatus status) {
            mDescricao = descricao;
            mStatus = status;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Where the sale was made: PEDIDO.ORIGEM holds the ordinal less one. */
    public enum OrigemTipo {
        TODAS("Todas"),
        DISPOSITIVO("Dispositivo"),
        SISTEMA("Sistema");

        private final String mDescricao;

        OrigemTipo(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /**
     * Holds an OrigemTipo ordinal; it starts at 0, TODAS.
     */
    private final TrackableField<Integer> mOrigem = new TrackableField<>(0);
    private final TrackableField<Integer> mCliente = new TrackableField<>();

    @Override
    protected String getSQL() {
        addCampo("ID", ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("TOTAL_PEDIDO", ReplicadorBaseCmd.FormatTipo.FLOAT);
        return "SELECT P.ID, CAD.FANTASIA, P.DATA_EMISSAO, P.TOTAL_PEDIDO FROM PEDIDO P"
                + " LEFT JOIN CADASTRO CAD ON CAD.ID = P.FK_CADASTRO";
    }

    @Override
    protected String getFiltro() {
        // Cleared first so that parameters from an earlier run don't stay ahead of this run's
        // placeholders.
        mParametros.clear();
        StringBuilder filtro = new StringBuilder();
        filtrar(filtro, "P.FK_EMPRESA = ?", getEmpresaInteger());
        filtrar(filtro, "P.FK_CADASTRO = ?", getClienteInteger());
        filtrar(filtro, "P.FK_VENDEDOR = ?", getVendedorInteger());
        filtrar(filtro, "P.DATA_EMISSAO >= ?", getDataIni());
        // The upper bound is exclusive and taken from diaSeguinte of the end date, unlike the
        // inclusive start date.
        filtrar(filtro, "P.DATA_EMISSAO < ?", diaSeguinte(getDataFim()));
        // getTipoInteger indexes ConsultaTipo directly, so it must lie in 0..3; TODAS hands
        // ordinal its null status.
        filtrar(filtro, "P.STATUS = ?", ordinal(ConsultaTipo.values()[getTipoInteger()].mStatus));
        // TODAS, 0, passes null; DISPOSITIVO, 1, becomes ORIGEM 0 and SISTEMA, 2, becomes ORIGEM
        // 1.
        filtrar(filtro, "P.ORIGEM = ?", getOrigemInteger() == 0 ? null : getOrigemInteger() - 1);
        return filtro.toString();
    }

    @Override
    protected String getOrdem() {
        return "P.DATA_EMISSAO DESC, P.ID DESC";
    }

    @Override
    public String[] getColunasLista() {
        return new String[]{"ID", "FANTASIA", "DATA_EMISSAO", "TOTAL_PEDIDO"};
    }

    @Override
    public String getColunaTotal() {
        return "TOTAL_PEDIDO";
    }

    public Integer getOrigemInteger() {
        return mOrigem.get();
    }

    public void setOrigemInteger(Integer origem) {
        // null becomes 0 so getFiltro can compare and subtract without unboxing null.
        mOrigem.set(origem == null ? 0 : origem);
    }

    public Integer getClienteInteger() {
        return mCliente.get();
    }

    public void setClienteInteger(Integer cliente) {
        mCliente.set(cliente);
    }

    public String getClienteFantasia() {
        return fantasia(mCliente);
    }
}
