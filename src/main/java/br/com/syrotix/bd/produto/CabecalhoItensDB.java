package br.com.syrotix.bd.produto;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.replicador.br.base.ReplicadorRegistro;
import futura.android.replicador.br.base.ReplicadorRegistro.TipoOperacao;

/**
 * Reads and writes a local record with items (a header table and an item table whose column fk points to it). Every
 * write is recorded in the change log, so that it is sent to the server.
 */
abstract class CabecalhoItensDB {

    private final String mTabela;
    private final String mTabelaItem;
    private final String mFk;

    CabecalhoItensDB(String tabela, String tabelaItem, String fk) {
        mTabela = tabela;
        mTabelaItem = tabelaItem;
        mFk = fk;
    }

    private static String[] args(Object... valores) {
        String[] args = new String[valores.length];
        for (int i = 0; i < valores.length; i++) {
            args[i] = String.valueOf(valores[i]);
        }
        return args;
    }

    /** The header row; an unknown id is refused with erro. */
    ContentValues ler(Integer id, int erro) throws ExceptionRes {
        ContentValues valores = new ContentValues();
        try (Cursor c = BaseDados.getInstance().rawQuery("select * from " + mTabela + " where _id = ?", args(id))) {
            if (!c.moveToFirst()) {
                throw new ExceptionRes(erro);
            }
            DatabaseUtils.cursorRowToContentValues(c, valores);
        }
        return valores;
    }

    /** The item rows, in the order they were written. */
    List<ContentValues> lerItens(Integer id) {
        List<ContentValues> itens = new ArrayList<>();
        try (Cursor c = BaseDados.getInstance().rawQuery("select * from " + mTabelaItem + " where " + mFk + " = ? order by _id", args(id))) {
            while (c.moveToNext()) {
                ContentValues item = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, item);
                itens.add(item);
            }
        }
        return itens;
    }

    /**
     * Writes the header (id 0: a new one, whose id is returned) and its items (an item without _id is new; its new id
     * is put in its values; stored items left out are deleted), in one transaction.
     */
    int gravar(int id, ContentValues valores, List<ContentValues> itens) {
        BaseDados bd = BaseDados.getInstance();
        bd.StartTransaction();
        try {
            if (id == 0) {
                id = (int) bd.insert(mTabela, valores);
                ReplicadorRegistro.registrar(mTabela, id, TipoOperacao.INSERT);
            } else {
                bd.update(mTabela, valores, "_id = ?", args(id));
                ReplicadorRegistro.registrar(mTabela, id, TipoOperacao.UPDATE);
            }
            List<String> mantidos = new ArrayList<>();
            for (ContentValues item : itens) {
                Integer itemId = item.getAsInteger("_id");
                item.remove("_id");
                item.put(mFk, id);
                if (itemId == null || bd.update(mTabelaItem, item, "_id = ? and " + mFk + " = ?", args(itemId, id)) == 0) {
                    itemId = (int) bd.insert(mTabelaItem, item);
                    ReplicadorRegistro.registrar(mTabelaItem, itemId, TipoOperacao.INSERT);
                } else {
                    ReplicadorRegistro.registrar(mTabelaItem, itemId, TipoOperacao.UPDATE);
                }
                item.put("_id", itemId);
                mantidos.add(String.valueOf(itemId));
            }
            for (ContentValues item : lerItens(id)) {
                if (!mantidos.contains(item.getAsString("_id"))) {
                    apagar(mTabelaItem, item.getAsString("_id"), true);
                }
            }
            bd.CommitTransaction();
        } catch (RuntimeException e) {
            bd.RollbackTransaction();
            throw e;
        }
        return id;
    }

    /**
     * Deletes the record and its items, in one transaction. With registrar the deletes are sent to the server;
     * without, the record only leaves the device (its changes not yet sent are dropped).
     */
    void excluir(int id, boolean registrar) {
        BaseDados bd = BaseDados.getInstance();
        bd.StartTransaction();
        try {
            for (ContentValues item : lerItens(id)) {
                apagar(mTabelaItem, item.getAsString("_id"), registrar);
            }
            apagar(mTabela, String.valueOf(id), registrar);
            bd.CommitTransaction();
        } catch (RuntimeException e) {
            bd.RollbackTransaction();
            throw e;
        }
    }

    private static void apagar(String tabela, String id, boolean registrar) {
        BaseDados bd = BaseDados.getInstance();
        bd.delete(tabela, "_id = ?", args(id));
        if (registrar) {
            ReplicadorRegistro.registrar(tabela, id, TipoOperacao.DELETE);
        } else {
            bd.delete("change", "table_name = ? and pk_value = ?", args(tabela, id));
        }
    }
}
