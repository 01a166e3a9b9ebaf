package br.com.syrotix.bd.produto;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

import br.com.syrotix.model.produto.ProdutoItemBase;
import br.com.syrotix.model.produto.ProdutoListaBase;
import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseCadastro.BaseCadastroState;
import futura.android.replicador.br.base.ReplicadorRegistro;
import futura.android.replicador.br.base.ReplicadorRegistro.TipoOperacao;
import futura.android.util.br.Formatadores;

/**
 * Reads and writes a local record with items (a header table and an item table whose column fk points to it). Every
 * write is recorded in the change log, so that it is sent to the server. The header's id, date and company and the
 * items' id and product are read and written here; the subclass reads and writes its own columns.
 */
abstract class CabecalhoItensDB<C extends ProdutoListaBase<I>, I extends ProdutoItemBase<I>> {

    private final String mTabela;
    private final String mTabelaItem;
    private final String mFk;

    CabecalhoItensDB(String tabela, String tabelaItem, String fk) {
        mTabela = tabela;
        mTabelaItem = tabelaItem;
        mFk = fk;
    }

    abstract I novoItem();

    /** The header's own columns. */
    abstract void lerCabecalho(ContentValues valores, C cabecalho) throws Exception;

    abstract void gravarCabecalho(C cabecalho, ContentValues valores);

    /** The item's own columns. */
    abstract void lerItem(ContentValues valores, I item);

    abstract void gravarItem(I item, ContentValues valores);

    /** Loads the record and its items into cabecalho; an unknown id is refused with erro. */
    void carregar(Integer id, int erro, C cabecalho) throws Exception {
        ContentValues v = ler(id, erro);
        cabecalho.setState(BaseCadastroState.LOADING);
        try {
            cabecalho.setId(v.getAsInteger("_id"));
            cabecalho.setDataHora(Formatadores.getInstance().sqliteStringToDate(v.getAsString("data_hora")));
            cabecalho.setEmpresaInteger(v.getAsInteger("fk_empresa"));
            lerCabecalho(v, cabecalho);
            cabecalho.getItens().clear();
            for (ContentValues iv : lerItens(id)) {
                I item = novoItem();
                item.setState(BaseCadastroState.LOADING);
                item.setId(iv.getAsInteger("_id"));
                item.setProdutoInteger(iv.getAsInteger("fk_produto"));
                lerItem(iv, item);
                item.setState(BaseCadastroState.BROWSING);
                cabecalho.getItens().add(item);
            }
        } finally {
            cabecalho.setState(BaseCadastroState.BROWSING);
        }
        cabecalho.setListItens();
    }

    /** Writes the record (a new one gets its id) and its items, recorded for the server. */
    void salvar(C cabecalho) {
        ContentValues v = new ContentValues();
        v.put("data_hora", Formatadores.getInstance().formataDateToSqliteString(cabecalho.getDataHora()));
        v.put("fk_empresa", cabecalho.getEmpresaInteger());
        gravarCabecalho(cabecalho, v);
        List<ContentValues> itens = new ArrayList<>();
        for (I item : cabecalho.getItens()) {
            ContentValues iv = new ContentValues();
            iv.put("_id", item.getId());
            iv.put("fk_produto", item.getProdutoInteger());
            gravarItem(item, iv);
            itens.add(iv);
        }
        cabecalho.setId(gravar(cabecalho.getId(), v, itens));
        for (int i = 0; i < itens.size(); i++) {
            cabecalho.getItens().get(i).setId(itens.get(i).getAsInteger("_id"));
        }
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
    private int gravar(int id, ContentValues valores, List<ContentValues> itens) {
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
    public void Delete(int id, boolean registrar) {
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
