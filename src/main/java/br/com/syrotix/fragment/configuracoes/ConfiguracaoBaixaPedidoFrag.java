/*
 * Edits the order write-off settings held in the shared Parametros through two-way bindings
 * between switches, a spinner, a text field and named Parametros properties. On activity creation
 * it fetches Parametros from the host and records the device's mobile configuration id. It
 * registers itself for server-configuration and field-change notices, loads the server parameters
 * for that id, and then enables and binds the controls. Changes to the write-off use or type
 * fields re-run the enable rules, which lock the switches and spinner while the server
 * configuration is in use and otherwise open each one only when its prerequisites are set.
 * onDestroy removes the field listener added at start.
 */
package br.com.syrotix.fragment.configuracoes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import bindroid.BindingMode;
import bindroid.ui.EditTextTextPropertyInteger;
import bindroid.ui.SpinnerPositionPropertyInteger;
import bindroid.ui.SwitchCheckedPropertyBoolean;
import bindroid.ui.SwitchCheckedPropertyInteger;
import bindroid.ui.UiBinder;

import br.com.syrotix.R;

import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.geral.Tipos;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.model.geral.Parametros;

public class ConfiguracaoBaixaPedidoFrag extends Fragment implements View.OnClickListener, DinamicaConsultaView.DinamicaConsultaResult, Parametros.IOnChangeUsaConfiguracaoServidorListener, BaseCadastro.FieldOnChangeListener {
    public interface Listener{
        Parametros onGetParametros();
    }

