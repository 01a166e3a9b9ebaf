package genericFutura.model.produto;

/**
 * A box barcode of a product (produto_codigo_caixa): reading it stands for fator_conversao units of
 * the unit barcode it points to.
 */
public class ProdutoCodigoCaixa {

    /** How the quantity read is turned into units. */
    public enum Operacao {
        MULTIPLICACAO,
        DIVISAO
    }

    /** The unit barcode of the box (produto_codigo_barra). */
    public static class CodigoBarra {
        private final String mCodigoBarra;

        CodigoBarra(String codigoBarra) {
            mCodigoBarra = codigoBarra;
        }

        public String getCodigoBarra() {
            return mCodigoBarra;
        }
    }

    private final Operacao mOperacao;
    private final Float mFatorConversao;
    private final CodigoBarra mCodigoBarraProduto;

    public ProdutoCodigoCaixa(Operacao operacao, Float fatorConversao, String codigoBarra) {
        mOperacao = operacao;
        mFatorConversao = fatorConversao;
        mCodigoBarraProduto = new CodigoBarra(codigoBarra);
    }

    public Operacao getOperacao() {
        return mOperacao;
    }

    public Float getFatorConversao() {
        return mFatorConversao;
    }

    public CodigoBarra getCodigoBarraProduto() {
        return mCodigoBarraProduto;
    }
}
