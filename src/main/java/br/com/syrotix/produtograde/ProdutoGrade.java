/*
 * Holds a product grid record mapped to table produto_grade, with id, reference, description and
 * status kept in TrackableField wrappers, plus an in-memory list of ProdutoGradeItem entries.
 * Status is exposed both as the enum and as its ordinal. Items are added, counted and read by
 * position through the last methods.
 */
package br.com.syrotix.produtograde;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

import genericFutura.model.produto.ProdutoLoockup;

import java.util.ArrayList;

@ORMTable(TableName = "produto_grade")
public class ProdutoGrade extends BaseCadastro {
    @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    private TrackableField<Integer> Id = new TrackableField<Integer>(0);
    @ORMField(FieldName = "referencia", Tamanho = 50, Tipo = ORMField.BaseDadosFieldTipo.STRING)
    private TrackableField<String> Referencia = new TrackableField<String>(null);
    @ORMField(FieldName = "descricao", Tamanho = 80, Tipo = ORMField.BaseDadosFieldTipo.STRING)
    private TrackableField<String> Descricao = new TrackableField<String>(null);
    @ORMField(FieldName = "status", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    private TrackableField<ProdutoLoockup.ProdutoStatus> Status = new TrackableField<ProdutoLoockup.ProdutoStatus>(ProdutoLoockup.ProdutoStatus.ATIVO);

    /**
     * Carries no ORMField annotation, unlike the fields above; it starts empty and is filled by
     * addGradeItem or replaced whole by setGradeItens.
     */
    private ArrayList<ProdutoGradeItem> GradeItens = new ArrayList<ProdutoGradeItem>();

    public Integer getId() {
        return Id.get();
    }

    public void setId(Integer id) {
        Id.set(id);
    }

    public String getReferencia() {
        return Referencia.get();
    }

    public void setReferencia(String referencia) {
        Referencia.set(referencia);
    }

    public String getDescricao() {
        return Descricao.get();
    }

    public void setDescricao(String descricao) {
        Descricao.set(descricao);
    }

    public ProdutoLoockup.ProdutoStatus getStatus() {
        return Status.get();
    }

    /**
     * Uses the number as an index into ProdutoStatus.values(): 0 gives the first constant, a
     * negative or too-large value throws ArrayIndexOutOfBoundsException, and null fails on
     * unboxing.
     */
    public void setStatusInteger(Integer status) {
        Status.set(ProdutoLoockup.ProdutoStatus.values()[status]);
    }

    public Integer getStatusInteger() {
        return Status.get().ordinal();
    }

    public void setStatus(ProdutoLoockup.ProdutoStatus status) {
        Status.set(status);
    }

    public ProdutoGradeItem getProdutoGradeItemByIndex(Integer index) {
        return GradeItens.get(index);
    }

    public void addGradeItem(ProdutoGradeItem gradeItem) {
        // Skips an item the list already contains by equals, so adding the same item twice leaves
        // the count unchanged.
        if (!GradeItens.contains(gradeItem))
            GradeItens.add(gradeItem);
    }

    public void setGradeItens(ArrayList<ProdutoGradeItem> gradeItens) {
        // Keeps the given list itself, so later adds also show up in the caller's list.
        GradeItens = gradeItens;
    }

    public Integer getGradeItensCount() {
        return GradeItens.size();
    }

}
