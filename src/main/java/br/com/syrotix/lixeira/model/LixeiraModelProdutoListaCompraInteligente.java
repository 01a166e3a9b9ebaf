/*
 * Gives the LixeiraModelBase machinery the table, the alias pl_cmp, the detail table and key, the
 * displayed columns, the filters and the joins it needs to list and delete produto_lista records
 * of the LISTACOMPRAMOBILE type. The table is the same produto_lista used by the other list
 * models; only the alias and the tipo condition set these rows apart. Each row shows id, user,
 * date-time and company fantasia in its own view. Deletion is delegated to ProdutoListaDB.
 */
package br.com.syrotix.lixeira.model;

import br.com.syrotix.R;
import br.com.syrotix.bd.produto.ProdutoListaDB;
import br.com.syrotix.lixeira.controle.LixeiraControle;
import br.com.syrotix.model.produto.ProdutoLista;

public class LixeiraModelProdutoListaCompraInteligente extends LixeiraModelBase {

    @Override
    public String getTabelaNome() {
        return "produto_lista";
    }

    @Override
    public String getTabelaAlias() {
        // Every column, filter and join string here uses this alias, so renaming it means updating
        // all of them.
        return "pl_cmp";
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
        // Order and result aliases match the Balanco model, but the view ids point at the
        // CompraInteligente item layout.
        return new LixeiraControle.CampoDef[]{
                new LixeiraControle.CampoDef("pl_cmp", "_id", "id",
                        R.id.LixeiraItem_ProdutoListaCompraInteligente_tvID, LixeiraControle.CampoTipo.ID),
                new LixeiraControle.CampoDef("usu", "nome", "usuario",
                        R.id.LixeiraItem_ProdutoListaCompraInteligente_tvUsuario, LixeiraControle.CampoTipo.STRING),
                new LixeiraControle.CampoDef("pl_cmp", "data_hora", "data_hora",
                        R.id.LixeiraItem_ProdutoListaCompraInteligente_tvDataHora, LixeiraControle.CampoTipo.DATE_TIME),
                new LixeiraControle.CampoDef("emp", "fantasia", "empresa_fantasia",
                        R.id.LixeiraItem_ProdutoListaCompraInteligente_tvEmpresa, LixeiraControle.CampoTipo.STRING)
        };
    }

    @Override
    public LixeiraControle.FiltroDef[] getFiltrosDef() {
        // The company filter matches emp._id from the join; the start and end dates both bound
        // pl_cmp.data_hora.
        return new LixeiraControle.FiltroDef[] {
                new LixeiraControle.FiltroDef(LixeiraControle.FiltroTipo.EMPRESA, "emp._id"),
                new LixeiraControle.FiltroDef(LixeiraControle.FiltroTipo.DATA_INI, "pl_cmp.data_hora"),
                new LixeiraControle.FiltroDef(LixeiraControle.FiltroTipo.DATA_FIM, "pl_cmp.data_hora")
        };
    }

    @Override
    public String getFiltrosDefault() {
        // Uses the ordinal of LISTACOMPRAMOBILE, so the stored tipo values depend on the enum's
        // declaration order.
        return "pl_cmp.tipo = " + ProdutoLista.ProdutoListaTipo.LISTACOMPRAMOBILE.ordinal();
    }

    @Override
    public String getJoins() {
        // Outer joins, so a list without a user or company still appears, with null name and
        // fantasia.
        return "left join sys_usuario usu on (usu._id = pl_cmp.fk_usuario)" +
                " left join cadastro emp on (emp._id = pl_cmp.fk_empresa) ";
    }

    @Override
    public String getOrderBy() {
        return "";
    }

    @Override
    public void excluir(int idLixeira) throws Exception {
        // Same delete call as the other produto_lista models; the row id picks the record.
        ProdutoListaDB.getInstance().Delete(idLixeira, false);
    }

    @Override
    public int getMainLayoutID() {
        return R.id.LixeiraItem_ProdutoListaCompraInteligente_lyMain;
    }

    @Override
    public int getStatusEnvioViewID() {
        return R.id.LixeiraItem_ProdutoListaCompraInteligente_tvStatusEnvio;
    }

}
