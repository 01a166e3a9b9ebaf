package genericFutura.bd.produto;

import android.database.Cursor;

import futura.android.basedados.br.BaseDados;

/** The subgroups (_id, descricao) of one product group, by description. */
public class ProdutoSubGrupoConsultaDB {

    private int mGrupo;
    private boolean mExisteProduto;

    public void setGrupo(int grupo) {
        mGrupo = grupo;
    }

    /** Only the subgroups with some product. */
    public void setExisteProduto(boolean existeProduto) {
        mExisteProduto = existeProduto;
    }

    public Cursor Consulta() throws Exception {
        return BaseDados.getInstance().rawQuery("select s._id, s.descricao from produto_sub_grupo s where s.fk_produto_grupo = ?"
                + (mExisteProduto ? " and exists (select 1 from produto p where p.fk_produto_sub_grupo = s._id)" : "")
                + " order by s.descricao", new String[]{String.valueOf(mGrupo)});
    }
}
