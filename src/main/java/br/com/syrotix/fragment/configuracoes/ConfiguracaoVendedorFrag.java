/*
 * Shows the seller settings screen and binds its spinners and switches two-way to the Parametros
 * object supplied by the host activity. When the activity is ready, the fragment records the
 * device's configuration id and registers itself with Parametros and with the device instance. It
 * then loads the server instance for that id, sets which controls are enabled, binds them, and
 * applies the rule for the "external seller required" switch. That switch is enabled only when the
 * server configuration is not in use and the external seller option is on; otherwise it is
 * disabled and unchecked. The rule runs again on every device field change, and onDestroy removes
 * the field listener.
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

/**
 * Parametros keeps a reference to this fragment through setOnChangeConfiguracaoServidorListener,
 * and the device instance keeps one through addFieldOnChangeListener; only the field listener is
 * removed in onDestroy.
 */
public class ConfiguracaoVendedorFrag extends Fragment implements View.OnClickListener, DinamicaConsultaView.DinamicaConsultaResult, Parametros.IOnChangeUsaConfiguracaoServidorListener, BaseCadastro.FieldOnChangeListener {


    /**
     * The host activity must implement this to supply the shared Parametros; if it does not,
     * onActivityCreated shows an error and no control is bound.
     */
    public interface Listener {
        Parametros onGetParametros();
    }

