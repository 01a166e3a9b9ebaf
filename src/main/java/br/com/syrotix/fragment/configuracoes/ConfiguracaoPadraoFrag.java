/*
 * Shows the default-data settings screen: lookups for company, customer, order type, price table,
 * internal and external seller and default user, plus switches for locking defaults, multi-company
 * and mandatory login, all bound to the Parametros object supplied by the host activity.
 * onActivityCreated fetches Parametros, remembers the device's configuration id, registers for
 * changes, loads the server configuration, sets up the views and then binds them. Clicking a
 * lookup opens a query whose answer comes back through OnResult, which stores the chosen id in
 * Parametros. A change of the usa_config_servidor field reaches onChange and either clears the
 * device configuration id or runs ControleConfiguracaoServidor, whose callbacks reload the server
 * data or turn the flag back off.
 */
package br.com.syrotix.fragment.configuracoes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import bindroid.BindingMode;
import bindroid.ui.AutofitTextViewTextPropertyInteger;
import bindroid.ui.SwitchCheckedPropertyBoolean;
import bindroid.ui.SwitchCheckedPropertyInteger;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.R;
import br.com.syrotix.lib.tipo.TiposCadastro;

import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.Getlookup;

import genericFutura.geral.ControleConfiguracaoServidor;
import genericFutura.model.geral.Parametros;

