/*
 * Loads one picking item by id with a single joined query and keeps its fields for reading. Only
 * the picked flag can change afterwards, through setSeparado. Until LoadDB succeeds, the getters
 * return null and the flag is false.
 */
package genericFutura.model.pedido;

import br.com.syrotix.R;
import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.sistema.BaseConsulta;

/**
 * An item of a picking (table pedido_separacao_item): the order item's sequence and quantity, the
 * product's description, reference and bar code, its stock location in the order's company, and
 * whether it has been picked.
 */
public class PedidoSeparacaoItem {

    private Integer mId;
    private Integer mSequencia;
    private Float mQuantidade;
    private String mProdutoDescricao;
    private String mProdutoReferencia;
    private String mCodigoBarra;
    private String mLocalizacao;
    private boolean mSeparado;

    public void LoadDB(int id) throws Exception {
        // Inner joins require the order item, the picking and the order to exist, otherwise there
        // is no row. Left joins keep the row when the product or its stock record is missing,
        // leaving description, reference or location null. The bar code is the item's own, or else
        // one of the product's bar codes.
        String[] l = BaseConsulta.primeiraLinha("select psi.separado, pi.sequencia, pi.quantidade, pr.descricao, pr.referencia,"
                + " coalesce(pi.codigo_barra, (select codigo_barra from produto_codigo_barra where fk_produto = pi.fk_produto)),"
                + " pe.local_estoque from pedido_separacao_item psi"
                + " inner join pedido_item pi on pi._id = psi.fk_pedido_item"
                + " inner join pedido_separacao ps on ps._id = psi.fk_pedido_separacao"
                + " inner join pedido p on p._id = ps.fk_pedido"
                + " left join produto pr on pr._id = pi.fk_produto"
                + " left join produto_estoque pe on pe.fk_produto = pi.fk_produto and pe.fk_empresa = p.fk_empresa"
                + " where psi._id = ?", String.valueOf(id));
        // When the id matches no row, the exception leaves every field as it was.
        if (l == null) {
            throw new ExceptionRes(R.string.separacao_nao_encontrada);
        }
        mId = id;
        // The flag is read as text, so null or any value other than "1" means not picked.
        mSeparado = "1".equals(l[0]);
        // A null sequence or quantity becomes 0 rather than null.
        mSequencia = l[1] == null ? 0 : Integer.valueOf(l[1]);
        mQuantidade = l[2] == null ? 0f : Float.valueOf(l[2]);
        mProdutoDescricao = l[3];
        mProdutoReferencia = l[4];
        mCodigoBarra = l[5];
        mLocalizacao = l[6];
    }

    public Integer getId() {
        return mId;
    }

    public Integer getSequencia() {
        return mSequencia;
    }

    public Float getQuantidade() {
        return mQuantidade;
    }

    public String getProdutoDescricao() {
        return mProdutoDescricao;
    }

    public String getProdutoReferencia() {
        return mProdutoReferencia;
    }

    public String getCodigoBarra() {
        return mCodigoBarra;
    }

    public String getLocalizacao() {
        return mLocalizacao;
    }

    public Boolean getSeparado() {
        return mSeparado;
    }

    public void setSeparado(boolean separado) {
        mSeparado = separado;
    }
}
