/*
 * A filter form for a query held in a LixeiraConsulta model: the host calls inicializar to hand
 * over the model and a callback, then the fragment inflates its layout, wires listeners and the
 * status spinner, binds widgets to model properties and fires the callback once. Label taps open
 * lookup dialogs whose picks return through OnResult, or date pickers that write into the model;
 * the button fires the callback again. inicializar must run before onActivityCreated, since
 * binding and querying read the shared model and callback.
 */
package br.com.syrotix.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import bindroid.BindingMode;
import bindroid.converters.ToStringConverter;
import bindroid.ui.EditTextTextPropertyInteger;
import bindroid.ui.SpinnerPositionPropertyInteger;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.R;
import br.com.syrotix.lixeira.controle.LixeiraConsulta;
import br.com.syrotix.lixeira.controle.LixeiraControle;

import futura.android.consulta.dinamica.br.DataConsultaView;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;

import genericFutura.model.geral.Parametros;
import genericFutura.view.ConsultaView;

import java.util.Date;

public class LixeiraConsultaFiltroFrag extends Fragment implements
		View.OnClickListener, DinamicaConsultaView.DinamicaConsultaResult {

	/**
	 * Fired by Consultar; the host runs the query from the shared model.
	 */
	public interface OnConsultaLixeiraFiltroFrag {
		void onConsulta();
	}
	
	private OnConsultaLixeiraFiltroFrag					  OnConsulta=null;
	public void inicializar(LixeiraConsulta Consulta, OnConsultaLixeiraFiltroFrag OnConsulta){
		this.Consulta=Consulta;
		this.OnConsulta=OnConsulta;
		
		try {
		    Consulta.setEmpresaInteger(Parametros.getInstace().getEmpresaInteger());
			Consulta.setStatusEnvio(LixeiraControle.StatusEnvioFiltro.TODOS);			
		} catch (Exception ex) {
			Log.e("[LixeiraConsultaFrag]", "[IniciaComponents]",ex);
		}
	}
	
	private LixeiraConsulta                               Consulta=null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.lixeira_consulta_filtro, null);
		return view;
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: the spinner gets its adapter before its position is bound, and Consultar
		// runs last so the first query sees bound values.
		IniciaComponents();
		DataBinding();
		Consultar();
	}

	private void IniciaComponents() {
		try {
			this.getView()
					.findViewById(R.id.LixeiraConsultaFiltro_tvCadastro)
					.setOnClickListener(this);
			this.getView()
					.findViewById(R.id.LixeiraConsultaFiltro_tvEmpresa)
					.setOnClickListener(this);
			this.getView()
					.findViewById(R.id.LixeiraConsultaFiltro_tvDataIni)
					.setOnClickListener(this);
			this.getView()
					.findViewById(R.id.LixeiraConsultaFiltro_tvDataFim)
					.setOnClickListener(this);
			this.getView()
					.findViewById(R.id.LixeiraConsultaFiltro_btnConsulta)
					.setOnClickListener(this);
		
			// Built from values(), so spinner position i shows the constant whose ordinal is i;
			// the StatusEnvioInteger binding moves positions as integers.
			ArrayAdapter<LixeiraControle.StatusEnvioFiltro> adapterEnvio = new ArrayAdapter<LixeiraControle.StatusEnvioFiltro>(
					this.getView().getContext(), android.R.layout.simple_spinner_item,
					LixeiraControle.StatusEnvioFiltro.values());
			adapterEnvio
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			((Spinner) this.getView() .findViewById(R.id.LixeiraConsultaFiltro_spEnvioTipo)).setAdapter(adapterEnvio);			

		} catch (Exception e) {
			Log.e("[LixeiraCnsFiltroFrag]", "[IniciaComponents]", e);
		}
	}

	public void DataBinding() {

		// Typed codes reach the model in FOCUS mode, which is why Consultar clears focus and
		// OnResult moves it.
		UiBinder .bind( new EditTextTextPropertyInteger((EditText) this.getView().findViewById(R.id.LixeiraConsultaFiltro_edEmpresa), Property.OnBlinding.FOCUS), Consulta, "EmpresaInteger", BindingMode.TWO_WAY);
		// Read-only label bound one way, so it follows the model after a lookup or a typed code.
		UiBinder .bind( this,  R.id.LixeiraConsultaFiltro_tvEmpresa , "Text", Consulta, "EmpresaFantasia", BindingMode.ONE_WAY);
		
		UiBinder .bind( new EditTextTextPropertyInteger((EditText) this.getView().findViewById(R.id.LixeiraConsultaFiltro_edCadastro), Property.OnBlinding.FOCUS), Consulta, "CadastroInteger", BindingMode.TWO_WAY);
		UiBinder .bind( this,  R.id.LixeiraConsultaFiltro_tvCadastro , "Text", Consulta, "CadastroFantasia", BindingMode.ONE_WAY);
		
		// The date labels are refreshed by the setters the picker callbacks call.
		UiBinder .bind( this,  R.id.LixeiraConsultaFiltro_tvDataIni , "Text", Consulta, "DataIni", BindingMode.ONE_WAY, new ToStringConverter(Formatadores.getInstance().formatadorData()));
		UiBinder .bind( this,  R.id.LixeiraConsultaFiltro_tvDataFim , "Text", Consulta, "DataFim", BindingMode.ONE_WAY, new ToStringConverter(Formatadores.getInstance().formatadorData()));

		UiBinder .bind( new SpinnerPositionPropertyInteger((Spinner) this.getView().findViewById(R.id.LixeiraConsultaFiltro_spEnvioTipo)), Consulta, "StatusEnvioInteger", BindingMode.TWO_WAY);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.LixeiraConsultaFiltro_tvEmpresa: 
			ConsultaView.ConsultaEmpresa(v, getActivity(), this);
			break;
			
		case R.id.LixeiraConsultaFiltro_tvCadastro:
			ConsultaView.ConsultaCliente(v, getActivity(), this);
			break;
			
		case R.id.LixeiraConsultaFiltro_tvDataIni: {
			// With no start date yet, the picker opens on the current day.
			Date dtCalen = Consulta.getDataIni();
			if (dtCalen == null) {
				dtCalen = new Date(System.currentTimeMillis());
			}
			DataConsultaView date = new DataConsultaView();
			// Date.getYear counts from 1900, so 1900 is added; the month stays zero-based.
			date.Show(getActivity(), dtCalen.getYear() + 1900, dtCalen.getMonth(), dtCalen.getDate(), new DataConsultaView.onResultDate() {
				
				@Override
				public void OnSetDate(Date data) {
					LixeiraConsultaFiltroFrag.this.Consulta.setDataIni(data);
				}
			});
			break;
		}
			
		case R.id.LixeiraConsultaFiltro_tvDataFim: {

			// Same flow as the start date, writing DataFim instead.
			Date dtCalen = Consulta.getDataFim();
			if (dtCalen == null) {
				dtCalen = new Date(System.currentTimeMillis());
			}
			DataConsultaView date = new DataConsultaView();
			date.Show(getActivity(), dtCalen.getYear() + 1900, dtCalen.getMonth(), dtCalen.getDate(), new DataConsultaView.onResultDate() {
				
				@Override
				public void OnSetDate(Date data) {
					LixeiraConsultaFiltroFrag.this.Consulta.setDataFim(data);
				}
			});

			break;
		}
			
		case R.id.LixeiraConsultaFiltro_btnConsulta:
			Consultar();
			break;
		}
	}
	
	public void Consultar()
	{
		// Dropping focus lets a code still being typed in a field commit before the host reads the
		// model.
		if (this.getActivity().getCurrentFocus()!=null)
			this.getActivity().getCurrentFocus().clearFocus();
		
		if (OnConsulta!=null) OnConsulta.onConsulta();
		
	}

	@Override
	public void OnResult(Object selectValor, Integer requestCode) {

		try {

			// The cases match the label ids handed to ConsultaView as v in onClick; other codes
			// are ignored.
			switch (requestCode) {
				case R.id.LixeiraConsultaFiltro_tvEmpresa:
					// A wrong type or a null request code throws here and is shown to the user as
					// an error rather than crashing.
					Consulta.setEmpresaInteger((Integer) selectValor);
					// Focus goes to the matching code field next to the label.
					this.getView().findViewById(R.id.LixeiraConsultaFiltro_edEmpresa).requestFocus();
					break;
				case R.id.LixeiraConsultaFiltro_tvCadastro:
					Consulta.setCadastroInteger((Integer) selectValor);
					this.getView().findViewById(R.id.LixeiraConsultaFiltro_edCadastro).requestFocus();
					break;					
			}
		} catch (Exception ex) {
			MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex),MensagemView.MensageTipo.ERRO);
		}
	}

}
