/*
 * Builds the filter screen for an online accounts query and keeps every filter value in a
 * controller owned by the hosting activity. onActivityCreated takes the controller and the account
 * origin from the activity, then runs three steps in order: iniciaComponentes fills the type
 * spinner and sets lookup visibility and permissions, DataBinding ties each spinner, lookup and
 * date field to a controller property, and setConsultaDefault writes the initial company and
 * salesperson. A click on a lookup opens a search dialog whose result returns through OnResult,
 * matched against the same view ids. A click on a date field opens a date picker whose callback
 * writes the chosen date straight to the controller.
 */
package br.com.syrotix.fragment.consultaonline;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import bindroid.BindingMode;
import bindroid.converters.ToStringConverter;
import bindroid.ui.AutofitTextViewTextPropertyInteger;
import bindroid.ui.GetLookupDateTextViewTextPropertyString;
import bindroid.ui.SpinnerPositionPropertyInteger;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.R;
import br.com.syrotix.consulta.online.controle.ConsultaOnlineContasControle;
import br.com.syrotix.interfaces.ConsultaOnlineContasListener;
import br.com.syrotix.lib.tipo.TiposComum;

import futura.android.application.br.ApplicationContext;
import futura.android.consulta.dinamica.br.DataConsultaView;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.consulta.online.br.ConsultaOnLineBase;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.Getlookup;
import futura.android.util.br.customizacoes.GetlookupDate;

import genericFutura.controleacesso.ControleAcesso;
import genericFutura.controleacesso.ModulosGenericos;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;
import genericFutura.view.ConsultaView;

import java.text.DateFormat;
import java.util.Date;

