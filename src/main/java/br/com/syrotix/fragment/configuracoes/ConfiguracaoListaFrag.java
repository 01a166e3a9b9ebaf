/*
 * Shows the default list type and list order from the Parametros object supplied by the host
 * activity. Startup follows the same path as the other settings fragments: get Parametros through
 * Listener, register for change notifications and load the server configuration. It then sets
 * whether the fields can be edited and binds the two spinners two-way to integer properties. The
 * fields are editable only when Parametros does not use the server configuration. The field
 * listener is removed in onDestroy, and the click, query result and field change callbacks do
 * nothing.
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
import futura.android.geral.Tipos;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.model.geral.Parametros;

public class ConfiguracaoListaFrag extends Fragment implements View.OnClickListener, DinamicaConsultaView.DinamicaConsultaResult, Parametros.IOnChangeUsaConfiguracaoServidorListener, BaseCadastro.FieldOnChangeListener {

    // region Atributos Globais

    private int          mComponent;
    /**
     * Settings object from the host activity. It stays null until onActivityCreated assigns it,
     * which is why onDestroy checks it.
     */
    private Parametros   mParametros;
    private Integer      mCfgServidorIdOriginal;

    // endregion

    // region Interface Listener

    public interface Listener {
        /**
         * The host activity must implement this; otherwise onActivityCreated only shows an error.
         */
        Parametros onGetParametros();
    }
    // endregion Interface Listener

    // region View Methods

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_configuracao_view_lista, container, false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // The exception thrown here is caught below, so no binding or field setup happens.
            if (!(getActivity() instanceof ConfiguracaoListaFrag.Listener))
                throw new Exception("Interface ConfiguracaoListaFrag.Listener não implementada.");

            this.mParametros = ((ConfiguracaoListaFrag.Listener) getActivity()).onGetParametros();

            this.mCfgServidorIdOriginal = this.mParametros.getInstanceDispositivo().getConfiguracaoMobileInteger();

            this.mParametros.setOnChangeConfiguracaoServidorListener(this);

            this.mParametros.getInstanceDispositivo().addFieldOnChangeListener(this);

            // Loads the server settings for the device's configuration id before the fields read
            // from Parametros.
            this.mParametros.getInstanceServidor().LoadDB(this.mParametros.getInstanceDispositivo().getConfiguracaoMobileInteger());

            this.iniciaComponentes();

            this.dataBinding();
        } catch (Exception e) {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    private void iniciaComponentes() {

        // When the server configuration is in use, the spinners are disabled and only show its
        // values.
        this.HabilitaCampos(!this.mParametros.getUsaConfigServidor());

        // A non-zero "Component" extra names a view to focus; 0 means none.
        this.mComponent = this.getActivity().getIntent().getIntExtra("Component", 0);

        if (this.mComponent != 0)
            this.getView().findViewById(this.mComponent).requestFocus();
    }

    private void dataBinding() {

        // Clears the trackers on the UsaConfigServidor trackable before the new bindings are made.
        this.mParametros.getInstanceDispositivo().getUsaConfigServidorTrackable().clearTrackers();

        // TipoLista
        Spinner ConfiguracaoFragTipoListaPadrao = (Spinner) this.getView().findViewById(R.id.ConfiguracaoFrag_spTipoListaPadrao);
        ArrayAdapter<Tipos.TipoLista> TipoListaArrayAdapter = new ArrayAdapter<Tipos.TipoLista>(getActivity(), android.R.layout.simple_spinner_item, Tipos.TipoLista.values());
        TipoListaArrayAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        ConfiguracaoFragTipoListaPadrao.setAdapter(TipoListaArrayAdapter);
        // The spinner position is stored as TipoListaPadraoInteger, so position 0 is the first
        // TipoLista value.
        UiBinder.bind(new SpinnerPositionPropertyInteger(ConfiguracaoFragTipoListaPadrao), this.mParametros, "TipoListaPadraoInteger", BindingMode.TWO_WAY);

        // OrdemLista
        Spinner ConfiguracaoFragOrdemLista = (Spinner) this.getView().findViewById(R.id.ConfiguracaoFrag_spOrdemLista);
        ArrayAdapter<Tipos.OrdemLista> OrdemListaArrayAdapter = new ArrayAdapter<Tipos.OrdemLista>(getActivity(), android.R.layout.simple_spinner_item, Tipos.OrdemLista.values());
        OrdemListaArrayAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        ConfiguracaoFragOrdemLista.setAdapter(OrdemListaArrayAdapter);
        // The same position mapping applies to OrdemLista: the stored integer is the enum's index
        // in values().
        UiBinder.bind(new SpinnerPositionPropertyInteger(ConfiguracaoFragOrdemLista), this.mParametros, "OrdemListaPadraoInteger", BindingMode.TWO_WAY);
    }

    public void HabilitaCampos(boolean Habilita) {

        // Returns early when the view does not exist, because the spinners cannot be looked up
        // then.
        if (getView() == null) return;

        this.getView().findViewById(R.id.ConfiguracaoFrag_spTipoListaPadrao).setEnabled(Habilita);
        this.getView().findViewById(R.id.ConfiguracaoFrag_spOrdemLista).setEnabled(Habilita);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void OnResult(Object Result, Integer IdComponente) {

    }

    @Override
    public void onChange(String property, Object newValue) {
    }

    @Override
    public void onDestroy() {
        // Skips the removal when setup failed before mParametros was assigned.
        if (this.mParametros != null)
            this.mParametros.getInstanceDispositivo().removeFieldOnChangeListener(this);

        super.onDestroy();
    }
}
