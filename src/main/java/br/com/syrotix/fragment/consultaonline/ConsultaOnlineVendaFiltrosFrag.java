/*
 * Builds the filter screen for the online sales query. It first confirms that the host activity
 * supplies a ConsultaOnlineVendasControle. It then fills the spinners with enum adapters, enables
 * the lookups according to permission and parameters, and binds each widget to a property of that
 * controller. Tapping a lookup opens a search dialog; the chosen code comes back through OnResult
 * and is written to the controller. Tapping a date field opens a date picker that writes the start
 * or end date directly. The controller is the only state the screen keeps, and widgets read and
 * write it through the bindings.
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
import br.com.syrotix.consulta.online.controle.ConsultaOnlineVendasControle;
import br.com.syrotix.interfaces.ConsultaOnlineVendasListener;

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

public class ConsultaOnlineVendaFiltrosFrag extends Fragment implements View.OnClickListener, DinamicaConsultaView.DinamicaConsultaResult
{
	/**
	 * Filter model shared with the host activity; every binding and callback reads or writes it,
	 * so it must be set before any of them run.
	 */
	private ConsultaOnlineVendasControle mCnsControle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View vw = inflater.inflate(R.layout.consulta_online_venda_frag, null);
		return vw;
	}
	
	
	/**
	 * The order of calls matters: the controller is fetched first, the spinners get their adapters
	 * before their position bindings, and the defaults are applied last, once the widgets are
	 * bound. Any failure, including a host that lacks the listener, is logged and shown as an
	 * error message.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		try
		{
			// The controller comes from the host activity, so a host that does not implement
			// ConsultaOnlineVendasListener ends in the catch below with this message.
			if (!(getActivity()  instanceof ConsultaOnlineVendasListener))
				throw new Exception("Interface ConsultaOnlineVendasListener não implementada!");
			
			mCnsControle = ((ConsultaOnlineVendasListener)getActivity()).getControle();
			iniciaComponentes();
			DataBinding();
			setConsultaDefault();
		}
		catch (Exception e)
		{
			Log.e(getClass().getSimpleName().toString(), "onActivityCreated", e);
			MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
		}
	}
	
	/**
	 * Seeds the company from the global parameters. When the salesperson view mode is anything
	 * other than SEM_CONTROLE, it also seeds the logged-in user's employee key. A user without the
	 * VendedorClientes permission is pinned to their own employee key whatever the view mode, and
	 * the lookup's text field is disabled. Errors are logged at debug level only and are not
	 * shown.
	 */
	private void setConsultaDefault()
	{
		try
		{
			mCnsControle.setEmpresaInteger(Parametros.getInstace().getEmpresaInteger());
			
			if (Parametros.getInstace().getVendedorVisualizaVendas() != ParametrosTipos.VisualizacaoVendasVendedorTipo.SEM_CONTROLE)
				mCnsControle.setVendedorInteger(ControleAcesso.getInstance().getUser_current().getFk_funcionario());

			if (!ControleAcesso.getInstance().permicao(ModulosGenericos.SysModulo_VendedorClientes))
			{
				mCnsControle.setVendedorInteger(ControleAcesso.getInstance().getUser_current().getFk_funcionario());
				Getlookup lkp = (Getlookup)getView().findViewById(R.id.ConsultaOnlineVenda_lkpVendedor);
				lkp.getEditText().setEnabled(false);
			}
		}
		catch (Exception e)
		{
			Log.d("ConsultaOnlineVendaFrag", "setConsultaDefault");
		}
	}


	/**
	 * The controller is held in LOADING while the bindings are created. Each lookup gets two
	 * bindings: its typed code is bound two-way to the integer key, and its display text is bound
	 * one-way from the matching Fantasia property.
	 */
	private void DataBinding()
	{
		mCnsControle.setState(ConsultaOnLineBase.ConsultaOnlineState.LOADING);
		
		UiBinder.bind(
			new AutofitTextViewTextPropertyInteger((Getlookup )getView().findViewById(R.id.ConsultaOnlineVenda_lkpEmpresa), Property.OnBlinding.FOCUS),
			mCnsControle,
			"EmpresaInteger",
			BindingMode.TWO_WAY);
		
		UiBinder.bind(getActivity(), R.id.ConsultaOnlineVenda_lkpEmpresa, "AutoFitTextViewText", mCnsControle, "EmpresaFantasia", BindingMode.ONE_WAY);

		UiBinder.bind(
			new AutofitTextViewTextPropertyInteger((Getlookup )getView().findViewById(R.id.ConsultaOnlineVenda_lkpCliente), Property.OnBlinding.FOCUS),
			mCnsControle,
			"ClienteInteger",
			BindingMode.TWO_WAY);
		UiBinder.bind(getActivity(), R.id.ConsultaOnlineVenda_lkpCliente, "AutoFitTextViewText", mCnsControle, "ClienteFantasia", BindingMode.ONE_WAY);
		
		UiBinder.bind(
				new AutofitTextViewTextPropertyInteger((Getlookup )getView().findViewById(R.id.ConsultaOnlineVenda_lkpVendedor), Property.OnBlinding.FOCUS),
				mCnsControle,
				"VendedorInteger",
				BindingMode.TWO_WAY);
		UiBinder.bind(getActivity(), R.id.ConsultaOnlineVenda_lkpVendedor, "AutoFitTextViewText", mCnsControle, "VendedorFantasia", BindingMode.ONE_WAY);
		
		// Spinner bindings map the selected position to the integer property. The order of enum
		// values given to the adapters therefore defines which integer each choice stands for:
		// position 0 is the first ConsultaTipo constant.
		UiBinder.bind(
				new SpinnerPositionPropertyInteger((Spinner )getView().findViewById(R.id.ConsultaOnlineVenda_spTipo)),
				mCnsControle,
				"TipoInteger",
				BindingMode.TWO_WAY);
		
		UiBinder.bind(
				new SpinnerPositionPropertyInteger((Spinner )getView().findViewById(R.id.ConsultaOnlineVenda_spOrigem)),
				mCnsControle,
				"OrigemInteger",
				BindingMode.TWO_WAY);
		
		// One short, locale-dependent date format serves both date fields. Their bindings are
		// one-way, so the fields only display the controller's dates, and new dates reach the
		// controller through consultaData.
		DateFormat dtFormat = DateFormat.getDateInstance(DateFormat.SHORT, FuncoesUteis.getLocale());
		UiBinder.bind(
			new GetLookupDateTextViewTextPropertyString(((GetlookupDate )getView().findViewById(R.id.ConsultaOnlineVenda_lkpDtDataIni)), Property.OnBlinding.FOCUS),
			mCnsControle,
			"DataIni",
			BindingMode.ONE_WAY, new ToStringConverter(dtFormat));
		

		UiBinder.bind(
			new GetLookupDateTextViewTextPropertyString(((GetlookupDate )getView().findViewById(R.id.ConsultaOnlineVenda_lkpDtDataFin)), Property.OnBlinding.FOCUS),
			mCnsControle,
			"DataFim",
			BindingMode.ONE_WAY, new ToStringConverter(dtFormat));
		
		
		mCnsControle.setState(ConsultaOnLineBase.ConsultaOnlineState.BROWSING);
	}
	
	/**
	 * Runs before DataBinding so the spinners already hold their adapters when the position
	 * bindings are created.
	 */
	private void iniciaComponentes()
	{
		ArrayAdapter<ConsultaOnlineVendasControle.ConsultaTipo> mTipoAdapter = new ArrayAdapter<ConsultaOnlineVendasControle.ConsultaTipo>(
			getActivity(),
			android.R.layout.simple_spinner_item, 
			ConsultaOnlineVendasControle.ConsultaTipo.values());
		mTipoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			((Spinner)getView().findViewById(R.id.ConsultaOnlineVenda_spTipo)).setAdapter(mTipoAdapter);
		
		ArrayAdapter<ConsultaOnlineVendasControle.OrigemTipo> mOrigemAdapter = new ArrayAdapter<ConsultaOnlineVendasControle.OrigemTipo>(
			getActivity(),
			android.R.layout.simple_spinner_item, 
			ConsultaOnlineVendasControle.OrigemTipo.values());
		mOrigemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		((Spinner)getView().findViewById(R.id.ConsultaOnlineVenda_spOrigem)).setAdapter(mOrigemAdapter);
		
		// The salesperson lookup is enabled only for users with the VendedorClientes permission.
		boolean permicao = ControleAcesso.getInstance().permicao(ModulosGenericos.SysModulo_VendedorClientes);
		View view = getView().findViewById(R.id.ConsultaOnlineVenda_lkpVendedor);
		FuncoesUteis.SetEnableAllItens(view, permicao);
				
		
		// The company lookup is editable when several companies are allowed or when no fixed
		// company is set; a single-company setup with a company defined keeps it disabled.
		permicao = Parametros.getInstace().getMultiEmpresa() || Parametros.getInstace().getEmpresaInteger() == null;
		view = getView().findViewById(R.id.ConsultaOnlineVenda_lkpEmpresa);
		FuncoesUteis.SetEnableAllItens(view, permicao);
		
		// Every lookup and date field sends its taps to onClick in this fragment.
		getView().findViewById(R.id.ConsultaOnlineVenda_lkpEmpresa).setOnClickListener(this);
		
		getView().findViewById(R.id.ConsultaOnlineVenda_lkpCliente).setOnClickListener(this);
		
		getView().findViewById(R.id.ConsultaOnlineVenda_lkpVendedor).setOnClickListener(this);
		
		getView().findViewById(R.id.ConsultaOnlineVenda_lkpDtDataIni).setOnClickListener(this);
		
		getView().findViewById(R.id.ConsultaOnlineVenda_lkpDtDataFin).setOnClickListener(this);
	}

	/**
	 * Routes each tap by view id. Lookups open a ConsultaView search with this fragment as the
	 * receiver, and the choice returns to OnResult under the same id. The salesperson search
	 * re-checks the permission, so it never opens without it, whatever the field's enabled state.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.ConsultaOnlineVenda_lkpEmpresa:
				ConsultaView.ConsultaEmpresa(v, getActivity(), this);
				break;

			case R.id.ConsultaOnlineVenda_lkpCliente:
				ConsultaView.ConsultaCliente(v, getActivity(), this);
				break;

			case R.id.ConsultaOnlineVenda_lkpVendedor:
				if (ControleAcesso.getInstance().permicao(ModulosGenericos.SysModulo_VendedorClientes))
					ConsultaView.ConsultaVendedor(v, getActivity(), this);
				break;
				
			case R.id.ConsultaOnlineVenda_lkpDtDataIni:
				consultaData(true);
				break;
				
			case R.id.ConsultaOnlineVenda_lkpDtDataFin:
				consultaData(false);
				break;
			
			default:
				break;
		}
	}

	/**
	 * Starts the picker on the stored start or end date, or on the current time when that date is
	 * null. Date.getYear counts from 1900, so 1900 is added back: a getYear of 125 gives 2025. The
	 * month is passed zero-based, as Date returns it.
	 */
	private void consultaData(final boolean pDataIni)
	{
		Date dt = pDataIni ? mCnsControle.getDataIni() : mCnsControle.getDataFim(); 
		if (dt == null)
			dt = new Date(System.currentTimeMillis());
		
		new DataConsultaView().Show(
			getActivity(), 
			dt.getYear() + 1900,
			dt.getMonth(),
			dt.getDate(),
			new DataConsultaView.onResultDate()
			{
				// pDataIni is captured as final, so the callback writes the picked date to the
				// same end of the range the user tapped.
				@Override
				public void OnSetDate(Date dt)
				{
					if (pDataIni)
						mCnsControle.setDataIni(dt);
					else
						mCnsControle.setDataFim(dt);
				}
			});
	}
	
	/**
	 * Receives the code chosen in a lookup search, keyed by the id of the lookup that started it.
	 * It writes the code to the matching controller property and returns focus to that lookup's
	 * text field. A value that is not an Integer throws ClassCastException, and a null id fails
	 * when unboxed for the switch; both end in the error message below. Unknown ids are ignored.
	 */
	@Override
	public void OnResult(Object vlr, Integer id)
	{
		try
		{
			switch (id)
			{
				case R.id.ConsultaOnlineVenda_lkpEmpresa:
					mCnsControle.setEmpresaInteger((Integer)vlr);
					((Getlookup)getView().findViewById(R.id.ConsultaOnlineVenda_lkpEmpresa)).getEditText().requestFocus();
					break;
					
				case R.id.ConsultaOnlineVenda_lkpCliente:
					mCnsControle.setClienteInteger((Integer)vlr);
					((Getlookup)getView().findViewById(R.id.ConsultaOnlineVenda_lkpCliente)).getEditText().requestFocus();
					break;
					
				case R.id.ConsultaOnlineVenda_lkpVendedor:
					mCnsControle.setVendedorInteger((Integer)vlr);
					((Getlookup)getView().findViewById(R.id.ConsultaOnlineVenda_lkpVendedor)).getEditText().requestFocus();
					break;
				
			}
		}
		catch (Exception e)
		{
			MensagemView.show(
				getActivity(), 
				FuncoesUteis.formatDoisPontos(R.string.erro_ao_consultar, FuncoesUteis.getExceptionMessage(e)), 
				MensagemView.MensageTipo.ERRO);
		}
	}
	
}
