package br.com.syrotix.replicador.consulta;

import java.util.ArrayList;
import java.util.List;

import futura.android.replicador.br.base.ReplicadorBaseCmd;
import genericFutura.bd.produto.ProdutoConsultaDB;
import genericFutura.replicador.consulta.BaseConsultaServidor;

/**
 * The catalogue's product search run on the server, one page at a time (FIRST limit SKIP skip), with
 * the filters of the local search, the price in its price table and the stock balance in the company.
 * Each row: ID, REFERENCIA, DESCRICAO, STATUS, FATOR_CONVERSAO, DATA_CADASTRO, ITENS_CAIXA, VALOR,
 * UNIDADE1, UNIDADE2, CODIGO_BARRA, SALDO (photos are local files, so FOTO and FOTO_LOW are absent).
 */
public class CatalogoProdutoConsultaServidor extends BaseConsultaServidor {

    private ProdutoConsultaDB mConsulta;
    private Integer mEmpresa;
    private int mLimit;
    private int mSkip;
    private final ArrayList<Object> mParametros = new ArrayList<>();

    public void setProdutoConsultaDB(ProdutoConsultaDB consulta) {
        mConsulta = consulta;
    }

    public void setEmpresa(Integer empresa) {
        mEmpresa = empresa;
    }

    public void setLimit(int limit) {
        mLimit = limit;
    }

    public void setSkip(int skip) {
        mSkip = skip;
    }

    @Override
    protected String getSQL() {
        addCampo("ID", ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("STATUS", ReplicadorBaseCmd.FormatTipo.INTEGER);
        Integer tabela = mConsulta.getTabelaPrecoId();
        mParametros.clear();
        mParametros.add(mEmpresa == null ? 0 : mEmpresa);
        mParametros.add(tabela == null ? 0 : tabela);
        return "select " + (mLimit > 0 ? "first " + mLimit + " skip " + mSkip + " " : "")
                + "p.ID, p.REFERENCIA, p.DESCRICAO, p.STATUS, p.FATOR_CONVERSAO, p.DATA_CADASTRO, p.ITENS_CAIXA, pp.VALOR,"
                + " p.UNIDADE1, p.UNIDADE2, p.CODIGO_BARRA,"
                + " (select SALDO from SP_GET_PRODUTO_SALDO(?, p.ID)) SALDO"
                + " from PRODUTO p left join PRODUTO_PRECO pp on pp.FK_PRODUTO = p.ID and pp.FK_TABELA_PRECO = ?";
    }

    @Override
    protected String getFiltro() {
        String filtro = mConsulta.getFiltroServidor();
        mParametros.addAll(mConsulta.getParametrosServidor());
        return filtro;
    }

    @Override
    protected List<Object> getParametros() {
        return mParametros;
    }

    @Override
    protected String getOrdem() {
        return mConsulta.getOrdem();
    }

    @Override
    public void limparFiltro() {
        mConsulta.limpaFiltro();
    }
}
