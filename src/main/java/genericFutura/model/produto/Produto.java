package genericFutura.model.produto;

import android.content.ContentValues;

import java.util.ArrayList;

import bindroid.trackable.TrackableField;
import futura.android.basedados.br.sistema.BaseConsulta;
import genericFutura.model.geral.Parametros;

/**
 * A product as read from the local table produto, with the barcode it was found by and, when a
 * price table was given, its price in that table. All values sit in one trackable field, so views
 * bound to a product follow a reload of the same instance.
 */
public class Produto {

    /** produto.tipo. */
    public enum ProdutoTipo {
        REVENDA,
        REVENDA_GRADE,
        ACABADO,
        ACABADO_GRADE,
        MATERIA_PRIMA
    }

    /** A unit of measure of the product. */
    public static class Unidade {
        private final String mDescricao;

        public Unidade(String descricao) {
            mDescricao = descricao;
        }

        public String getDescricao() {
            return mDescricao;
        }
    }

    private final TrackableField<ContentValues> mDados = new TrackableField<>(new ContentValues());
    private ArrayList<ProdutoImagem> mImagens;

    /** Replaces every value (columns of produto plus codigo_barra, fk_codigo_barra, valor, custo, fk_produto_preco). */
    public void setDados(ContentValues dados) {
        mImagens = null;
        mDados.set(dados);
    }

    private ContentValues d() {
        return mDados.get();
    }

    private float f(String campo, float padrao) {
        Float v = d().getAsFloat(campo);
        return v == null ? padrao : v;
    }

    public Integer getId() {
        Integer id = d().getAsInteger("_id");
        return id == null ? 0 : id;
    }

    /** The product's code in the kind of code the settings ask for; null without a product. */
    public String getCodigoPorTipo() {
        if (getId() == 0) {
            return null;
        }
        switch (Parametros.getInstace().getProdutoCodigoTipos()) {
            case ID:
                return getIdStr();
            case REFERENCIA:
            case REFERENCIA_CODIGO_BARRA:
                return getReferencia();
            default:
                return getCodigoBarra();
        }
    }

    public String getIdStr() {
        return getId() == 0 ? "" : String.valueOf(getId());
    }

    public String getDescricao() {
        return d().getAsString("descricao");
    }

    public String getReferencia() {
        return d().getAsString("referencia");
    }

    public ProdutoLoockup.ProdutoStatus getStatus() {
        Integer s = d().getAsInteger("status");
        return ProdutoLoockup.ProdutoStatus.values()[s == null ? 0 : s];
    }

    public String getUnidade() {
        return d().getAsString("unidade1");
    }

    public Unidade getProdutoUnidade2() {
        return new Unidade(d().getAsString("unidade2"));
    }

    /** How many of the first unit make one of the second. */
    public Float getFatorConversao() {
        return f("fator_conversao", 1f);
    }

    public String getCodigoBarra() {
        return d().getAsString("codigo_barra");
    }

    public void setCodigoBarra(String codigoBarra) {
        d().put("codigo_barra", codigoBarra);
        mDados.set(d());
    }

    public Integer getCodigoBarraID() {
        return d().getAsInteger("fk_codigo_barra");
    }

    public void setCodigoBarraID(Integer id) {
        d().put("fk_codigo_barra", id);
    }

    public String getFirstProdutoCodigoBarras() {
        return BaseConsulta.valor("select codigo_barra from produto_codigo_barra where fk_produto = ? order by _id",
                String.valueOf(getId()));
    }

    /** Sale price in the price table the product was loaded with (null without a table or a price). */
    public Float getValorVenda() {
        return d().getAsFloat("valor");
    }

    public Float getCusto() {
        return d().getAsFloat("custo");
    }

    /** Id of the produto_preco row of the price. */
    public Integer getProdutoPrecoID() {
        return d().getAsInteger("fk_produto_preco");
    }

    public float getValorMinimo() {
        return f("valor_minimo", 0f);
    }

    public float getQuantidadeMinima() {
        return f("quantidade_minima", 0f);
    }

    public float getQuantidadeMaxima() {
        return f("quantidade_maxima", 0f);
    }

    public String getProdutoCorDescricao() {
        return d().getAsString("cor");
    }

    public String getProdutoTamanhoDescricao() {
        return d().getAsString("tamanho");
    }

    public String getProdutoEspecificacaoDescricao() {
        return d().getAsString("especificacao");
    }

    /** True when the code is one of the product's box barcodes. */
    public boolean isCodigoCaixas(String codigo) {
        return codigo != null && BaseConsulta.valor("select _id from produto_codigo_caixa where fk_produto = ? and codigo_barra = ?",
                String.valueOf(getId()), codigo) != null;
    }

    public ProdutoCodigoCaixa getCodigoCaixa(String codigo) {
        String[] l = BaseConsulta.primeiraLinha("select c.operacao, c.fator_conversao, b.codigo_barra from produto_codigo_caixa c"
                + " left join produto_codigo_barra b on b._id = c.fk_produto_codigo_barra where c.fk_produto = ? and c.codigo_barra = ?",
                String.valueOf(getId()), codigo);
        return l == null ? null : new ProdutoCodigoCaixa(ProdutoCodigoCaixa.Operacao.values()[Integer.parseInt(l[0])],
                Float.valueOf(l[1]), l[2]);
    }

    public ArrayList<ProdutoImagem> getProdutoImagens() {
        if (mImagens == null) {
            mImagens = ProdutoImagem.carregar(getId());
        }
        return mImagens;
    }

    public int getProdutoImagensCount() {
        return getProdutoImagens().size();
    }

    public ProdutoImagem getProdutoImagem(int index) {
        return getProdutoImagens().get(index);
    }
}
