package br.com.syrotix.lixeira.model;

import br.com.syrotix.lixeira.controle.LixeiraControle;

/**
 * A kind of local record the clean-up screen lists: its table (under an alias) and item table, the columns shown
 * (each in a view of its section of the row layout), the columns the filters apply to, its own row condition and
 * joins, and how one record is deleted.
 */
public abstract class LixeiraModelBase {

    public abstract String getTabelaNome();

    public abstract String getTabelaAlias();

    public abstract String getTabelaDetalheNome();

    public abstract String getTabelaDetalheFK();

    public abstract String getCampoID();

    public abstract LixeiraControle.CampoDef[] getCamposDef();

    public abstract LixeiraControle.FiltroDef[] getFiltrosDef();

    /** The condition every row of this kind meets ("" for none). */
    public abstract String getFiltrosDefault();

    public abstract String getJoins();

    public abstract String getOrderBy();

    public abstract void excluir(int idLixeira) throws Exception;

    /** The section of the row layout that shows this kind. */
    public abstract int getMainLayoutID();

    public abstract int getStatusEnvioViewID();
}
