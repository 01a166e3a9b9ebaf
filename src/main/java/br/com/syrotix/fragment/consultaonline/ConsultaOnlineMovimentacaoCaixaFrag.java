/*
 * Builds the filter screen for an online cash-movement query, a smaller version of the same
 * pattern with a company lookup, an opening date and a type spinner. The controller comes from the
 * host activity, which must implement ConsultaOnlineMovCaixaListener. IniciaComponentes sets up
 * clicks, permissions and the spinner adapter, DataBinding binds the views to controller
 * properties, and setConsultaDefault writes the default company, in that order. A company choice
 * returns through OnResult, and a date choice is written straight to the controller by the picker
 * callback.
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
import br.com.syrotix.consulta.online.controle.ConsultaOnlineMovCaixaControle;
import br.com.syrotix.interfaces.ConsultaOnlineMovCaixaListener;

import futura.android.consulta.dinamica.br.DataConsultaView;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.consulta.online.br.ConsultaOnLineBase;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.Getlookup;
import futura.android.util.br.customizacoes.GetlookupDate;

import genericFutura.model.geral.Parametros;
import genericFutura.view.ConsultaView;

import java.text.DateFormat;
import java.util.Date;

public class ConsultaOnlineMovimentacaoCaixaFrag extends Fragment implements View.OnClickListener, DinamicaConsultaView.DinamicaConsultaResult
{
    /**
     * Owned by the host activity; all filter values are kept here.
     */
    private ConsultaOnlineMovCaixaControle mCnsConsultaControle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container,savedInstanceState);
		return inflater.inflate(R.layout.consulta_online_mov_caixa, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		try
		{
			// Without the listener the exception is caught below and shown, and nothing is set up.
			if (!(getActivity() instanceof ConsultaOnlineMovCaixaListener))
				throw new Exception("Interface ConsultaOnlineMovCaixaListener não implementada!");
			
			mCnsConsultaControle = ((ConsultaOnlineMovCaixaListener) getActivity()).getControle();
			
			// Fills the spinner adapter before DataBinding binds its position to TipoInteger.
			IniciaComponentes();
			
			DataBinding();

			setConsultaDefault();
		}
		catch (Exception ex)
        {
            Log.e(getClass().getSimpleName().toString(), "onActivityCreated", ex);
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }
	}

    private void DataBinding()
    {
        // LOADING is set during binding and BROWSING afterwards; a failed bind leaves the state at
        // LOADING.
        mCnsConsultaControle.setState(ConsultaOnLineBase.ConsultaOnlineState.LOADING);

        UiBinder.bind(new SpinnerPositionPropertyInteger((Spinner)getView().findViewById(R.id.ConsultaOnlineMovCaixa_spTipo)), mCnsConsultaControle, "TipoInteger", BindingMode.TWO_WAY);
        UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup)getView().findViewById(R.id.ConsultaOnlineMovCaixa_lkpEmpresa), Property.OnBlinding.FOCUS), mCnsConsultaControle, "EmpresaInteger", BindingMode.TWO_WAY);
        UiBinder.bind(getActivity(), R.id.ConsultaOnlineMovCaixa_lkpEmpresa, "AutoFitTextViewText", mCnsConsultaControle, "EmpresaFantasia", BindingMode.ONE_WAY);
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, FuncoesUteis.getLocale());
        // The opening date is bound one-way in the short locale format, so only the picker in
        // setData changes it.
        UiBinder.bind(new GetLookupDateTextViewTextPropertyString(((GetlookupDate)getView().findViewById(R.id.ConsultaOnlineMovCaixa_lkpDtDataAbertura)), Property.OnBlinding.FOCUS), mCnsConsultaControle, "Data", BindingMode.ONE_WAY, new ToStringConverter(df));

        mCnsConsultaControle.setState(ConsultaOnLineBase.ConsultaOnlineState.BROWSING);
    }

    private void IniciaComponentes()
    {
        getView().findViewById(R.id.ConsultaOnlineMovCaixa_lkpEmpresa).setOnClickListener(this);
        getView().findViewById(R.id.ConsultaOnlineMovCaixa_lkpDtDataAbertura).setOnClickListener(this);

        // The company lookup is editable only in multi-company mode or when no fixed company is
        // configured.
        boolean temPermissaoEmpresa = Parametros.getInstace().getMultiEmpresa() || Parametros.getInstace().getEmpresaInteger() == null;
        FuncoesUteis.SetEnableAllItens(getView().findViewById(R.id.ConsultaOnlineMovCaixa_lkpEmpresa), temPermissaoEmpresa);

        ArrayAdapter<ConsultaOnlineMovCaixaControle.ConsultaTipo> adapter;
        adapter = new ArrayAdapter<ConsultaOnlineMovCaixaControle.ConsultaTipo>(getActivity(), android.R.layout.simple_spinner_item, ConsultaOnlineMovCaixaControle.ConsultaTipo.values());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The spinner is looked up through the activity's view tree, unlike the other views, which
        // are found in the fragment's own view.
        Spinner spTipo = (Spinner)getActivity().findViewById(R.id.ConsultaOnlineMovCaixa_spTipo);
        spTipo.setAdapter(adapter);
    }
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		    case R.id.ConsultaOnlineMovCaixa_lkpEmpresa: 
		    {
		    	ConsultaView.ConsultaEmpresa(v, getActivity(), this);
			}
			break;
			
			case R.id.ConsultaOnlineMovCaixa_lkpDtDataAbertura:
			{
                setData();
			}
			break;
		}
	}

    private void setConsultaDefault()
    {
        try
        {
            // Any error while setting the default company is only logged at debug level.
            mCnsConsultaControle.setEmpresaInteger(Parametros.getInstace().getEmpresaInteger());
        }
        catch (Exception ex)
        {
            Log.d("ConsultaOnlineMov", "setConsultaDefault");
        }
    }

    private void setData()
    {
        // The picker starts at the stored date, or at now when none is set.
        Date dtAbertura = mCnsConsultaControle.getData();
        if (dtAbertura == null)
            dtAbertura = new Date(System.currentTimeMillis());

        DataConsultaView lDataConsultaView = new DataConsultaView();
        // getYear counts years from 1900, so 1900 is added; getMonth is zero-based and is passed
        // as is.
        lDataConsultaView.Show(getActivity(), dtAbertura.getYear() + 1900, dtAbertura.getMonth(), dtAbertura.getDate(), new DataConsultaView.onResultDate() {
            @Override
            public void OnSetDate(Date date) {
                mCnsConsultaControle.setData(date);
            }
        } );
    }

	@Override
	public void OnResult(Object valor, Integer requestId)
	{
        try
        {
            // The date case casts the value to Date and the company case casts it to Integer; a
            // wrong type throws and is shown as a query error.
            switch (requestId)
            {
                case R.id.ConsultaOnlineMovCaixa_lkpDtDataAbertura:
                {
                    mCnsConsultaControle.setData((Date) valor);
                }
                break;

                case R.id.ConsultaOnlineMovCaixa_lkpEmpresa:
                {
                // After setting the company, focus moves to the lookup's edit text, which is bound
                // with the FOCUS option.
                mCnsConsultaControle.setEmpresaInteger((Integer) valor);

                    ((Getlookup) getView().findViewById(R.id.ConsultaOnlineMovCaixa_lkpEmpresa)).getEditText().requestFocus();
                }
				break;
			}
		}

        catch(Exception ex){
            MensagemView.show(getActivity(), FuncoesUteis.formatDoisPontos(R.string.erro_ao_consultar, FuncoesUteis.getExceptionMessage(ex)), MensagemView.MensageTipo.ERRO);
        }

	}
}
