package genericFutura.config.promocao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;

import br.com.syrotix.R;
import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseConsulta;
import genericFutura.model.pedido.Pedido;
import genericFutura.model.pedido.PedidoItem;

/**
 * Sale-discount promotions (tables promocao and promocao_item): a promotion valid today for the
 * order's company gives its percentage of discount to its products once the quantity reaches the
 * promotion's minimum. An ITEM promotion counts the quantity of one line; a MULTI promotion counts
 * the quantities of all the order's lines of its products together.
 */
public class PedidoDescontoVendaDB {

    /** promocao.tipo. */
    public enum PromocaoTipo {
        ITEM,
        MULTI
    }

    private static final String VIGENTE = " and (p.fk_empresa is null or p.fk_empresa = ?)"
            + " and date('now', 'localtime') between date(p.data_inicial) and date(p.data_final)";

    private static PedidoDescontoVendaDB sInstance;

    public static synchronized PedidoDescontoVendaDB getInstance() {
        if (sInstance == null) {
            sInstance = new PedidoDescontoVendaDB();
        }
        return sInstance;
    }

    public static PedidoDescontoVendaDB getInstance(Context context) {
        return getInstance();
    }

    private static String empresa(Pedido pedido) {
        return String.valueOf(pedido.getEmpresaInteger() == null ? 0 : pedido.getEmpresaInteger());
    }

    /**
     * Gives the item the discount of the best ITEM promotion of its product that its quantity
     * reaches (only that promotion when promocaoId is given), or no discount when none applies.
     */
    public void aplicarDesconto(Pedido pedido, PedidoItem item, Integer promocaoId) {
        if (item.getProdutoInteger() == null) {
            return;
        }
        ArrayList<String> args = new ArrayList<>(Arrays.asList(String.valueOf(item.getProdutoInteger()), String.valueOf(PromocaoTipo.ITEM.ordinal()),
                String.valueOf(item.getQuantidade() == null ? 0 : item.getQuantidade()), empresa(pedido)));
        if (promocaoId != null) {
            args.add(String.valueOf(promocaoId));
        }
        String percentual = BaseConsulta.valor("select max(p.percentual_desconto) from promocao p join promocao_item i on i.fk_promocao = p._id"
                + " where i.fk_produto = ? and p.tipo = ? and coalesce(p.quantidade_minima, 0) <= cast(? as real)" + VIGENTE
                + (promocaoId == null ? "" : " and p._id = ?"), args.toArray(new String[0]));
        item.setDescontoPercentual(percentual == null ? 0f : Float.valueOf(percentual));
    }

    /**
     * Applies the MULTI promotions whose products' quantities in the order reach the minimum: each of
     * those lines gets the promotion's percentage when it is more than it has. The user is told of
     * each promotion applied, and the order is recalculated.
     */
    public void aplicarDescontoMulti(Pedido pedido) throws Exception {
        ArrayList<String[]> promocoes = new ArrayList<>();
        try (Cursor c = BaseDados.getInstance().rawQuery("select p._id, p.descricao, coalesce(p.quantidade_minima, 0), p.percentual_desconto"
                + " from promocao p where p.tipo = ?" + VIGENTE, new String[]{String.valueOf(PromocaoTipo.MULTI.ordinal()), empresa(pedido)})) {
            while (c.moveToNext()) {
                promocoes.add(new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3)});
            }
        }
        for (String[] promocao : promocoes) {
            ArrayList<PedidoItem> itens = new ArrayList<>();
            float quantidade = 0;
            for (PedidoItem item : pedido.getPedidoItens()) {
                if (item.getProdutoInteger() != null && BaseConsulta.valor("select _id from promocao_item where fk_promocao = ? and fk_produto = ?",
                        promocao[0], String.valueOf(item.getProdutoInteger())) != null) {
                    itens.add(item);
                    quantidade += item.getQuantidade() == null ? 0 : item.getQuantidade();
                }
            }
            float percentual = promocao[3] == null ? 0 : Float.parseFloat(promocao[3]);
            boolean aplicada = false;
            if (!itens.isEmpty() && quantidade >= Float.parseFloat(promocao[2])) {
                for (PedidoItem item : itens) {
                    if (item.getDescontoPercentual() < percentual) {
                        item.setDescontoPercentual(percentual);
                        aplicada = true;
                    }
                }
            }
            if (aplicada) {
                pedido.avisar(MobileApp.getInstance().getString(R.string.promocao_aplicada, promocao[1]));
            }
        }
        pedido.Calcular();
    }
}