public class ConfiguracaoPadraoFrag extends Fragment implements View.OnClickListener,
        DinamicaConsultaView.DinamicaConsultaResult, Parametros.IOnChangeUsaConfiguracaoServidorListener,
        BaseCadastro.FieldOnChangeListener {

    protected Parametros mParametros;
    /**
     * Null means the device had no configuration on entry; onSetUsaConfigServidor relies on that
     * to decide whether to clear the id when server configuration is switched off.
     */
    private Integer mCfgServidorIdOriginal; //Id da configuração original do dispositivo, ao entrar na tela
    private int mComponent;

    public interface Listener {
        Parametros onGetParametros();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_configuracao_view_padroes, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Checked before the cast so a wrong host ends as a readable error message;
            // mParametros then stays null, which onDestroy guards against.
            if(!(getActivity() instanceof Listener)){
                throw new Exception("Interface ConfiguracaoPadraoFrag.Listener não implementada.");
            }

            mParametros = ((ConfiguracaoPadraoFrag.Listener) getActivity()).onGetParametros();
            mCfgServidorIdOriginal = mParametros.getInstanceDispositivo().getConfiguracaoMobileInteger();
            mParametros.setOnChangeConfiguracaoServidorListener(this);
            // Lets onChange hear device field changes; removed again in onDestroy.
            mParametros.getInstanceDispositivo().addFieldOnChangeListener(this);
            mParametros.getInstanceServidor().LoadDB(mParametros.getInstanceDispositivo().getConfiguracaoMobileInteger());
            iniciaComponentes();
            dataBinding();
        } catch (Exception e) {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Runs on each change of usa_config_servidor. Switched off: the device's configuration id is
     * cleared only if it was null on entry, so an id picked during this visit is dropped while one
     * the device already had is kept. Switched on: ControleConfiguracaoServidor runs for the
     * device and its callbacks decide the outcome.
     */
    private void onSetUsaConfigServidor() {
        try {
            if(!mParametros.getUsaConfigServidor()) {
                if(mCfgServidorIdOriginal==null) {
                    mParametros.getInstanceDispositivo().setConfiguracaoMobileInteger(null);
                }
            }else{
                ControleConfiguracaoServidor.execute(getActivity(), mParametros.getInstanceDispositivo(), true, new ControleConfiguracaoServidor.Listener() {
                    @Override
                    public void onSucesso() {
                        try {
                            // On success the server instance is reloaded for the device's now
                            // current configuration id; a load failure is only reported and the
                            // flag stays on.
                            mParametros.getInstanceServidor().LoadDB(mParametros.getInstanceDispositivo().getConfiguracaoMobileInteger());
                        } catch (Exception e) {
                            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling or failing turns the flag back off so it does not stay on
                        // after an unfinished server setup.
                        mParametros.setUsaConfigServidor(false);
                    }

                    @Override
                    public void onErro(Exception ex) {
                        mParametros.setUsaConfigServidor(false);
                        MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
                    }
                });
            }
        } catch (Exception ex) {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }
    }

    private void iniciaComponentes() {
        // Clicks on each lookup go to onClick, which opens the matching query.
        getView().findViewById(R.id.ConfiguracaoFrag_lkpEmpresa).setOnClickListener(this);
        getView().findViewById(R.id.ConfiguracaoFrag_lkpCliente).setOnClickListener(this);
        getView().findViewById(R.id.ConfiguracaoFrag_lkpTipoPedido).setOnClickListener(this);
        getView().findViewById(R.id.ConfiguracaoFrag_lkpTabelaPreco).setOnClickListener(this);
        getView().findViewById(R.id.ConfiguracaoFrag_lkpVendedor).setOnClickListener(this);
        getView().findViewById(R.id.ConfiguracaoFrag_lkpVendedorExterno).setOnClickListener(this);
        getView().findViewById(R.id.ConfiguracaoFrag_lkpUsuarioPadrao).setOnClickListener(this);
        // Fields are editable only when the server configuration is not in use:
        // getUsaConfigServidor() true passes false and disables them.
        HabilitaCampos(!mParametros.getUsaConfigServidor());
        // Optional intent extra with a view id to focus on entry; 0, the default when absent,
        // means none. The id must be in this layout, or requestFocus on a null view throws into
        // the catch of onActivityCreated before dataBinding runs.
        mComponent = getActivity().getIntent().getIntExtra("Component", 0);
        if(mComponent!=0){
            View c = getView().findViewById(mComponent);
            c.requestFocus();
        }
    }

    private void dataBinding() {
        mParametros.getInstanceDispositivo().getUsaConfigServidorTrackable().clearTrackers();
        // Each lookup gets two bindings: a TWO_WAY one on its id property, created with
        // Property.OnBlinding.FOCUS, and a ONE_WAY one that shows the matching description through
        // the view's AutoFitTextViewText. For example, choosing company 5 sets EmpresaInteger to
        // 5, and EmpresaFantasia supplies the text displayed.
        UiBinder.bind(
                new AutofitTextViewTextPropertyInteger((Getlookup) getView().findViewById(R.id.ConfiguracaoFrag_lkpEmpresa), Property.OnBlinding.FOCUS),
                mParametros, "EmpresaInteger",
                BindingMode.TWO_WAY);
        UiBinder.bind(
                getView(),
                R.id.ConfiguracaoFrag_lkpEmpresa,
                "AutoFitTextViewText",
                mParametros,
                "EmpresaFantasia",
                BindingMode.ONE_WAY);
        UiBinder.bind(
                new AutofitTextViewTextPropertyInteger((Getlookup)getView().findViewById(R.id.ConfiguracaoFrag_lkpCliente), Property.OnBlinding.FOCUS),
                mParametros, "ClienteInteger",
                BindingMode.TWO_WAY);
        UiBinder.bind(
                getView(),
                R.id.ConfiguracaoFrag_lkpCliente,
                "AutoFitTextViewText",
                mParametros,
                "ClienteFantasia",
                BindingMode.ONE_WAY);
        UiBinder.bind(
                new AutofitTextViewTextPropertyInteger((Getlookup)getView().findViewById(R.id.ConfiguracaoFrag_lkpTipoPedido), Property.OnBlinding.FOCUS),
                mParametros, "TipoPedidoInteger",
                BindingMode.TWO_WAY);
        UiBinder.bind(
                getView(),
                R.id.ConfiguracaoFrag_lkpTipoPedido,
                "AutoFitTextViewText",
                mParametros,
                "TipoPedidoDescricao",
                BindingMode.ONE_WAY);
        UiBinder.bind(
                new AutofitTextViewTextPropertyInteger((Getlookup)getView().findViewById(R.id.ConfiguracaoFrag_lkpTabelaPreco), Property.OnBlinding.FOCUS),
                mParametros, "TabelaPrecoPadraoInteger",
                BindingMode.TWO_WAY);
        UiBinder.bind(
                getView(),
                R.id.ConfiguracaoFrag_lkpTabelaPreco,
                "AutoFitTextViewText",
                mParametros,
                "TabelaPrecoPadraoDescricao",
                BindingMode.ONE_WAY);
        UiBinder.bind(
                new AutofitTextViewTextPropertyInteger((Getlookup)getView().findViewById(R.id.ConfiguracaoFrag_lkpVendedor), Property.OnBlinding.FOCUS),
                mParametros, "VendedorInteger",
                BindingMode.TWO_WAY);
        UiBinder.bind(
                getView(),
                R.id.ConfiguracaoFrag_lkpVendedor,
                "AutoFitTextViewText",
                mParametros,
                "VendedorFantasia",
                BindingMode.ONE_WAY);
        UiBinder.bind(
                new AutofitTextViewTextPropertyInteger((Getlookup)getView().findViewById(R.id.ConfiguracaoFrag_lkpVendedorExterno), Property.OnBlinding.FOCUS),
                mParametros, "VendedorExternoInteger",
                BindingMode.TWO_WAY);
        UiBinder.bind(
                getView(),
                R.id.ConfiguracaoFrag_lkpVendedorExterno,
                "AutoFitTextViewText",
                mParametros,
                "VendedorExternoFantasia",
                BindingMode.ONE_WAY);
        UiBinder.bind(
                new AutofitTextViewTextPropertyInteger((Getlookup)getView().findViewById(R.id.ConfiguracaoFrag_lkpUsuarioPadrao), Property.OnBlinding.FOCUS),
                mParametros, "UsuarioPadraoInteger",
                BindingMode.TWO_WAY);
        UiBinder.bind(
                getView(),
                R.id.ConfiguracaoFrag_lkpUsuarioPadrao,
                "AutoFitTextViewText",
                mParametros,
                "UsuarioPadraoDescricao",
                BindingMode.ONE_WAY);
        UiBinder.bind(
                new SwitchCheckedPropertyBoolean((Switch)getView().findViewById(R.id.ConfiguracaoFrag_swBloquearDadosPadrao)),
                mParametros, "BloquearDadosPadrao",
                BindingMode.TWO_WAY);
        UiBinder.bind(
                new SwitchCheckedPropertyBoolean((Switch)getView().findViewById(R.id.ConfiguracaoFrag_swMultiEmpresa)),
                mParametros, "MultiEmpresa",
                BindingMode.TWO_WAY);
        // Uses SwitchCheckedPropertyInteger because Controla_usuarioInteger is an integer
        // property, unlike the two Boolean switches above.
        UiBinder.bind(
                new SwitchCheckedPropertyInteger((Switch)getView().findViewById(R.id.ConfiguracaoFrag_swLoginObrigatorio)),
                mParametros, "Controla_usuarioInteger",
                BindingMode.TWO_WAY);
    }

    @Override
    public void onClick(View v) {
        // Each case passes the clicked view and this fragment as result target; OnResult expects
        // the lookup's view id as result id. Both seller lookups open the same query, told apart
        // by INTERNO or EXTERNO.
        switch (v.getId()) {
            case R.id.ConfiguracaoFrag_lkpEmpresa:
                genericFutura.view.ConsultaView.ConsultaEmpresa(v, getActivity(), this);
                break;
            case R.id.ConfiguracaoFrag_lkpCliente:
                genericFutura.view.ConsultaView.ConsultaCliente(v, getActivity(), this);
                break;
            case R.id.ConfiguracaoFrag_lkpTipoPedido:
                genericFutura.view.ConsultaView.TipoPedidoVenda(v, getActivity(), this);
                break;
            case R.id.ConfiguracaoFrag_lkpTabelaPreco:
                genericFutura.view.ConsultaView.TabelaPreco(v, getActivity(), this);
                break;
            case R.id.ConfiguracaoFrag_lkpVendedor:
                genericFutura.view.ConsultaView.ConsultaVendedor(v, getActivity(), TiposCadastro.CadastroTipoVendedor.INTERNO, this);
                break;
            case R.id.ConfiguracaoFrag_lkpVendedorExterno:
                genericFutura.view.ConsultaView.ConsultaVendedor(v, getActivity(), TiposCadastro.CadastroTipoVendedor.EXTERNO, this);
                break;
            case R.id.ConfiguracaoFrag_lkpUsuarioPadrao:
                genericFutura.view.ConsultaView.Usuario(v, getActivity(), this);
                break;
        }
    }

    @Override
    public void onChange(String field, Object value) {
        // Matched case-insensitively; changes to any other device field are ignored.
        if(field.equalsIgnoreCase("usa_config_servidor")) {
            onSetUsaConfigServidor();
        }
    }

    @Override
    public void OnResult(Object value, Integer result_id) {
        try {
            // result_id is the view id of the lookup that started the query; an unknown id does
            // nothing. A value that is not an Integer, or a null result_id, throws inside the try
            // and ends as an error message.
            switch (result_id) {
                case R.id.ConfiguracaoFrag_lkpCliente:
                    // Stores the id in Parametros and then moves focus back into the lookup's edit
                    // text; the TWO_WAY bindings on these lookups were created with
                    // Property.OnBlinding.FOCUS.
                    mParametros.setClienteInteger((Integer) value);
                    ((Getlookup) getView().findViewById(R.id.ConfiguracaoFrag_lkpCliente)).getEditText().requestFocus();
                    break;
                case R.id.ConfiguracaoFrag_lkpEmpresa:
                    mParametros.setEmpresaInteger((Integer) value);
                    ((Getlookup) getView().findViewById(R.id.ConfiguracaoFrag_lkpEmpresa)).getEditText().requestFocus();
                    break;
                case R.id.ConfiguracaoFrag_lkpTabelaPreco:
                    mParametros.setTabelaPrecoPadraoInteger((Integer) value);
                    ((Getlookup) getView().findViewById(R.id.ConfiguracaoFrag_lkpTabelaPreco)).getEditText().requestFocus();
                    break;
                case R.id.ConfiguracaoFrag_lkpTipoPedido:
                    mParametros.setTipoPedidoInteger((Integer) value);
                    ((Getlookup) getView().findViewById(R.id.ConfiguracaoFrag_lkpTipoPedido)).getEditText().requestFocus();
                    break;
                case R.id.ConfiguracaoFrag_lkpUsuarioPadrao:
                    mParametros.setUsuarioPadraoInteger((Integer) value);
                    ((Getlookup) getView().findViewById(R.id.ConfiguracaoFrag_lkpUsuarioPadrao)).getEditText().requestFocus();
                    break;
                case R.id.ConfiguracaoFrag_lkpVendedor:
                    mParametros.setVendedorInteger((Integer) value);
                    ((Getlookup) getView().findViewById(R.id.ConfiguracaoFrag_lkpVendedor)).getEditText().requestFocus();
                    break;
                case R.id.ConfiguracaoFrag_lkpVendedorExterno:
                    mParametros.setVendedorExternoInteger((Integer) value);
                    ((Getlookup) getView().findViewById(R.id.ConfiguracaoFrag_lkpVendedorExterno)).getEditText().requestFocus();
                    break;
            }
        } catch (Exception ex) {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Returns early when there is no view. Only the company, customer, order type and price table
     * lookups and the three switches are toggled; the seller, external seller and default user
     * lookups keep their state.
     */
    public void HabilitaCampos(boolean habilita) {
        if(getView()==null) return;
        FuncoesUteis.SetEnableAllItens(getView().findViewById(R.id.ConfiguracaoFrag_lkpEmpresa), habilita);
        FuncoesUteis.SetEnableAllItens(getView().findViewById(R.id.ConfiguracaoFrag_lkpCliente), habilita);
        FuncoesUteis.SetEnableAllItens(getView().findViewById(R.id.ConfiguracaoFrag_lkpTipoPedido), habilita);
        FuncoesUteis.SetEnableAllItens(getView().findViewById(R.id.ConfiguracaoFrag_lkpTabelaPreco), habilita);
        getView().findViewById(R.id.ConfiguracaoFrag_swMultiEmpresa).setEnabled(habilita);
        getView().findViewById(R.id.ConfiguracaoFrag_swLoginObrigatorio).setEnabled(habilita);
        getView().findViewById(R.id.ConfiguracaoFrag_swBloquearDadosPadrao).setEnabled(habilita);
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
