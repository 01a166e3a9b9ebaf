/*
 * Edits the connection settings by binding remote and local address and port fields, the user,
 * password and client id fields, local authentication, and the preferred-server spinner two-way to
 * the host's Parametros. A callback registered on Parametros shows or hides the remote and local
 * cards according to the preferred server. The build label doubles as a hidden switch: ten taps
 * with no gap longer than 700 ms turn development mode on, switch analytics collection off, and
 * show "[TESTE]" in the marker label. The callback is registered before the components and
 * bindings are set up.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import bindroid.BindingMode;
import bindroid.converters.ToStringConverter;
import bindroid.ui.EditTextTextPropertyInteger;
import bindroid.ui.EditTextTextPropertyString;
import bindroid.ui.SpinnerPositionPropertyInteger;
import bindroid.ui.SwitchCheckedPropertyBoolean;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.R;

import futura.android.application.br.ApplicationContext;
import futura.android.firebase.FirebaseAnalyticsController;
import futura.android.mensage.br.MensagemView;
import futura.android.replicador.br.controle.ReplicadorConfig;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.InfoUtility;

import genericFutura.model.geral.Parametros;

/**
 * O Fragment apresenta rotinas de configuração das opções de conexão com o servidor
 */
public class ServidorFrag extends Fragment{

	/**
	 * Number of consecutive build-label taps needed to turn development mode on.
	 */
	private static final int CLICK_BUILD_QUANTIDADE = 10;
	/**
	 * Largest gap in milliseconds allowed between two taps; a longer gap starts the count again at
	 * 1.
	 */
	private static final int CLICK_BUILD_INTERVALO = 700;

	/* Objetos */
	private Parametros mParametros;
	/**
	 * Starts at 0, so the first tap always sees a gap larger than 700 ms and begins counting at 1.
	 */
	private long mUltimoClick = 0;
	private int mCountClick = 0;

