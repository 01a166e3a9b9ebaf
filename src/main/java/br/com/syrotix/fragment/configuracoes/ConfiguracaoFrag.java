/*
 * An Android settings-menu fragment that edits a Parametros object supplied by its host activity
 * and opens one settings screen per section. When the activity is created it fetches Parametros,
 * remembers the device's original server-configuration id and registers itself as a change
 * listener. It then wires the section clicks and subtitle texts, binds the server-configuration
 * switch and label, and installs a search box that shows only the sections whose title or subtitle
 * contains the typed text. Every section click first validates and saves Parametros, then starts
 * the matching activity. Turning the server-configuration flag on runs
 * ControleConfiguracaoServidor, whose callbacks reload the server record or revert the flag, and
 * onDestroy unregisters the field listener.
 */
package br.com.syrotix.fragment.configuracoes;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import bindroid.BindingMode;
import bindroid.ui.SwitchCheckedPropertyBoolean;
import bindroid.ui.UiBinder;

import br.com.syrotix.R;
import br.com.syrotix.view.ConfiguracaoBaixaPedidoView;
import br.com.syrotix.view.ConfiguracaoClienteView;
import br.com.syrotix.view.ConfiguracaoConsultaView;
import br.com.syrotix.view.ConfiguracaoImpressoraView;
import br.com.syrotix.view.ConfiguracaoListaView;
import br.com.syrotix.view.ConfiguracaoOutrosView;
import br.com.syrotix.view.ConfiguracaoPadraoView;
import br.com.syrotix.view.ConfiguracaoProdutoView;
import br.com.syrotix.view.ConfiguracaoVendaView;
import br.com.syrotix.view.ConfiguracaoVendedorView;

import futura.android.application.br.ApplicationContext;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.bd.cadastro.ParametrosDB;
import genericFutura.controleacesso.ControleAcesso;
import genericFutura.controleacesso.ModulosGenericos;
import genericFutura.geral.ControleConfiguracaoServidor;
import genericFutura.model.geral.Parametros;

/**
 * The class acts as the click handler for every menu entry, as the listener for Parametros field
 * changes routed through onChange, and as a DinamicaConsultaView result receiver whose OnResult
 * does nothing.
 */
