/*
 * Describes how the LixeiraModelBase machinery lists and deletes reposicao records, aliased rep,
 * whose items live in reposicao_item under fk_reposicao. Each row shows id, the requesting user's
 * name, the company fantasia and the date-time, and can be filtered by company and date range.
 * There is no fixed condition, because the table is not shared by several types as produto_lista
 * is. Deletion goes through ReposicaoDB.
 */
package br.com.syrotix.lixeira.model;

import br.com.syrotix.R;
import br.com.syrotix.bd.produto.ReposicaoDB;
import br.com.syrotix.lixeira.controle.LixeiraControle;

public class LixeiraModelReposicao extends LixeiraModelBase {

    @Override
    public String getTabelaNome() {
        return "reposicao";
    }

    @Override
    public String getTabelaAlias() {
        return "rep";
    }

    @Override
    public String getTabelaDetalheNome() {
        return "reposicao_item";
    }

    @Override
    public String getTabelaDetalheFK() {
        return "fk_reposicao";
    }

    @Override
    public String getCampoID() {
        return "_id";
    }

    @Override
    public LixeiraControle.CampoDef[] getCamposDef() {
        // The requester name comes from the s alias and the company from emp, both created in
        // getJoins; this model's result alias for the company is empresa.
        return new LixeiraControle.CampoDef[]{
            new LixeiraControle.CampoDef("rep", "_id", "id",
                    R.id.LixeiraItem_Reposicao_tvID, LixeiraControle.CampoTipo.ID),
            new LixeiraControle.CampoDef("s", "nome", "solicitador",
                    R.id.LixeiraItem_Reposicao_tvSolicitador, LixeiraControle.CampoTipo.STRING),
            new LixeiraControle.CampoDef("emp", "fantasia", "empresa",
                    R.id.LixeiraItem_Reposicao_tvEmpresa, LixeiraControle.CampoTipo.STRING),
            new LixeiraControle.CampoDef("rep", "data_hora", "data_hora",
                    R.id.LixeiraItem_Reposicao_tvDataHora, LixeiraControle.CampoTipo.DATE_TIME),
        };
    }

    @Override
    public LixeiraControle.FiltroDef[] getFiltrosDef() {
        // Company and both date bounds; the dates compare against rep.data_hora.
        return new LixeiraControle.FiltroDef[] {
                new LixeiraControle.FiltroDef(LixeiraControle.FiltroTipo.EMPRESA, "emp._id"),
                new LixeiraControle.FiltroDef(LixeiraControle.FiltroTipo.DATA_INI, "rep.data_hora"),
                new LixeiraControle.FiltroDef(LixeiraControle.FiltroTipo.DATA_FIM, "rep.data_hora")
        };
    }

    @Override
    public String getFiltrosDefault() {
        // Empty, so no tipo condition is added to the rows.
        return "";
    }

    @Override
    public String getJoins() {
        // fk_solicitador points into sys_usuario; left joins keep records whose requester or
        // company is missing.
        return "left join sys_usuario s on (s._id = rep.fk_solicitador)" +
                " left join cadastro emp on (emp._id = rep.fk_empresa)";
    }

    @Override
    public String getOrderBy() {
        return "";
    }

    @Override
    public void excluir(int idLixeira) throws Exception {
        // Removes the record by id through ReposicaoDB, with false as the second argument.
        ReposicaoDB.getInstance().Delete(idLixeira, false);
    }

    @Override
    public int getMainLayoutID() {
        return R.id.LixeiraItem_Reposicao_lyMain;
    }

    @Override
    public int getStatusEnvioViewID() {
        return R.id.LixeiraItem_Reposicao_tvStatusEnvio;
    }

}
