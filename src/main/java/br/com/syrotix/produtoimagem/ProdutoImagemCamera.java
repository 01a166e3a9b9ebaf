package br.com.syrotix.produtoimagem;

import android.database.Cursor;

import br.com.syrotix.R;
import br.com.syrotix.produtograde.IProdutoGradeListener;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;

import genericFutura.bd.produto.ProdutoDB;
import genericFutura.model.geral.Parametros;
import genericFutura.model.produto.Produto;

/**
 * The product of the photo screen, found by the code typed, scanned or picked. The code is read as the settings say
 * (barcode, reference, id, or barcode and reference in either order); a reference that names a product grade opens
 * the grade dialog through the grade listener. The same Produto instance is refilled for the whole screen.
 */
public class ProdutoImagemCamera {

    private final Produto mProduto = new Produto();
    private IProdutoGradeListener mGradeListener;
    private String mCodigo;

    public void setProdutoGradeDialogListener(IProdutoGradeListener listener) {
        mGradeListener = listener;
    }

    public Produto getProduto() {
        return mProduto;
    }

    /** The last code asked for. */
    public String getProdutoCodigoBarra() {
        return mCodigo;
    }

    public void setProdutoInteger(Integer produtoId) throws Exception {
        ProdutoDB.getInstance().LoadProduto(produtoId, mProduto);
        if (mProduto.getId() == null || !mProduto.getId().equals(produtoId))
            throw new ExceptionRes(R.string.produto_nao_encontrado);
    }

    public void setCarregarProdutoByType(String codigo) throws Exception {
        mCodigo = codigo;
        String[] ordem;
        switch (Parametros.getInstace().getProdutoCodigoTipos()) {
            case REFERENCIA:
                ordem = new String[]{"referencia"};
                break;
            case ID:
                ordem = new String[]{"_id"};
                break;
            case CODIGO_BARRA_REFERENCIA:
                ordem = new String[]{"codigo_barra", "referencia"};
                break;
            case REFERENCIA_CODIGO_BARRA:
                ordem = new String[]{"referencia", "codigo_barra"};
                break;
            default:
                ordem = new String[]{"codigo_barra"};
        }
        for (String campo : ordem) {
            if (campo.equals("referencia") && mGradeListener != null
                    && primeiro("select _id from produto_grade where referencia = ?", codigo) != null
                    && mGradeListener.showDialogProdutoGrade(codigo))
                return;
            Integer id = primeiro(campo.equals("codigo_barra") ? "select fk_produto from produto_codigo_barra where codigo_barra = ?"
                    : "select _id from produto where " + campo + " = ?", codigo);
            if (id != null) {
                setProdutoInteger(id);
                return;
            }
        }
        throw new ExceptionRes(R.string.produto_nao_encontrado);
    }

    /** The first column of the first row, or null. */
    private static Integer primeiro(String sql, String valor) {
        Cursor c = BaseDados.getInstance().rawQuery(sql, new String[]{valor});
        try {
            return c.moveToFirst() ? c.getInt(0) : null;
        } finally {
            c.close();
        }
    }
}
