package genericFutura.bd.produto;

import android.database.Cursor;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseConsulta;
import genericFutura.model.produto.ProdutoKit;
import genericFutura.model.produto.ProdutoKitItem;

/** Reads the kit of a product and its components from the local tables produto_kit and produto_kit_item. */
public class ProdutoKitDB {

    private static ProdutoKitDB sInstance;

    public static synchronized ProdutoKitDB getInstance() {
        if (sInstance == null) {
            sInstance = new ProdutoKitDB();
        }
        return sInstance;
    }

    /** Fills the kit of the product; false when the product has no kit. */
    public boolean LoadProdutoKit(Integer produtoId, ProdutoKit kit) {
        String id = BaseConsulta.valor("select _id from produto_kit where fk_produto = ?", String.valueOf(produtoId));
        kit.getProdutoKitItens().clear();
        if (id == null) {
            return false;
        }
        try (Cursor c = BaseDados.getInstance().rawQuery("select fk_produto, quantidade from produto_kit_item where fk_produto_kit = ? order by _id",
                new String[]{id})) {
            while (c.moveToNext()) {
                kit.getProdutoKitItens().add(new ProdutoKitItem(c.getInt(0), c.getFloat(1)));
            }
        }
        return true;
    }
}
