/*
 * Builds the server query that the online query screen runs for accounts payable or receivable.
 * getSQL gives the select and declares VALOR as a float field; getFiltro rebuilds the where clause
 * and its parameters from the current filter values on every call, so values changed through the
 * trackable fields between runs are used on the next run. getColunasLista and getColunaTotal tell
 * the screen which result columns to list and which one to total.
 */
package br.com.syrotix.consulta.online.controle;


import bindroid.trackable.TrackableField;
import br.com.syrotix.lib.tipo.TiposComum;
import futura.android.consulta.online.br.ConsultaOnLineBase;
import futura.android.replicador.br.base.ReplicadorBaseCmd;

/**
 * Accounts payable or receivable (server table CONTA, ORIGEM 0 payable, 1 receivable), by company, person, seller
 * and issue or due date.
 */
public class ConsultaOnlineContasControle extends ConsultaOnLineBase {

    /**
     * Compared by ordinal with getTipoInteger: 0 open, 1 paid, 2 all; the description is what
     * toString shows in a picker.
     */
    public enum ConsultaTipo {
        EM_ABERTO("Em aberto"),
        QUITADAS("Quitadas"),
        TODAS("Todas");

        private final String mDescricao;

        ConsultaTipo(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    private final TiposComum.ContaOrigem mContaOrigem;
    private final TrackableField<Integer> mCadastro = new TrackableField<>();
    /**
     * 0 filters on the issue date, 1 on the due date; it starts at 0.
     */
    private final TrackableField<Integer> mTipoData = new TrackableField<>(0);

    public ConsultaOnlineContasControle(TiposComum.ContaOrigem contaOrigem) {
        mContaOrigem = contaOrigem;
    }

    @Override
    protected String getSQL() {
        addCampo("VALOR", ReplicadorBaseCmd.FormatTipo.FLOAT);
        return "SELECT C.DOCUMENTO, CAD.FANTASIA, C.DATA_EMISSAO, C.DATA_VENCIMENTO, C.DATA_PAGAMENTO, C.VALOR"
                + " FROM CONTA C LEFT JOIN CADASTRO CAD ON CAD.ID = C.FK_CADASTRO";
    }

    @Override
    protected String getFiltro() {
        // Cleared first so that parameters from an earlier run don't stay ahead of this run's
        // placeholders.
        mParametros.clear();
        StringBuilder filtro = new StringBuilder();
        // Any origin other than RECEBER counts as payable here.
        filtrar(filtro, "C.ORIGEM = ?", mContaOrigem == TiposComum.ContaOrigem.RECEBER ? 1 : 0);
        filtrar(filtro, "C.FK_EMPRESA = ?", getEmpresaInteger());
        filtrar(filtro, "C.FK_CADASTRO = ?", getCadastroInteger());
        filtrar(filtro, "C.FK_VENDEDOR = ?", getVendedorInteger());
        String data = getTipoDataInteger() == 1 ? "C.DATA_VENCIMENTO" : "C.DATA_EMISSAO";
        // Both bounds are inclusive and apply to whichever date column was chosen above.
        filtrar(filtro, data + " >= ?", getDataIni());
        filtrar(filtro, data + " <= ?", getDataFim());
        // TODAS matches neither branch and adds no payment condition.
        if (getTipoInteger() == ConsultaTipo.EM_ABERTO.ordinal()) {
            filtro.append(" AND C.DATA_PAGAMENTO IS NULL");
        } else if (getTipoInteger() == ConsultaTipo.QUITADAS.ordinal()) {
            filtro.append(" AND C.DATA_PAGAMENTO IS NOT NULL");
        }
        return filtro.toString();
    }

    @Override
    protected String getOrdem() {
        return "C.DATA_VENCIMENTO, C.ID";
    }

    @Override
    public String[] getColunasLista() {
        return new String[]{"DOCUMENTO", "FANTASIA", "DATA_VENCIMENTO", "VALOR"};
    }

    @Override
    public String getColunaTotal() {
        return "VALOR";
    }

    public Integer getCadastroInteger() {
        return mCadastro.get();
    }

    public void setCadastroInteger(Integer cadastro) {
        mCadastro.set(cadastro);
    }

    public String getCadastroFantasia() {
        return fantasia(mCadastro);
    }

    public Integer getTipoDataInteger() {
        return mTipoData.get();
    }

    public void setTipoDataInteger(Integer tipoData) {
        // null becomes 0, the issue date, so the == 1 test in getFiltro never has a null to unbox.
        mTipoData.set(tipoData == null ? 0 : tipoData);
    }
}
