/*
 * Reads and writes the addresses of table cadastro_endereco. save turns the model into
 * ContentValues from its fixed fields plus each entry of CadastroEndereco.CAMPOS, inserts or
 * updates by id, and registers the operation with ReplicadorRegistro. carregar and listar select
 * the same column list and give each row to preencher, which reads the columns by position.
 * COLUNAS and preencher must stay in step: 0 is _id, 1 is fk_cadastro, 2 is tipo_endereco, and the
 * CAMPOS columns follow in order from index 3.
 */
package genericFutura.bd.cadastro;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.br.R;
import futura.android.replicador.br.base.ReplicadorRegistro;
import genericFutura.model.geral.CadastroEndereco;

/** Addresses of the `cadastro` rows (table cadastro_endereco); each save is recorded for sending. */
public class CadastroEnderecoDB {

    private static final String TABELA = "cadastro_endereco";
    /**
     * This order is the one preencher reads by index; with three CAMPOS entries, for example, they
     * land at cursor columns 3, 4 and 5.
     */
    private static final String COLUNAS = "_id, fk_cadastro, tipo_endereco, " + TextUtils.join(", ", CadastroEndereco.CAMPOS);

    /** Inserts (id 0, which then gets its new id) or updates the address. */
    public void save(CadastroEndereco endereco) throws Exception {
        // An address must belong to a cadastro; the save is refused before anything is written.
        if (endereco.getFk_cadastro() == null) {
            throw new ExceptionRes(R.string.endereco_sem_cadastro);
        }
        ContentValues v = new ContentValues();
        v.put("fk_cadastro", endereco.getFk_cadastro());
        // The type is stored as its enum ordinal and read back through values()[n], so reordering
        // the enum constants changes the meaning of rows already stored.
        v.put("tipo_endereco", endereco.getTipo_endereco().ordinal());
        for (int i = 0; i < CadastroEndereco.CAMPOS.length; i++) {
            v.put(CadastroEndereco.CAMPOS[i], endereco.getCampo(i));
        }
        BaseDados bd = BaseDados.getInstance();
        if (endereco.getId() == 0) {
            // The row id returned by insert is cast to int and kept on the model, so the change is
            // recorded under it and the next save updates instead of inserting again.
            endereco.setId((int) bd.insert(TABELA, v));
            ReplicadorRegistro.registrar(TABELA, endereco.getId(), ReplicadorRegistro.TipoOperacao.INSERT);
        } else {
            bd.update(TABELA, v, "_id = ?", new String[]{endereco.getId().toString()});
            ReplicadorRegistro.registrar(TABELA, endereco.getId(), ReplicadorRegistro.TipoOperacao.UPDATE);
        }
    }

    /** Fills endereco with the stored address id. */
    public void carregar(Integer id, CadastroEndereco endereco) throws Exception {
        try (Cursor c = BaseDados.getInstance().rawQuery("SELECT " + COLUNAS + " FROM " + TABELA + " WHERE _id = ?",
                new String[]{String.valueOf(id)})) {
            // moveToFirst fails only when no row has this id.
            if (!c.moveToFirst()) {
                throw new ExceptionRes(R.string.endereco_nao_encontrado);
            }
            preencher(c, endereco);
        }
    }

    /** All the addresses of a cadastro. */
    public List<CadastroEndereco> listar(Integer cadastroId) {
        List<CadastroEndereco> lista = new ArrayList<>();
        // Rows come ordered by _id, and the list is empty when the cadastro has no address; the
        // cursor is closed by try-with-resources.
        try (Cursor c = BaseDados.getInstance().rawQuery("SELECT " + COLUNAS + " FROM " + TABELA
                + " WHERE fk_cadastro = ? ORDER BY _id", new String[]{String.valueOf(cadastroId)})) {
            while (c.moveToNext()) {
                CadastroEndereco e = new CadastroEndereco();
                preencher(c, e);
                lista.add(e);
            }
        }
        return lista;
    }

    private static void preencher(Cursor c, CadastroEndereco e) {
        e.setId(c.getInt(0));
        e.setFk_cadastro(c.getInt(1));
        // A stored ordinal outside the enum's range makes the array access throw.
        e.setTipo_endereco(CadastroEndereco.CadastroEnderecoTipo.values()[c.getInt(2)]);
        for (int i = 0; i < CadastroEndereco.CAMPOS.length; i++) {
            e.setCampo(i, c.getString(3 + i));
        }
    }
}
