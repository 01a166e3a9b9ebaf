/*
 * Shows a read-only view of two seller visibility settings, the clients view and the sales view,
 * taken from the same Parametros object as the full seller settings screen. When the activity is
 * ready, the fragment gets Parametros from the host, records the device's configuration id, and
 * registers for changes. It then loads the server instance for that id, disables the two spinners
 * and binds them two-way to their integer properties. Other controls in the shared layout are
 * neither bound nor disabled here.
 */
package br.com.syrotix.fragment.configuracoes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import bindroid.BindingMode;
import bindroid.ui.SpinnerPositionPropertyInteger;
import bindroid.ui.UiBinder;

import br.com.syrotix.R;

import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;

public class ConfiguracaoVendedorVendasExternasFrag extends Fragment implements View.OnClickListener, DinamicaConsultaView.DinamicaConsultaResult, Parametros.IOnChangeUsaConfiguracaoServidorListener, BaseCadastro.FieldOnChangeListener {


    /**
     * The host activity must implement this to supply Parametros; if it does not, an error message
     * is shown and nothing is bound.
     */
    public interface Listener {
        Parametros onGetParametros();
    }

    /* Objetos */
    private Parametros mParametros;
    private Integer mCfgServidorIdOriginal;
    private int mComponent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the full seller settings layout, but only the two visibility spinners are
        // configured by this fragment.
        return inflater.inflate(R.layout.fragment_configuracao_view_vendedor, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{
            if (getActivity() instanceof Listener){
                mParametros = ((Listener)getActivity()).onGetParametros();
                mCfgServidorIdOriginal = mParametros.getInstanceDispositivo().getConfiguracaoMobileInteger();
                mParametros.setOnChangeConfiguracaoServidorListener(this);
                mParametros.getInstanceDispositivo().addFieldOnChangeListener(this);
                // Loads the server instance for the device's current configuration id before the
                // spinners are set up.
                mParametros.getInstanceServidor().LoadDB(mParametros.getInstanceDispositivo().getConfiguracaoMobileInteger());
                iniciaComponentes();
                dataBinding();
            } else {
                // Raised inside the try so that it is shown through the same error message as
                // other setup failures.
                throw new Exception("Interface ConfiguracaoVendedorFrag.Listener não implementada.");
            }
        } catch (Exception e) {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Inicia os componentes
     */
    private void iniciaComponentes(){

        // Always false, so both spinners are read-only here, whatever the value of
        // usaConfigServidor.
        HabilitaCampos(false);
        // A missing "Component" extra gives 0, so no control is asked to take focus.
        mComponent = getActivity().getIntent().getIntExtra("Component",0);
        if (mComponent != 0)
            getView().findViewById(mComponent).requestFocus();
    }


    private void dataBinding(){
        mParametros.getInstanceDispositivo().getUsaConfigServidorTrackable().clearTrackers();

        Spinner spVisualiza = (Spinner)getView().findViewById(R.id.ConfiguracaoFrag_spVendedorVisualiza);
        // Spinner position i stands for VisualizacaoVendedorTipo.values()[i], and that index is
        // stored in VendedorVisualizaClientesInteger.
        ArrayAdapter<ParametrosTipos.VisualizacaoVendedorTipo> dataAdapterVisualiza = new ArrayAdapter<ParametrosTipos.VisualizacaoVendedorTipo>(
                getActivity(),android.R.layout.simple_spinner_item, ParametrosTipos.VisualizacaoVendedorTipo.values());
        dataAdapterVisualiza.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The adapter is set before binding so that the bound position refers to an existing
        // entry.
        spVisualiza.setAdapter(dataAdapterVisualiza);
        UiBinder.bind(new SpinnerPositionPropertyInteger(spVisualiza),
                mParametros, "VendedorVisualizaClientesInteger", BindingMode.TWO_WAY);

        Spinner spVisualizaVendas = (Spinner)getView().findViewById(R.id.ConfiguracaoFrag_spVendedorVisualizaVendas);
        ArrayAdapter<ParametrosTipos.VisualizacaoVendasVendedorTipo> dataAdapterVisualizaVendas = new ArrayAdapter<ParametrosTipos.VisualizacaoVendasVendedorTipo>(
                getActivity(),android.R.layout.simple_spinner_item, ParametrosTipos.VisualizacaoVendasVendedorTipo.values());
        dataAdapterVisualizaVendas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spVisualizaVendas.setAdapter(dataAdapterVisualizaVendas);
        UiBinder.bind(new SpinnerPositionPropertyInteger((Spinner)getView().findViewById(R.id.ConfiguracaoFrag_spVendedorVisualizaVendas)),
                mParametros, "VendedorVisualizaVendasInteger", BindingMode.TWO_WAY);

    }


    @Override
    public void OnResult(Object object, Integer requestCode) {
    }


    /**
     * Field changes are received, but this screen has no dependent rule to reapply.
     */
    @Override
    public void onChange(String iId, Object iValue) {
    }

    /**
     * Touches only the two visibility spinners, and returns without effect when the view does not
     * exist.
     */
    public void HabilitaCampos(boolean pHabilita){
        if (getView() == null)
            return;
        getView().findViewById(R.id.ConfiguracaoFrag_spVendedorVisualiza).setEnabled(pHabilita);
        getView().findViewById(R.id.ConfiguracaoFrag_spVendedorVisualizaVendas).setEnabled(pHabilita);
    }


    @Override
    public void onDestroy() {
        // mParametros is null if the host lacked Listener, so nothing was registered and nothing
        // needs removing.
        if (mParametros != null)
            mParametros.getInstanceDispositivo().removeFieldOnChangeListener(this);
        super.onDestroy();
    }
}
