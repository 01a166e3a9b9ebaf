package br.com.syrotix.produtograde;

/**
 * Set on an item that loads products by code: the item calls it when the typed code may be a grade reference. True
 * means the code was handled (the grade dialog opened), false that there is no such grade.
 */
public interface IProdutoGradeListener {
    boolean showDialogProdutoGrade(String codigo);
}
