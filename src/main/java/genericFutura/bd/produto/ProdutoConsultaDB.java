package genericFutura.bd.produto;

import android.database.Cursor;

import java.util.ArrayList;

import futura.android.basedados.br.BaseDados;
import futura.android.br.R;
import genericFutura.model.geral.Parametros;
import genericFutura.model.produto.Produto;
import genericFutura.model.produto.ProdutoLoockup;

/**
 * The product search of the catalogue: the filters, and the query on the local tables
 * ({@link #Consulta()}). The same filters, as Firebird SQL text, serve the paged search on the server
 * ({@link #getFiltroServidor()}, its values in {@link #getParametrosServidor()}). The cursor's columns: _id, referencia, descricao, status,
 * fator_conversao, data_cadastro, itens_caixa, valor (in the chosen price table), unidade1, unidade2,
 * codigo_barra, foto, foto_low, saldo (the last three only with {@link #setCatalogo(boolean)}).
 */
public class ProdutoConsultaDB {

    /** Products registered in the last DIAS_LANCAMENTO days are launches. */
    private static final int DIAS_LANCAMENTO = 30;

    /** The highlights offered at the top of the categories, in this order. */
    public enum CatalogoDestaque {
        LANCAMENTOS(R.string.Lancamentos, R.drawable.ic_destaque_lancamentos),
        PROMOCOES(R.string.Promocoes, R.drawable.ic_destaque_promocoes);

        private final int mDescricao;
        private final int mListIconId;

        CatalogoDestaque(int descricao, int listIconId) {
            mDescricao = descricao;
            mListIconId = listIconId;
        }

        public int getDescricao() {
            return mDescricao;
        }

        public int getListIconId() {
            return mListIconId;
        }
    }

    public enum ProdutoCnsOrdem {
        DESCRICAO("p.descricao"),
        REFERENCIA("p.referencia");

        private final String mCampo;

        ProdutoCnsOrdem(String campo) {
            mCampo = campo;
        }
    }

    /** The filters the user set and can remove one by one (the chips over the product list). */
    public enum Filtro {
        PESQUISA(R.string.filtro_pesquisa),
        LANCAMENTO(R.string.Lancamentos),
        SUBGRUPO(R.string.filtro_subgrupo),
        PROMOCAO(R.string.filtro_promocao),
        OUTRAS_PROMOCOES(R.string.outras_promocoes);

        private final int mDescricao;

        Filtro(int descricao) {
            mDescricao = descricao;
        }

        public int getDescricao() {
            return mDescricao;
        }
    }

    private String mPesquisa;
    private ProdutoCnsOrdem mOrdenacao = ProdutoCnsOrdem.DESCRICAO;
    private ProdutoLoockup.ProdutoStatus mStatus;
    private final ArrayList<Integer> mTipos = new ArrayList<>();
    private final ArrayList<Integer> mSubgrupos = new ArrayList<>();
    private ArrayList<Integer> mProdutosIds;
    private Integer mPromocaoId;
    private boolean mOutrasPromocoes;
    private boolean mLancamento;
    private boolean mCatalogo;
    private boolean mSomenteComPreco;
    private Integer mTabelaPrecoId;
    private int mLimit;
    private int mSkip;
    private Cursor mCnsCursor;
    private final ArrayList<String> mParametrosServidor = new ArrayList<>();

