/*
 * Shows and edits sales settings held in a Parametros object that the host activity supplies,
 * pairing enum-filled spinners and switches with its properties through two-way bindings.
 * onActivityCreated checks that the activity implements Listener and fetches the settings. It then
 * registers the fragment as a listener, asks the server instance to load data for the device's
 * configuration id, and calls iniciaComponentes and dataBinding in that order. An exception at any
 * step is shown as an error message and skips the rest. HabilitaCampos turns the bound controls on
 * only when the server configuration is not in use, and onDestroy removes the field listener added
 * at start.
 */
package br.com.syrotix.fragment.configuracoes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import bindroid.BindingMode;
import bindroid.ui.SpinnerObjectPropertyInteger;
import bindroid.ui.SpinnerPositionPropertyInteger;
import bindroid.ui.SwitchCheckedPropertyBoolean;
import bindroid.ui.UiBinder;

import br.com.syrotix.R;

import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.geral.Tipos;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;
import genericFutura.model.pedido.PedidoItemTravaValorQtde;

public class ConfiguracaoVendaFrag extends Fragment
        implements View.OnClickListener,
        DinamicaConsultaView.DinamicaConsultaResult,
        Parametros.IOnChangeUsaConfiguracaoServidorListener,
        BaseCadastro.FieldOnChangeListener {

    /**
     * View id read from the launching intent's "Component" extra; 0 means no control is focused.
     */
    private int mComponent;
    /**
     * Stays null if the host activity does not implement Listener, a case onDestroy guards
     * against.
     */
    private Parametros mParametros;
    private Integer mCfgServidorIdOriginal;

    /**
     * The host activity must implement this to supply the Parametros; onActivityCreated throws
     * when it does not, and that throw is reported as an error message.
     */
    public interface Listener {
        Parametros onGetParametros();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_configuracao_view_vendas, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Steps run strictly in sequence. If the Listener check, the load or any binding throws,
        // the remaining steps are skipped and the catch below shows the message, so the screen may
        // be left partly set up.
        try {
            // VERIFICA SE A CLASSE QUE CHAMOU IMPLEMENTA A INTERFACE ENTÃO FAZ O CAST
            if (!(getActivity() instanceof Listener)) {
                throw new Exception("Interface ConfiguracaoVendaFrag.Listener não implementada.");
            }

            mParametros = ((Listener) getActivity()).onGetParametros();

            mCfgServidorIdOriginal = mParametros.getInstanceDispositivo().getConfiguracaoMobileInteger();

            // DEFINE O FRAGMENT COMO LISTENER DE USA CONFIGURACAO SERVIDOR
            mParametros.setOnChangeConfiguracaoServidorListener(this);

            // DEFINE O FRAGMENT COMO LISTENER DE ALTERACAO DE PROPRIEDADE
            mParametros.getInstanceDispositivo().addFieldOnChangeListener(this);

            // LÊ AS OS PARAMETROS DO SERVIDOR
            mParametros.getInstanceServidor().LoadDB(mParametros.getInstanceDispositivo().getConfiguracaoMobileInteger());

            // Both calls rely on getView(), which is non-null here because onCreateView has
            // already returned the inflated layout.
            iniciaComponentes();
            dataBinding();
        }
        catch (Exception e) {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    public void onClick(View view) {

    }

    private void iniciaComponentes() {
        // DEFINE SE EO COMPONENTES SERÃO HABILITADOS OU NÃO (MESMO TIPO DE ENABLED)
        HabilitaCampos(mParametros.getUsaConfigServidor() == false);

        // A nonzero extra must be the id of a view inside this layout; otherwise findViewById
        // returns null and the exception ends onActivityCreated before dataBinding runs.
        mComponent = getActivity().getIntent().getIntExtra("Component", 0);
        if (mComponent != 0) {
            getView().findViewById(mComponent).requestFocus();
        }
    }

    /**
     * Each block finds a control, fills spinners from an enum's values(), sets the adapter and
     * then binds the control to a Parametros property named by string in TWO_WAY mode. Renaming a
     * property in Parametros means changing the string here. Every control bound here also appears
     * in HabilitaCampos, so a new binding needs a matching line there.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void dataBinding() {
        // LIMPA A LISTA INTERNA DE TRACKER EM DISPOSITIVO
        mParametros.getInstanceDispositivo().getUsaConfigServidorTrackable().clearTrackers();

        // DEFINE ONDE OS DADOS SERAO APRESENTADOS E OPCIONALMENTE QUAIS PROPRIEDADES PESQUISAR
        Spinner spModeloDigitacao = (Spinner) getView().findViewById(R.id.ConfiguracaoFrag_spModeloDigitacao);
        // ArrayAdapter lists ModeloItensDigitacaoTipo.values() in declaration order and shows each
        // constant through toString(), so reordering or inserting constants changes which item
        // sits at each position of the list.
        ArrayAdapter<ParametrosTipos.ModeloItensDigitacaoTipo> adpModeloDigitacao = new ArrayAdapter<ParametrosTipos.ModeloItensDigitacaoTipo>(getActivity(), android.R.layout.simple_spinner_item, ParametrosTipos.ModeloItensDigitacaoTipo.values());
        // The closed spinner uses the platform simple_spinner_item, while the open list uses the
        // app's custom_spinner_dropdown_item; other spinners below use either this custom layout
        // or the platform dropdown layout.
        adpModeloDigitacao.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        spModeloDigitacao.setAdapter(adpModeloDigitacao);
        // The adapter is set before the bind, so the spinner already holds its items when the
        // current VendaModeloDigitacaoInteger value is applied to it.
        UiBinder.bind(new SpinnerPositionPropertyInteger(spModeloDigitacao), mParametros, "VendaModeloDigitacaoInteger", BindingMode.TWO_WAY);

        // DEFINE ONDE OS DADOS SERAO APRESENTADOS E OPCIONALMENTE QUAIS PROPRIEDADES PESQUISAR
        Spinner spOrigemDados = (Spinner) getView().findViewById(R.id.ConfiguracaoFrag_spOrigemDados);
        ArrayAdapter<ParametrosTipos.OrigemDadosTipo> adpOrigemDados = new ArrayAdapter<ParametrosTipos.OrigemDadosTipo>(getActivity(), android.R.layout.simple_spinner_item, ParametrosTipos.OrigemDadosTipo.values());
        adpOrigemDados.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spOrigemDados.setAdapter(adpOrigemDados);
        // The spinner passed to the binder is found again by id; findViewById returns the same
        // view held in spOrigemDados, so the adapter just set is the one bound.
        UiBinder.bind(new SpinnerPositionPropertyInteger((Spinner) getView().findViewById(R.id.ConfiguracaoFrag_spOrigemDados)), mParametros, "OrigemDadosInteger", BindingMode.TWO_WAY);

        Spinner spCodigoTipo = (Spinner) getView().findViewById(R.id.ConfiguracaoFrag_spCodigoTipo);
        ArrayAdapter<ParametrosTipos.ProdutoCodigoTipo> adpCodigoTipo = new ArrayAdapter<ParametrosTipos.ProdutoCodigoTipo>(getActivity(), android.R.layout.simple_spinner_item, ParametrosTipos.ProdutoCodigoTipo.values());
        adpCodigoTipo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCodigoTipo.setAdapter(adpCodigoTipo);
        // ProdutoCodigoTiposInteger is bound through the same SpinnerPositionPropertyInteger
        // wrapper as most spinners here.
        UiBinder.bind(new SpinnerPositionPropertyInteger(spCodigoTipo), mParametros, "ProdutoCodigoTiposInteger", BindingMode.TWO_WAY);

        // Switches need no adapter; each binds its checked state to a boolean-valued Parametros
        // property.
        UiBinder.bind(new SwitchCheckedPropertyBoolean((Switch) getView().findViewById(R.id.ConfiguracaoFrag_swDigitaQuantVenda)), mParametros, "VendaQuantidadeDigita", BindingMode.TWO_WAY);

        UiBinder.bind(new SwitchCheckedPropertyBoolean((Switch) getView().findViewById(R.id.ConfiguracaoFrag_swDigitaValorVenda)), mParametros, "VendaValorDigita", BindingMode.TWO_WAY);

        UiBinder.bind(new SwitchCheckedPropertyBoolean((Switch) getView().findViewById(R.id.ConfiguracaoFrag_swAvisaItemRepetidoVenda)), mParametros, "AvisaItemRepetidoVenda", BindingMode.TWO_WAY);

        // ImprimeDocAuxiliar is listed in HabilitaCampos like the other switches, so it is also
        // locked when the server configuration is in use.
        UiBinder.bind(new SwitchCheckedPropertyBoolean((Switch) getView().findViewById(R.id.ConfiguracaoFrag_swImprimeDocAuxiliar)), mParametros, "ImprimeDocAuxiliar", BindingMode.TWO_WAY);

        Spinner spTravaValorMinimoVenda = (Spinner) getView().findViewById(R.id.ConfiguracaoFrag_spTravaValorMinimoVenda);
        // The three trava spinners take their enums from PedidoItemTravaValorQtde rather than
        // ParametrosTipos, so changes to those nested types change what these lists offer.
        ArrayAdapter<PedidoItemTravaValorQtde.TravaValorMinimoVendaTipo> adpTravaValorMinimoVenda = new ArrayAdapter<PedidoItemTravaValorQtde.TravaValorMinimoVendaTipo>(getActivity(), android.R.layout.simple_spinner_item, PedidoItemTravaValorQtde.TravaValorMinimoVendaTipo.values());
        adpTravaValorMinimoVenda.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        spTravaValorMinimoVenda.setAdapter(adpTravaValorMinimoVenda);
        UiBinder.bind(new SpinnerPositionPropertyInteger(spTravaValorMinimoVenda), mParametros, "TravaValorMinimoVendaInteger", BindingMode.TWO_WAY);

        Spinner spTravaQuantidadeMinimaVenda = (Spinner) getView().findViewById(R.id.ConfiguracaoFrag_spTravaQuantidadeMinimaVenda);
        ArrayAdapter<PedidoItemTravaValorQtde.TravaQuantidadeMinimaVendaTipo> adpTravaQuantidadeMinimaVenda = new ArrayAdapter<PedidoItemTravaValorQtde.TravaQuantidadeMinimaVendaTipo>(getActivity(), android.R.layout.simple_spinner_item, PedidoItemTravaValorQtde.TravaQuantidadeMinimaVendaTipo.values());
        adpTravaQuantidadeMinimaVenda.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        spTravaQuantidadeMinimaVenda.setAdapter(adpTravaQuantidadeMinimaVenda);
        // The minimum and maximum quantity spinners are bound to separate properties,
        // TravaQtdMinimaVendaInteger and TravaQtdMaximaVendaInteger, with separate enum types.
        UiBinder.bind(new SpinnerPositionPropertyInteger(spTravaQuantidadeMinimaVenda), mParametros, "TravaQtdMinimaVendaInteger", BindingMode.TWO_WAY);

        Spinner spTravaQuantidadeMaximaVenda = (Spinner) getView().findViewById(R.id.ConfiguracaoFrag_spTravaQuantidadeMaximaVenda);
        ArrayAdapter<PedidoItemTravaValorQtde.TravaQuantidadeMaximaVendaTipo> adpTravaQuantidadeMaximaVenda = new ArrayAdapter<PedidoItemTravaValorQtde.TravaQuantidadeMaximaVendaTipo>(getActivity(), android.R.layout.simple_spinner_item, PedidoItemTravaValorQtde.TravaQuantidadeMaximaVendaTipo.values());
        adpTravaQuantidadeMaximaVenda.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        spTravaQuantidadeMaximaVenda.setAdapter(adpTravaQuantidadeMaximaVenda);
        UiBinder.bind(new SpinnerPositionPropertyInteger(spTravaQuantidadeMaximaVenda), mParametros, "TravaQtdMaximaVendaInteger", BindingMode.TWO_WAY);

        Spinner spPermiteMeiaCaixa = (Spinner) getView().findViewById(R.id.ConfiguracaoFrag_spPermiteMeiaCaixa);
        // PermiteMeiaCaixaTipo.values() fills this list in declaration order, like every other
        // enum spinner in this method.
        ArrayAdapter<ParametrosTipos.PermiteMeiaCaixaTipo> adpPermiteMeiaCaixa = new ArrayAdapter<ParametrosTipos.PermiteMeiaCaixaTipo>(getActivity(), android.R.layout.simple_spinner_item, ParametrosTipos.PermiteMeiaCaixaTipo.values());
        adpPermiteMeiaCaixa.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        spPermiteMeiaCaixa.setAdapter(adpPermiteMeiaCaixa);
        UiBinder.bind(new SpinnerPositionPropertyInteger(spPermiteMeiaCaixa), mParametros, "PermiteMeiaCaixaInteger", BindingMode.TWO_WAY);

        Spinner spCalculoEstoqueVenda = (Spinner) getView().findViewById(R.id.ConfiguracaoFrag_spCalculoEstoqueVenda);
        ArrayAdapter<ParametrosTipos.CalculoEstoqueVendaTipo> adpCalculoEstoqueVenda = new ArrayAdapter<ParametrosTipos.CalculoEstoqueVendaTipo>(getActivity(), android.R.layout.simple_spinner_item, ParametrosTipos.CalculoEstoqueVendaTipo.values());
        // This spinner's open list uses the platform simple_spinner_dropdown_item instead of the
        // custom layout.
        adpCalculoEstoqueVenda.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCalculoEstoqueVenda.setAdapter(adpCalculoEstoqueVenda);
        UiBinder.bind(new SpinnerPositionPropertyInteger(spCalculoEstoqueVenda), mParametros, "CalculoEstoqueVendaInteger", BindingMode.TWO_WAY);

        Spinner spDescontoAutomatico = (Spinner) getView().findViewById(R.id.ConfiguracaoFrag_spDescontoAutomatico);
        ArrayAdapter<ParametrosTipos.VendaDescontoTipo> adpDescontoAutomatico = new ArrayAdapter<ParametrosTipos.VendaDescontoTipo>(getActivity(), android.R.layout.simple_spinner_item, ParametrosTipos.VendaDescontoTipo.values());
        adpDescontoAutomatico.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDescontoAutomatico.setAdapter(adpDescontoAutomatico);
        // This is the only spinner here bound through SpinnerObjectPropertyInteger; every other
        // spinner uses SpinnerPositionPropertyInteger, so TipoVendaDescontoInteger is not tied to
        // the spinner by the same wrapper as its neighbours.
        UiBinder.bind(new SpinnerObjectPropertyInteger(spDescontoAutomatico), mParametros, "TipoVendaDescontoInteger", BindingMode.TWO_WAY);

        Spinner spDescontoMaximo = (Spinner) getView().findViewById(R.id.ConfiguracaoFrag_spDescontoMaximo);
        // The adapter variables adp and adp2 serve spDescontoMaximo and spLancarItensKit; each
        // adapter lives only as long as its spinner holds it.
        ArrayAdapter<ParametrosTipos.DescontoTipo> adp = new ArrayAdapter<ParametrosTipos.DescontoTipo>(getActivity(), android.R.layout.simple_spinner_item, ParametrosTipos.DescontoTipo.values());
        adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDescontoMaximo.setAdapter(adp);
        UiBinder.bind(new SpinnerPositionPropertyInteger(spDescontoMaximo), mParametros, "DescontoInteger", BindingMode.TWO_WAY);

        Spinner spPrecoCustoVenda = (Spinner) getView().findViewById(R.id.ConfiguracaoFrag_spPrecoCustoVenda);
        ArrayAdapter<ParametrosTipos.PrecoCustoVendaTipo> adpPrecoCustoVenda = new ArrayAdapter<ParametrosTipos.PrecoCustoVendaTipo>(getActivity(), android.R.layout.simple_spinner_item, ParametrosTipos.PrecoCustoVendaTipo.values());
        adpPrecoCustoVenda.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        spPrecoCustoVenda.setAdapter(adpPrecoCustoVenda);
        UiBinder.bind(new SpinnerPositionPropertyInteger(spPrecoCustoVenda), mParametros, "PrecoCustoVendaInteger", BindingMode.TWO_WAY);

        Spinner spProcessoVenda = (Spinner) getView().findViewById(R.id.ConfiguracaoFrag_spProcessoVenda);
        // ControlaProcessoVenda and LancaItensKit come from Tipos, not ParametrosTipos, so their
        // lists follow the declaration order in that class.
        ArrayAdapter<Tipos.ControlaProcessoVenda> adpProcessoVenda = new ArrayAdapter<Tipos.ControlaProcessoVenda>(getActivity(), android.R.layout.simple_spinner_item, Tipos.ControlaProcessoVenda.values());
        adpProcessoVenda.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        spProcessoVenda.setAdapter(adpProcessoVenda);
        UiBinder.bind(new SpinnerPositionPropertyInteger(spProcessoVenda), mParametros, "ControlaProcessoVendaInteger", BindingMode.TWO_WAY);

        Spinner spLancarItensKit = (Spinner) getView().findViewById(R.id.ConfiguracaoFrag_spLancarItensKit);
        ArrayAdapter<Tipos.LancaItensKit> adp2 = new ArrayAdapter<Tipos.LancaItensKit>(getActivity(), android.R.layout.simple_spinner_item, Tipos.LancaItensKit.values());
        adp2.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        spLancarItensKit.setAdapter(adp2);
        UiBinder.bind(new SpinnerPositionPropertyInteger(spLancarItensKit), mParametros, "LancaItensKitInteger", BindingMode.TWO_WAY);
    }

    @Override
    public void OnResult(Object value, Integer requestCode) {
    }

    @Override
    public void onChange(String property, Object value) {

    }

    /**
     * Sets the enabled state on the seventeen controls bound in dataBinding, one line each.
     * Returns early when the view has not been created or is already gone, so calling it outside
     * that window changes nothing.
     */
    public void HabilitaCampos(boolean aHabilita) {
        if (getView() == null) {
            return;
        }

        getView().findViewById(R.id.ConfiguracaoFrag_spModeloDigitacao).setEnabled(aHabilita);
        getView().findViewById(R.id.ConfiguracaoFrag_spOrigemDados).setEnabled(aHabilita);
        getView().findViewById(R.id.ConfiguracaoFrag_spCodigoTipo).setEnabled(aHabilita);
        getView().findViewById(R.id.ConfiguracaoFrag_swDigitaQuantVenda).setEnabled(aHabilita);
        getView().findViewById(R.id.ConfiguracaoFrag_swDigitaValorVenda).setEnabled(aHabilita);
        getView().findViewById(R.id.ConfiguracaoFrag_spTravaValorMinimoVenda).setEnabled(aHabilita);
        getView().findViewById(R.id.ConfiguracaoFrag_spTravaQuantidadeMinimaVenda).setEnabled(aHabilita);
        getView().findViewById(R.id.ConfiguracaoFrag_spTravaQuantidadeMaximaVenda).setEnabled(aHabilita);
        getView().findViewById(R.id.ConfiguracaoFrag_spPermiteMeiaCaixa).setEnabled(aHabilita);
        getView().findViewById(R.id.ConfiguracaoFrag_spDescontoMaximo).setEnabled(aHabilita);
        getView().findViewById(R.id.ConfiguracaoFrag_spDescontoAutomatico).setEnabled(aHabilita);
        getView().findViewById(R.id.ConfiguracaoFrag_spCalculoEstoqueVenda).setEnabled(aHabilita);
        getView().findViewById(R.id.ConfiguracaoFrag_spPrecoCustoVenda).setEnabled(aHabilita);
        getView().findViewById(R.id.ConfiguracaoFrag_swAvisaItemRepetidoVenda).setEnabled(aHabilita);
        getView().findViewById(R.id.ConfiguracaoFrag_swImprimeDocAuxiliar).setEnabled(aHabilita);
        getView().findViewById(R.id.ConfiguracaoFrag_spProcessoVenda).setEnabled(aHabilita);
        getView().findViewById(R.id.ConfiguracaoFrag_spLancarItensKit).setEnabled(aHabilita);
    }

    @Override
    public void onDestroy() {
        // REMOVE LISTENER
        if (mParametros != null) {
            // Undoes the addFieldOnChangeListener from onActivityCreated; the null check covers a
            // failed Listener check, where mParametros was never assigned.
            mParametros.getInstanceDispositivo().removeFieldOnChangeListener(this);
        }

        super.onDestroy();
    }

}