    /* Objetos */
    private Parametros mParametros;
    /**
     * The device's configuration id as it was when the fragment attached, read before LoadDB or
     * any binding can change it.
     */
    private Integer mCfgServidorIdOriginal;
    /**
     * View id taken from the intent extra "Component"; 0 means no control is asked to take focus.
     */
    private int mComponent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_configuracao_view_vendedor, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any exception from loading, enabling or binding ends up in the catch below and is shown
        // as an error message, so the screen can be left only partly set up.
        try{
            if (getActivity() instanceof Listener){
                mParametros = ((Listener)getActivity()).onGetParametros();
                mCfgServidorIdOriginal = mParametros.getInstanceDispositivo().getConfiguracaoMobileInteger();
                mParametros.setOnChangeConfiguracaoServidorListener(this);
                mParametros.getInstanceDispositivo().addFieldOnChangeListener(this);
                // Loads the server instance for the device's current configuration id, so that
                // data is in place before the controls are enabled and bound.
                mParametros.getInstanceServidor().LoadDB(mParametros.getInstanceDispositivo().getConfiguracaoMobileInteger());
                // Enabled state is applied before dataBinding attaches values to the controls, and
                // the external-seller-required rule runs again once the controls are bound.
                iniciaComponentes();
                dataBinding();
                setCamposVendedorExternoObrigatorio();
            } else {
                // Thrown inside the try so that a missing interface is reported through the same
                // error message path as other failures.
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
        FuncoesUteis.setOnClickSwitch((ViewGroup)getView().findViewById(R.id.ConfiguracaoFrag_lyVendedorObrigatorio));
        FuncoesUteis.setOnClickSwitch((ViewGroup) getView().findViewById(R.id.ConfiguracaoFrag_lyVendedorPorItem));
        FuncoesUteis.setOnClickSwitch((ViewGroup) getView().findViewById(R.id.ConfiguracaoFrag_lyUtilizaVendedorExterno));

        // When Parametros reports that the server configuration is in use (true), every seller
        // control is disabled; when it reports false, they are enabled.
        HabilitaCampos(!mParametros.getUsaConfigServidor());
        // getIntExtra returns 0 when the extra is absent, which the check below treats as "no
        // focus request".
        mComponent = getActivity().getIntent().getIntExtra("Component",0);
        if (mComponent != 0)
            getView().findViewById(mComponent).requestFocus();
    }


    private void dataBinding(){
        mParametros.getInstanceDispositivo().getUsaConfigServidorTrackable().clearTrackers();
        Spinner spUsuario = (Spinner)getView().findViewById(R.id.ConfiguracaoFrag_spUsuarioVendedor);
        // The adapter lists the enum constants in declaration order, so spinner position i stands
        // for values()[i]; the position binding stores that index in UsuarioVendedorInteger, e.g.
        // position 0 is the first constant.
        ArrayAdapter<ParametrosTipos.UsuarioVendedorTipo> dataAdapterUsuario = new ArrayAdapter<ParametrosTipos.UsuarioVendedorTipo>(
                getActivity(),android.R.layout.simple_spinner_item, ParametrosTipos.UsuarioVendedorTipo.values());
        dataAdapterUsuario.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The adapter is attached before the binding so that the bound position points at an
        // existing entry.
        spUsuario.setAdapter(dataAdapterUsuario);
        UiBinder.bind(new SpinnerPositionPropertyInteger((Spinner)getView().findViewById(R.id.ConfiguracaoFrag_spUsuarioVendedor)),
                mParametros, "UsuarioVendedorInteger", BindingMode.TWO_WAY);

        Spinner spVisualiza = (Spinner)getView().findViewById(R.id.ConfiguracaoFrag_spVendedorVisualiza);
        ArrayAdapter<ParametrosTipos.VisualizacaoVendedorTipo> dataAdapterVisualiza = new ArrayAdapter<ParametrosTipos.VisualizacaoVendedorTipo>(
                getActivity(),android.R.layout.simple_spinner_item, ParametrosTipos.VisualizacaoVendedorTipo.values());
        dataAdapterVisualiza.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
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

        // Property names are plain strings resolved by UiBinder against Parametros, so renaming a
        // Parametros property is not caught at compile time.
        UiBinder.bind(new SwitchCheckedPropertyBoolean((Switch)getView().findViewById(R.id.ConfiguracaoFrag_swUtilizaVendedorExterno)),
                mParametros,"UtilizaVendedorExterno", BindingMode.TWO_WAY);

        UiBinder.bind(new SwitchCheckedPropertyBoolean((Switch)getView().findViewById(R.id.ConfiguracaoFrag_swVendedorObrigatorio)),
                mParametros, "ValidaVendedor", BindingMode.TWO_WAY);

        // Bound two-way, so when setCamposVendedorExternoObrigatorio forces this switch unchecked,
        // the binding can write false back into ValidaVendedorExterno.
        UiBinder.bind(new SwitchCheckedPropertyBoolean((Switch)getView().findViewById(R.id.ConfiguracaoFrag_swVendedorExternoObrigatorio)),
                mParametros, "ValidaVendedorExterno", BindingMode.TWO_WAY);

        UiBinder.bind(new SwitchCheckedPropertyBoolean((Switch)getView().findViewById(R.id.ConfiguracaoFrag_swVendedorPorItem)),
                mParametros, "UtilizaVendedorPorItem", BindingMode.TWO_WAY);

    }


    @Override
    public void OnResult(Object object, Integer requestCode) {
    }


    @Override
    public void onChange(String iId, Object iValue) {
        // Runs for any field id and value, because any device field change may alter the
        // server-configuration flag or the external seller flag.
        setCamposVendedorExternoObrigatorio();
    }

    /**
     * Enables or disables all seven seller controls together, then reapplies the external-required
     * rule. For example, with pHabilita true but UtilizaVendedorExterno false, that switch still
     * ends up disabled and unchecked.
     */
    public void HabilitaCampos(boolean pHabilita){
        // Returns without effect when the view does not exist yet or has already been destroyed.
        if (getView() == null)
            return;
        getView().findViewById(R.id.ConfiguracaoFrag_spUsuarioVendedor).setEnabled(pHabilita);
        getView().findViewById(R.id.ConfiguracaoFrag_spVendedorVisualiza).setEnabled(pHabilita);
        getView().findViewById(R.id.ConfiguracaoFrag_spVendedorVisualizaVendas).setEnabled(pHabilita);
        getView().findViewById(R.id.ConfiguracaoFrag_swVendedorObrigatorio).setEnabled(pHabilita);
        getView().findViewById(R.id.ConfiguracaoFrag_swVendedorPorItem).setEnabled(pHabilita);
        getView().findViewById(R.id.ConfiguracaoFrag_swUtilizaVendedorExterno).setEnabled(pHabilita);
        getView().findViewById(R.id.ConfiguracaoFrag_swVendedorExternoObrigatorio).setEnabled(pHabilita);
        setCamposVendedorExternoObrigatorio();
    }

    private void setCamposVendedorExternoObrigatorio(){
        Switch sw = (Switch)getView().findViewById(R.id.ConfiguracaoFrag_swVendedorExternoObrigatorio);
        // Worked cases: usaConfigServidor false and UtilizaVendedorExterno true gives enabled;
        // usaConfigServidor true, or external seller off, gives disabled.
        boolean lHabilita = (!mParametros.getUsaConfigServidor() && mParametros.getUtilizaVendedorExterno());
        sw.setEnabled(lHabilita);
        // A disabled switch is also unchecked, so the "external seller required" flag is never
        // left on while the external seller option is off or the server configuration is in use.
        if (!lHabilita)
            sw.setChecked(false);
    }


    @Override
    public void onDestroy() {
        // mParametros stays null when the host did not implement Listener, and in that case there
        // is nothing to unregister.
        if (mParametros != null)
            mParametros.getInstanceDispositivo().removeFieldOnChangeListener(this);
        super.onDestroy();
    }
}
