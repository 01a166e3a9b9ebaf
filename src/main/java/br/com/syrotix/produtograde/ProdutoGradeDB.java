package br.com.syrotix.produtograde;

import android.database.Cursor;

import futura.android.basedados.br.BaseDados;

import java.util.ArrayList;

/** Reads a product grade and its items from the local tables produto_grade and produto_grade_item. */
public class ProdutoGradeDB {

    private static ProdutoGradeDB sInstance;

    public static synchronized ProdutoGradeDB getInstance() {
        if (sInstance == null)
            sInstance = new ProdutoGradeDB();
        return sInstance;
    }

    /**
     * Fills the grade with the reference given and its items, each with its product loaded at the price table given.
     * False when no grade has that reference.
     */
    public boolean LoadProdutoReferencia(String referencia, ProdutoGrade grade, Integer tabelaPreco) throws Exception {
        Cursor c = BaseDados.getInstance().rawQuery(
                "select _id, referencia, descricao, status from produto_grade where referencia = ?", new String[]{referencia});
        try {
            if (!c.moveToFirst())
                return false;
            grade.setId(c.getInt(0));
            grade.setReferencia(c.getString(1));
            grade.setDescricao(c.getString(2));
            grade.setStatusInteger(c.getInt(3));
        } finally {
            c.close();
        }

        ArrayList<ProdutoGradeItem> itens = new ArrayList<>();
        c = BaseDados.getInstance().rawQuery("select _id, fk_produto from produto_grade_item where fk_produto_grade = ? order by _id",
                new String[]{String.valueOf(grade.getId())});
        try {
            while (c.moveToNext()) {
                ProdutoGradeItem item = new ProdutoGradeItem();
                item.setId(c.getInt(0));
                item.setProdutoGrade(grade);
                // The price table must be set before the product is loaded.
                item.setTabelaPreco(tabelaPreco);
                item.setProdutoInteger(c.getInt(1));
                itens.add(item);
            }
        } finally {
            c.close();
        }
        grade.setGradeItens(itens);
        return true;
    }
}
