package br.com.syrotix.replicador.consulta;

import java.util.ArrayList;

import futura.android.basedados.br.BaseDadosUtil;
import futura.android.replicador.br.base.ReplicadorBaseCmd;
import genericFutura.model.produto.Produto;
import genericFutura.replicador.consulta.BaseConsultaServidor;

/**
 * Products to suggest to a client in the catalogue sale: the ones the client bought before in the
 * company's orders, most bought first, of the product types given, priced in the price table, and not
 * already in the cart. Each row: ID.
 */
public class VendaCatalogoItensConsultaServidor extends BaseConsultaServidor {

    private Integer mEmpresa;
    private Integer mCadastro;
    private Integer mTabela;
    private final ArrayList<Integer> mTipos = new ArrayList<>();
    private final ArrayList<Integer> mIdsProduto = new ArrayList<>();

    public void setEmpresaInteger(Integer empresa) {
        mEmpresa = empresa;
    }

    public void setCadastroInteger(Integer cadastro) {
        mCadastro = cadastro;
    }

    public void setTabelaInteger(Integer tabela) {
        mTabela = tabela;
    }

    public void addProdutoTipo(Produto.ProdutoTipo tipo) {
        mTipos.add(tipo.ordinal());
    }

    /** A product already in the cart, left out of the suggestions. */
    public void addIdProduto(int id) {
        mIdsProduto.add(id);
    }

    @Override
    protected String getSQL() {
        addCampo("ID", ReplicadorBaseCmd.FormatTipo.INTEGER);
        return "select i.FK_PRODUTO ID from PEDIDO_ITEM i inner join PEDIDO pe on pe.ID = i.FK_PEDIDO inner join PRODUTO p on p.ID = i.FK_PRODUTO";
    }

    @Override
    protected String getFiltro() {
        String filtro = BaseDadosUtil.SetFiltroInteger("pe.FK_CADASTRO", "", mCadastro, BaseDadosUtil.FiltroIntegerTipo.IGUAL);
        filtro = BaseDadosUtil.SetFiltroInteger("pe.FK_EMPRESA", filtro, mEmpresa, BaseDadosUtil.FiltroIntegerTipo.IGUAL);
        if (!mTipos.isEmpty())
            filtro = BaseDadosUtil.SetFiltroIntegerIn("p.TIPO", filtro, mTipos);
        if (!mIdsProduto.isEmpty())
            filtro += " and not " + BaseDadosUtil.SetFiltroIntegerIn("p.ID", "", mIdsProduto);
        if (mTabela != null)
            filtro += " and exists (select 1 from PRODUTO_PRECO pp where pp.FK_PRODUTO = p.ID and pp.VALOR > 0 and "
                    + BaseDadosUtil.SetFiltroInteger("pp.FK_TABELA_PRECO", "", mTabela, BaseDadosUtil.FiltroIntegerTipo.IGUAL) + ")";
        return filtro;
    }

    @Override
    protected String getGroupBy() {
        return "i.FK_PRODUTO";
    }

    @Override
    protected String getOrdem() {
        return "count(*) desc";
    }

    @Override
    public void limparFiltro() {
        mTipos.clear();
        mIdsProduto.clear();
    }
}
