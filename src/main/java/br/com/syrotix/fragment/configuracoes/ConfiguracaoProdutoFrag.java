/*
 * Shows and edits product settings held in a Parametros object that the host activity supplies,
 * binding three switches and six integer fields to its properties in both directions.
 * onActivityCreated fetches that object, registers the fragment as a listener, asks the server
 * instance to load data for the device's configuration id, then runs iniciaComponentes and
 * dataBinding in that order. An exception at any of these steps is shown as an error message and
 * skips the steps after it. HabilitaCampos enables the controls only when the server configuration
 * is not in use, and onDestroy removes the field listener added at start.
 */
package br.com.syrotix.fragment.configuracoes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import bindroid.BindingMode;
import bindroid.ui.EditTextTextPropertyInteger;
import bindroid.ui.SwitchCheckedPropertyBoolean;
import bindroid.ui.UiBinder;

import br.com.syrotix.R;

import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.model.geral.Parametros;

public class ConfiguracaoProdutoFrag extends Fragment
        implements View.OnClickListener,
        DinamicaConsultaView.DinamicaConsultaResult,
        Parametros.IOnChangeUsaConfiguracaoServidorListener,
        BaseCadastro.FieldOnChangeListener {

    /**
     * View id read from the launching intent's "Component" extra; 0 means no control receives
     * focus.
     */
    private int mComponent;
    /**
     * Stays null when the host activity does not implement Listener, which is why onDestroy checks
     * it before use.
     */
    private Parametros mParametros;
    private Integer mCfgServidorIdOriginal;

    /**
     * The host activity must implement this to hand the fragment its Parametros; the check happens
     * in onActivityCreated, not when the fragment is attached.
     */
    public interface Listener {
        Parametros onGetParametros();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_configuracao_view_produto, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: Parametros must be obtained before listeners are registered or the load
        // runs, and a failure at any point skips every later step, including binding.
        try {
            // VERIFICA SE A CLASSE QUE CHAMOU IMPLEMENTA A INTERFACE ENTÃO FAZ O CAST
            if (!(getActivity() instanceof Listener)) {
                throw new Exception("Interface ConfiguracaoProdutoFrag.Listener não implementada.");
            }

            mParametros = ((Listener) getActivity()).onGetParametros();

            mCfgServidorIdOriginal = mParametros.getInstanceDispositivo().getConfiguracaoMobileInteger();

            // DEFINE O FRAGMENT COMO LISTENER DE USA CONFIGURACAO SERVIDOR
            mParametros.setOnChangeConfiguracaoServidorListener(this);

            // DEFINE O FRAGMENT COMO LISTENER DE ALTERACAO DE PROPRIEDADE
            mParametros.getInstanceDispositivo().addFieldOnChangeListener(this);

            // LÊ AS OS PARAMETROS DO SERVIDOR
            mParametros.getInstanceServidor().LoadDB(mParametros.getInstanceDispositivo().getConfiguracaoMobileInteger());

            // Both calls use getView(), which is non-null here because onActivityCreated runs
            // after onCreateView has returned the inflated layout.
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
        // The ids passed here are the group layouts that hold the switches, not the switches
        // themselves.
        FuncoesUteis.setOnClickSwitch((ViewGroup) getView().findViewById(R.id.ConfiguracaoFrag_lyAgrupamentoProdutos));

        FuncoesUteis.setOnClickSwitch((ViewGroup) getView().findViewById(R.id.ConfiguracaoFrag_lyUtilizaProdutoCodigoCaixa));

        // DEFINE SE EO COMPONENTES SERÃO HABILITADOS OU NÃO (MESMO TIPO DE ENABLED)
        HabilitaCampos(mParametros.getUsaConfigServidor() == false);

        // A nonzero extra must be the id of a view in this layout; otherwise findViewById returns
        // null and the exception aborts onActivityCreated before dataBinding runs.
        mComponent = getActivity().getIntent().getIntExtra("Component", 0);
        if (mComponent != 0) {
            getView().findViewById(mComponent).requestFocus();
        }
    }

    /**
     * Each bind ties a control to a Parametros property named by a string, in TWO_WAY mode, so
     * edits write back to the property and property changes reach the control. Renaming a property
     * in Parametros means changing the matching string here. The trackers are cleared before any
     * new binding is made.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void dataBinding() {
        // LIMPA A LISTA INTERNA DE TRACKER EM DISPOSITIVO
        mParametros.getInstanceDispositivo().getUsaConfigServidorTrackable().clearTrackers();

        // DEFINE ONDE OS DADOS SERAO APRESENTADOS E OPCIONALMENTE QUAIS PROPRIEDADES PESQUISAR
        UiBinder.bind(new SwitchCheckedPropertyBoolean((Switch) getView().findViewById(R.id.ConfiguracaoFrag_swAgrupamentoProduto)), mParametros, "AgrupamentoProduto", BindingMode.TWO_WAY);

        UiBinder.bind(new SwitchCheckedPropertyBoolean((Switch) getView().findViewById(R.id.ConfiguracaoFrag_swUtilizaProdutoCodigoCaixa)), mParametros, "UtilizaProdutoCodigoCaixa", BindingMode.TWO_WAY);

        UiBinder.bind(new SwitchCheckedPropertyBoolean((Switch) getView().findViewById(R.id.ConfiguracaoFrag_swCodigoFormatado)), mParametros, "UtilizaCbFormatado", BindingMode.TWO_WAY);
        // The six integer fields form three Ini/Fim pairs (CbValor, CbPeso, CbCodigoProd), each
        // bound through EditTextTextPropertyInteger.
        UiBinder.bind(new EditTextTextPropertyInteger((EditText) getView().findViewById(R.id.ConfiguracaoFrag_edValorInicio)), mParametros, "CbValorIni", BindingMode.TWO_WAY);
        UiBinder.bind(new EditTextTextPropertyInteger((EditText) getView().findViewById(R.id.ConfiguracaoFrag_edValorFinal)), mParametros, "CbValorFim", BindingMode.TWO_WAY);
        UiBinder.bind(new EditTextTextPropertyInteger((EditText) getView().findViewById(R.id.ConfiguracaoFrag_edPesoInicio)), mParametros, "CbPesoIni", BindingMode.TWO_WAY);
        UiBinder.bind(new EditTextTextPropertyInteger((EditText) getView().findViewById(R.id.ConfiguracaoFrag_edPesoFinal)), mParametros, "CbPesoFim", BindingMode.TWO_WAY);
        UiBinder.bind(new EditTextTextPropertyInteger((EditText) getView().findViewById(R.id.ConfiguracaoFrag_edCodigoInicio)), mParametros, "CbCodigoProdIni", BindingMode.TWO_WAY);
        UiBinder.bind(new EditTextTextPropertyInteger((EditText) getView().findViewById(R.id.ConfiguracaoFrag_edCodigoFinal)), mParametros, "CbCodigoProdFim", BindingMode.TWO_WAY);
    }

    @Override
    public void OnResult(Object value, Integer requestCode) {
    }

    @Override
    public void onChange(String property, Object value) {
    }

    /**
     * Enables or disables each of the nine controls bound in dataBinding; adding a binding there
     * needs a matching line here. With no view yet, or after it is gone, the call does nothing.
     */
    public void HabilitaCampos(boolean aHabilita) {
        if (getView() == null) {
            return;
        }

        getView().findViewById(R.id.ConfiguracaoFrag_swAgrupamentoProduto).setEnabled(aHabilita);
        getView().findViewById(R.id.ConfiguracaoFrag_swUtilizaProdutoCodigoCaixa).setEnabled(aHabilita);
        getView().findViewById(R.id.ConfiguracaoFrag_swCodigoFormatado).setEnabled(aHabilita);
        getView().findViewById(R.id.ConfiguracaoFrag_edCodigoInicio).setEnabled(aHabilita);
        getView().findViewById(R.id.ConfiguracaoFrag_edCodigoFinal).setEnabled(aHabilita);
        getView().findViewById(R.id.ConfiguracaoFrag_edValorInicio).setEnabled(aHabilita);
        getView().findViewById(R.id.ConfiguracaoFrag_edValorFinal).setEnabled(aHabilita);
        getView().findViewById(R.id.ConfiguracaoFrag_edPesoInicio).setEnabled(aHabilita);
        getView().findViewById(R.id.ConfiguracaoFrag_edPesoFinal).setEnabled(aHabilita);
    }

    @Override
    public void onDestroy() {
        // REMOVE LISTENER
        if (mParametros != null) {
            // Undoes the addFieldOnChangeListener made in onActivityCreated; the null check covers
            // the case where the Listener check threw before mParametros was set.
            mParametros.getInstanceDispositivo().removeFieldOnChangeListener(this);
        }

        super.onDestroy();
    }

}
