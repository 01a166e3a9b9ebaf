/*
 * Describes how the LixeiraModelBase machinery lists and deletes produto_lista records of the
 * ETIQUETA type, under the alias pl_etq. Unlike the other produto_lista models, it has no company
 * column, company filter or company join. Each row shows id, user, descricao and date-time
 * instead. The detail table and key are the same as for the other list types, and deletion goes
 * through ProdutoListaDB.
 */
package br.com.syrotix.lixeira.model;

import br.com.syrotix.R;
import br.com.syrotix.bd.produto.ProdutoListaDB;
import br.com.syrotix.lixeira.controle.LixeiraControle;
import br.com.syrotix.model.produto.ProdutoLista;

public class LixeiraModelProdutoListaEtiqueta extends LixeiraModelBase {

    @Override
    public String getTabelaNome() {
        return "produto_lista";
    }

    @Override
    public String getTabelaAlias() {
        return "pl_etq";
    }

    @Override
    public String getTabelaDetalheNome() {
        return "produto_lista_item";
    }

    @Override
    public String getTabelaDetalheFK() {
        return "fk_produto_lista";
    }

    @Override
    public String getCampoID() {
        return "_id";
    }

    @Override
    public LixeiraControle.CampoDef[] getCamposDef() {
        // Each entry is table alias, column, result alias, view id and value type; descricao comes
        // from the list itself, and only the user name comes from a join.
        return new LixeiraControle.CampoDef[]{
             new LixeiraControle.CampoDef("pl_etq", "_id", "id",
                     R.id.LixeiraItem_ProdutoListaEtiqueta_tvID, LixeiraControle.CampoTipo.ID),
             new LixeiraControle.CampoDef("usu", "nome", "usuario",
                     R.id.LixeiraItem_ProdutoListaEtiqueta_tvUsuario, LixeiraControle.CampoTipo.STRING),
             new LixeiraControle.CampoDef("pl_etq", "descricao", "descricao",
                     R.id.LixeiraItem_ProdutoListaEtiqueta_tvDescricao, LixeiraControle.CampoTipo.STRING),
             new LixeiraControle.CampoDef("pl_etq", "data_hora", "data_hora",
                     R.id.LixeiraItem_ProdutoListaEtiqueta_tvDataHora, LixeiraControle.CampoTipo.DATE_TIME),
        };
    }

    @Override
    public LixeiraControle.FiltroDef[] getFiltrosDef() {
        // Only a date range is offered, both bounds on pl_etq.data_hora; there is no company
        // filter because no company table is joined.
        return new LixeiraControle.FiltroDef[] {
                new LixeiraControle.FiltroDef(LixeiraControle.FiltroTipo.DATA_INI, "pl_etq.data_hora"),
                new LixeiraControle.FiltroDef(LixeiraControle.FiltroTipo.DATA_FIM, "pl_etq.data_hora")
        };
    }

    @Override
    public String getFiltrosDefault() {
        // The ETIQUETA ordinal keeps the other list types sharing produto_lista out of this query.
        return "pl_etq.tipo = " + ProdutoLista.ProdutoListaTipo.ETIQUETA.ordinal();
    }

    @Override
    public String getJoins() {
        // The only join; a missing user leaves the usuario column null.
        return "left join sys_usuario usu on (usu._id = pl_etq.fk_usuario)";
    }

    @Override
    public String getOrderBy() {
        return "";
    }

    @Override
    public void excluir(int idLixeira) throws Exception {
        // Deletes through the same ProdutoListaDB call as the other produto_lista models.
        ProdutoListaDB.getInstance().Delete(idLixeira, false);
    }

    @Override
    public int getMainLayoutID() {
        return R.id.LixeiraItem_ProdutoListaEtiqueta_lyMain;
    }

    @Override
    public int getStatusEnvioViewID() {
        return R.id.LixeiraItem_ProdutoListaEtiqueta_tvStatusEnvio;
    }
}
