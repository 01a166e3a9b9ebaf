/*
 * Loads and saves sales orders. getPedido reads the pedido row first, then, in LOADING state, sets
 * the references through their setters, merges in the raw values and adds the items; it
 * recalculates once back in BROWSING. Save recalculates, then in one transaction writes the header
 * and items, renumbers the items, deletes stored items no longer in the order and registers each
 * insert, update and delete with ReplicadorRegistro. A single instance is shared through
 * getInstance.
 */
package genericFutura.bd.pedido;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;

import br.com.syrotix.R;
import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.replicador.br.base.ReplicadorRegistro;
import futura.android.replicador.br.base.ReplicadorRegistro.TipoOperacao;
import genericFutura.model.pedido.Pedido;
import genericFutura.model.pedido.PedidoItem;

/**
 * Reads and writes the sales orders on the device (tables pedido and pedido_item). Every write is
 * recorded in the change log so that it is sent to the server.
 */
public class PedidoDB {

    private static PedidoDB sInstance;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized PedidoDB getInstance() {
        if (sInstance == null) {
            sInstance = new PedidoDB();
        }
        return sInstance;
    }

    /** Loads the order and its items (by sequence) into the given Pedido; an unknown id is refused. */
    public void getPedido(Integer id, Pedido pedido) throws Exception {
        BaseDados bd = BaseDados.getInstance();
        String[] args = {String.valueOf(id)};
        ContentValues valores = new ContentValues();
        // The row is copied out before the model is touched, so an unknown id throws with pedido
        // unchanged.
        try (Cursor c = bd.rawQuery("select * from pedido where _id = ?", args)) {
            if (!c.moveToFirst()) {
                throw new ExceptionRes(R.string.pedido_nao_encontrado);
            }
            DatabaseUtils.cursorRowToContentValues(c, valores);
        }
        // The finally below puts BROWSING back even when a setter or the item query throws.
        pedido.setState(BaseCadastro.BaseCadastroState.LOADING);
        try {
            pedido.getPedidoItens().clear();
            // Earlier values are dropped so nothing from a previously loaded order is kept.
            pedido.setValores(new ContentValues());
            // The references are set through their setters, which read their descriptions.
            pedido.setEmpresaInteger(valores.getAsInteger("fk_empresa"));
            pedido.setCadastroInteger(valores.getAsInteger("fk_cadastro"));
            pedido.setVendedorInteger(valores.getAsInteger("fk_vendedor"));
            pedido.setVendedorExternoInteger(valores.getAsInteger("fk_vendedor_externo"));
            pedido.setTipoPedidoInteger(valores.getAsInteger("fk_tipo_pedido"));
            pedido.setTabelaPrecoInteger(valores.getAsInteger("fk_tabela_preco"));
            pedido.setFaturaPrazoInteger(valores.getAsInteger("fk_fatura_prazo"));
            pedido.setTransportadoraInteger(valores.getAsInteger("fk_transportadora"));
            pedido.setEnderecoEntregaInteger(valores.getAsInteger("fk_endereco_entrega"));
            pedido.setTipoEntregaInteger(valores.getAsInteger("fk_tipo_entrega"));
            ContentValues todos = pedido.getValores();
            // Every stored column is put over what the setters produced, then the merged set is
            // handed back to the order.
            todos.putAll(valores);
            pedido.setValores(todos);
            try (Cursor c = bd.rawQuery("select * from pedido_item where fk_pedido = ? order by sequencia, _id", args)) {
                while (c.moveToNext()) {
                    ContentValues item = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, item);
                    PedidoItem pedidoItem = new PedidoItem();
                    // Each item gets the order's price table before its stored values are applied.
                    pedidoItem.setTabelaPrecoInteger(pedido.getTabelaPrecoInteger());
                    pedidoItem.setValores(item);
                    pedido.AddItem(pedidoItem, false);
                }
            }
        } finally {
            pedido.setState(BaseCadastro.BaseCadastroState.BROWSING);
        }
        // Totals are recomputed from the loaded items after loading ends.
        pedido.Calcular();
    }

    /**
     * Writes the order (a new one gets its id) and its items (numbered in order; items no longer in
     * the order are deleted), in one transaction, and records each write for the server.
     */
    public void Save(Pedido pedido) throws Exception {
        // Recalculated first so the stored totals match the items being written.
        pedido.Calcular();
        BaseDados bd = BaseDados.getInstance();
        bd.StartTransaction();
        try {
            ContentValues valores = colunas(pedido.getValores());
            int id = pedido.getId();
            if (id == 0) {
                // Without _id the database assigns the new order its id.
                valores.remove("_id");
                id = (int) bd.insert("pedido", valores);
                ReplicadorRegistro.registrar("pedido", id, TipoOperacao.INSERT);
            } else {
                bd.update("pedido", valores, "_id = ?", new String[]{String.valueOf(id)});
                ReplicadorRegistro.registrar("pedido", id, TipoOperacao.UPDATE);
            }
            // Ids are kept as strings to compare with the cursor's getString values below.
            ArrayList<String> mantidos = new ArrayList<>();
            for (int i = 0; i < pedido.getPedidoItens().size(); i++) {
                PedidoItem item = pedido.getPedidoItens().get(i);
                // Items are renumbered 1..n in list order; after removing the second of three, the
                // third becomes 2.
                item.setSequencia(i + 1);
                ContentValues v = item.getValores();
                v.put("fk_pedido", id);
                Integer itemId = item.getId();
                // An item without id, or whose update matches no row of this order (0 rows), is
                // inserted as new, so an id from another order is never overwritten.
                if (itemId == null || bd.update("pedido_item", v, "_id = ? and fk_pedido = ?",
                        new String[]{String.valueOf(itemId), String.valueOf(id)}) == 0) {
                    v.remove("_id");
                    itemId = (int) bd.insert("pedido_item", v);
                    ReplicadorRegistro.registrar("pedido_item", itemId, TipoOperacao.INSERT);
                } else {
                    ReplicadorRegistro.registrar("pedido_item", itemId, TipoOperacao.UPDATE);
                }
                item.setId(itemId);
                mantidos.add(String.valueOf(itemId));
            }
            // Any stored item of this order missing from mantidos is deleted and registered as
            // DELETE; stored 5, 6, 7 with 5 and 7 kept deletes 6.
            try (Cursor c = bd.rawQuery("select _id from pedido_item where fk_pedido = ?", new String[]{String.valueOf(id)})) {
                while (c.moveToNext()) {
                    if (!mantidos.contains(c.getString(0))) {
                        bd.delete("pedido_item", "_id = ?", new String[]{c.getString(0)});
                        ReplicadorRegistro.registrar("pedido_item", c.getString(0), TipoOperacao.DELETE);
                    }
                }
            }
            bd.CommitTransaction();
            // Set only after the commit, so a failed save of a new order leaves its id at 0.
            pedido.setId(id);
        } catch (Exception e) {
            bd.RollbackTransaction();
            throw e;
        }
    }

    /** The values that are columns of pedido (not the lkp_ descriptions). */
    private static ContentValues colunas(ContentValues valores) {
        // A copy is trimmed while the original's keys are iterated, so no map is changed during
        // its own iteration.
        ContentValues v = new ContentValues(valores);
        for (String campo : valores.keySet()) {
            if (campo.startsWith("lkp")) {
                v.remove(campo);
            }
        }
        return v;
    }
}
