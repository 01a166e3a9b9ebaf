/*
 * Manages the pickings of an order. Iniciar creates the header, numbered after the order's
 * existing pickings, and one item row per order item. getPedidoSeparacao reads the header together
 * with its order, company and client. Save writes only the status, the end time and each item's
 * separado mark. The writes run in transactions and each row written is registered with
 * ReplicadorRegistro. A single instance is shared through getInstance.
 */
package genericFutura.bd.pedido;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.Date;

import br.com.syrotix.R;
import br.com.syrotix.lib.tipo.TiposComum;
import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.replicador.br.base.ReplicadorRegistro;
import futura.android.replicador.br.base.ReplicadorRegistro.TipoOperacao;
import futura.android.util.br.Formatadores;
import genericFutura.model.pedido.PedidoSeparacao;
import genericFutura.model.pedido.PedidoSeparacaoItem;

/**
 * Reads and writes the order pickings on the device (tables pedido_separacao and
 * pedido_separacao_item). Every write is recorded in the change log so that it is sent to the
 * server.
 */
public class PedidoSeparacaoDB {

    private static PedidoSeparacaoDB sInstance;

    public static synchronized PedidoSeparacaoDB getInstance() {
        if (sInstance == null) {
            sInstance = new PedidoSeparacaoDB();
        }
        return sInstance;
    }

    /** Loads the picking's header with its order's data; the items are loaded by the items list. */
    public void getPedidoSeparacao(Integer id, PedidoSeparacao separacao) throws Exception {
        ContentValues valores = new ContentValues();
        // Left joins keep a picking loadable when its order, company or client row is missing,
        // with nulls in those columns. Names fall back from fantasia to razao_social, and the
        // pedido_ aliases keep them apart from ps.* columns.
        try (Cursor c = BaseDados.getInstance().rawQuery("select ps.*, p.status pedido_status, p.nro_pedido pedido_nro_pedido,"
                + " p.fk_empresa pedido_fk_empresa, coalesce(e.fantasia, e.razao_social) pedido_empresa,"
                + " p.fk_cadastro pedido_fk_cadastro, coalesce(c.fantasia, c.razao_social) pedido_cliente"
                + " from pedido_separacao ps left join pedido p on p._id = ps.fk_pedido"
                + " left join cadastro e on e._id = p.fk_empresa left join cadastro c on c._id = p.fk_cadastro"
                + " where ps._id = ?", new String[]{String.valueOf(id)})) {
            if (!c.moveToFirst()) {
                // Thrown before the model is touched, so an unknown id leaves separacao as it was.
                throw new ExceptionRes(R.string.separacao_nao_encontrada);
            }
            DatabaseUtils.cursorRowToContentValues(c, valores);
        }
        // The values are applied in LOADING state and the model is then returned to BROWSING.
        separacao.setState(BaseCadastro.BaseCadastroState.LOADING);
        separacao.setValores(valores);
        separacao.setState(BaseCadastro.BaseCadastroState.BROWSING);
    }

    /** Writes the status, the end time and the items' picked marks, in one transaction. */
    public void Save(PedidoSeparacao separacao, boolean validar) throws Exception {
        if (validar) {
            // With validar false the model's Validar check is skipped and the values are written
            // as they are.
            separacao.Validar();
        }
        BaseDados bd = BaseDados.getInstance();
        bd.StartTransaction();
        try {
            ContentValues v = new ContentValues();
            // The status is stored as its enum ordinal.
            v.put("status", separacao.getStatus().ordinal());
            v.put("data_hora_fim", Formatadores.getInstance().formataDateToSqliteString(separacao.getDataHoraFim()));
            // Only these two columns change; the rest of the header, such as nro_separacao and
            // data_hora_inicio, stays as stored.
            bd.update("pedido_separacao", v, "_id = ?", new String[]{String.valueOf(separacao.getId())});
            ReplicadorRegistro.registrar("pedido_separacao", separacao.getId(), TipoOperacao.UPDATE);
            for (PedidoSeparacaoItem item : separacao.getPedidoSeparacaoItens()) {
                v = new ContentValues();
                // The boolean is stored as 1 or 0.
                v.put("separado", item.getSeparado() ? 1 : 0);
                bd.update("pedido_separacao_item", v, "_id = ?", new String[]{String.valueOf(item.getId())});
                ReplicadorRegistro.registrar("pedido_separacao_item", item.getId(), TipoOperacao.UPDATE);
            }
            // The header and all the item marks are committed together, or all are rolled back.
            bd.CommitTransaction();
        } catch (Exception e) {
            bd.RollbackTransaction();
            throw e;
        }
    }

    /** Starts a picking of the order (the next number of its pickings, every item to pick); answers its id. */
    public int Iniciar(int pedidoId) throws Exception {
        BaseDados bd = BaseDados.getInstance();
        String[] pedido = {String.valueOf(pedidoId)};
        bd.StartTransaction();
        try {
            ContentValues v = new ContentValues();
            v.put("fk_pedido", pedidoId);
            // The count runs inside the transaction; with two pickings already stored for the
            // order, the new one gets number 3.
            try (Cursor c = bd.rawQuery("select count(*) + 1 from pedido_separacao where fk_pedido = ?", pedido)) {
                // count(*) always returns one row, so the result of moveToFirst is not checked.
                c.moveToFirst();
                v.put("nro_separacao", c.getInt(0));
            }
            // A new picking starts as INICIADO, with the current time as its start.
            v.put("status", TiposComum.PedidoSeparacaoStatus.INICIADO.ordinal());
            v.put("data_hora_inicio", Formatadores.getInstance().formataDateToSqliteString(new Date()));
            int id = (int) bd.insert("pedido_separacao", v);
            ReplicadorRegistro.registrar("pedido_separacao", id, TipoOperacao.INSERT);
            // One picking item per order item, in the order's sequence; an order with no items
            // yields a picking with none.
            try (Cursor c = bd.rawQuery("select _id from pedido_item where fk_pedido = ? order by sequencia", pedido)) {
                while (c.moveToNext()) {
                    v = new ContentValues();
                    v.put("fk_pedido_separacao", id);
                    v.put("fk_pedido_item", c.getInt(0));
                    ReplicadorRegistro.registrar("pedido_separacao_item", bd.insert("pedido_separacao_item", v), TipoOperacao.INSERT);
                }
            }
            bd.CommitTransaction();
            // The new picking's id is returned only after the commit.
            return id;
        } catch (Exception e) {
            bd.RollbackTransaction();
            throw e;
        }
    }
}