public class ConsultaOnlineContaFiltrosFrag extends Fragment implements View.OnClickListener, DinamicaConsultaView.DinamicaConsultaResult
{
    /**
     * Shared with the host activity; every filter value on this screen is read from and written to
     * this controller rather than kept in the fragment.
     */
    private ConsultaOnlineContasControle mCnsControle;
    /**
     * Decides whether the cadastro lookup searches customers or suppliers and whether the
     * salesperson lookup is shown.
     */
    private TiposComum.ContaOrigem mContaOrigem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container,savedInstanceState);
		return inflater.inflate(R.layout.consulta_online_conta_filtros_frag, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		try
		{
			// A host that does not implement the listener makes this throw; the catch below logs
			// it and shows an error, and no component is set up or bound.
			if (!(getActivity() instanceof ConsultaOnlineContasListener))
				throw new Exception("Interface ConsultaOnlineContasListener não implementada!");
			
			mCnsControle = ((ConsultaOnlineContasListener) getActivity()).getControle();	
			mContaOrigem = ((ConsultaOnlineContasListener) getActivity()).getContaOrigem();
			
			// Must run before DataBinding, because the type spinner needs its adapter before its
			// position is bound to the controller.
			iniciaComponentes();
			
			DataBinding();
			
			setConsultaDefault();
		}
		catch (Exception ex)
        {
            // Any failure in the setup steps lands here, so a partly built screen is reported as
            // an error message instead of crashing the activity.
            Log.e(getClass().getSimpleName().toString(), "onActivityCreated", ex);
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }
	}

    private void setConsultaDefault()
    {
        try
        {
            // The default company comes from the global parameters and is set after binding, so it
            // goes through the controller while the bindings already exist.
            mCnsControle.setEmpresaInteger(Parametros.getInstace().getEmpresaInteger());

            // Unless the salesperson rule is SEM_CONTROLE, the filter is fixed to the employee id
            // of the logged-in user.
            if (Parametros.getInstace().getVendedorVisualizaClientes() != ParametrosTipos.VisualizacaoVendedorTipo.SEM_CONTROLE)
                mCnsControle.setVendedorInteger(ControleAcesso.getInstance().getUser_current().getFk_funcionario());
        }
        catch (Exception ex)
        {
            // Errors are logged at debug level without the exception, and whatever defaults were
            // not yet set stay unset.
            Log.d(getClass().getSimpleName(), "setConsultaDefault");
        }
    }

    private void DataBinding()
    {
        // The controller stays in LOADING while the bindings are made and is switched to BROWSING
        // at the end; if a bind throws, the exception reaches onActivityCreated and the state is
        // left at LOADING.
        mCnsControle.setState(ConsultaOnLineBase.ConsultaOnlineState.LOADING);

        // The spinner position maps to TipoInteger; because the adapter lists
        // ConsultaTipo.values(), position 0 is the first constant, position 1 the second, and so
        // on.
        UiBinder.bind(new SpinnerPositionPropertyInteger((Spinner)getView().findViewById(R.id.ConsultaOnlineConta_spTipo)), mCnsControle, "TipoInteger", BindingMode.TWO_WAY);
        // Each lookup binds its code two-way to an integer property, refreshed on focus, and its
        // description text one-way from the matching Fantasia property.
        UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup)getView().findViewById(R.id.ConsultaOnlineConta_lkpEmpresa), Property.OnBlinding.FOCUS), mCnsControle, "EmpresaInteger", BindingMode.TWO_WAY);
        UiBinder.bind(getActivity(), R.id.ConsultaOnlineConta_lkpEmpresa, "AutoFitTextViewText", mCnsControle, "EmpresaFantasia", BindingMode.ONE_WAY);
        UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup)getView().findViewById(R.id.ConsultaOnlineConta_lkpCadastro), Property.OnBlinding.FOCUS), mCnsControle, "CadastroInteger", BindingMode.TWO_WAY);
        UiBinder.bind(getActivity(), R.id.ConsultaOnlineConta_lkpCadastro, "AutoFitTextViewText", mCnsControle, "CadastroFantasia", BindingMode.ONE_WAY);
        UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup)getView().findViewById(R.id.ConsultaOnlineConta_lkpVendedor), Property.OnBlinding.FOCUS), mCnsControle, "VendedorInteger", BindingMode.TWO_WAY);
        UiBinder.bind(getActivity(), R.id.ConsultaOnlineConta_lkpVendedor, "AutoFitTextViewText", mCnsControle, "VendedorFantasia", BindingMode.ONE_WAY);

        Spinner  spn = (Spinner)getView().findViewById(R.id.ConsultaOnlineConta_spTipoData);
        // The adapter lists TipoData.values(), so position 0 is EMISSAO and position 1 is
        // VENCIMENTO when bound to TipoDataInteger below.
        ArrayAdapter<TipoData> adapter = new ArrayAdapter<TipoData>(getActivity(), android.R.layout.simple_spinner_item, TipoData.values());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn.setAdapter(adapter);

        UiBinder.bind(new SpinnerPositionPropertyInteger((Spinner)getView().findViewById(R.id.ConsultaOnlineConta_spTipoData)), mCnsControle, "TipoDataInteger", BindingMode.TWO_WAY);
        // Both dates use the short date format of the app locale and are bound one-way, so the
        // fields only display them; they change only through the picker in consultaData.
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, FuncoesUteis.getLocale());
        UiBinder.bind(new GetLookupDateTextViewTextPropertyString(((GetlookupDate)getView().findViewById(R.id.ConsultaOnlineConta_lkpDtDataIni)), Property.OnBlinding.FOCUS), mCnsControle, "DataIni", BindingMode.ONE_WAY, new ToStringConverter(df));
        UiBinder.bind(new GetLookupDateTextViewTextPropertyString(((GetlookupDate)getView().findViewById(R.id.ConsultaOnlineConta_lkpDtDataFin)), Property.OnBlinding.FOCUS), mCnsControle, "DataFim", BindingMode.ONE_WAY, new ToStringConverter(df));

        mCnsControle.setState(ConsultaOnLineBase.ConsultaOnlineState.BROWSING);
    }

    private void iniciaComponentes()
    {
        Spinner spn = (Spinner)getView().findViewById(R.id.ConsultaOnlineConta_spTipo);
        ArrayAdapter<ConsultaOnlineContasControle.ConsultaTipo> adapter = new ArrayAdapter<ConsultaOnlineContasControle.ConsultaTipo>(getActivity(), android.R.layout.simple_spinner_item, ConsultaOnlineContasControle.ConsultaTipo.values());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn.setAdapter(adapter);

        // The salesperson lookup is shown only for RECEBER and is hidden (GONE) for any other
        // origin.
        getView().findViewById(R.id.ConsultaOnlineConta_lkpVendedor).setVisibility(getContaOrigem() == TiposComum.ContaOrigem.RECEBER? View.VISIBLE: View.GONE);
        // The salesperson lookup is enabled when there is no salesperson control or when the user
        // has the SysModulo_VendedorClientes permission.
        boolean temPermissaoVendedores = Parametros.getInstace().getVendedorVisualizaClientes() == ParametrosTipos.VisualizacaoVendedorTipo.SEM_CONTROLE || ControleAcesso.getInstance().permicao(ModulosGenericos.SysModulo_VendedorClientes);
        FuncoesUteis.SetEnableAllItens(getView().findViewById(R.id.ConsultaOnlineConta_lkpVendedor), temPermissaoVendedores);

        // The company lookup is editable only in multi-company mode or when no fixed company is
        // configured.
        boolean temPermissaoEmpresa = Parametros.getInstace().getMultiEmpresa() || Parametros.getInstace().getEmpresaInteger() == null;
        FuncoesUteis.SetEnableAllItens(getView().findViewById(R.id.ConsultaOnlineConta_lkpEmpresa), temPermissaoEmpresa);

        // All five lookups send their clicks to onClick, which picks the action by view id.
        getView().findViewById(R.id.ConsultaOnlineConta_lkpEmpresa).setOnClickListener(this);
        getView().findViewById(R.id.ConsultaOnlineConta_lkpCadastro).setOnClickListener(this);
        getView().findViewById(R.id.ConsultaOnlineConta_lkpVendedor).setOnClickListener(this);
        getView().findViewById(R.id.ConsultaOnlineConta_lkpDtDataIni).setOnClickListener(this);
        getView().findViewById(R.id.ConsultaOnlineConta_lkpDtDataFin).setOnClickListener(this);
    }
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		    case R.id.ConsultaOnlineConta_lkpCadastro: 
		    {
                // For RECEBER the lookup searches customers, otherwise suppliers; the chosen id
                // comes back to OnResult.
                if (getContaOrigem() == TiposComum.ContaOrigem.RECEBER)
                    ConsultaView.ConsultaCliente(v, getActivity(), this);
                else
                    ConsultaView.ConsultaFornecedor(v, getActivity(), this);
			}
			break;

            case R.id.ConsultaOnlineConta_lkpDtDataIni:
            {
                // true edits the start date and false the end date.
                consultaData(true);
            }
            break;

            case R.id.ConsultaOnlineConta_lkpDtDataFin:
            {
                consultaData(false);
            }
            break;
		    
		    case R.id.ConsultaOnlineConta_lkpEmpresa: 
		    {
		    	ConsultaView.ConsultaEmpresa(v, getActivity(), this);
			}
			break;
			
			case R.id.ConsultaOnlineConta_lkpVendedor: 
			{
		    	ConsultaView.ConsultaVendedor(v, getActivity(), this);
			}
			break;
		}
	}

    /**
     * Date types for the date-type spinner; the constant order fixes the spinner position stored
     * in TipoDataInteger.
     */
    public enum TipoData
    {
        EMISSAO(R.string.data_emissao),
        VENCIMENTO(R.string.data_vencimento);

        private int mValue;

        TipoData(int pValue)
        {
            mValue = pValue;
        }

        @Override
        public String toString() {
            // The label string is looked up through the application context on each call, so the
            // spinner shows the localized name.
            return ApplicationContext.get().getString(mValue);
        }
    }

    /**
     * Opens a date picker preset to the current start or end date, or to now when that date is
     * null.
     */
    private void consultaData(final boolean pDataIni)
    {
        Date dtDefault = pDataIni? mCnsControle.getDataIni() : mCnsControle.getDataFim();
        if (dtDefault == null)
            dtDefault = new Date(System.currentTimeMillis());

        DataConsultaView lDataConsultaView = new DataConsultaView();
        // Date.getYear counts years from 1900, so 1900 is added; getMonth is zero-based and is
        // passed unchanged.
        lDataConsultaView.Show(getActivity(), dtDefault.getYear() + 1900, dtDefault.getMonth(), dtDefault.getDate(), new DataConsultaView.onResultDate(){
            @Override
            public void OnSetDate(Date date) {

            // The final pDataIni captured by the callback decides which controller date receives
            // the picked value.
            if ( pDataIni )
                mCnsControle.setDataIni(date);
            else
                mCnsControle.setDataFim(date);

            }
        } );
    }

	/**
	 * The value is cast to Integer for every case, so a result of another type throws
	 * ClassCastException and is shown as a query error; ids that match no case are ignored.
	 */
	@Override
	public void OnResult(Object valor, Integer requestId) 
	{
        try
        {
            switch (requestId)
            {
						case R.id.ConsultaOnlineConta_lkpCadastro:
						{
							// After setting the code, focus moves to the lookup's edit text; these
							// lookups are bound with the FOCUS option.
							mCnsControle.setCadastroInteger((Integer)valor);
							((Getlookup)getView().findViewById(R.id.ConsultaOnlineConta_lkpCadastro)).getEditText().requestFocus();
						}
						break;

                        case R.id.ConsultaOnlineConta_lkpEmpresa: 
                        {
                            mCnsControle.setEmpresaInteger((Integer)valor);
                            ((Getlookup)getView().findViewById(R.id.ConsultaOnlineConta_lkpEmpresa)).getEditText().requestFocus();
                        }
						break;
                        case R.id.ConsultaOnlineConta_lkpVendedor:
                        {
                            mCnsControle.setVendedorInteger((Integer) valor);
                            ((Getlookup)getView().findViewById(R.id.ConsultaOnlineConta_lkpVendedor)).getEditText().requestFocus();
                        }
						break;
				}
			}
			catch (Exception ex)
			{
				MensagemView.show(getActivity(), FuncoesUteis.formatDoisPontos(R.string.erro_ao_consultar, FuncoesUteis.getExceptionMessage(ex)), MensagemView.MensageTipo.ERRO);
			}
	}

    /**
     * Stays null until onActivityCreated reads it from the host activity.
     */
    public TiposComum.ContaOrigem getContaOrigem()
    {
        return mContaOrigem;
    }
}