    private Parametros mParametros;
    /**
     * Resource id taken from the "Component" intent extra, 0 when absent; a non-zero value names
     * the control to focus.
     */
    private int mComponent;
    private Integer mCfgServidorIdOriginal;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_configuracao_view_baixapedido, container, false);
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		try{
	        // Any exception from here on, whether the missing Listener or a failing load, ends
	        // setup with its message shown as an error, and the later steps do not run.
	        if(!(getActivity() instanceof Listener)) throw new Exception("Interface ConfiguracaoBaixaPedidoFrag.Listener não implementada.");

            mParametros = ((Listener)getActivity()).onGetParametros();

            mCfgServidorIdOriginal = mParametros.getInstanceDispositivo().getConfiguracaoMobileInteger();
            mParametros.setOnChangeConfiguracaoServidorListener(this);
            // Paired with the removal in onDestroy, so the device parameters stop calling back
            // once the fragment is gone.
            mParametros.getInstanceDispositivo().addFieldOnChangeListener(this);

            //Carrega os parametros do servidor pela configuração mobile do dispositivo
            mParametros.getInstanceServidor().LoadDB(mParametros.getInstanceDispositivo().getConfiguracaoMobileInteger());

            // Enabling and binding run after the server parameters are loaded, so both see the
            // loaded values.
            iniciaComponentes();
	        dataBinding();
	        
        }catch(Exception exc){
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(exc), MensagemView.MensageTipo.ERRO);
        }
    }

    private void iniciaComponentes() {
        // Controls start editable only when the device does not use the server configuration.
        HabilitaCampos(!mParametros.getUsaConfigServidor());

        mComponent = getActivity().getIntent().getIntExtra("Component", 0);

        // The id must belong to this layout for the focus request to reach a view.
        if(mComponent != 0) getView().findViewById(mComponent).requestFocus();

    }
    
	// <dataBinding>
	private void dataBinding() {
        // Clears the existing trackers on the UsaConfigServidor trackable before the new bindings
        // below are made.
        mParametros.getInstanceDispositivo().getUsaConfigServidorTrackable().clearTrackers();


        // Each bind links a widget to the Parametros property named by the string in both
        // directions, so user edits are written straight into mParametros.
        UiBinder.bind(new SwitchCheckedPropertyBoolean(((Switch) getView().findViewById(R.id.ConfiguracaoFrag_swTrocaOperador))), mParametros, "ControleTrocaOperador", BindingMode.TWO_WAY);
        UiBinder.bind(new SwitchCheckedPropertyBoolean(((Switch) getView().findViewById(R.id.ConfiguracaoFrag_swControlaCaixa))), mParametros, "ControleCaixa", BindingMode.TWO_WAY);
        UiBinder.bind(new SwitchCheckedPropertyBoolean(((Switch) getView().findViewById(R.id.ConfiguracaoFrag_swPedidoBaixaUtiliza))), mParametros, "PedidoBaixaUtiliza", BindingMode.TWO_WAY);
        // Integer-valued switch binding, because this property is exposed as an integer rather
        // than a boolean.
        UiBinder.bind(new SwitchCheckedPropertyInteger(((Switch) getView().findViewById(R.id.ConfiguracaoFrag_swPedidoBaixaAutomatica))), mParametros, "TipoPedidoBaixaAutomaticaInteger", BindingMode.TWO_WAY);

        final Spinner spTipoPedidoBaixaGeracao = (Spinner) getView().findViewById(R.id.ConfiguracaoFrag_spPedidoBaixaTipo);
        // Spinner positions follow PedidoBaixaTipo.values() order, and the position binding below
        // ties that index to TipoPedidoBaixaInteger, so reordering the enum changes what stored
        // numbers mean.
        ArrayAdapter adapterTipoPedidoBaixaGeracao = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, Tipos.PedidoBaixaTipo.values());
        adapterTipoPedidoBaixaGeracao.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        spTipoPedidoBaixaGeracao.setAdapter(adapterTipoPedidoBaixaGeracao);
        UiBinder.bind(new SpinnerPositionPropertyInteger(spTipoPedidoBaixaGeracao), mParametros, "TipoPedidoBaixaInteger", BindingMode.TWO_WAY);

        UiBinder.bind(new EditTextTextPropertyInteger(((EditText) getView().findViewById(R.id.ConfiguracaoFrag_edPedidoBaixaNroCaixa))), mParametros, "PedidoBaixaNroCaixa", BindingMode.TWO_WAY);

	}
	// </dataBinding>

    public void onChange(String propertyName, Object ovalue) {
        // Only the two listed field names trigger a recompute; for example, a change to
        // "pedido_baixa_tipo" re-evaluates which write-off controls are open, and any other field
        // is ignored.
        if(FuncoesUteis.stringIn(propertyName, new String[]{"pedido_baixa_utiliza", "pedido_baixa_tipo"}))
            setCamposBaixaPedidoEnabled();
    }

    /**
     * Returns early when there is no view yet or any more. The final call recomputes four of the
     * five controls, so only the write-off use switch keeps the plain habilita value.
     */
    public void HabilitaCampos(boolean habilita){
        if(getView() == null) return;

        getView().findViewById(R.id.ConfiguracaoFrag_swPedidoBaixaUtiliza).setEnabled(habilita);
        getView().findViewById(R.id.ConfiguracaoFrag_swPedidoBaixaAutomatica).setEnabled(habilita);
        getView().findViewById(R.id.ConfiguracaoFrag_swTrocaOperador).setEnabled(habilita);
        getView().findViewById(R.id.ConfiguracaoFrag_swControlaCaixa).setEnabled(habilita);
        getView().findViewById(R.id.ConfiguracaoFrag_spPedidoBaixaTipo).setEnabled(habilita);

        setCamposBaixaPedidoEnabled();
    }

    private void setCamposBaixaPedidoEnabled(){
        // Automatic write-off and write-off type need the server configuration off and write-off
        // in use.
        getView().findViewById(R.id.ConfiguracaoFrag_swPedidoBaixaAutomatica).setEnabled(!mParametros.getUsaConfigServidor() && mParametros.getPedidoBaixaUtiliza());
        getView().findViewById(R.id.ConfiguracaoFrag_spPedidoBaixaTipo).setEnabled(!mParametros.getUsaConfigServidor() && mParametros.getPedidoBaixaUtiliza());

        // Operator swap and cash control also need type PDV_CONTROLE_CAIXA or
        // PDV_CONTROLE_CAIXA_MULTIDIAS; with write-off on and type PDV, both stay disabled.
        getView().findViewById(R.id.ConfiguracaoFrag_swTrocaOperador).setEnabled(!mParametros.getUsaConfigServidor() && mParametros.getPedidoBaixaUtiliza() && (mParametros.getTipoPedidoBaixa() == Tipos.PedidoBaixaTipo.PDV_CONTROLE_CAIXA || mParametros.getTipoPedidoBaixa() == Tipos.PedidoBaixaTipo.PDV_CONTROLE_CAIXA_MULTIDIAS));
        getView().findViewById(R.id.ConfiguracaoFrag_swControlaCaixa).setEnabled(!mParametros.getUsaConfigServidor() && mParametros.getPedidoBaixaUtiliza() && (mParametros.getTipoPedidoBaixa() == Tipos.PedidoBaixaTipo.PDV_CONTROLE_CAIXA || mParametros.getTipoPedidoBaixa() == Tipos.PedidoBaixaTipo.PDV_CONTROLE_CAIXA_MULTIDIAS));

        // The cash number field does not look at the server configuration; it opens only when
        // write-off is in use and the type is exactly PDV.
        getView().findViewById(R.id.ConfiguracaoFrag_edPedidoBaixaNroCaixa).setEnabled(mParametros.getPedidoBaixaUtiliza() && mParametros.getTipoPedidoBaixa() == Tipos.PedidoBaixaTipo.PDV);

    }

    public void OnResult(Object oObjeto, Integer iTarget) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        // The guard covers a setup that stopped before mParametros was assigned.
        if(mParametros != null)
            mParametros.getInstanceDispositivo().removeFieldOnChangeListener(this);
        super.onDestroy();
    }
}
