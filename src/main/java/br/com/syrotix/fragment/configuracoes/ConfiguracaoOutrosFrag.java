/*
 * Shows a screen of miscellaneous settings: decimal places for values and quantities, two switches
 * for inventory and conference counting, spinners for device type and barcode reader, and a
 * no-network notification switch. All of them are bound two-way to the Parametros object that the
 * host activity hands over. onActivityCreated fetches Parametros, registers this fragment for
 * device field changes and loads the server configuration for the device's current id. It then
 * sets up the views and binds them last. The numeric fields and the first two switches are
 * disabled while Parametros reports that the server configuration is in use.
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
import bindroid.ui.UiBinder;

import br.com.syrotix.R;

import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.geral.Tipos;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;

public class ConfiguracaoOutrosFrag extends Fragment implements View.OnClickListener,
        DinamicaConsultaView.DinamicaConsultaResult, Parametros.IOnChangeUsaConfiguracaoServidorListener, BaseCadastro.FieldOnChangeListener {

    private Parametros mParametros;
    private Integer mCfgServidorIdOriginal;
    private int mComponent;

    /**
     * The host activity must implement this to supply its Parametros; the fragment reads it once,
     * in onActivityCreated.
     */
    public interface Listener {
        Parametros onGetParametros();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_configuracao_view_outros, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Checked before the cast so that a wrong host shows a readable error through
            // MensagemView rather than a ClassCastException; mParametros then stays null and
            // nothing is bound.
            if(!(getActivity() instanceof ConfiguracaoOutrosFrag.Listener)){
                throw new Exception("Interface ConfiguracaoOutrosFrag.Listener não implementada.");
            }

            mParametros = ((ConfiguracaoOutrosFrag.Listener) getActivity()).onGetParametros();
            mCfgServidorIdOriginal = mParametros.getInstanceDispositivo().getConfiguracaoMobileInteger();
            mParametros.setOnChangeConfiguracaoServidorListener(this);
            mParametros.getInstanceDispositivo().addFieldOnChangeListener(this);
            // Loads the server instance for the device's current configuration id before any view
            // is set up or bound.
            mParametros.getInstanceServidor().LoadDB(mParametros.getInstanceDispositivo().getConfiguracaoMobileInteger());
            // Both steps need getView() and mParametros, which are ready here; an exception in
            // iniciaComponentes skips dataBinding and ends in the catch below.
            iniciaComponentes();
            dataBinding();
        } catch (Exception e) {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    private void iniciaComponentes() {
        FuncoesUteis.setOnClickSwitch((ViewGroup) getView().findViewById(R.id.AparenciaFrag_lyNotificacaoSemRede));
        // Fields are editable only when the server configuration is not in use:
        // getUsaConfigServidor() true passes false and disables them.
        HabilitaCampos(!mParametros.getUsaConfigServidor());
        // Optional intent extra holding a view id to focus on entry; 0, the default when the extra
        // is absent, means none. The id must belong to this layout, because a null from
        // findViewById makes requestFocus throw into the catch of onActivityCreated.
        mComponent = getActivity().getIntent().getIntExtra("Component", 0);
        if(mComponent!=0){
            View c = getView().findViewById(mComponent);
            c.requestFocus();
        }
    }

    private void dataBinding() {
        mParametros.getInstanceDispositivo().getUsaConfigServidorTrackable().clearTrackers();
        UiBinder.bind(
                new EditTextTextPropertyInteger((EditText) getView().findViewById(R.id.ConfiguracaoFrag_edCasasDecimais)),
                mParametros, "CasasDecimais",
                BindingMode.TWO_WAY);
        UiBinder.bind(
                new EditTextTextPropertyInteger((EditText) getView().findViewById(R.id.ConfiguracaoFrag_edCasasDecimaisQuantidade)),
                mParametros, "CasasDecimaisQuantidade",
                BindingMode.TWO_WAY);
        UiBinder.bind(
                new SwitchCheckedPropertyBoolean((Switch) getView().findViewById(R.id.ConfiguracaoFrag_swAvisaItemRepetidoBalanco)),
                mParametros, "AvisaItemRepetidoBalanco",
                BindingMode.TWO_WAY);
        UiBinder.bind(
                new SwitchCheckedPropertyBoolean((Switch) getView().findViewById(R.id.ConfiguracaoFrag_swDigitaQuantConferencia)),
                mParametros, "ConferenciaQuantidadeDigita",
                BindingMode.TWO_WAY);
        Spinner spDispositivoTipo = (Spinner) getView().findViewById(R.id.AparenciaFrag_spDdispositivoTipo);
        // Adapter items are the enum values in declaration order, so the bound position is an
        // index into DispositivoTipo.values(); position 0 is its first constant. The adapter is
        // set before binding so the position has items to select.
        ArrayAdapter<ParametrosTipos.DispositivoTipo> spDipositivoTipoAdapter = new ArrayAdapter<ParametrosTipos.DispositivoTipo>(
                getActivity(),
                android.R.layout.simple_spinner_item,
                ParametrosTipos.DispositivoTipo.values());
        spDipositivoTipoAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spDispositivoTipo.setAdapter(spDipositivoTipoAdapter);
        UiBinder.bind(
                new SpinnerPositionPropertyInteger(spDispositivoTipo),
                mParametros, "ProdutoDigitacaoTiposInteger", BindingMode.TWO_WAY
        );

        Spinner spTipoLeitor = (Spinner) getView().findViewById(R.id.AparenciaFrag_spTipoLeitor);
        ArrayAdapter<Tipos.TipoLeitorCodigoBarras> spTipoLeitorAdapter = new ArrayAdapter<Tipos.TipoLeitorCodigoBarras>(
                getActivity(),
                android.R.layout.simple_spinner_item,
                Tipos.TipoLeitorCodigoBarras.values());
        spTipoLeitorAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spTipoLeitor.setAdapter(spTipoLeitorAdapter);
        UiBinder.bind(
                new SpinnerPositionPropertyInteger(spTipoLeitor),
                mParametros, "TipoLeitorCodigoBarrasInteger", BindingMode.TWO_WAY
        );
        // Not touched by HabilitaCampos, so it stays editable under the server configuration, as
        // do the two spinners.
        UiBinder.bind(
                new SwitchCheckedPropertyBoolean((Switch) getView().findViewById(R.id.AparenciaFrag_swNotificacaoSemRede)),
                mParametros, "NotificacaoSemRede",
                BindingMode.TWO_WAY);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //nesta tela de configuração não possui nenhum clique.
        }
    }

    @Override
    public void onChange(String field, Object value) {

    }

    @Override
    public void OnResult(Object value, Integer ResultId) {

    }

    /**
     * Returns without effect when the view does not exist yet or any more, which matters because
     * the method is public and may run outside onActivityCreated.
     */
    public void HabilitaCampos(boolean habilita) {
        if (getView() == null)
            return;
        getView().findViewById(R.id.ConfiguracaoFrag_edCasasDecimais).setEnabled(habilita);
        getView().findViewById(R.id.ConfiguracaoFrag_edCasasDecimaisQuantidade).setEnabled(habilita);
        getView().findViewById(R.id.ConfiguracaoFrag_swDigitaQuantConferencia).setEnabled(habilita);
        getView().findViewById(R.id.ConfiguracaoFrag_swAvisaItemRepetidoBalanco).setEnabled(habilita);
    }

    @Override
    public void onDestroy() {
        // mParametros is null when onActivityCreated stopped at the Listener check; otherwise this
        // removes the listener registered there.
        if(mParametros!=null) {
            mParametros.getInstanceDispositivo().removeFieldOnChangeListener(this);
        }
        super.onDestroy();
    }
}
