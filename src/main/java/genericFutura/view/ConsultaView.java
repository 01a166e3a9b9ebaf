package genericFutura.view;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import br.com.syrotix.lib.tipo.TiposCadastro;
import futura.android.br.R;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.consulta.dinamica.br.DinamicaConsultaView.DinamicaConsultaResult;
import futura.android.geral.Tipos;
import genericFutura.bd.cadastro.CadastroConsultaDB;
import genericFutura.bluetooth.layout.Layout;
import genericFutura.model.geral.CadastroEndereco;
import genericFutura.model.pedido.FaturaPrazo;
import genericFutura.model.produto.ProdutoLoockup;

/**
 * The app's search lists over the local tables. Each opens a {@link DinamicaConsultaView} and gives the chosen row
 * to result.OnResult with the id of the sender view: the row's id (Integer), or the code searched (String) for the
 * product searches. Only active companies/people and products are listed.
 */
public class ConsultaView {

    private static final String PRODUTO_ATIVO = "status = " + ProdutoLoockup.ProdutoStatus.ATIVO.ordinal();

    /** Opens the search list of sql (columns _id, codigo, descricao and retorno), filtered from filtro when given. */
    public static void Show(View sender, Activity activity, String titulo, String sql, String[] args, String filtro,
                            DinamicaConsultaResult result) {
        DinamicaConsultaView.Show(activity, titulo, sql, args, filtro, sender.getId(), result);
    }

    private static void show(View sender, Activity activity, int titulo, String sql, DinamicaConsultaResult result,
                             String... args) {
        Show(sender, activity, activity.getString(titulo), sql, args, null, result);
    }

    /** Active `cadastro` rows meeting condicao, by trade name (and company name). */
    private static String cadastro(String condicao) {
        return "SELECT _id, _id codigo, coalesce(fantasia, '') || ' - ' || coalesce(razao_social, '') descricao, _id retorno "
                + "FROM cadastro c WHERE " + condicao + " AND status = " + TiposCadastro.CadastroStatus.ATIVO.ordinal();
    }

    /** id, descricao rows of tabela, with condicao when given. */
    private static String tabela(String tabela, String condicao) {
        return "SELECT _id, _id codigo, descricao, _id retorno FROM " + tabela + (condicao == null ? "" : " WHERE " + condicao);
    }

    public static void ConsultaEmpresa(View sender, Activity activity, DinamicaConsultaResult result) {
        show(sender, activity, R.string.consulta_empresa, cadastro("chk_empresa = 'S'"), result);
    }

    /** The clients the logged seller may see. */
    public static void ConsultaCliente(View sender, Activity activity, DinamicaConsultaResult result) {
        List<String> args = new ArrayList<>();
        String vendedor = CadastroConsultaDB.filtroVendedor(args);
        show(sender, activity, R.string.consulta_cliente,
                cadastro("chk_cliente = 'S'" + (vendedor == null ? "" : " AND " + vendedor)), result, args.toArray(new String[0]));
    }

    public static void ConsultaVendedor(View sender, Activity activity, DinamicaConsultaResult result) {
        show(sender, activity, R.string.consulta_vendedor, cadastro("(chk_vendedor = 'S' OR chk_vendedor_externo = 'S')"), result);
    }

    public static void ConsultaVendedor(View sender, Activity activity, TiposCadastro.CadastroTipoVendedor tipo,
                                        DinamicaConsultaResult result) {
        show(sender, activity, R.string.consulta_vendedor, cadastro(tipo == TiposCadastro.CadastroTipoVendedor.EXTERNO
                ? "chk_vendedor_externo = 'S'" : "chk_vendedor = 'S'"), result);
    }

    public static void ConsultaTransportadora(View sender, Activity activity, DinamicaConsultaResult result) {
        show(sender, activity, R.string.consulta_transportadora, cadastro("chk_transportadora = 'S'"), result);
    }

    public static void ConsultaFornecedor(View sender, Activity activity, DinamicaConsultaResult result) {
        show(sender, activity, R.string.consulta_fornecedor, cadastro("chk_fornecedor = 'S'"), result);
    }

    public static void ConsultaRegiao(View sender, Activity activity, DinamicaConsultaResult result) {
        show(sender, activity, R.string.consulta_regiao, tabela("regiao", null), result);
    }

    public static void ConsultaVeiculo(View sender, Activity activity, DinamicaConsultaResult result) {
        show(sender, activity, R.string.consulta_veiculo, tabela("veiculo", null), result);
    }

    /** Delivery types, only those of one kind of delivery when controle is given. */
    public static void ConsultaTipoEntrega(View sender, Activity activity, Tipos.ControleEntrega controle,
                                           DinamicaConsultaResult result) {
        if (controle == null) {
            show(sender, activity, R.string.consulta_tipo_entrega, tabela("tipo_entrega", null), result);
        } else {
            show(sender, activity, R.string.consulta_tipo_entrega, tabela("tipo_entrega", "controle_entrega = ?"), result,
                    String.valueOf(controle.ordinal()));
        }
    }

