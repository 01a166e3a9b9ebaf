package genericFutura.bd.produto;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import br.com.syrotix.R;
import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseConsulta;
import genericFutura.model.geral.ParametrosTipos.ProdutoCodigoTipo;
import genericFutura.model.produto.Produto;

/**
 * Reads products from the local tables: by id, by barcode (also box barcodes) or by reference,
 * with the price of a price table.
 */
public class ProdutoDB {

    /** A product load by id, barcode or reference (one of them given); true when found. */
    public interface Busca {
        boolean carregar(Integer id, String codigoBarra, String referencia);
    }

    /** Loads the product of a typed code read as tipo says (barcode, reference, id, or one then the other). */
    public static boolean carregar(String codigo, ProdutoCodigoTipo tipo, Busca busca) {
        switch (tipo) {
            case CODIGO_BARRA:
                return busca.carregar(null, codigo, null);
            case REFERENCIA:
                return busca.carregar(null, null, codigo);
            case ID:
                return codigo.matches("\\d{1,9}") && busca.carregar(Integer.valueOf(codigo), null, null);
            case CODIGO_BARRA_REFERENCIA:
                return busca.carregar(null, codigo, null) || busca.carregar(null, null, codigo);
            default:
                return busca.carregar(null, null, codigo) || busca.carregar(null, codigo, null);
        }
    }

    private static ProdutoDB sInstance;

    public static synchronized ProdutoDB getInstance() {
        if (sInstance == null) {
            sInstance = new ProdutoDB();
        }
        return sInstance;
    }

    /** Loads the product into the given instance; refuses an unknown id. */
    public void LoadProduto(Integer id, Produto produto) throws Exception {
        if (!carregar(produto, id, null, null, null)) {
            throw new ExceptionRes(R.string.produto_nao_encontrado);
        }
    }

    /**
     * Loads into the instance the product with the id, or else the one of the barcode (a product
     * barcode, then a box barcode), or else the one of the reference. With a price table, its price
     * (valor, custo, fk_produto_preco) comes along. Returns false, leaving the instance as it was,
     * when no product matches.
     */
    public boolean carregar(Produto produto, Integer id, String codigoBarra, String referencia, Integer tabelaPreco) {
        Integer codigoBarraId = null;
        if (id == null && codigoBarra != null) {
            String[] l = BaseConsulta.primeiraLinha("select fk_produto, _id from produto_codigo_barra where codigo_barra = ?", codigoBarra);
            if (l == null) {
                l = BaseConsulta.primeiraLinha("select fk_produto, null from produto_codigo_caixa where codigo_barra = ?", codigoBarra);
            }
            if (l != null) {
                id = Integer.valueOf(l[0]);
                codigoBarraId = l[1] == null ? null : Integer.valueOf(l[1]);
            }
        }
        if (id == null && referencia != null) {
            String v = BaseConsulta.valor("select _id from produto where referencia = ?", referencia);
            id = v == null ? null : Integer.valueOf(v);
        }
        if (id == null) {
            return false;
        }
        ContentValues dados = new ContentValues();
        try (Cursor c = BaseDados.getInstance().rawQuery("select * from produto where _id = ?", new String[]{String.valueOf(id)})) {
            if (!c.moveToFirst()) {
                return false;
            }
            DatabaseUtils.cursorRowToContentValues(c, dados);
        }
        if (codigoBarra == null) {
            String[] l = BaseConsulta.primeiraLinha("select codigo_barra, _id from produto_codigo_barra where fk_produto = ? order by _id",
                    String.valueOf(id));
            if (l != null) {
                codigoBarra = l[0];
                codigoBarraId = Integer.valueOf(l[1]);
            }
        }
        dados.put("codigo_barra", codigoBarra);
        dados.put("fk_codigo_barra", codigoBarraId);
        if (tabelaPreco != null) {
            String[] l = BaseConsulta.primeiraLinha("select valor, custo, _id from produto_preco where fk_produto = ? and fk_tabela_preco = ?",
                    String.valueOf(id), String.valueOf(tabelaPreco));
            if (l != null) {
                dados.put("valor", l[0]);
                dados.put("custo", l[1]);
                dados.put("fk_produto_preco", l[2]);
            }
        }
        produto.setDados(dados);
        return true;
    }

    /** Price of the product in the price table, or null. */
    public Float getPreco(Integer produtoId, Integer tabelaPreco) {
        String v = BaseConsulta.valor("select valor from produto_preco where fk_produto = ? and fk_tabela_preco = ?",
                String.valueOf(produtoId), String.valueOf(tabelaPreco));
        return v == null ? null : Float.valueOf(v);
    }

    /** Local stock balance of the product in the company (all warehouses), or null when unknown. */
    public Float getSaldo(Integer empresaId, Integer produtoId) {
        String v = BaseConsulta.valor("select sum(saldo) from produto_estoque where fk_empresa = ? and fk_produto = ?",
                String.valueOf(empresaId), String.valueOf(produtoId));
        return v == null ? null : Float.valueOf(v);
    }

    /** True when the code is the reference of a grade (size/colour grid) of products. */
    public boolean isGrade(String referencia) {
        return BaseConsulta.valor("select _id from produto_grade where referencia = ?", referencia) != null;
    }
}
