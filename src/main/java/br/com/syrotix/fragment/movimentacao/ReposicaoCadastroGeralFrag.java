/*
 * An Android fragment that shows and edits the header of a Reposicao record held by the host
 * activity: its date and time, its company and its requester. The host must implement
 * ReposicaoCadastroListener. When the activity is created, the fragment takes the model from it,
 * applies any enabled state set earlier, wires the lookup clicks and binds the views to the model.
 * Clicking a lookup opens a search or date dialog. The chosen value is written back to the model
 * through OnResult or the date callback, and the bindings refresh the views.
 */
package br.com.syrotix.fragment.movimentacao;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import bindroid.BindingMode;
import bindroid.converters.ToStringConverter;
import bindroid.ui.AutofitTextViewTextPropertyInteger;
import bindroid.ui.GetLookupDateTextViewTextPropertyString;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.R;
import br.com.syrotix.interfaces.ReposicaoCadastroListener;
import br.com.syrotix.model.produto.Reposicao;

import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.consulta.dinamica.br.DataConsultaView;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.Getlookup;
import futura.android.util.br.customizacoes.GetlookupDate;

import genericFutura.model.geral.Parametros;
import genericFutura.view.ConsultaView;

import java.util.Date;

public class ReposicaoCadastroGeralFrag extends Fragment implements View.OnClickListener, DinamicaConsultaView.DinamicaConsultaResult {
	
	private Reposicao mReposicao;
	/**
	 * Remembers the last requested enabled state, so setEnabled may be called before the view
	 * exists; onActivityCreated applies it again once the view is there.
	 */
	private boolean mEnabled ;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_reposicao_geral, null) ;
	}
	
	public void iniciaComponents(){
		getView().findViewById(R.id.ReposicaoCadastroGeralFrag_getlookupEmpresa).setOnClickListener(this);
		getView().findViewById(R.id.ReposicaoCadastroGeralFrag_getlookupCadastro).setOnClickListener(this);
		getView().findViewById(R.id.ReposicaoCadastroFrag_getlookupDataCadastro).setOnClickListener(this);
	}
	
	/**
	 * Every control follows value, but the company lookup is enabled only when value is true and
	 * the parameters allow multiple companies or hold no fixed company.
	 */
	public void setEnabled(Boolean value) {
		mEnabled = value;
		if (getView() != null) {
			FuncoesUteis.SetEnableAllItens(getView(), value);
			FuncoesUteis.SetEnableAllItens(getView().findViewById(R.id.ReposicaoCadastroGeralFrag_getlookupEmpresa), value && 
					(Parametros.getInstace().getMultiEmpresa() || Parametros.getInstace().getEmpresaInteger() == null));
			// When disabling, current focus is cleared so no field stays focused after it is
			// disabled.
			if (!value && getActivity().getCurrentFocus() != null)
				getActivity().getCurrentFocus().clearFocus();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// Fails early with a readable message if the host cannot supply the Reposicao; the
			// catch below logs it and shows it to the user.
			if (!(getActivity() instanceof ReposicaoCadastroListener))
				throw new Exception ("Interface ReposicaoCadastroListener não implementada!");
			
			mReposicao = ((ReposicaoCadastroListener) getActivity()).getReposicao();
			setEnabled(mEnabled);
			iniciaComponents();
			// The model is marked LOADING while bindings are made; the finally block sets BROWSING
			// again even if binding throws.
			mReposicao.setState(BaseCadastro.BaseCadastroState.LOADING);
			try {
				DataBinding();
			} finally {
				mReposicao.setState(BaseCadastro.BaseCadastroState.BROWSING);
			}
		} catch (Exception erro) {
			Log.e(getClass().getSimpleName().toString(), "onActivityCreated", erro);
			MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(erro), MensagemView.MensageTipo.ERRO);
		}
	}
	
	/**
	 * Needs the view and mReposicao to be set. Each lookup gets a two-way binding for its numeric
	 * code and a one-way binding for its display name, so the name label follows the model when
	 * the code changes. The date is one-way and formatted to the minute, so it only changes
	 * through setData.
	 */
	public void DataBinding() {	
		//data e hora
		UiBinder.bind(
				new GetLookupDateTextViewTextPropertyString((GetlookupDate) getView().findViewById(R.id.ReposicaoCadastroFrag_getlookupDataCadastro), Property.OnBlinding.FOCUS), 
				mReposicao, "DataHora", BindingMode.ONE_WAY, new ToStringConverter(Formatadores.getInstance().formatadorDataHoraMinuto()));
		//empresa
		UiBinder.bind(new AutofitTextViewTextPropertyInteger(
			(Getlookup) getView().findViewById(R.id.ReposicaoCadastroGeralFrag_getlookupEmpresa), Property.OnBlinding.FOCUS), mReposicao, "EmpresaInteger", BindingMode.TWO_WAY);
		//empresa - Nome
		UiBinder.bind(getActivity(), R.id.ReposicaoCadastroGeralFrag_getlookupEmpresa, "AutoFitTextViewText", mReposicao, "EmpresaFantasia", BindingMode.ONE_WAY);
		//cadastro
		UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup) getView().findViewById(R.id.ReposicaoCadastroGeralFrag_getlookupCadastro), Property.OnBlinding.FOCUS), 
				mReposicao, "SolicitadorInteger", BindingMode.TWO_WAY);
		//cadastro - Nome
		UiBinder.bind(getActivity(), R.id.ReposicaoCadastroGeralFrag_getlookupCadastro, "AutoFitTextViewText", mReposicao, "SolicitadorNome",  BindingMode.ONE_WAY);
	}
	
	@Override
	public void onClick(View v) {
		// The search dialogs get this fragment as their result handler, so the selection comes
		// back through OnResult with the clicked view's id.
		switch (v.getId()) {
			case R.id.ReposicaoCadastroFrag_getlookupDataCadastro:
				setData();
				break;
			case R.id.ReposicaoCadastroGeralFrag_getlookupCadastro:
				ConsultaView.Usuario(v, getActivity(), this);
				break;
			case R.id.ReposicaoCadastroGeralFrag_getlookupEmpresa:
				ConsultaView.ConsultaEmpresa(v, getActivity(), this);
				break;
		}
	}
	
	@Override
	public void OnResult(Object vObjectResult, Integer vIntResourceID) {
		try {
			// The result is cast to Integer, so a result of another type throws here and is shown
			// as an error message. After the model is updated, focus moves to the lookup's edit
			// field.
			switch (vIntResourceID) {
				case R.id.ReposicaoCadastroGeralFrag_getlookupCadastro:
					mReposicao.setSolicitadorInteger((Integer) vObjectResult);
					break;
				case R.id.ReposicaoCadastroGeralFrag_getlookupEmpresa:
					mReposicao.setEmpresaInteger((Integer) vObjectResult);
					break;
			}
			((Getlookup) getView().findViewById(vIntResourceID)).getEditText().requestFocus();
		} catch (Exception erro) {
			MensagemView.show(getActivity(), erro.getMessage(), MensagemView.MensageTipo.ERRO);
		}
	}

	private void setData(){
		Date dataHora = mReposicao.getDataHora();
		// Date.getYear counts years from 1900, so 1900 is added back. The month is passed
		// zero-based, as getMonth returns it.
		new DataConsultaView().Show(getActivity(), dataHora.getYear() + 1900, dataHora.getMonth(), dataHora.getDate(),  new DataConsultaView.onResultDate() {
			@Override
			public void OnSetDate(Date date) {
				// The picked date replaces DataHora, and the one-way binding then shows it
				// formatted in the view.
				mReposicao.setDataHora(date);
			}
		});
	} 
}
