/*
 * Builds, from string and view-id resources, a catalogue of settings options grouped into
 * sections, each tied to the activity class that edits it. getParametrosTypes calls the private
 * tipo helper once per section. tipo resolves the section title and each option label through the
 * given Context and pairs each label with a view id. Every call returns a new list in a fixed
 * section order, and callers read entries and the activity class through the nested types'
 * getters.
 */
package br.com.syrotix.controle;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import br.com.syrotix.R;
import br.com.syrotix.view.ConfiguracaoBaixaPedidoView;
import br.com.syrotix.view.ConfiguracaoClienteView;
import br.com.syrotix.view.ConfiguracaoImpressoraView;
import br.com.syrotix.view.ConfiguracaoListaView;
import br.com.syrotix.view.ConfiguracaoOutrosView;
import br.com.syrotix.view.ConfiguracaoPadraoView;
import br.com.syrotix.view.ConfiguracaoProdutoView;
import br.com.syrotix.view.ConfiguracaoVendaView;
import br.com.syrotix.view.ConfiguracaoVendedorView;

/**
 * Every settings option, section by section, for the settings search: the option's label (title), its section's
 * title (subtitle), and the view of the section's screen that edits it.
 */
public class ConfiguracaoInfo {

    /**
     * One searchable option: its resolved label, the resolved title of its section (repeated in
     * every entry of that section) and a view id, all final once built.
     */
    public static class ParametrosEntry {
        private final String mTitulo;
        private final String mSubTitulo;
        /**
         * A view id from R.id, not a string resource.
         */
        private final int mComponent;

        /**
         * Package-private, so only code in this package can create entries; here tipo does.
         */
        ParametrosEntry(String titulo, String subTitulo, int component) {
            mTitulo = titulo;
            mSubTitulo = subTitulo;
            mComponent = component;
        }

        public String getTitulo() {
            return mTitulo;
        }

        public String getSubTitulo() {
            return mSubTitulo;
        }

        /** Id of the view to focus on the section's screen. */
        public int getComponent() {
            return mComponent;
        }
    }

    /** A section: its screen and its options. */
    public static class ParametrosType {
        private final Class<? extends Activity> mActivity;
        /**
         * Filled by tipo through direct field access, since the class has no add method;
         * getEntries returns this same list object.
         */
        private final List<ParametrosEntry> mEntries = new ArrayList<>();

        ParametrosType(Class<? extends Activity> activity) {
            mActivity = activity;
        }

        public List<ParametrosEntry> getEntries() {
            return mEntries;
        }

        /** The activity that shows the section. */
        public Class<? extends Activity> getFragment() {
            return mActivity;
        }
    }