    public Cursor Consulta() throws Exception {
        ArrayList<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("select p._id, p.referencia, p.descricao, p.status, p.fator_conversao, p.data_cadastro,"
                + " p.itens_caixa, pp.valor, p.unidade1, p.unidade2,"
                + " (select b.codigo_barra from produto_codigo_barra b where b.fk_produto = p._id order by b._id limit 1) codigo_barra, ");
        if (mCatalogo) {
            Integer empresa = Parametros.getInstace().getEmpresaInteger();
            sql.append("(select i.foto from produto_imagem i where i.fk_produto = p._id order by i._id limit 1) foto,"
                    + " (select i.foto_low from produto_imagem i where i.fk_produto = p._id order by i._id limit 1) foto_low,"
                    + " (select sum(e.saldo) from produto_estoque e where e.fk_produto = p._id and e.fk_empresa = ?) saldo");
            args.add(String.valueOf(empresa == null ? 0 : empresa));
        } else {
            sql.append("null foto, null foto_low, null saldo");
        }
        sql.append(" from produto p ").append(mSomenteComPreco ? "inner" : "left")
                .append(" join produto_preco pp on pp.fk_produto = p._id and pp.fk_tabela_preco = ?");
        args.add(String.valueOf(mTabelaPrecoId == null ? 0 : mTabelaPrecoId));
        sql.append(" where ").append(filtro(args, false));
        if (mPromocaoId != null) {
            sql.append(" and p._id in (select fk_produto from promocao_item where fk_promocao = ?)");
            args.add(mPromocaoId.toString());
        }
        if (mOutrasPromocoes)
            sql.append(" and p._id in (select pi.fk_produto from promocao_item pi inner join promocao pr on pr._id = pi.fk_promocao"
                    + " where date('now', 'localtime') between date(pr.data_inicial) and date(pr.data_final))");
        sql.append(" order by ").append(getOrdem());
        if (mLimit > 0)
            sql.append(" limit ").append(mLimit).append(" offset ").append(mSkip);

        mCnsCursor = BaseDados.getInstance().rawQuery(sql.toString(), args.toArray(new String[0]));
        return mCnsCursor;
    }

    /** The filters (but not the promotions, which are local only) as Firebird SQL for the server's PRODUTO p and PRODUTO_PRECO pp. */
    public String getFiltroServidor() {
        mParametrosServidor.clear();
        return filtro(mParametrosServidor, true);
    }

    /** The values of the "?" of the last {@link #getFiltroServidor()}, in order. */
    public ArrayList<String> getParametrosServidor() {
        return mParametrosServidor;
    }

    /** The ORDER BY of the chosen ordering. */
    public String getOrdem() {
        return mOrdenacao.mCampo;
    }

    /** The conditions common to both queries, their values added to args; the server's PRODUTO keeps its barcode in CODIGO_BARRA. */
    private String filtro(ArrayList<String> args, boolean servidor) {
        StringBuilder f = new StringBuilder("1 = 1");
        if (mStatus != null)
            f.append(" and p.status = ").append(valor(mStatus.ordinal(), args));
        if (!mTipos.isEmpty())
            f.append(" and p.tipo in (").append(lista(mTipos, args)).append(")");
        if (!mSubgrupos.isEmpty())
            f.append(" and p.fk_produto_sub_grupo in (").append(lista(mSubgrupos, args)).append(")");
        if (mProdutosIds != null)
            f.append(" and ").append(servidor ? "p.ID" : "p._id").append(" in (").append(mProdutosIds.isEmpty() ? "null" : lista(mProdutosIds, args)).append(")");
        if (mSomenteComPreco)
            f.append(" and pp.valor > 0");
        if (mLancamento)
            f.append(" and p.data_cadastro >= ").append(servidor ? "current_date - " + DIAS_LANCAMENTO : "date('now', 'localtime', '-" + DIAS_LANCAMENTO + " days')");
        if (mPesquisa != null) {
            // Firebird cannot type upper(?): the server gets the text already in capitals.
            f.append(servidor ? " and (upper(p.descricao) like ?" : " and (upper(p.descricao) like upper(?)").append(" or p.referencia = ");
            args.add("%" + (servidor ? mPesquisa.toUpperCase() : mPesquisa) + "%");
            f
                    .append(valor(mPesquisa, args)).append(servidor ? " or p.CODIGO_BARRA = ?" : " or exists (select 1 from produto_codigo_barra b"
                    + " where b.fk_produto = p._id and b.codigo_barra = ?)").append(")");
            args.add(mPesquisa);
        }
        return f.toString();
    }

    private static String valor(Object valor, ArrayList<String> args) {
        args.add(valor.toString());
        return "?";
    }

    private static String lista(ArrayList<Integer> valores, ArrayList<String> args) {
        StringBuilder s = new StringBuilder();
        for (Integer v : valores)
            s.append(s.length() > 0 ? "," : "").append(valor(v, args));
        return s.toString();
    }

    public Cursor getCnsCursor() {
        return mCnsCursor;
    }

