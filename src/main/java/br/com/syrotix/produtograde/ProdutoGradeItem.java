/*
 * Links a product to a product grid as a row of produto_grade_item, holding both sides as objects
 * whose ids serve as the foreign keys. setProdutoInteger loads product data by id into the held
 * ProdutoLoockup, passing the price table set beforehand through setTabelaPreco, then reports the
 * product and barcode ids through fieldOnChange. The integer getters turn an id of 0 into null, so
 * 0 means no link.
 */
package br.com.syrotix.produtograde;

import android.util.Log;

import bindroid.trackable.TrackableField;

import br.com.syrotix.R;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

import genericFutura.model.produto.ProdutoLoockup;

@ORMTable(TableName = "produto_grade_item")
public class ProdutoGradeItem extends BaseCadastro {
    @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    private TrackableField<Integer> Id = new TrackableField<Integer>(0);
    @ORMField(FieldName = "fk_produto", ForeignKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    private TrackableField<ProdutoLoockup> Produto = new TrackableField<ProdutoLoockup>(new ProdutoLoockup());
    @ORMField(FieldName = "fk_produto_grade", ForeignKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    private TrackableField<ProdutoGrade> ProdutoGrade = new TrackableField<ProdutoGrade>(new ProdutoGrade());
    /**
     * Passed to CarregarProduto on every load; call setTabelaPreco before setProdutoInteger, or
     * the load receives null.
     */
    private Integer mTabelaPrecoInteger;

    public ProdutoLoockup getProduto() {
        return Produto.get();
    }

    public void setProduto(ProdutoLoockup produto) {
        Produto.set(produto);
    }

    public ProdutoGrade getProdutoGrade() {
        return ProdutoGrade.get();
    }

    public void setProdutoGrade(ProdutoGrade produto) {
        ProdutoGrade.set(produto);
    }

    public Integer getId() {
        return Id.get();
    }

    public void setId(Integer id) {
        Id.set(id);
    }

    public Integer getProdutoInteger() {
        if (Produto.get() != null && Produto.get().getId() != 0)
            return Produto.get().getId();
        else
            return null;
    }

    public void setProdutoInteger(Integer produtoId) throws Exception {
        try {
            // Same id as already loaded, e.g. current 5 and argument 5: returns without reloading
            // or firing change events.
            if (getProdutoInteger() != null && getProdutoInteger().equals(produtoId))
                return;

            // Loads into the existing lookup object; a false result becomes an ExceptionRes with
            // the not-found message, handled by the catch like any other failure.
            if (!Produto.get().CarregarProduto(produtoId, null, null, mTabelaPrecoInteger, null, getState()))
                throw new ExceptionRes(R.string.produto_nao_encontrado);
        } catch (Exception e) {
            Log.e("PedidoItem", "LoadProduto", e);
            // While loading, a failure is only logged; otherwise it is propagated
            if (getState() != BaseCadastroState.LOADING) {
                fieldOnChange("fk_produto", Produto.get().getId());
                fieldOnChange("fk_codigo_barra", Produto.get().getCodigoBarraID());

                throw e;
            }
        }
        // Reached after a successful load, or after a failure swallowed while LOADING, in which
        // case the ids reported are whatever the lookup still holds.
        fieldOnChange("fk_produto", Produto.get().getId());
        fieldOnChange("fk_codigo_barra", Produto.get().getCodigoBarraID());

    }

    public Integer getProdutoGradeInteger() {
        if (ProdutoGrade.get() != null && ProdutoGrade.get().getId() != 0)
            return ProdutoGrade.get().getId();
        else
            return null;
    }

    public void setTabelaPreco(Integer tabelaPrecoInteger) {
        mTabelaPrecoInteger = tabelaPrecoInteger;
    }
}
