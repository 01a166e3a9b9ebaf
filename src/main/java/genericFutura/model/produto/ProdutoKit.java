package genericFutura.model.produto;

import java.util.ArrayList;

/** A kit (produto_kit): a product sold as a set of other products. */
public class ProdutoKit {

    private final ArrayList<ProdutoKitItem> mProdutoKitItens = new ArrayList<>();

    public ArrayList<ProdutoKitItem> getProdutoKitItens() {
        return mProdutoKitItens;
    }
}
