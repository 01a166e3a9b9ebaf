package genericFutura.model.produto;

/** A component of a kit (produto_kit_item): the product and its quantity in one kit. */
public class ProdutoKitItem {

    private final Integer mFkProduto;
    private final float mQuantidade;

    public ProdutoKitItem(Integer fkProduto, float quantidade) {
        mFkProduto = fkProduto;
        mQuantidade = quantidade;
    }

    public Integer getFkProduto() {
        return mFkProduto;
    }

    public float getQuantidade() {
        return mQuantidade;
    }
}