	public interface Listener {
        Parametros onGetParametros();
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.fragment_servidor_view, container, false);
    	// The marker is set each time the view is created, so it shows "[TESTE]" as long as
    	// development mode is reported as on.
    	updateTextViewDesenvolvimento(view.findViewById(R.id.ServidorFrag_tvDesenvolvimernto));
        return view;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getActivity() instanceof Listener){
            mParametros = ((Listener)getActivity()).onGetParametros();
            mParametros.setOnChangeUsaConfiguracaoServidorListener(new Parametros.OnChangeServidorPreferencial() {
                @Override
                public void onChange() {
                    // The callback can fire while this fragment has no view, and in that case it
                    // does nothing.
                    if (getView() != null){
                        // Remote card: visible only for REMOTO or SOMENTE_REMOTO. Local card:
                        // visible only for LOCAL or SOMENTE_LOCAL. Any other value hides both
                        // cards.
                        getView().findViewById(R.id.FragmentServidor_CardRemoto).setVisibility(
                                (mParametros.getServidor_Preferencial() != ReplicadorConfig.ServidorPreferencial.REMOTO &&
                                 mParametros.getServidor_Preferencial() != ReplicadorConfig.ServidorPreferencial.SOMENTE_REMOTO)
                                ? View.GONE : View.VISIBLE);

                        getView().findViewById(R.id.FragmentServidor_CardLocal).setVisibility(
                                (mParametros.getServidor_Preferencial() == ReplicadorConfig.ServidorPreferencial.LOCAL ||
                                 mParametros.getServidor_Preferencial() == ReplicadorConfig.ServidorPreferencial.SOMENTE_LOCAL)
                                ? View.VISIBLE : View.GONE);


                        // Overrides the two rules above: LOCAL and REMOTO show both cards, so only
                        // SOMENTE_REMOTO (remote only) and SOMENTE_LOCAL (local only) end up
                        // hiding one card.
                        if (mParametros.getServidor_Preferencial() == ReplicadorConfig.ServidorPreferencial.LOCAL ||
                            mParametros.getServidor_Preferencial() == ReplicadorConfig.ServidorPreferencial.REMOTO) {
                            getView().findViewById(R.id.FragmentServidor_CardLocal).setVisibility(View.VISIBLE);
                            getView().findViewById(R.id.FragmentServidor_CardRemoto).setVisibility(View.VISIBLE);
                        }

                    }
                }
            });
			iniciaComponentes();
            dataBinding();
        } else {
			// Only reports the problem; the fields stay unbound and the card callback is not
			// registered.
			MensagemView.show(getActivity(), "Interface ServidorFrag.Listener não implementada.", MensagemView.MensageTipo.ERRO);
        }
	}

	private void iniciaComponentes() {
		((TextView) getView().findViewById(R.id.ServidorFrag_tvNroSerie)).setText(new InfoUtility(ApplicationContext.get()).getDeviceSerieNumber());
		getView().findViewById(R.id.ServidorFrag_tvBuild).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClickBuild();
			}
		});
	}

	/**
	 * Para habilitar a versão de desenvolvimento é necessário clicar no campo do build 10 vezes seguidas.
	 */
	private void onClickBuild() {
		final long currentTime = System.currentTimeMillis();

		// A gap of exactly 700 ms still counts as consecutive, because the test is strictly
		// greater. Example: taps at 0, 600 and 1300 ms give counts 1, 2, 3; a fourth tap at 2100
		// ms gives count 1.
		if (currentTime - mUltimoClick > CLICK_BUILD_INTERVALO)
			mCountClick = 1;
    	else mCountClick++;

    	mUltimoClick = currentTime;
    	// Once the count reaches 10 it keeps growing while the taps stay close, so each further
    	// tap repeats the enabling steps.
    	if (mCountClick >= CLICK_BUILD_QUANTIDADE) {
    		FuncoesUteis.setVersaoDesenvolvimento(true);
    		// Turning development mode on also stops analytics collection, and the marker label is
    		// refreshed at once to show "[TESTE]".
    		FirebaseAnalyticsController.getInstance().setAnalyticsCollectionEnabled(false);
    		updateTextViewDesenvolvimento(getView().findViewById(R.id.ServidorFrag_tvDesenvolvimernto));
		}
	}

    private void dataBinding(){
        // One-way binding with a string converter, so the label only displays Build and the user
        // cannot change it.
        UiBinder.bind(getActivity(), R.id.ServidorFrag_tvBuild, "Text", mParametros, "Build", BindingMode.ONE_WAY, new ToStringConverter());

        UiBinder.bind(new EditTextTextPropertyString((EditText)getView().findViewById(R.id.ServidorFrag_edIpRemoto)),
                mParametros, "Servidor_ip", BindingMode.TWO_WAY);

        // The port is bound through an integer text property, so the field's text and
        // Servidor_porta are converted between text and number.
        UiBinder.bind(new EditTextTextPropertyInteger((EditText)getView().findViewById(R.id.ServidorFrag_edPortaRemoto)),
                mParametros, "Servidor_porta", BindingMode.TWO_WAY);

        UiBinder.bind(new EditTextTextPropertyString((EditText)getView().findViewById(R.id.ServidorFrag_edIpLocal)),
                mParametros, "Servidor_iplocal", BindingMode.TWO_WAY);

        UiBinder.bind(new EditTextTextPropertyInteger((EditText)getView().findViewById(R.id.ServidorFrag_edPortaLocal), Property.OnBlinding.FOCUS),
                mParametros, "Servidor_portalocal", BindingMode.TWO_WAY);

        UiBinder.bind(new EditTextTextPropertyString((EditText)getView().findViewById(R.id.ServidorFrag_edUsuario), Property.OnBlinding.FOCUS),
                mParametros, "Servidor_user", BindingMode.TWO_WAY);

        UiBinder.bind(new EditTextTextPropertyString((EditText)getView().findViewById(R.id.ServidorFrag_edSenha), Property.OnBlinding.FOCUS),
                mParametros, "Servidor_password", BindingMode.TWO_WAY);

        UiBinder.bind(new EditTextTextPropertyInteger((EditText)getView().findViewById(R.id.ServidorFrag_edCodCliente), Property.OnBlinding.FOCUS),
                mParametros, "Servidor_Id_Cliente", BindingMode.TWO_WAY);

        UiBinder.bind(new EditTextTextPropertyString((EditText)getView().findViewById(R.id.ConfiguracaoFrag_edAutenticacaoLocalSenha)),
                mParametros, "AutenticacaoLocalSenha", BindingMode.TWO_WAY);

        UiBinder.bind(new EditTextTextPropertyString((EditText)getView().findViewById(R.id.ConfiguracaoFrag_edAutenticacaoLocalUsuario)),
                mParametros, "AutenticacaoLocalUsuario", BindingMode.TWO_WAY);


        UiBinder.bind(new SwitchCheckedPropertyBoolean((Switch)getView().findViewById(R.id.ConfiguracaoFrag_swUtilizaAutenticacaoLocal)),
                mParametros, "UtilizaAutenticacaoLocal", BindingMode.TWO_WAY);

        // Spinner position i stands for ServidorPreferencial.values()[i], stored in
        // Servidor_PreferencialInteger; the card rules above read Servidor_Preferencial.
        Spinner spServidorPreferencial = (Spinner)getView().findViewById(R.id.ServidorFrag_spServidorPreferencial);
        ArrayAdapter<ReplicadorConfig.ServidorPreferencial> dataAdapterServidor = new ArrayAdapter<ReplicadorConfig.ServidorPreferencial>(
                getActivity(),android.R.layout.simple_spinner_item, ReplicadorConfig.ServidorPreferencial.values());
        dataAdapterServidor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spServidorPreferencial.setAdapter(dataAdapterServidor);
        UiBinder.bind(new SpinnerPositionPropertyInteger(spServidorPreferencial), mParametros, "Servidor_PreferencialInteger", BindingMode.TWO_WAY);

        FuncoesUteis.setOnClickSwitch((ViewGroup) getView().findViewById(R.id.ConfiguracaoFrag_lyAutenticacaoLocalUtiliza));
    }


    /**
     * Shows "[TESTE]" when development mode is on, and an empty text otherwise.
     */
    private void updateTextViewDesenvolvimento(final View iTextView){
        ((TextView)iTextView).setText(FuncoesUteis.isVersaoDesenvolvimento() ? "[TESTE]" : "");
    }

}
