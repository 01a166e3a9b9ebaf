/*
 * Saves and restores the order being typed as one JSON object: the order's column values sit at
 * the top level, and an "itens" array holds one object per item. salvar builds that text with json
 * and hands it to WorkThreadFile for writing. restaurar reads the text back and rebuilds the
 * values with valores, then fills the given Pedido and its items.
 */
package genericFutura.geral;

import android.content.ContentValues;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

import genericFutura.model.pedido.Pedido;
import genericFutura.model.pedido.PedidoItem;

/**
 * The draft of a sales order being typed: the order's values and its items' values (columns of
 * pedido and pedido_item) as JSON in a work file, written on every change and read back to resume
 * the typing.
 */
public class PedidoWTF {

    public static boolean existePedidoEmDigitacao() {
        return WorkThreadFile.existe(WorkThreadFile.WtfOrigin.PEDIDO);
    }

    public static void limparPedidoEmDigitacao() {
        WorkThreadFile.limpar(WorkThreadFile.WtfOrigin.PEDIDO);
    }

    /**
     * Any failure while building the JSON is logged and swallowed, so a change to the order is
     * never interrupted. gravar is then not called, and the draft on disk stays as it was.
     */
    public static void salvar(WorkThreadFile.WtfOrigin origem, Pedido pedido) {
        try {
            JSONArray itens = new JSONArray();
            for (PedidoItem item : pedido.getPedidoItens()) {
                itens.put(json(item.getValores()));
            }
            // gravar only queues the write on the work thread, so this returns before the file
            // changes.
            WorkThreadFile.gravar(origem, json(pedido.getValores()).put("itens", itens).toString());
        } catch (Exception e) {
            Log.e("PedidoWTF", "salvar", e);
        }
    }

    /** Fills the order from the draft; false when there is no (readable) draft. */
    public static boolean restaurar(WorkThreadFile.WtfOrigin origem, Pedido pedido) {
        String conteudo = WorkThreadFile.ler(origem);
        if (conteudo == null) {
            return false;
        }
        // The order is held in LOADING while its values and items are applied. The finally block
        // always puts it back in BROWSING, even when the JSON is bad.
        pedido.setState(Pedido.BaseCadastroState.LOADING);
        try {
            JSONObject o = new JSONObject(conteudo);
            // "itens" is taken out before setValores, so the array never becomes a column value of
            // the order. A draft without it yields an order with no items.
            JSONArray itens = (JSONArray) o.remove("itens");
            pedido.setValores(valores(o));
            for (int i = 0; itens != null && i < itens.length(); i++) {
                PedidoItem item = new PedidoItem();
                item.setValores(valores(itens.getJSONObject(i)));
                pedido.AddItem(item, false);
            }
            return true;
        } catch (Exception e) {
            Log.e("PedidoWTF", "restaurar", e);
            return false;
        } finally {
            // This runs on success and on failure alike, so a half-restored order still leaves
            // LOADING and has Calcular run on it.
            pedido.setState(Pedido.BaseCadastroState.BROWSING);
            pedido.Calcular();
        }
    }

    private static JSONObject json(ContentValues valores) throws Exception {
        JSONObject o = new JSONObject();
        for (String campo : valores.keySet()) {
            Object v = valores.get(campo);
            // ContentValues may hold null, and JSONObject.put with a null value removes the key.
            // JSONObject.NULL keeps the column in the draft as an explicit null.
            o.put(campo, v == null ? JSONObject.NULL : v);
        }
        return o;
    }

    private static ContentValues valores(JSONObject o) {
        ContentValues v = new ContentValues();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String campo = it.next();
            if (o.isNull(campo)) {
                v.putNull(campo);
            } else {
                // Every non-null value comes back as a string: a number saved as 12.5 returns as
                // "12.5". Readers of these ContentValues must convert the types themselves.
                v.put(campo, o.optString(campo));
            }
        }
        return v;
    }
}
