/*
 * Keeps the stock screen's state in trackable fields plus a Produto that is filled in place.
 * Setting the company or the price table looks up its description and refuses an id that is not
 * found; setting the table also reprices a product already loaded. A typed product code is
 * resolved through the code kinds in the settings. On success the price is taken and the balance
 * and location are reset. On failure every product value is cleared before the error is thrown.
 * Null and 0 ids both mean "none".
 */
package genericFutura.model.pedido;

import android.content.ContentValues;

import bindroid.trackable.TrackableField;
import br.com.syrotix.R;
import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.basedados.br.sistema.BaseConsulta;
import genericFutura.bd.produto.ProdutoDB;
import genericFutura.model.geral.Parametros;
import genericFutura.model.produto.Produto;

/**
 * The stock screen's record: a company and a price table, the product typed, its price in the
 * table, and the stock balance and stock location being looked at or changed.
 */
public class Estoque extends BaseCadastro {

    private final TrackableField<Integer> Empresa = new TrackableField<>(null);
    private final TrackableField<String> EmpresaFantasia = new TrackableField<>(null);
    private final TrackableField<Integer> TabelaPreco = new TrackableField<>(null);
    private final TrackableField<String> TabelaPrecoDescricao = new TrackableField<>(null);
    /**
     * Filled in place by ProdutoDB.carregar and emptied by LimparEstoque through setDados; the
     * product getters below all read from it.
     */
    private final Produto mProduto = new Produto();
    private final TrackableField<Float> UnitValor = new TrackableField<>(null);
    private final TrackableField<Float> Saldo = new TrackableField<>(null);
    private final TrackableField<String> LocalEstoque = new TrackableField<>(null);

    /**
     * Treats 0 and null alike, so id(0) and id(null) are both null and no lookup runs for them.
     */
    private static Integer id(Integer id) {
        return id == null || id == 0 ? null : id;
    }

    public Integer getEmpresaInteger() {
        return Empresa.get();
    }

    public void setEmpresaInteger(Integer id) throws Exception {
        id = id(id);
        // Only rows flagged as companies match. The coalesce turns a missing name into '', so a
        // null result means no matching row, not a row without a name.
        String fantasia = id == null ? null : BaseConsulta.valor("select coalesce(fantasia, razao_social, '') from cadastro where _id = ? and chk_empresa = 'S'",
                String.valueOf(id));
        // The throw comes before both sets, so a refused id leaves the previous company and name
        // in place.
        if (id != null && fantasia == null) {
            throw new ExceptionRes(R.string.empresa_nao_encontrada);
        }
        EmpresaFantasia.set(fantasia);
        Empresa.set(id);
    }

    public String getEmpresaFantasia() {
        return EmpresaFantasia.get();
    }

    public Integer getTabelaPrecoInteger() {
        return TabelaPreco.get();
    }

    /** Sets the price table; a product already typed takes its price in the new table. */
    public void setTabelaPrecoInteger(Integer id) throws Exception {
        // A 0 becomes null, so setTabelaPrecoInteger(0) clears the table and description without
        // querying.
        id = id(id);
        String descricao = id == null ? null : BaseConsulta.valor("select coalesce(descricao, '') from tabela_preco where _id = ?", String.valueOf(id));
        // Refused before anything changes, so the old table, description and price stay.
        if (id != null && descricao == null) {
            throw new ExceptionRes(R.string.pedido_tabela_preco_nao_encontrada);
        }
        TabelaPrecoDescricao.set(descricao);
        TabelaPreco.set(id);
        // The table is stored before the reload so the getters agree with the price loaded. The
        // current product id and barcode are passed with the new table id, which may be null.
        if (getProdutoInteger() != null) {
            ProdutoDB.getInstance().carregar(mProduto, getProdutoInteger(), mProduto.getCodigoBarra(), null, id);
            UnitValor.set(mProduto.getValorVenda());
        }
    }

    public String getTabelaPrecoDescricao() {
        return TabelaPrecoDescricao.get();
    }

    public Integer getProdutoInteger() {
        // A product id of 0 is reported as null, the same convention id() uses for the other
        // references.
        return mProduto.getId() == 0 ? null : mProduto.getId();
    }

    public String getProdutoDescricao() {
        return mProduto.getDescricao();
    }

    public Integer getProdutoPrecoID() {
        return mProduto.getProdutoPrecoID();
    }

    public Float getProdutoCusto() {
        // A product without cost reads as 0 instead of null.
        return mProduto.getCusto() == null ? 0f : mProduto.getCusto();
    }

    /** The product's code in the kind of code the settings ask for. */
    public String getCarregarProdutoByType() {
        return mProduto.getCodigoPorTipo();
    }

    /** Loads the product of a typed code (barcode, reference or id, as the settings say) with its price; an empty code clears the screen. */
    public void setCarregarProdutoByType(String codigo) throws Exception {
        // A null or blank code clears the product, price, balance and location; company and table
        // are kept.
        if (codigo == null || codigo.trim().isEmpty()) {
            LimparEstoque();
            return;
        }
        codigo = codigo.trim();
        // The same code as the product already loaded returns early, so retyping it keeps a price
        // typed by hand and the balance shown.
        if (codigo.equals(getCarregarProdutoByType())) {
            return;
        }
        ProdutoDB db = ProdutoDB.getInstance();
        // The table is read once into a local that the callback uses.
        Integer tabela = getTabelaPrecoInteger();
        // The static carregar gets the code and the code kinds from the settings. Its callback
        // loads mProduto by id, barcode or reference with the current table, and its result
        // decides the error branch below.
        boolean achou = ProdutoDB.carregar(codigo, Parametros.getInstace().getProdutoCodigoTipos(),
                (id, codigoBarra, referencia) -> db.carregar(mProduto, id, codigoBarra, referencia, tabela));
        if (!achou) {
            // Clearing before the throw keeps a previous product from staying on screen next to a
            // code that was refused.
            LimparEstoque();
            throw new ExceptionRes(R.string.produto_nao_encontrado);
        }
        UnitValor.set(mProduto.getValorVenda());
        // A new product starts with no balance or location; those are set apart through setEstoque
        // and setLocalEstoque.
        Saldo.set(null);
        LocalEstoque.set(null);
        // Reports the new product id through fieldOnChange under the column name fk_produto.
        fieldOnChange("fk_produto", mProduto.getId());
    }

    public Float getUnitValor() {
        return UnitValor.get();
    }

    public void setUnitValor(Float valor) {
        UnitValor.set(valor);
    }

    public Float getEstoque() {
        return Saldo.get();
    }

    public void setEstoque(Float estoque) {
        Saldo.set(estoque);
    }

    public String getLocalEstoque() {
        return LocalEstoque.get();
    }

    public void setLocalEstoque(String localEstoque) {
        LocalEstoque.set(localEstoque);
    }

    /** Clears the product and its values (company and table stay). */
    public void LimparEstoque() {
        // An empty ContentValues resets the product, so getProdutoInteger and the product getters
        // see no product afterwards.
        mProduto.setDados(new ContentValues());
        UnitValor.set(null);
        Saldo.set(null);
        LocalEstoque.set(null);
    }
}