    public void limpaFiltro() {
        mPesquisa = null;
        mOrdenacao = ProdutoCnsOrdem.DESCRICAO;
        mStatus = null;
        mTipos.clear();
        mSubgrupos.clear();
        mProdutosIds = null;
        mPromocaoId = null;
        mOutrasPromocoes = false;
        mLancamento = false;
        mCatalogo = false;
        mSomenteComPreco = false;
        mTabelaPrecoId = null;
        mLimit = 0;
        mSkip = 0;
    }

    /** The filters set that the user can remove. */
    public ArrayList<Filtro> getFiltros() {
        ArrayList<Filtro> filtros = new ArrayList<>();
        if (mPesquisa != null)
            filtros.add(Filtro.PESQUISA);
        if (mLancamento)
            filtros.add(Filtro.LANCAMENTO);
        if (!mSubgrupos.isEmpty())
            filtros.add(Filtro.SUBGRUPO);
        if (mPromocaoId != null)
            filtros.add(Filtro.PROMOCAO);
        if (mOutrasPromocoes)
            filtros.add(Filtro.OUTRAS_PROMOCOES);
        return filtros;
    }

    public void removerFiltro(Filtro filtro) {
        switch (filtro) {
            case PESQUISA:
                mPesquisa = null;
                break;
            case LANCAMENTO:
                mLancamento = false;
                break;
            case SUBGRUPO:
                mSubgrupos.clear();
                break;
            case PROMOCAO:
                mPromocaoId = null;
                break;
            case OUTRAS_PROMOCOES:
                mOutrasPromocoes = false;
                break;
        }
    }

    public String getPesquisa() {
        return mPesquisa;
    }

    /** Text in the description, or the exact reference or barcode; empty text clears it. */
    public void setPesquisa(String pesquisa) {
        mPesquisa = (pesquisa == null || pesquisa.trim().isEmpty()) ? null : pesquisa.trim();
    }

    public ProdutoCnsOrdem getOrdenacao() {
        return mOrdenacao;
    }

    public void setOrdenacao(ProdutoCnsOrdem ordenacao) {
        mOrdenacao = ordenacao;
    }

    public void setStatus(ProdutoLoockup.ProdutoStatus status) {
        mStatus = status;
    }

    public void addProdutoTipo(Produto.ProdutoTipo tipo) {
        if (!mTipos.contains(tipo.ordinal()))
            mTipos.add(tipo.ordinal());
    }

    public void addSubgrupoId(int subgrupoId) {
        if (!mSubgrupos.contains(subgrupoId))
            mSubgrupos.add(subgrupoId);
    }

    /** Only the products of this promotion; false (and nothing changes) when a promotion is already chosen. */
    public boolean addPromocaoId(Integer promocaoId) {
        if (mPromocaoId != null)
            return false;
        mPromocaoId = promocaoId;
        return true;
    }

    /** Only the products in any promotion in force. */
    public void setOutrasPromocoes(boolean outrasPromocoes) {
        mOutrasPromocoes = outrasPromocoes;
    }

    /** Only the products given (the list is kept, not copied). */
    public void setProdutosIds(ArrayList<Integer> produtosIds) {
        mProdutosIds = produtosIds;
    }

    public boolean isLancamento() {
        return mLancamento;
    }

    public void setLancamento(boolean lancamento) {
        mLancamento = lancamento;
    }

    /** With the photos and the stock of the company, as the catalogue shows them. */
    public void setCatalogo(boolean catalogo) {
        mCatalogo = catalogo;
    }

    /** Only the products with a price above 0 in the price table. */
    public void setSomenteComPreco(boolean somenteComPreco) {
        mSomenteComPreco = somenteComPreco;
    }

    public Integer getTabelaPrecoId() {
        return mTabelaPrecoId;
    }

    public void setTabelaPrecoId(Integer tabelaPrecoId) {
        mTabelaPrecoId = tabelaPrecoId;
    }

    public String getTabelaPrecoDescricao() {
        if (mTabelaPrecoId == null)
            return null;
        Cursor c = BaseDados.getInstance().rawQuery("select descricao from tabela_preco where _id = ?", new String[]{mTabelaPrecoId.toString()});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public void setLimit(int limit) {
        mLimit = limit;
    }

    public void setSkip(int skip) {
        mSkip = skip;
    }
}
