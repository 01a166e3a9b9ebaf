/*
 * Edits the header of a shipment (forecast date, vehicle and shipment number), all held in the
 * PedidoEntrega object the hosting activity supplies. onActivityCreated takes that object, wires
 * the click handlers and binds the fields to its properties. A tap on the date opens a date dialog
 * whose answer is written to the object. A tap on the vehicle opens a vehicle query whose
 * selection comes back through OnResult.
 */
package br.com.syrotix.fragment.movimentacao;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import bindroid.BindingMode;
import bindroid.converters.ToStringConverter;
import bindroid.ui.AutofitTextViewTextPropertyInteger;
import bindroid.ui.EditTextTextPropertyString;
import bindroid.ui.GetLookupDateTextViewTextPropertyString;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.R;
import br.com.syrotix.interfaces.PedidoEntregaPropriaListener;

import futura.android.consulta.dinamica.br.DataConsultaView;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.Getlookup;
import futura.android.util.br.customizacoes.GetlookupDate;

import genericFutura.model.pedido.PedidoEntrega;
import genericFutura.view.ConsultaView;

import java.text.DateFormat;
import java.util.Date;

public class PedidoEntregaPropriaEnvioGeralFrag extends Fragment implements DinamicaConsultaView.DinamicaConsultaResult
{
	
	// mPedidoEntrega é a classe DTO com Propriedade (Enviomento da insercao do envio)
	private PedidoEntrega  mPedidoEntrega;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.fragment_pedido_entrega_propria_envio_geral, null);
		
		return view;
	}
	
	@Override
	public void OnResult(Object valor, Integer id)
	{
		try
		{
			// Unboxes the id; a null id throws and ends in the error message below, as does a
			// value that is not an Integer in the cast that follows.
			int idComponente = Integer.valueOf(id);
			
			// Only the vehicle lookup is handled; for any other id, focus simply returns to that
			// component.
			if (idComponente == R.id.PedidoEntregaPropriaEnvioGeralFrag_getLookupVeiculo)
				mPedidoEntrega.setFk_VeiculoInteger((Integer) valor);
			
			// Focus returns to the component that opened the query.
			getView().findViewById(id).requestFocus();
		}
		catch (Exception e)
		{
			MensagemView.show(this.getActivity(), e.getMessage(), MensagemView.MensageTipo.ERRO);
		}
	}
	
	private void iniciaComponentes()
	{
		getView().findViewById(R.id.PedidoEntregaPropriaEnvioGeralFrag_getlookupDateDataPrevisao).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				setData();
			}
		});
		
		getView().findViewById(R.id.PedidoEntregaPropriaEnvioGeralFrag_getLookupVeiculo).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Passes this fragment as the receiver, so the chosen vehicle comes back through
				// OnResult with the lookup's id.
				ConsultaView.ConsultaVeiculo(view, getActivity(), PedidoEntregaPropriaEnvioGeralFrag.this);
			}
		});
	}
	
	private void setData()
	{
		// The dialog opens on today's date.
		Date dateInicial = new Date();
		
		DataConsultaView DataConsulta = new DataConsultaView();
		DataConsultaView.onResultDate ResultData = new DataConsultaView.onResultDate()
		{
			@Override
			public void OnSetDate(Date DateResult)
			{
				// Only the model is updated here; the date field is bound to DataPrevisao in
				// dataBinding.
				mPedidoEntrega.setDataPrevisao(DateResult);
			}
		};
		// getYear counts years since 1900, hence the +1900; getMonth is zero-based and is passed
		// unchanged.
		DataConsulta.Show(getActivity(), dateInicial.getYear() + 1900, dateInicial.getMonth(), dateInicial.getDate(), ResultData);
	}
	
	private void dataBinding()
	{
		// Formato de data para captação do usário
		DateFormat dtFormatShort = DateFormat.getDateInstance(DateFormat.SHORT, FuncoesUteis.getLocale());
		
		// The date is shown one way only, in the locale's short date style, so it can be changed
		// only through the dialog.
		UiBinder.bind(new GetLookupDateTextViewTextPropertyString((GetlookupDate) (getView().findViewById(R.id.PedidoEntregaPropriaEnvioGeralFrag_getlookupDateDataPrevisao)),
				Property.OnBlinding.FOCUS), mPedidoEntrega, "DataPrevisao", BindingMode.ONE_WAY, new ToStringConverter(dtFormatShort));
		
		// The vehicle id is bound both ways to Fk_VeiculoInteger, while the next binding pushes
		// Fk_VeiculoDescricao one way into the same lookup's text.
		UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup) (getView().findViewById(R.id.PedidoEntregaPropriaEnvioGeralFrag_getLookupVeiculo)),
				Property.OnBlinding.FOCUS), mPedidoEntrega, "Fk_VeiculoInteger", BindingMode.TWO_WAY);
		UiBinder.bind(getActivity(), R.id.PedidoEntregaPropriaEnvioGeralFrag_getLookupVeiculo, "AutoFitTextViewText", mPedidoEntrega, "Fk_VeiculoDescricao", BindingMode.ONE_WAY);
		
		// The shipment number is bound both ways to NroEnvio.
		UiBinder.bind(new EditTextTextPropertyString((EditText) getView().findViewById(R.id.PedidoEntregaPropriaEnvioGeralFrag_EdNroEnvio), Property.OnBlinding.FOCUS), mPedidoEntrega,
				"NroEnvio", BindingMode.TWO_WAY);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// Without this interface nothing is wired and mPedidoEntrega stays null. The model is
		// fetched first because both the click handlers and the bindings use it.
		if (this.getActivity() instanceof PedidoEntregaPropriaListener)
		{
			mPedidoEntrega = ((PedidoEntregaPropriaListener) this.getActivity()).getPedidoEntrega();
			iniciaComponentes();
			
			dataBinding();
		}
	}
}
