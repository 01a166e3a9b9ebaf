package br.com.syrotix.model.produto;

import android.content.ContentValues;

import br.com.syrotix.R;
import br.com.syrotix.produtograde.IProdutoGradeListener;
import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.sistema.BaseCadastro;
import genericFutura.bd.produto.ProdutoDB;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos.ProdutoCodigoTipo;
import genericFutura.model.produto.Produto;

/**
 * A line of a product list or replenishment request: the product, found by a typed code read as the settings say
 * (barcode, reference, id, or one then the other). A grade reference opens the grade dialog instead.
 */
public abstract class ProdutoItemBase<I extends ProdutoItemBase<I>> extends BaseCadastro {

    /** The screen typing the item: told about the product found or not found for a typed code. */
    public interface OnNewProduto<I> {
        void ReferenciaNaoEncontrada(String referencia, I item) throws Exception;

        void CodBarrasNaoEncontrado(String codBarras, I item) throws Exception;

        void NovoProduto(I item) throws Exception;
    }

    private final Produto mProduto = new Produto();
    private IProdutoGradeListener mProdutoGradeListener;
    private Integer mId;
    private OnNewProduto<I> mOnNewProduto;

    /** The item's quantity, or null. */
    protected abstract Number quantidade();

    /** Sets the quantity to one (a product was found for an item without quantity). */
    protected abstract void setQuantidadeUm();

    /** Empties the item's own values (quantity, ...) for a new line. */
    protected abstract void limpar();

    public void setOnNewProduto(OnNewProduto<I> listener) {
        mOnNewProduto = listener;
    }

    /** Empties the item for a new line. */
    public void Novo() throws Exception {
        setState(BaseCadastroState.LOADING);
        try {
            mId = null;
            setProdutoInteger(null);
            limpar();
        } finally {
            setState(BaseCadastroState.BROWSING);
        }
    }

    /** Refuses an item without product or quantity. */
    public void Validar() throws Exception {
        if (getProdutoInteger() == null) {
            throw new ExceptionRes(R.string.necessario_selecionar_produto);
        }
        if (quantidade() == null || quantidade().floatValue() <= 0) {
            throw new ExceptionRes(R.string.pedido_item_informe_quantidade);
        }
    }

    /** The product was found (outside LOADING): an empty quantity becomes one and the screen is told. */
    @SuppressWarnings("unchecked")
    private void onProdutoCarregado() throws Exception {
        if (quantidade() == null || quantidade().floatValue() == 0) {
            setQuantidadeUm();
        }
        if (mOnNewProduto != null) {
            mOnNewProduto.NovoProduto((I) this);
        }
    }

    /** No product has the code: the screen is told, or without a screen it is refused. */
    @SuppressWarnings("unchecked")
    private void onProdutoNaoEncontrado(String codigo, boolean codigoBarra) throws Exception {
        if (mOnNewProduto == null) {
            throw new ExceptionRes(R.string.produto_nao_encontrado);
        } else if (codigoBarra) {
            mOnNewProduto.CodBarrasNaoEncontrado(codigo, (I) this);
        } else {
            mOnNewProduto.ReferenciaNaoEncontrada(codigo, (I) this);
        }
    }

    public Integer getId() {
        return mId;
    }

    public void setId(Integer id) {
        mId = id;
    }

    /** The price table the product is read with. */
    protected Integer getTabelaPreco() {
        return null;
    }

    public void setProdutoGradeDialogListener(IProdutoGradeListener listener) {
        mProdutoGradeListener = listener;
    }

    /** The product, or null when none is loaded. */
    public Produto getProduto() {
        return getProdutoInteger() == null ? null : mProduto;
    }

    public Integer getProdutoInteger() {
        return mProduto.getId() == 0 ? null : mProduto.getId();
    }

    /** Loads the product of the id (null empties it); an unknown id is refused. */
    public void setProdutoInteger(Integer id) throws Exception {
        if (id == null) {
            mProduto.setDados(new ContentValues());
        } else if (!carregar(id, null, null)) {
            throw new ExceptionRes(R.string.produto_nao_encontrado);
        }
    }

    public String getProdutoDescricao() {
        return mProduto.getDescricao();
    }

    public String getProdutoCodigoBarra() {
        return mProduto.getCodigoBarra();
    }

    public void setProdutoCodigoBarra(String codigo) throws Exception {
        carregar(codigo, ProdutoCodigoTipo.CODIGO_BARRA);
    }

    public String getProdutoCodigoReferencia() {
        return mProduto.getReferencia();
    }

    public void setProdutoCodigoReferencia(String codigo) throws Exception {
        carregar(codigo, ProdutoCodigoTipo.REFERENCIA);
    }

    public String getProdutoString() {
        return mProduto.getIdStr();
    }

    public void setProdutoString(String codigo) throws Exception {
        carregar(codigo, ProdutoCodigoTipo.ID);
    }

    /** The product's code in the kind of code the settings ask for. */
    public String getCarregarProdutoByType() {
        return mProduto.getCodigoPorTipo();
    }

    public void setCarregarProdutoByType(String codigo) throws Exception {
        carregar(codigo, Parametros.getInstace().getProdutoCodigoTipos());
    }

    private void carregar(String codigo, ProdutoCodigoTipo tipo) throws Exception {
        if (codigo == null || codigo.trim().isEmpty()) {
            mProduto.setDados(new ContentValues());
            return;
        }
        codigo = codigo.trim();
        if (mProdutoGradeListener != null && ProdutoDB.getInstance().isGrade(codigo)
                && mProdutoGradeListener.showDialogProdutoGrade(codigo)) {
            return;
        }
        boolean achou = ProdutoDB.carregar(codigo, tipo, this::carregar);
        if (!achou) {
            mProduto.setDados(new ContentValues());
            onProdutoNaoEncontrado(codigo, tipo == ProdutoCodigoTipo.CODIGO_BARRA);
        } else if (!isLoading()) {
            onProdutoCarregado();
        }
    }

    private boolean carregar(Integer id, String codigoBarra, String referencia) {
        if (!ProdutoDB.getInstance().carregar(mProduto, id, codigoBarra, referencia, getTabelaPreco())) {
            return false;
        }
        fieldOnChange("fk_produto", mProduto.getId());
        return true;
    }
}
