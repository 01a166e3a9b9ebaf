package genericFutura.bd.produto;

import android.database.Cursor;

import futura.android.basedados.br.BaseDados;

/** The product groups (_id, descricao), by description. */
public class ProdutoGrupoConsultaDB {

    private boolean mExisteProduto;

    /** Only the groups with some product in one of their subgroups. */
    public void setExisteProduto(boolean existeProduto) {
        mExisteProduto = existeProduto;
    }

    public Cursor Consulta() throws Exception {
        return BaseDados.getInstance().rawQuery("select g._id, g.descricao from produto_grupo g"
                + (mExisteProduto ? " where exists (select 1 from produto_sub_grupo s inner join produto p on p.fk_produto_sub_grupo = s._id where s.fk_produto_grupo = g._id)" : "")
                + " order by g.descricao", null);
    }
}
