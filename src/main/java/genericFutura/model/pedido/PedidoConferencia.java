package genericFutura.model.pedido;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import br.com.syrotix.R;
import br.com.syrotix.lib.tipo.TiposComum;
import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * The conference of an order on the device: each order item with its quantity and the quantity
 * read so far, and the order's columns (its observation among them). It starts when loaded and is
 * complete when every item has been read in its whole quantity.
 */
public class PedidoConferencia extends BaseCadastro {

    public static class Item {
        private final int mId;
        private final String mDescricao;
        private final float mQuantidade;
        private float mConferido;

        Item(int id, String descricao, float quantidade) {
            mId = id;
            mDescricao = descricao;
            mQuantidade = quantidade;
        }

        public String getDescricao() {
            return mDescricao;
        }

        public float getQuantidade() {
            return mQuantidade;
        }

        public float getConferido() {
            return mConferido;
        }
    }

    protected final ContentValues mDados = new ContentValues();
    private final ArrayList<Item> mItens = new ArrayList<>();
    private TiposComum.PedidoSeparacaoStatus mStatus = TiposComum.PedidoSeparacaoStatus.PENDENTE;
    private Date mDataHoraInicio;

    /** Loads the order (with its company's and client's names) and its items, and starts the conference. */
    public void LoadDB(int pedidoId) throws Exception {
        String[] pedido = {String.valueOf(pedidoId)};
        BaseDados bd = BaseDados.getInstance();
        try (Cursor c = bd.rawQuery("select p.*, coalesce(e.fantasia, e.razao_social) pedido_empresa,"
                + " coalesce(c.fantasia, c.razao_social) pedido_cliente from pedido p"
                + " left join cadastro e on e._id = p.fk_empresa left join cadastro c on c._id = p.fk_cadastro"
                + " where p._id = ?", pedido)) {
            if (!c.moveToFirst()) {
                throw new ExceptionRes(R.string.pedido_nao_encontrado);
            }
            mDados.clear();
            DatabaseUtils.cursorRowToContentValues(c, mDados);
        }
        mItens.clear();
        try (Cursor c = bd.rawQuery("select pi._id, pr.descricao, pi.quantidade from pedido_item pi"
                + " left join produto pr on pr._id = pi.fk_produto where pi.fk_pedido = ? order by pi.sequencia", pedido)) {
            while (c.moveToNext()) {
                mItens.add(new Item(c.getInt(0), c.getString(1), c.getFloat(2)));
            }
        }
        mStatus = TiposComum.PedidoSeparacaoStatus.INICIADO;
        mDataHoraInicio = new Date();
    }

    public Integer getPedidoInteger() {
        return mDados.getAsInteger("_id");
    }

    public String getObservacao() {
        return mDados.getAsString("observacao");
    }

    public TiposComum.PedidoSeparacaoStatus getStatus() {
        return mStatus;
    }

    public Date getDataHoraInicio() {
        return mDataHoraInicio;
    }

    public List<Item> getItens() {
        return mItens;
    }

    /**
     * Counts the quantity for the first item of the product with that bar code which still has it
     * to read. A product out of the order, or more than the order holds, is refused.
     */
    public Item conferir(String codigo, float quantidade) throws Exception {
        if (quantidade <= 0) {
            throw new ExceptionRes(R.string.conferencia_quantidade_invalida);
        }
        ArrayList<Integer> ids = new ArrayList<>();
        try (Cursor c = BaseDados.getInstance().rawQuery("select _id from pedido_item where fk_pedido = ? and (codigo_barra = ?"
                + " or fk_produto in (select fk_produto from produto_codigo_barra where codigo_barra = ?))",
                new String[]{String.valueOf(getPedidoInteger()), codigo, codigo})) {
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        }
        for (Item item : mItens) {
            float conferido = somar(item.mConferido, quantidade);
            if (ids.contains(item.mId) && conferido <= item.mQuantidade) {
                item.mConferido = conferido;
                return item;
            }
        }
        throw new ExceptionRes(ids.isEmpty() ? R.string.conferencia_produto_fora_pedido : R.string.conferencia_quantidade_excedida);
    }

    private static float somar(float a, float b) {
        return new BigDecimal(Float.toString(a)).add(new BigDecimal(Float.toString(b))).floatValue();
    }

    /** The conference ends only with every item read in its whole quantity. */
    public void Validar() throws Exception {
        for (Item item : mItens) {
            if (item.mConferido != item.mQuantidade) {
                throw new ExceptionRes(R.string.conferencia_itens_pendentes);
            }
        }
    }
}
