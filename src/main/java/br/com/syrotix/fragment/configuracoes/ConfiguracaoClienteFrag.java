/*
 * Edits client-registration settings in the shared Parametros: a switch bound to CpfCnpjNulo and a
 * spinner of AprovacaoClientesTipo values bound by position to AprovacaoClientesInteger. Setup
 * takes Parametros from the host and records the device's mobile configuration id. It registers
 * for server-configuration and field-change notices and loads the server parameters for that id.
 * It then enables the controls only if the server configuration is not in use, and binds them.
 * Field changes arrive but are ignored, and onDestroy unregisters the field listener.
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
import bindroid.ui.SpinnerPositionPropertyInteger;
import bindroid.ui.SwitchCheckedPropertyBoolean;
import bindroid.ui.UiBinder;

import br.com.syrotix.R;

import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;

public class ConfiguracaoClienteFrag extends Fragment implements View.OnClickListener, DinamicaConsultaView.DinamicaConsultaResult, Parametros.IOnChangeUsaConfiguracaoServidorListener, BaseCadastro.FieldOnChangeListener {
    public interface Listener{
        Parametros onGetParametros();
    }

    private Parametros mParametros;
    private int mComponent;
    private Integer mCfgServidorIdOriginal;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_configuracao_view_cliente, container, false);
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		try{
            // Any exception in setup, including a missing Listener, is shown as an error message,
            // and the remaining steps are skipped.
            if(!(getActivity() instanceof Listener)) throw new Exception("Interface ConfiguracaoClienteFrag.Listener não implementada.");

            mParametros = ((Listener)getActivity()).onGetParametros();

            mCfgServidorIdOriginal = mParametros.getInstanceDispositivo().getConfiguracaoMobileInteger();
            mParametros.setOnChangeConfiguracaoServidorListener(this);
            mParametros.getInstanceDispositivo().addFieldOnChangeListener(this);

            //Carrega os parametros do servidor pela configuração mobile do dispositivo
            mParametros.getInstanceServidor().LoadDB(mParametros.getInstanceDispositivo().getConfiguracaoMobileInteger());

            iniciaComponentes();
	        dataBinding();
	        
        }catch(Exception exc){
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(exc), MensagemView.MensageTipo.ERRO);
        }
    }

    private void iniciaComponentes() {
        // Both controls are disabled while the device uses the server configuration.
        HabilitaCampos(!mParametros.getUsaConfigServidor());

        mComponent = getActivity().getIntent().getIntExtra("Component", 0);

        // A non-zero "Component" extra names a control in this layout to receive focus; 0 means no
        // request.
        if(mComponent != 0) getView().findViewById(mComponent).requestFocus();

    }

	// <dataBinding>
	private void dataBinding() {
		// Clears the existing trackers on the UsaConfigServidor trackable before binding.
		mParametros.getInstanceDispositivo().getUsaConfigServidorTrackable().clearTrackers();

        UiBinder.bind(new SwitchCheckedPropertyBoolean(((Switch) getView().findViewById(R.id.ConfiguracaoFrag_swPermiteCPFCNPJNulo))), mParametros, "CpfCnpjNulo", BindingMode.TWO_WAY);

        final Spinner spAprovacaoClientesTipo = (Spinner) getView().findViewById(R.id.ConfiguracaoFrag_spAprovacaoClientes);
        // Spinner positions follow AprovacaoClientesTipo.values() order, and the binding below
        // ties that index to AprovacaoClientesInteger, so enum order defines the stored number.
        ArrayAdapter adapterAprovacaoClientesTipo = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, ParametrosTipos.AprovacaoClientesTipo.values());
        adapterAprovacaoClientesTipo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAprovacaoClientesTipo.setAdapter(adapterAprovacaoClientesTipo);
        UiBinder.bind(new SpinnerPositionPropertyInteger(((Spinner) getView().findViewById(R.id.ConfiguracaoFrag_spAprovacaoClientes))), mParametros, "AprovacaoClientesInteger", BindingMode.TWO_WAY);
	}
	// </dataBinding>

    public void HabilitaCampos(boolean habilita){
        // Returns early when no view exists, as before creation or after destruction.
        if(getView() == null) return;

        getView().findViewById(R.id.ConfiguracaoFrag_swPermiteCPFCNPJNulo).setEnabled(habilita);
        getView().findViewById(R.id.ConfiguracaoFrag_spAprovacaoClientes).setEnabled(habilita);

    }

    /**
     * Registered as a field listener at setup but takes no action on any change.
     */
    public void onChange(String propertyName, Object ovalue) {

    }

    public void OnResult(Object oObjeto, Integer iTarget) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        // Skips removal when setup stopped before mParametros was assigned.
        if(mParametros != null)
            mParametros.getInstanceDispositivo().removeFieldOnChangeListener(this);
        super.onDestroy();
    }
}