    /**
     * Each call rebuilds everything and resolves every string again through context. The order of
     * the tipo calls is the order of sections in the result, and within a section the order of the
     * pairs is the order of the entries.
     */
    public static List<ParametrosType> getParametrosTypes(Context context) {
        List<ParametrosType> tipos = new ArrayList<>();
        // First section: ten label and view-id pairs, so twenty ints after the section title.
        tipo(tipos, context, ConfiguracaoPadraoView.class, R.string.cfg_titulo_padrao,
                R.string.Empresa, R.id.ConfiguracaoFrag_lkpEmpresa,
                R.string.Cliente, R.id.ConfiguracaoFrag_lkpCliente,
                R.string.Tipo_Pedido, R.id.ConfiguracaoFrag_lkpTipoPedido,
                R.string.TabelaDePreco, R.id.ConfiguracaoFrag_lkpTabelaPreco,
                R.string.Vendedor, R.id.ConfiguracaoFrag_lkpVendedor,
                R.string.VendedorExterno, R.id.ConfiguracaoFrag_lkpVendedorExterno,
                R.string.UsuarioPadrao, R.id.ConfiguracaoFrag_lkpUsuarioPadrao,
                R.string.MultiEmpresa, R.id.ConfiguracaoFrag_swMultiEmpresa,
                R.string.ControleDeUsuarios, R.id.ConfiguracaoFrag_swLoginObrigatorio,
                R.string.Bloquear_Dados_Padrao, R.id.ConfiguracaoFrag_swBloquearDadosPadrao);
        // Seventeen options, the largest section.
        tipo(tipos, context, ConfiguracaoVendaView.class, R.string.cfg_titulo_vendas,
                R.string.modelo_digitacao, R.id.ConfiguracaoFrag_spModeloDigitacao,
                R.string.OrigemDosDados, R.id.ConfiguracaoFrag_spOrigemDados,
                R.string.DigitacaoCodigo, R.id.ConfiguracaoFrag_spCodigoTipo,
                R.string.DigitaQuantidadeVenda, R.id.ConfiguracaoFrag_swDigitaQuantVenda,
                R.string.DigitaValorVenda, R.id.ConfiguracaoFrag_swDigitaValorVenda,
                R.string.ItemRepetidoVenda, R.id.ConfiguracaoFrag_swAvisaItemRepetidoVenda,
                R.string.cfg_imprime_doc_auxiliar, R.id.ConfiguracaoFrag_swImprimeDocAuxiliar,
                R.string.TravaValorMiniVenda, R.id.ConfiguracaoFrag_spTravaValorMinimoVenda,
                R.string.TravaQuantidadeMinimaVenda, R.id.ConfiguracaoFrag_spTravaQuantidadeMinimaVenda,
                R.string.TravaQuantidadeMaximaVenda, R.id.ConfiguracaoFrag_spTravaQuantidadeMaximaVenda,
                R.string.permite_venda_de_meia_caixa, R.id.ConfiguracaoFrag_spPermiteMeiaCaixa,
                R.string.CalculoEstoqueVenda, R.id.ConfiguracaoFrag_spCalculoEstoqueVenda,
                R.string.DescontoAutomatico, R.id.ConfiguracaoFrag_spDescontoAutomatico,
                R.string.ControlaDescontoMaximo, R.id.ConfiguracaoFrag_spDescontoMaximo,
                R.string.PrecoCustoVenda, R.id.ConfiguracaoFrag_spPrecoCustoVenda,
                R.string.cfg_processo_venda, R.id.ConfiguracaoFrag_spProcessoVenda,
                R.string.cfg_lancar_itens_kit, R.id.ConfiguracaoFrag_spLancarItensKit);
        // Seven options.
        tipo(tipos, context, ConfiguracaoVendedorView.class, R.string.cfg_titulo_vendedor,
                R.string.UsuarioVendedor, R.id.ConfiguracaoFrag_spUsuarioVendedor,
                R.string.Vendedor_Visualiza_Clientes, R.id.ConfiguracaoFrag_spVendedorVisualiza,
                R.string.Vendedor_Visualiza_Vendas, R.id.ConfiguracaoFrag_spVendedorVisualizaVendas,
                R.string.vendedorObrigatorio, R.id.ConfiguracaoFrag_swVendedorObrigatorio,
                R.string.vendedorPorItem, R.id.ConfiguracaoFrag_swVendedorPorItem,
                R.string.UtilizaVendedorExterno, R.id.ConfiguracaoFrag_swUtilizaVendedorExterno,
                R.string.cfg_vendedor_externo_obrigatorio, R.id.ConfiguracaoFrag_swVendedorExternoObrigatorio);
        // Two options.
        tipo(tipos, context, ConfiguracaoClienteView.class, R.string.cfg_titulo_cliente,
                R.string.PermiteCNPJCPFEmBranco, R.id.ConfiguracaoFrag_swPermiteCPFCNPJNulo,
                R.string.aprovacao_de_clientes, R.id.ConfiguracaoFrag_spAprovacaoClientes);
        // Three options.
        tipo(tipos, context, ConfiguracaoProdutoView.class, R.string.cfg_titulo_produto,
                R.string.ConfigAgrupamentoProdutos, R.id.ConfiguracaoFrag_swAgrupamentoProduto,
                R.string.UtilizaProdutoCodigoCaixa, R.id.ConfiguracaoFrag_swUtilizaProdutoCodigoCaixa,
                R.string.CodigoBarrasFormatado, R.id.ConfiguracaoFrag_swCodigoFormatado);
        // Two options.
        tipo(tipos, context, ConfiguracaoListaView.class, R.string.cfg_titulo_lista,
                R.string.tipo_lista, R.id.ConfiguracaoFrag_spTipoListaPadrao,
                R.string.ordem_lista, R.id.ConfiguracaoFrag_spOrdemLista);
        // Six options.
        tipo(tipos, context, ConfiguracaoBaixaPedidoView.class, R.string.cfg_titulo_baixa,
                R.string.PermitirBaixa, R.id.ConfiguracaoFrag_swPedidoBaixaUtiliza,
                R.string.BaixaAutomatica, R.id.ConfiguracaoFrag_swPedidoBaixaAutomatica,
                R.string.TipoDeBaixa, R.id.ConfiguracaoFrag_spPedidoBaixaTipo,
                R.string.ControlaMovimentoDoCaixa, R.id.ConfiguracaoFrag_swControlaCaixa,
                R.string.ControlaTrocaDeOperador, R.id.ConfiguracaoFrag_swTrocaOperador,
                R.string.NroCaixaResponsavel, R.id.ConfiguracaoFrag_edPedidoBaixaNroCaixa);
        // Six options.
        tipo(tipos, context, ConfiguracaoImpressoraView.class, R.string.cfg_titulo_impressora,
                R.string.UtilizaImpressoraBluetooth, R.id.ConfiguracaoFrag_swImpressoraBluetooth,
                R.string.ConfigBluetoothDesc, R.id.ConfiguracaoFrag_spTipoImpressoraBluetooth,
                R.string.ImpressoraBluetooth, R.id.ConfiguracaoFrag_BtnImpressoraBluetooth,
                R.string.LayoutVendaBluetooth, R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayout,
                R.string.LayoutListaEscolarBluetooth, R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayoutListaEscolar,
                R.string.cfg_layout_movimentacao, R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayoutMovimentacao);
        // Seven options; the last three view ids come from the AparenciaFrag_ set, yet they are
        // listed under this section and its activity.
        tipo(tipos, context, ConfiguracaoOutrosView.class, R.string.cfg_titulo_outros,
                R.string.CasasDecimais, R.id.ConfiguracaoFrag_edCasasDecimais,
                R.string.CasasDecimaisQuantidade, R.id.ConfiguracaoFrag_edCasasDecimaisQuantidade,
                R.string.ItemRepetidoBalanco, R.id.ConfiguracaoFrag_swAvisaItemRepetidoBalanco,
                R.string.DigitaQuantidadeConferencia, R.id.ConfiguracaoFrag_swDigitaQuantConferencia,
                R.string.cfg_dispositivo_tipo, R.id.AparenciaFrag_spDdispositivoTipo,
                R.string.cfg_tipo_leitor, R.id.AparenciaFrag_spTipoLeitor,
                R.string.cfg_notificacao_sem_rede, R.id.AparenciaFrag_swNotificacaoSemRede);
        // Nine sections, in the order of the calls above.
        return tipos;
    }

    /** Adds a section; opcoes holds pairs of (label string, view id). */
    private static void tipo(List<ParametrosType> tipos, Context context, Class<? extends Activity> activity, int secao,
                             int... opcoes) {
        ParametrosType tipo = new ParametrosType(activity);
        // Steps by two: opcoes[i] is a label and opcoes[i + 1] its view id, so opcoes must have
        // even length or the last read goes out of bounds. Example: six ints give i = 0, 2 and 4,
        // and three entries.
        for (int i = 0; i < opcoes.length; i += 2) {
            // Every entry gets the section title resolved from secao, so each entry of a section
            // carries the same subtitle text.
            tipo.mEntries.add(new ParametrosEntry(context.getString(opcoes[i]), context.getString(secao), opcoes[i + 1]));
        }
        // Added even with no pairs, which would give a section with an empty entry list.
        tipos.add(tipo);
    }
}
