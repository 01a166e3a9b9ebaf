/*
 * Builds the server's sales order search from a PedidoVendaConsultaDB that the caller hands in
 * with setPedidoConsultaDB. getSQL gives the select and marks the integer columns, getFiltro turns
 * the device filters into a where condition, and getOrdem sorts newest first. The search object
 * must be set before getFiltro or limparFiltro run, since both read it directly.
 */
package br.com.syrotix.replicador.consulta;

import futura.android.replicador.br.base.ReplicadorBaseCmd;
import genericFutura.bd.pedido.PedidoVendaConsultaDB;
import genericFutura.replicador.consulta.BaseConsultaServidor;

/**
 * The sales order search run on the server with the filters of the device search (at most 200 rows,
 * newest first). Each row: ID, FANTASIA_CADASTRO, DATA, NRO_PEDIDO, TOTAL_PEDIDO, FANTASIA_EMPRESA,
 * ORIGEM, STATUS, FK_EMPRESA, FK_FATURA_PRAZO.
 */
public class PedidoVendaConsultaServidor extends BaseConsultaServidor {

    /**
     * Only the reference is stored, so this and the caller share the same filter object.
     */
    private PedidoVendaConsultaDB mConsulta;

    public void setPedidoConsultaDB(PedidoVendaConsultaDB consulta) {
        mConsulta = consulta;
    }

    @Override
    protected String getSQL() {
        // Only these five columns are marked INTEGER; the name, date and total columns are not.
        addCampo("ID", ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("ORIGEM", ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("STATUS", ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("FK_EMPRESA", ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("FK_FATURA_PRAZO", ReplicadorBaseCmd.FormatTipo.INTEGER);
        return "select first 200 p.ID, c.FANTASIA as FANTASIA_CADASTRO, cast(p.DATA_EMISSAO as date) as DATA, p.NRO_PEDIDO,"
                + " p.TOTAL_PEDIDO, e.FANTASIA as FANTASIA_EMPRESA, p.ORIGEM, p.STATUS, p.FK_EMPRESA, p.FK_FATURA_PRAZO"
                + " from PEDIDO p left join CADASTRO c on (c.ID = p.FK_CADASTRO) left join EMPRESA e on (e.ID = p.FK_EMPRESA)";
    }

    /** Only numbers and formatted dates go into the filter. */
    @Override
    protected String getFiltro() {
        // Starts with an always-true condition so each filter below can be appended as " and ..."
        // whichever ones are set. With none set the filter stays "1 = 1" and matches every order.
        StringBuilder f = new StringBuilder("1 = 1");
        // An id picks one order, so the method returns at once and every other filter is ignored;
        // for example, id 57 gives "p.ID = 57".
        if (mConsulta.getId() != null)
            return "p.ID = " + mConsulta.getId().intValue();
        if (mConsulta.getEmpresaInteger() != null)
            f.append(" and p.FK_EMPRESA = ").append(mConsulta.getEmpresaInteger().intValue());
        // The seller matches either seller column; seller 12 adds " and (p.FK_VENDEDOR = 12 or
        // p.FK_VENDEDOR_EXTERNO = 12)".
        if (mConsulta.getVendedorInteger() != null) {
            int vendedor = mConsulta.getVendedorInteger();
            f.append(" and (p.FK_VENDEDOR = ").append(vendedor).append(" or p.FK_VENDEDOR_EXTERNO = ").append(vendedor).append(')');
        }
        // Status is compared by its enum ordinal, so the server's STATUS codes must follow the
        // enum's order.
        if (mConsulta.getStatus() != null)
            f.append(" and p.STATUS = ").append(mConsulta.getStatus().ordinal());
        // Both date bounds are inclusive and compare only the date part of the emission.
        if (mConsulta.getDataIni() != null)
            f.append(" and cast(p.DATA_EMISSAO as date) >= '").append(PedidoVendaConsultaDB.formatarData(mConsulta.getDataIni())).append('\'');
        if (mConsulta.getDataFim() != null)
            f.append(" and cast(p.DATA_EMISSAO as date) <= '").append(PedidoVendaConsultaDB.formatarData(mConsulta.getDataFim())).append('\'');
        return f.toString();
    }

    @Override
    protected String getOrdem() {
        // Ties on the emission time are broken by id, so the first 200 rows are a stable choice.
        return "p.DATA_EMISSAO desc, p.ID desc";
    }

    @Override
    public void limparFiltro() {
        // Clears the shared search object itself, so the caller's filters are cleared too.
        mConsulta.limpaFiltro();
    }
}
