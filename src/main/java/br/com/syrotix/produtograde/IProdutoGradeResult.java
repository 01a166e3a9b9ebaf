package br.com.syrotix.produtograde;

import java.util.ArrayList;

/** What the grade dialog hands back: the chosen grade entries with their quantities, or a cancel. */
public interface IProdutoGradeResult {
    void addVenda(ArrayList<ProdutoGradeItemParcelable> itens);

    void onCancel();
}
