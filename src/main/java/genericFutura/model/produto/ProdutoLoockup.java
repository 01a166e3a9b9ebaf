package genericFutura.model.produto;

import android.database.Cursor;

import bindroid.trackable.TrackableField;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * Light copy of a product: id, description, the barcode it was found by (or its first one) and the sale price in a
 * price table. Reads `produto` (_id, descricao, referencia, status), `produto_codigo_barra` (_id, fk_produto,
 * codigo_barra) and `produto_preco` (fk_produto, fk_tabela_preco, valor). Id 0 is "none".
 */
public class ProdutoLoockup {

    /** Stored by ordinal in produto.status. */
    public enum ProdutoStatus {
        ATIVO,
        INATIVO
    }

    private final TrackableField<Integer> Id = new TrackableField<>(0);
    private final TrackableField<String> Descricao = new TrackableField<>();
    private final TrackableField<String> CodigoBarra = new TrackableField<>();
    private final TrackableField<Float> ValorVenda = new TrackableField<>();
    private Integer mCodigoBarraID;
    private ProdutoStatus mStatus = ProdutoStatus.ATIVO;

    /**
     * Loads the product by its id or, when that is null, by barcode, reference or barcode id (first given wins),
     * with its price in tabelaPreco. An inactive product is refused except while the caller is LOADING. False,
     * and the product cleared, when nothing matches.
     */
    public boolean CarregarProduto(Integer produtoId, String codigoBarra, String referencia, Integer tabelaPreco,
                                   Integer codigoBarraId, BaseCadastro.BaseCadastroState estado) throws Exception {
        BaseDados bd = BaseDados.getInstance();
        String id = produtoId == null ? null : produtoId.toString();
        String[] cb = null;
        if (id == null && codigoBarra != null) {
            cb = bd.getLoockup(codigoBarra, "produto_codigo_barra", "codigo_barra", new String[]{"_id", "codigo_barra", "fk_produto"}, null);
        } else if (id == null && codigoBarraId != null) {
            cb = bd.getLoockup(codigoBarraId.toString(), "produto_codigo_barra", "_id", new String[]{"_id", "codigo_barra", "fk_produto"}, null);
        }
        if (cb != null) {
            id = cb[2];
        } else if (id == null && referencia != null) {
            id = bd.getLoockup(referencia, "produto", "referencia", "_id", null);
        }
        String[] p = bd.getLoockup(id, "produto", "_id", new String[]{"descricao", "status"}, null);
        ProdutoStatus status = p == null || p[1] == null ? ProdutoStatus.ATIVO : ProdutoStatus.values()[Integer.parseInt(p[1])];
        if (p == null || (status != ProdutoStatus.ATIVO && estado != BaseCadastro.BaseCadastroState.LOADING)) {
            id = null;
            p = new String[2];
        } else if (cb == null) {
            cb = bd.getLoockup(id, "produto_codigo_barra", "fk_produto", new String[]{"_id", "codigo_barra"}, null);
        }
        Float valor = null;
        if (id != null && tabelaPreco != null) {
            try (Cursor c = bd.rawQuery("SELECT valor FROM produto_preco WHERE fk_produto = ? AND fk_tabela_preco = ?",
                    new String[]{id, tabelaPreco.toString()})) {
                valor = c.moveToFirst() && !c.isNull(0) ? c.getFloat(0) : null;
            }
        }
        mCodigoBarraID = id == null || cb == null ? null : Integer.valueOf(cb[0]);
        mStatus = status;
        Descricao.set(p[0]);
        CodigoBarra.set(id == null || cb == null ? null : cb[1]);
        ValorVenda.set(valor);
        Id.set(id == null ? 0 : Integer.valueOf(id));
        return id != null;
    }

    public Integer getId() {
        return Id.get();
    }

    public String getDescricao() {
        return Descricao.get();
    }

    public String getCodigoBarra() {
        return CodigoBarra.get();
    }

    public void setCodigoBarra(String codigoBarra) {
        CodigoBarra.set(codigoBarra);
    }

    public Integer getCodigoBarraID() {
        return mCodigoBarraID;
    }

    public Float getValorVenda() {
        return ValorVenda.get();
    }

    public ProdutoStatus getStatus() {
        return mStatus;
    }
}
