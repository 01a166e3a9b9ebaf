package genericFutura.bd.cadastro;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import futura.android.basedados.br.BaseDados;
import genericFutura.controleacesso.ControleAcesso;
import genericFutura.controleacesso.ModulosGenericos;
import genericFutura.model.geral.CadastroEndereco;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;
import genericFutura.model.geral.Usuario;

/**
 * Search over the `cadastro` rows (alias c) that meet the filters of the subclass: _id, cnpj_cpf, razao_social,
 * the city of the billing address and cadastroenvio (whether a change of the row waits to be sent).
 */
public class CadastroConsultaDB {

    /** Value of the cadastroenvio column. */
    public enum CadastroEnvio {
        DADOS_PENDENTE,
        ENVIADO
    }

    protected final List<String> mFiltros = new ArrayList<>();
    protected final List<String> mArgs = new ArrayList<>();

    /** Adds the conditions (on c) and their arguments to mFiltros and mArgs. */
    protected void montarFiltros() {
    }

    public Cursor Consulta() throws Exception {
        mFiltros.clear();
        mArgs.clear();
        montarFiltros();
        return BaseDados.getInstance().rawQuery("SELECT c._id, c.cnpj_cpf, c.razao_social, e.cidade, "
                + "CASE WHEN EXISTS (SELECT 1 FROM change ch WHERE ch.table_name = 'cadastro' AND ch.pk_value = c._id) "
                + "THEN " + CadastroEnvio.DADOS_PENDENTE.ordinal() + " ELSE " + CadastroEnvio.ENVIADO.ordinal() + " END cadastroenvio "
                + "FROM cadastro c LEFT JOIN cadastro_endereco e ON e.fk_cadastro = c._id AND e.tipo_endereco = "
                + CadastroEndereco.CadastroEnderecoTipo.FATURA.ordinal()
                + (mFiltros.isEmpty() ? "" : " WHERE " + TextUtils.join(" AND ", mFiltros))
                + " ORDER BY c.razao_social", mArgs.toArray(new String[0]));
    }

    /**
     * The condition (on c) that keeps the clients the logged seller may see, as the settings say (the seller's own,
     * or those of the seller's sales groups), with its arguments added to args; null when there is no restriction
     * (no control, no user logged, or the user may see every client).
     */
    public static String filtroVendedor(List<String> args) {
        Usuario usuario = ControleAcesso.getInstance().getUser_current();
        ParametrosTipos.VisualizacaoVendedorTipo tipo = Parametros.getInstace().getVendedorVisualizaClientes();
        if (usuario == null || tipo == ParametrosTipos.VisualizacaoVendedorTipo.SEM_CONTROLE
                || ControleAcesso.getInstance().permicao(ModulosGenericos.SysModulo_VendedorClientes)) {
            return null;
        }
        String vendedor = String.valueOf(usuario.getFk_funcionario());
        args.add(vendedor);
        if (tipo == ParametrosTipos.VisualizacaoVendedorTipo.VENDEDOR) {
            args.add(vendedor);
            return "(c.fk_vendedor = ? OR c.fk_representante = ?)";
        }
        return "EXISTS (SELECT 1 FROM cadastro_grupo_venda_item gi INNER JOIN cadastro_grupo_venda_item gi2 "
                + "ON gi2.fk_cadastro_grupo_venda = gi.fk_cadastro_grupo_venda WHERE gi.fk_cadastro = c._id AND gi.tipo = "
                + ParametrosTipos.GrupoVendaTipo.CLIENTE.ordinal() + " AND gi2.fk_cadastro = ? AND gi2.tipo = "
                + ParametrosTipos.GrupoVendaTipo.VENDEDOR.ordinal() + ")";
    }
}
