package br.com.syrotix.bd.produto;

import br.com.syrotix.model.produto.ProdutoLista;
import futura.android.basedados.br.sistema.BaseConsulta;
import futura.android.replicador.br.base.ReplicadorRegistro.TipoOperacao;

/**
 * The product lists of one kind on the device, newest first, with their send status (produtolistaenvio, a
 * ProdutoListaEnvio ordinal read from the change log), company, price table and date.
 */
public class ProdutoListaConsultaDB extends BaseConsulta {

    /** The send status: the list is new, only its items changed, its data changed, or all is sent. */
    public enum ProdutoListaEnvio {
        PRODUTO_LISTA_PENDENTE,
        PRODUTO_LISTA_ITEM_PENDENTE,
        DADOS_PENDENTE,
        ENVIADO
    }

    private static final String PENDENTE = "exists (select 1 from change c where c.table_name = 'produto_lista'"
            + " and c.pk_value = cast(pl._id as text)";

    private ProdutoLista.ProdutoListaTipo mTipo = ProdutoLista.ProdutoListaTipo.ETIQUETA;

    public void setTipo(ProdutoLista.ProdutoListaTipo tipo) {
        mTipo = tipo;
    }

    @Override
    protected String getSQL() {
        return "select pl._id, case when " + PENDENTE + " and c.type_operation = " + TipoOperacao.INSERT.ordinal() + ") then "
                + ProdutoListaEnvio.PRODUTO_LISTA_PENDENTE.ordinal()
                + " when " + PENDENTE + ") then " + ProdutoListaEnvio.DADOS_PENDENTE.ordinal()
                + " when exists (select 1 from change c join produto_lista_item i on c.pk_value = cast(i._id as text)"
                + " where c.table_name = 'produto_lista_item' and i.fk_produto_lista = pl._id) then "
                + ProdutoListaEnvio.PRODUTO_LISTA_ITEM_PENDENTE.ordinal()
                + " else " + ProdutoListaEnvio.ENVIADO.ordinal() + " end produtolistaenvio, pl.descricao,"
                + " tp.descricao tabela_preco, emp.fantasia empresa_fantasia, pl.data_hora from produto_lista pl"
                + " left join tabela_preco tp on tp._id = pl.fk_tabela_preco left join cadastro emp on emp._id = pl.fk_empresa";
    }

    @Override
    protected String getFiltro() {
        return "pl.tipo = ?";
    }

    @Override
    protected String[] getParametros() {
        return new String[]{String.valueOf(mTipo.ordinal())};
    }

    @Override
    protected String getOrdem() {
        return "pl._id desc";
    }

    @Override
    public void limpaFiltro() {
        mTipo = ProdutoLista.ProdutoListaTipo.ETIQUETA;
    }
}