public class ConfiguracaoFrag extends Fragment implements View.OnClickListener, DinamicaConsultaView.DinamicaConsultaResult,
        Parametros.IOnChangeUsaConfiguracaoServidorListener, BaseCadastro.FieldOnChangeListener {

    /*
     * Atributos
     * */

    protected Parametros mParametros;
    private Integer mAltCliente;
    /**
     * Holds the device's configuration id as it was before any edit in this fragment, captured in
     * onActivityCreated; onSetUsaConfigServidor uses a null here to decide whether switching the
     * server flag off should clear the id again.
     */
    private Integer mCfgServidorIdOriginal;

    /*
     * Regras
     * */

    public interface Listener {

        /**
         * The host activity owns the Parametros instance; the fragment edits that same object
         * through binding and setters rather than a copy it creates itself.
         */
        public Parametros onGetParametros();

    }

    /**
     * Flag exposed through getmAlteracao and setmAlteracao for callers; it starts as false and no
     * method in this class changes it on its own.
     */
    protected Boolean mAlteracao = false;

    /*
     * Eventos
     * */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching the inflated view to the fragment
        // machinery, which expects an unattached view from onCreateView.
        View v = inflater.inflate(R.layout.fragment_configuracao_view, container, false);

        return v;
    }

    /**
     * Setup runs here rather than in onCreateView because every step below calls getView(), which
     * returns the view only after onCreateView has returned it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {

            // Throwing here sends control to the catch at the end of the method, so a host without
            // the interface gets an error message and none of the setup below runs.
            if (!(getActivity() instanceof ConfiguracaoFrag.Listener)) {
                throw new Exception("Interface ConfiguracaoFrag.Listener não implementada.");
            }

            ConfiguracaoFrag.Listener listener = (ConfiguracaoFrag.Listener) getActivity();
            mParametros = listener.onGetParametros();

            // The original id is read before this fragment registers any listener or binding, so
            // later edits cannot overwrite the saved starting value.
            mCfgServidorIdOriginal = mParametros.getInstanceDispositivo().getConfiguracaoMobileInteger();
            mParametros.setOnChangeConfiguracaoServidorListener(this);
            // Registers this fragment for device field changes so that onChange sees the
            // usa_config_servidor toggle; onDestroy removes the same registration.
            mParametros.getInstanceDispositivo().addFieldOnChangeListener(this);
            // Loads the server configuration record for the device's current configuration id so
            // the bound description reflects it from the start.
            mParametros.getInstanceServidor().LoadDB(mParametros.getInstanceDispositivo().getConfiguracaoMobileInteger());

            // iniciaComponentes fills the subtitle texts that the search filter below compares
            // against, and it sets the switch's enabled state before dataBinding attaches the
            // switch to Parametros.
            iniciaComponentes();
            dataBinding();

            // Sets the initial visibility of the configuration label from the current id and flag;
            // it is recomputed after each change of the flag.
            setConfiguracaoServidorVisibility();
            ((TextView) getView().findViewById(R.id.ConfiguracaoFrag_edPesquisa)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each block lowercases the search text and one section's title and subtitle,
                    // then shows the section if either contains the text. The non-short-circuit |
                    // evaluates both sides. An empty search string is contained in every text, so
                    // clearing the box shows all sections again. For example, typing "vend" keeps
                    // a section whose subtitle lists a vendor setting even if its title does not
                    // match.
                    if (((TextView) getView().findViewById(R.id.title_padrao)).getText().toString().toLowerCase().contains(((TextView) getView().findViewById(R.id.ConfiguracaoFrag_edPesquisa)).getText().toString().toLowerCase()) |
                            ((TextView) getView().findViewById(R.id.subtitle_padrao)).getText().toString().toLowerCase().contains(((TextView) getView().findViewById(R.id.ConfiguracaoFrag_edPesquisa)).getText().toString().toLowerCase())) {
                        getView().findViewById(R.id.menu_config_configuracoes_padroes).setVisibility(View.VISIBLE);
                    } else {
                        getView().findViewById(R.id.menu_config_configuracoes_padroes).setVisibility(View.GONE);
                    }
                    if (((TextView) getView().findViewById(R.id.title_vendas)).getText().toString().toLowerCase().contains(((TextView) getView().findViewById(R.id.ConfiguracaoFrag_edPesquisa)).getText().toString().toLowerCase()) |
                            ((TextView) getView().findViewById(R.id.subtitle_vendas)).getText().toString().toLowerCase().contains(((TextView) getView().findViewById(R.id.ConfiguracaoFrag_edPesquisa)).getText().toString().toLowerCase())) {
                        getView().findViewById(R.id.menu_config_vendas).setVisibility(View.VISIBLE);
                    } else {
                        getView().findViewById(R.id.menu_config_vendas).setVisibility(View.GONE);
                    }
                    if (((TextView) getView().findViewById(R.id.title_vendedor)).getText().toString().toLowerCase().contains(((TextView) getView().findViewById(R.id.ConfiguracaoFrag_edPesquisa)).getText().toString().toLowerCase()) |
                            ((TextView) getView().findViewById(R.id.subtitle_vendedor)).getText().toString().toLowerCase().contains(((TextView) getView().findViewById(R.id.ConfiguracaoFrag_edPesquisa)).getText().toString().toLowerCase())) {
                        getView().findViewById(R.id.menu_config_vendedor).setVisibility(View.VISIBLE);
                    } else {
                        getView().findViewById(R.id.menu_config_vendedor).setVisibility(View.GONE);
                    }
                    if (((TextView) getView().findViewById(R.id.title_cliente)).getText().toString().toLowerCase().contains(((TextView) getView().findViewById(R.id.ConfiguracaoFrag_edPesquisa)).getText().toString().toLowerCase()) |
                            ((TextView) getView().findViewById(R.id.subtitle_cliente)).getText().toString().toLowerCase().contains(((TextView) getView().findViewById(R.id.ConfiguracaoFrag_edPesquisa)).getText().toString().toLowerCase())) {
                        getView().findViewById(R.id.menu_config_clientes).setVisibility(View.VISIBLE);
                    } else {
                        getView().findViewById(R.id.menu_config_clientes).setVisibility(View.GONE);
                    }
                    if (((TextView) getView().findViewById(R.id.title_produto)).getText().toString().toLowerCase().contains(((TextView) getView().findViewById(R.id.ConfiguracaoFrag_edPesquisa)).getText().toString().toLowerCase()) |
                            ((TextView) getView().findViewById(R.id.subtitle_produto)).getText().toString().toLowerCase().contains(((TextView) getView().findViewById(R.id.ConfiguracaoFrag_edPesquisa)).getText().toString().toLowerCase())) {
                        getView().findViewById(R.id.menu_config_produtos).setVisibility(View.VISIBLE);
                    } else {
                        getView().findViewById(R.id.menu_config_produtos).setVisibility(View.GONE);
                    }
                    if (((TextView) getView().findViewById(R.id.title_lista)).getText().toString().toLowerCase().contains(((TextView) getView().findViewById(R.id.ConfiguracaoFrag_edPesquisa)).getText().toString().toLowerCase()) |
                            ((TextView) getView().findViewById(R.id.subtitle_lista)).getText().toString().toLowerCase().contains(((TextView) getView().findViewById(R.id.ConfiguracaoFrag_edPesquisa)).getText().toString().toLowerCase())) {
                        getView().findViewById(R.id.menu_config_lista).setVisibility(View.VISIBLE);
                    } else {
                        getView().findViewById(R.id.menu_config_lista).setVisibility(View.GONE);
                    }
                    // The baixa and impressora subtitles are filled only by iniciaComponentes, so
                    // these two sections are matched on the texts built there.
                    if (((TextView) getView().findViewById(R.id.title_baixa)).getText().toString().toLowerCase().contains(((TextView) getView().findViewById(R.id.ConfiguracaoFrag_edPesquisa)).getText().toString().toLowerCase()) |
                            ((TextView) getView().findViewById(R.id.subtitle_baixa)).getText().toString().toLowerCase().contains(((TextView) getView().findViewById(R.id.ConfiguracaoFrag_edPesquisa)).getText().toString().toLowerCase())) {
                        getView().findViewById(R.id.menu_config_baixa_pedido).setVisibility(View.VISIBLE);
                    } else {
                        getView().findViewById(R.id.menu_config_baixa_pedido).setVisibility(View.GONE);
                    }
                    if (((TextView) getView().findViewById(R.id.title_impressora)).getText().toString().toLowerCase().contains(((TextView) getView().findViewById(R.id.ConfiguracaoFrag_edPesquisa)).getText().toString().toLowerCase()) |
                            ((TextView) getView().findViewById(R.id.subtitle_impressora)).getText().toString().toLowerCase().contains(((TextView) getView().findViewById(R.id.ConfiguracaoFrag_edPesquisa)).getText().toString().toLowerCase())) {
                        getView().findViewById(R.id.menu_config_impressora_bluetooth).setVisibility(View.VISIBLE);
                    } else {
                        getView().findViewById(R.id.menu_config_impressora_bluetooth).setVisibility(View.GONE);
                    }
                    if (((TextView) getView().findViewById(R.id.title_outros)).getText().toString().toLowerCase().contains(((TextView) getView().findViewById(R.id.ConfiguracaoFrag_edPesquisa)).getText().toString().toLowerCase()) |
                            ((TextView) getView().findViewById(R.id.subtitle_outros)).getText().toString().toLowerCase().contains(((TextView) getView().findViewById(R.id.ConfiguracaoFrag_edPesquisa)).getText().toString().toLowerCase())) {
                        getView().findViewById(R.id.menu_config_outros).setVisibility(View.VISIBLE);
                    } else {
                        getView().findViewById(R.id.menu_config_outros).setVisibility(View.GONE);
                    }
                }
            });


        } catch (Exception ex) {
            // Any failure during setup, including the missing-interface exception, is shown as an
            // error message; the fragment stays on screen with whatever setup finished before the
            // failure.
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }

    }

    public Boolean getmAlteracao() {
        return mAlteracao;
    }

    public void setmAlteracao(Boolean mAlteracao) {
        this.mAlteracao = mAlteracao;
    }

    /**
     * Both initializers pass the negation of getUsaConfigServidor(), so enabled is true when the
     * local settings apply; the body performs no action.
     */
    public void HabilitaCampos(boolean enabled) {
    }


    /**
     * Alternative initializer that wires the flex section and a shorter set of subtitles, without
     * the baixa and impressora entries. onActivityCreated calls iniciaComponentes instead of this
     * method.
     */
    private void iniciaComponentesVendasExternas() {
        getView().findViewById(R.id.menu_config_clientes).setOnClickListener(this);
        getView().findViewById(R.id.menu_config_lista).setOnClickListener(this);
        getView().findViewById(R.id.menu_config_outros).setOnClickListener(this);
        getView().findViewById(R.id.menu_config_flex).setOnClickListener(this);
        getView().findViewById(R.id.menu_config_vendas).setOnClickListener(this);
        getView().findViewById(R.id.menu_config_vendedor).setOnClickListener(this);
        getView().findViewById(R.id.menu_config_produtos).setOnClickListener(this);
        getView().findViewById(R.id.menu_config_configuracoes_padroes).setOnClickListener(this);
        getView().findViewById(R.id.Pesquisa_configuracoes).setOnClickListener(this);
        getView().findViewById(R.id.ConfiguracaoFrag_edPesquisa).setOnClickListener(this);
        ((TextView) getView().findViewById(R.id.subtitle_padrao)).setText(getText(R.string.Empresa) + ", "
                + getText(R.string.Tipo_Pedido) + ", "
                + getText(R.string.TabelaDePreco) + ", "
                + getText(R.string.Vendedor) + ", "
                + getText(R.string.VendedorExterno) + ", "
                + getText(R.string.UsuarioPadrao) + ", "
                + getText(R.string.MultiEmpresa) + ", "
                + getText(R.string.ControleDeUsuarios) + ", "
                + getText(R.string.Bloquear_Dados_Padrao) + ", "
                + getText(R.string.LayoutComp));
        ((TextView) getView().findViewById(R.id.subtitle_vendas)).setText(getText(R.string.modelo_digitacao) + ", "
                + getText(R.string.OrigemDosDados) + ", "
                + getText(R.string.DigitacaoCodigo) + ", "
                + getText(R.string.DigitaQuantidadeVenda) + ", "
                + getText(R.string.DigitaValorVenda) + ", "
                + getText(R.string.TravaValorMiniVenda) + ", "
                + getText(R.string.TravaQuantidadeMinimaVenda) + ", "
                + getText(R.string.TravaQuantidadeMaximaVenda) + ", "
                + getText(R.string.ControlaDescontoMaximo) + ", "
                + getText(R.string.DescontoAutomatico) + ", "
                + getText(R.string.permite_venda_de_meia_caixa) + ", "
                + getText(R.string.ItemRepetidoVenda) + ", "
                + getText(R.string.CalculoEstoqueVenda) + ", "
                + getText(R.string.PrecoCustoVenda));
        ((TextView) getView().findViewById(R.id.subtitle_vendedor)).setText(getText(R.string.UsuarioVendedor) + ", "
                + getText(R.string.vendedorObrigatorio) + ", "
                + getText(R.string.Vendedor_Visualiza_Clientes) + ", "
                + getText(R.string.Vendedor_Visualiza_Vendas) + ", "
                + getText(R.string.UtilizaVendedorExterno) + ", "
                + getText(R.string.vendedorPorItem));
        ((TextView) getView().findViewById(R.id.subtitle_cliente)).setText(getText(R.string.PermiteCNPJCPFEmBranco) + ", "
                + getText(R.string.aprovacao_de_clientes));
        ((TextView) getView().findViewById(R.id.subtitle_produto)).setText(getText(R.string.ConfigAgrupamentoProdutos) + ", "
                + getText(R.string.UtilizaProdutoCodigoCaixa) + ", "
                + getText(R.string.CodigoBarrasFormatado));
        ((TextView) getView().findViewById(R.id.subtitle_lista)).setText(getText(R.string.tipo_lista) + ", " + getText(R.string.ordem_lista));
        ((TextView) getView().findViewById(R.id.subtitle_flex)).setText(getText(R.string.UtilizaSistemaFlex) + ", "
                + getText(R.string.TabelaDePreco) + ", "
                + getText(R.string.LimiteSistemaFlex));
        ((TextView) getView().findViewById(R.id.subtitle_outros)).setText(getText(R.string.CasasDecimais) + ", "
                + getText(R.string.CasasDecimaisQuantidade));
        // Same enabling rule as in iniciaComponentes: editing is enabled only when the server
        // configuration is not in use.
        HabilitaCampos(!mParametros.getUsaConfigServidor());
    }

    /**
     * Registers this fragment as the click handler for each menu entry and for both search
     * widgets. It also builds each section's subtitle as a comma-separated list of its setting
     * names, which doubles as the text the search filter matches.
     */
    private void iniciaComponentes() {

        FuncoesUteis.setOnClickSwitch((ViewGroup) getView().findViewById(R.id.ConfiguracaoFrag_lyUtilizaConfigServidor));

        getView().findViewById(R.id.menu_config_clientes).setOnClickListener(this);
        getView().findViewById(R.id.menu_config_lista).setOnClickListener(this);
        getView().findViewById(R.id.menu_config_outros).setOnClickListener(this);
        getView().findViewById(R.id.menu_config_impressora_bluetooth).setOnClickListener(this);
        getView().findViewById(R.id.menu_config_baixa_pedido).setOnClickListener(this);
        getView().findViewById(R.id.menu_config_vendas).setOnClickListener(this);
        getView().findViewById(R.id.menu_config_vendedor).setOnClickListener(this);
        getView().findViewById(R.id.menu_config_produtos).setOnClickListener(this);
        getView().findViewById(R.id.menu_config_configuracoes_padroes).setOnClickListener(this);
        getView().findViewById(R.id.Pesquisa_configuracoes).setOnClickListener(this);
        // Clicking the search field opens the search screen through onClick, in addition to the
        // filtering its text watcher does.
        getView().findViewById(R.id.ConfiguracaoFrag_edPesquisa).setOnClickListener(this);
        ((TextView) getView().findViewById(R.id.subtitle_padrao)).setText(getText(R.string.Empresa) + ", "
                + getText(R.string.Cliente) + ", "
                + getText(R.string.Tipo_Pedido) + ", "
                + getText(R.string.TabelaDePreco) + ", "
                + getText(R.string.Vendedor) + ", "
                + getText(R.string.VendedorExterno) + ", "
                + getText(R.string.UsuarioPadrao) + ", "
                + getText(R.string.MultiEmpresa) + ", "
                + getText(R.string.ControleDeUsuarios) + ", "
                + getText(R.string.Bloquear_Dados_Padrao) + ", "
                + getText(R.string.LayoutComp));
        ((TextView) getView().findViewById(R.id.subtitle_vendas)).setText(getText(R.string.modelo_digitacao) + ", "
                + getText(R.string.OrigemDosDados) + ", "
                + getText(R.string.DigitacaoCodigo) + ", "
                + getText(R.string.DigitaQuantidadeVenda) + ", "
                + getText(R.string.DigitaValorVenda) + ", "
                + getText(R.string.TravaValorMiniVenda) + ", "
                + getText(R.string.TravaQuantidadeMinimaVenda) + ", "
                + getText(R.string.TravaQuantidadeMaximaVenda) + ", "
                + getText(R.string.ControlaDescontoMaximo) + ", "
                + getText(R.string.DescontoAutomatico) + ", "
                + getText(R.string.permite_venda_de_meia_caixa) + ", "
                + getText(R.string.ItemRepetidoVenda) + ", "
                + getText(R.string.CalculoEstoqueVenda) + ", "
                + getText(R.string.PrecoCustoVenda));
        ((TextView) getView().findViewById(R.id.subtitle_vendedor)).setText(getText(R.string.UsuarioVendedor) + ", "
                + getText(R.string.vendedorObrigatorio) + ", "
                + getText(R.string.Vendedor_Visualiza_Clientes) + ", "
                + getText(R.string.Vendedor_Visualiza_Vendas) + ", "
                + getText(R.string.UtilizaVendedorExterno) + ", "
                + getText(R.string.vendedorPorItem));
        ((TextView) getView().findViewById(R.id.subtitle_cliente)).setText(getText(R.string.PermiteCNPJCPFEmBranco) + ", "
                + getText(R.string.aprovacao_de_clientes));
        ((TextView) getView().findViewById(R.id.subtitle_produto)).setText(getText(R.string.ConfigAgrupamentoProdutos) + ", "
                + getText(R.string.UtilizaProdutoCodigoCaixa) + ", "
                + getText(R.string.CodigoBarrasFormatado));
        ((TextView) getView().findViewById(R.id.subtitle_lista)).setText(getText(R.string.tipo_lista) + ", " + getText(R.string.ordem_lista));
        ((TextView) getView().findViewById(R.id.subtitle_baixa)).setText(getText(R.string.PermitirBaixa) + ", "
                + getText(R.string.BaixaAutomatica) + ", "
                + getText(R.string.ControlaMovimentoDoCaixa) + ", "
                + getText(R.string.ControlaTrocaDeOperador) + ", "
                + getText(R.string.TipoDeBaixa) + ", "
                + getText(R.string.NroCaixaResponsavel));
        ((TextView) getView().findViewById(R.id.subtitle_impressora)).setText(getText(R.string.UtilizaImpressoraBluetooth) + ", "
                + getText(R.string.ConfigBluetoothDesc) + ", "
                + getText(R.string.ImpressoraBluetooth) + ", "
                + getText(R.string.LayoutVendaBluetooth) + ", "
                + getText(R.string.LayoutListaEscolarBluetooth));
        ((TextView) getView().findViewById(R.id.subtitle_outros)).setText(getText(R.string.CasasDecimais) + ", "
                + getText(R.string.CasasDecimaisQuantidade) + ", "
                + getText(R.string.DigitaQuantidadeConferencia) + ", "
                + getText(R.string.ItemRepetidoBalanco));
        // The server-configuration switch can be toggled only when access control grants the
        // module that permits marking and unmarking server configuration; otherwise it stays
        // disabled but still shows the bound value.
        getView().findViewById(R.id.ConfiguracaoFrag_swUtilizaConfigServidor).setEnabled(ControleAcesso.getInstance().permicao(ModulosGenericos.SysModulo_MarcaDesmarcaConfServidor));
        HabilitaCampos(!mParametros.getUsaConfigServidor());
    }

    /**
     * Clears the trackers on the UsaConfigServidor trackable before binding, so each binding pass
     * starts from an empty tracker set on that property.
     */
    private void dataBinding() {
        mParametros.getInstanceDispositivo().getUsaConfigServidorTrackable().clearTrackers();
        // Two-way binding: toggling the switch writes UsaConfigServidor on Parametros, and setting
        // that property in code, as the cancel and error callbacks do, moves the switch.
        UiBinder.bind(new SwitchCheckedPropertyBoolean((Switch) getView().findViewById(R.id.ConfiguracaoFrag_swUtilizaConfigServidor)), mParametros, "UsaConfigServidor", BindingMode.TWO_WAY);
        // One-way binding: the label follows the device's configuration description, and edits to
        // the label are never written back.
        UiBinder.bind(getView(), R.id.ConfiguracaoFrag_tvCfgMobile, "Text", mParametros.getInstanceDispositivo(), "ConfiguracaoMobileDescricao", BindingMode.ONE_WAY);
    }


    /**
     * Validates, then saves, then reloads the stored parameters and warns when the reloaded
     * instance differs from the edited one. A validation or save failure shows the error and
     * returns early, but callers in onClick still open the next screen because this method returns
     * nothing.
     */
    public void SalvarParametros() {

        try {
            // Validation runs before any database write, so an invalid object is never passed to
            // save.
            mParametros.validar();
        } catch (Exception e) {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
            return;
        }

        try {
            ParametrosDB.getInstance().save(getActivity(), mParametros);
        } catch (Exception ex) {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
            return;
        }

        // The instance is read before LoadParametros runs, so the comparison sees the instance
        // returned before the reload against mParametros; when they differ, a "Registro Alterado"
        // warning is shown.
        Parametros p1 = Parametros.getInstace();
        ParametrosDB.getInstance().LoadParametros(ApplicationContext.get());
        if (!p1.equals(mParametros)) {
            MensagemView.show(getActivity(), "Registro Alterado", MensagemView.MensageTipo.AVISO);
        }

    }


    /**
     * Required by DinamicaConsultaView.DinamicaConsultaResult; results delivered here are ignored.
     */
    @Override
    public void OnResult(Object Result, Integer idMensageEvento) {
    }

    /**
     * Each menu entry saves the current parameters and then starts its settings activity. Unknown
     * view ids fall through the switch without action.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The search field saves both before and after launching the search screen;
            // startActivity returns without waiting for the new screen, so the second save runs
            // right after the launch.
            case R.id.ConfiguracaoFrag_edPesquisa:
                SalvarParametros();
                startActivity(new Intent(getActivity(), ConfiguracaoConsultaView.class));
                SalvarParametros();
                break;
            case R.id.Pesquisa_configuracoes:
                SalvarParametros();
                startActivity(new Intent(getActivity(), ConfiguracaoConsultaView.class));
                break;
            case R.id.menu_config_baixa_pedido:
                SalvarParametros();
                startActivity(new Intent(getActivity(), ConfiguracaoBaixaPedidoView.class));
                break;
            case R.id.menu_config_clientes:
                SalvarParametros();
                startActivity(new Intent(getActivity(), ConfiguracaoClienteView.class));
                break;
            case R.id.menu_config_configuracoes_padroes:
                SalvarParametros();
                startActivity(new Intent(getActivity(), ConfiguracaoPadraoView.class));
                break;
            case R.id.menu_config_impressora_bluetooth:
                SalvarParametros();
                startActivity(new Intent(getActivity(), ConfiguracaoImpressoraView.class));
                break;
            case R.id.menu_config_lista:
                SalvarParametros();
                startActivity(new Intent(getActivity(), ConfiguracaoListaView.class));
                break;
            case R.id.menu_config_outros:
                SalvarParametros();
                startActivity(new Intent(getActivity(), ConfiguracaoOutrosView.class));
                break;
            case R.id.menu_config_produtos:
                SalvarParametros();
                startActivity(new Intent(getActivity(), ConfiguracaoProdutoView.class));
                break;
            case R.id.menu_config_vendas:
                SalvarParametros();
                startActivity(new Intent(getActivity(), ConfiguracaoVendaView.class));
                break;
            case R.id.menu_config_vendedor:
                SalvarParametros();
                startActivity(new Intent(getActivity(), ConfiguracaoVendedorView.class));
                break;
        }

    }

    /**
     * Only the usa_config_servidor field, compared ignoring case, triggers a reaction; changes to
     * other device fields are ignored.
     */
    @Override
    public void onChange(String propertyPath, Object fonte) {
        if (propertyPath.equalsIgnoreCase("usa_config_servidor")) {
            onSetUsaConfigServidor();
        }

    }


    /**
     * The null check covers the case where onActivityCreated failed before mParametros was
     * assigned, so no listener was ever registered.
     */
    @Override
    public void onDestroy() {
        if (mParametros != null) {
            mParametros.getInstanceDispositivo().removeFieldOnChangeListener(this);
        }
        super.onDestroy();
    }

    /**
     * Reacts to the server-configuration flag. When the flag is off it may restore a null
     * configuration id and returns. When it is on it runs the server configuration flow and
     * updates the label from its outcome. Exceptions from the flow's start are shown as error
     * messages.
     */
    private void onSetUsaConfigServidor() {
        try {
            setConfiguracaoServidorVisibility();
            // When the flag is turned off and the device had no configuration id at start, the id
            // is reset to null. For example, an id of 7 obtained during this session is dropped,
            // while an id that existed at start is kept.
            if (!mParametros.getUsaConfigServidor()) {
                if (mCfgServidorIdOriginal == null) {
                    mParametros.getInstanceDispositivo().setConfiguracaoMobileInteger(null);
                }
                return;
            }
            // Runs the server configuration flow for the device record; exactly one of the three
            // callbacks below decides the result.
            ControleConfiguracaoServidor.execute(getActivity(), mParametros.getInstanceDispositivo(), true, new ControleConfiguracaoServidor.Listener() {
                @Override
                public void onSucesso() {
                    try {
                        // After a successful run the device may hold a new configuration id, so
                        // the server record is reloaded for that id before the label visibility is
                        // recomputed.
                        mParametros.getInstanceServidor().LoadDB(mParametros.getInstanceDispositivo().getConfiguracaoMobileInteger());
                        setConfiguracaoServidorVisibility();
                    } catch (Exception ex) {
                        MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
                    }
                }

                @Override
                public void onCancel() {
                    // Cancelling reverts the flag, which the two-way binding reflects by turning
                    // the switch off; if that change reaches onChange, the off branch above runs.
                    mParametros.setUsaConfigServidor(false);
                }

                @Override
                public void onErro(Exception error) {
                    // On error the flag is reverted the same way as on cancel, and the error
                    // message is then shown to the user.
                    mParametros.setUsaConfigServidor(false);
                    MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(error), MensagemView.MensageTipo.ERRO);
                }
            });
        } catch (Exception ex) {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }

    }

    /**
     * The label is visible only when the device has a configuration id and uses the server
     * configuration. For example, flag on with a null id gives GONE, while flag on with id 3 gives
     * VISIBLE.
     */
    private void setConfiguracaoServidorVisibility() {
        int visibility = (mParametros.getInstanceDispositivo().getConfiguracaoMobileInteger() == null || !mParametros.getInstanceDispositivo().getUsaConfigServidor())
                ? View.GONE : View.VISIBLE;

        getView().findViewById(R.id.ConfiguracaoFrag_tvCfgMobile).setVisibility(visibility);
    }
}
