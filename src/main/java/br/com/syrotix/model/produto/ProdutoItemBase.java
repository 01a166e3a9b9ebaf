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
public abstract class ProdutoItemBase extends BaseCadastro {

    private final Produto mProduto = new Produto();
    private IProdutoGradeListener mProdutoGradeListener;

    /** The product was found (outside LOADING: the screen is told). */
    protected abstract void onProdutoCarregado() throws Exception;

    /** No product has the code: the screen is told (it refuses with its message). */
    protected abstract void onProdutoNaoEncontrado(String codigo, boolean codigoBarra) throws Exception;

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
        if (getProdutoInteger() == null) {
            return null;
        }
        switch (Parametros.getInstace().getProdutoCodigoTipos()) {
            case ID:
                return getProdutoString();
            case REFERENCIA:
            case REFERENCIA_CODIGO_BARRA:
                return getProdutoCodigoReferencia();
            default:
                return getProdutoCodigoBarra();
        }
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
        boolean achou;
        switch (tipo) {
            case CODIGO_BARRA:
                achou = carregar(null, codigo, null);
                break;
            case REFERENCIA:
                achou = carregar(null, null, codigo);
                break;
            case ID:
                achou = codigo.matches("\\d{1,9}") && carregar(Integer.valueOf(codigo), null, null);
                break;
            case CODIGO_BARRA_REFERENCIA:
                achou = carregar(null, codigo, null) || carregar(null, null, codigo);
                break;
            default:
                achou = carregar(null, null, codigo) || carregar(null, codigo, null);
        }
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