    public static void TabelaPreco(View sender, Activity activity, DinamicaConsultaResult result) {
        show(sender, activity, R.string.consulta_tabela_preco, tabela("tabela_preco", null), result);
    }

    public static void TipoPedidoVenda(View sender, Activity activity, DinamicaConsultaResult result) {
        show(sender, activity, R.string.consulta_tipo_pedido, tabela("tipo_pedido", null), result);
    }

    public static void FaturaPrazo(View sender, Activity activity, DinamicaConsultaResult result) {
        show(sender, activity, R.string.consulta_fatura_prazo, tabela("fatura_prazo", null), result);
    }

    /** Payment terms of one kind of account (receivable, payable). */
    public static void FaturaPrazo(View sender, Activity activity, DinamicaConsultaResult result,
                                   FaturaPrazo.FaturaPrazoTipoConta tipoConta) {
        show(sender, activity, R.string.consulta_fatura_prazo, tabela("fatura_prazo", "tipo_conta = ?"), result,
                String.valueOf(tipoConta.ordinal()));
    }

    public static void Usuario(View sender, Activity activity, DinamicaConsultaResult result) {
        show(sender, activity, R.string.consulta_usuario, "SELECT _id, _id codigo, nome descricao, _id retorno FROM sys_usuario", result);
    }

    /** The delivery addresses of one client. */
    public static void EnderecoEntrega(View sender, Activity activity, DinamicaConsultaResult result, Integer cadastroId) {
        show(sender, activity, R.string.consulta_endereco_entrega, "SELECT _id, _id codigo, coalesce(descricao, '') || ' - ' "
                + "|| coalesce(endereco, '') || ', ' || coalesce(numero, '') || ' - ' || coalesce(cidade, '') descricao, "
                + "_id retorno FROM cadastro_endereco WHERE fk_cadastro = ? AND tipo_endereco = "
                + CadastroEndereco.CadastroEnderecoTipo.ENTREGA.ordinal(), result, String.valueOf(cadastroId));
    }

    /** Print layouts of one kind. */
    public static void ConsultaLayoutFuturaMobile(View sender, Activity activity, Layout.LayoutTipo tipo,
                                                  DinamicaConsultaResult result) {
        show(sender, activity, R.string.consulta_layout, tabela("layout", "tipo = ?"), result, String.valueOf(tipo.ordinal()));
    }

    /** Product search returning its barcode. */
    public static void Produto(View sender, Activity activity, DinamicaConsultaResult result) {
        Produto(sender, activity, result, "codigo_barra", null, activity.getString(R.string.consulta_produto));
    }

    /** Product search returning its reference. */
    public static void ProdutoReferencia(View sender, Activity activity, DinamicaConsultaResult result) {
        Produto(sender, activity, result, "referencia", null, activity.getString(R.string.consulta_produto));
    }

    /** Product search returning its id (as text). */
    public static void ProdutoId(View sender, Activity activity, DinamicaConsultaResult result) {
        Produto(sender, activity, result, "_id", null, activity.getString(R.string.consulta_produto));
    }

    /**
     * Product search by campo ("codigo_barra", "referencia" or "_id"), which is also what is returned (as text),
     * starting from the filter given.
     */
    public static void Produto(View sender, Activity activity, DinamicaConsultaResult result, String campo,
                               String filtro, String titulo) {
        String sql;
        if ("codigo_barra".equals(campo)) {
            sql = "SELECT p._id _id, cb.codigo_barra codigo, p.descricao descricao, cb.codigo_barra retorno FROM produto p "
                    + "INNER JOIN produto_codigo_barra cb ON cb.fk_produto = p._id WHERE p." + PRODUTO_ATIVO;
        } else if ("referencia".equals(campo)) {
            sql = "SELECT _id, referencia codigo, descricao, referencia retorno FROM produto WHERE " + PRODUTO_ATIVO
                    + " AND referencia <> ''";
        } else {
            sql = "SELECT _id, _id codigo, descricao, CAST(_id AS TEXT) retorno FROM produto WHERE " + PRODUTO_ATIVO;
        }
        Show(sender, activity, titulo, sql, new String[0], filtro, result);
    }

    /** The units a product is sold in: 1 for its first unit, 2 for its second (when it has one). */
    public static void ProdutoConversao(View sender, Activity activity, DinamicaConsultaResult result, Integer produtoId) {
        show(sender, activity, R.string.consulta_produto_conversao, "SELECT 1 _id, 1 codigo, unidade1 descricao, 1 retorno "
                + "FROM produto WHERE _id = ? UNION ALL SELECT 2, 2, unidade2, 2 FROM produto WHERE _id = ? AND unidade2 <> ''",
                result, String.valueOf(produtoId), String.valueOf(produtoId));
    }
}
