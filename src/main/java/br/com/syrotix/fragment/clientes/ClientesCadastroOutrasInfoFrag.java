/*
 * Shows and edits extra sales data of a customer record (seller, representative, price table,
 * payment term, carrier, region, charge type, freight) that it takes from the host activity
 * through ClientesCadastroListener. onActivityCreated fetches the record, wires click listeners
 * and spinner adapters, binds widgets to record properties with UiBinder, then applies the stored
 * enabled state. Clicking a lookup opens a ConsultaView search with this fragment as callback, and
 * OnResult writes the chosen id back into the record by sender view id. Two buttons open a new
 * order for the customer or an online query of its last six months of sales.
 */
package br.com.syrotix.fragment.clientes;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import bindroid.BindingMode;
import bindroid.ui.AutofitTextViewTextPropertyInteger;
import bindroid.ui.SpinnerValuePropertyInteger;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.R;
import br.com.syrotix.consulta.online.view.ConsultaOnLineView;
import br.com.syrotix.interfaces.ClientesCadastroListener;
import br.com.syrotix.lib.tipo.TiposCadastro;
import br.com.syrotix.lib.tipo.TiposComum;
import br.com.syrotix.lib.tipo.TiposPedido;
import br.com.syrotix.view.PedidoVendaView;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.dialog.SubMenuDialog;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.Getlookup;

import genericFutura.geral.PedidoWTF;
import genericFutura.model.geral.Cadastro;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;
import genericFutura.view.ConsultaView;

import java.util.Calendar;

public class ClientesCadastroOutrasInfoFrag extends Fragment implements View.OnClickListener,DinamicaConsultaView.DinamicaConsultaResult{
	/**
	 * Record owned by the host activity; bindings, OnResult and the sale buttons all read or write
	 * this same object.
	 */
	private Cadastro cadastro; 
	/**
	 * Kept so setEnabled can be called before the view exists; onActivityCreated re-applies the
	 * stored value once the views are bound.
	 */
	private boolean enabled;
	/**
	 * Holds the sales-group query result only during DataBinding; the finally block there closes
	 * it.
	 */
	private Cursor cursor;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_clientes_cadastro_outrasinfo_view, null);
	}
	
	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		try{
			// Without the listener the exception is logged and shown, and no listeners, adapters
			// or bindings are set up.
			if(!(getActivity() instanceof ClientesCadastroListener))
				throw new Exception("Interface ClientesCadastroListener não implementada!"); 
			
			cadastro = ((ClientesCadastroListener) getActivity()).onGetCadastro();
			
			// Adapters are set in IniciaComponentes before DataBinding so the spinners already
			// hold their items when their values are bound; setEnabled runs last because it reads
			// the record id.
			IniciaComponentes(); 
			DataBinding();		
			setEnabled(enabled);
			
		}catch(Exception e){
			Log.e(getClass().getSimpleName().toString(),"onActivityCreated",e);
			MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
		}
	}
	
	private void DataBinding() {
		// The record is marked LOADING while bindings push their first values and set back to
		// BROWSING in the finally block, even when a binding throws.
		cadastro.setState(BaseCadastro.BaseCadastroState.LOADING);
		try{						
			//Vendedor interno	
			UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup) getView().findViewById(R.id.ClientesCadastroOutrasInfo_getLookupVendedorInterno)), cadastro, "VendedorInteger", BindingMode.TWO_WAY);
            UiBinder.bind(getActivity(), R.id.ClientesCadastroOutrasInfo_getLookupVendedorInterno, "AutoFitTextViewText", cadastro, "VendedorFantasia", BindingMode.ONE_WAY);
            
            //Vendedor externo 
            UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup) getView().findViewById(R.id.ClientesCadastroOutrasInfo_getLookupVendedorExterno)), cadastro, "RepresentanteInteger", BindingMode.TWO_WAY);
            UiBinder.bind(getActivity(), R.id.ClientesCadastroOutrasInfo_getLookupVendedorExterno, "AutoFitTextViewText", cadastro, "RepresentanteFantasia", BindingMode.ONE_WAY);
                                 
            //Tabela de preco 
            UiBinder.bind(getActivity(), R.id.ClientesCadastroOutrasInfo_getLookupTabelaDePreco, "AutoFitTextViewText", cadastro, "TabelaPrecoDescricao", BindingMode.ONE_WAY);
            UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup) getView().findViewById(R.id.ClientesCadastroOutrasInfo_getLookupTabelaDePreco)), cadastro, "TabelaPrecoInteger",BindingMode.TWO_WAY);
            
            //Fatura a prazo
            UiBinder.bind(getActivity(), R.id.ClientesCadastroOutrasInfo_getLookupFaturaPrazo, "AutoFitTextViewText", cadastro, "FaturaPrazoDescricao", BindingMode.ONE_WAY);
            UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup) getView().findViewById(R.id.ClientesCadastroOutrasInfo_getLookupFaturaPrazo)), cadastro, "FaturaPrazoInteger", BindingMode.TWO_WAY);
            
            //Transportadora 
            UiBinder.bind(getActivity(), R.id.ClientesCadastroOutrasInfo_getLookupTransportadora, "AutoFitTextViewText", cadastro, "TransportadoraFantasia", BindingMode.ONE_WAY);
            // Only this lookup passes Property.OnBlinding.FOCUS to its property; the other lookups
            // use the default.
            UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup) getView().findViewById(R.id.ClientesCadastroOutrasInfo_getLookupTransportadora), Property.OnBlinding.FOCUS), cadastro, "TransportadoraInteger", BindingMode.TWO_WAY);
            
            //Regiao
            UiBinder.bind(getActivity(), R.id.ClientesCadastroOutrasInfo_getLookupRegiao, "AutoFitTextViewText", cadastro, "RegiaoDescricao", BindingMode.ONE_WAY);
            UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup) getView().findViewById(R.id.ClientesCadastroOutrasInfo_getLookupRegiao)), cadastro, "RegiaoInteger", BindingMode.TWO_WAY);
       
            //Grupo de venda
            
            this.cursor  = BaseDados.getInstance().select("select  group_concat(grup.descricao, ',')descricao from cadastro_grupo_venda grup inner join cadastro_grupo_venda_item grupi on (grupi.fk_cadastro_grupo_venda = grup._id) where grupi.fk_cadastro = ? and grupi.tipo = ? ; ", 
            		new String[]{String.valueOf(cadastro.getId()),String.valueOf(ParametrosTipos.GrupoVendaTipo.CLIENTE.ordinal())} );
            
            // The joined text is only displayed; setEnabled keeps this field disabled, so it is
            // never edited here.
            if(this.cursor != null)
            	((EditText)getView().findViewById(R.id.ClientesCadastroOutrasInfo_grupoVendas)).setText(this.cursor.getString(this.cursor.getColumnIndex("descricao")));
                          
			//Tipo cobrança
			UiBinder.bind(new SpinnerValuePropertyInteger((Spinner)getView().findViewById(R.id.ClientesCadastroOutrasInfo_SpCobrancaPreferencial)), cadastro,"Tipo_cobrancaInteger", BindingMode.TWO_WAY);
			//Frete por conta
			UiBinder.bind(new SpinnerValuePropertyInteger((Spinner)getView().findViewById(R.id.ClientesCadastroOutrasInfo_spFretePorConta)), cadastro,"Frete_por_contaInteger", BindingMode.TWO_WAY);	
			
		} catch (Exception e) {			
			 // A failing binding is only printed; bindings made before it stay active and the ones
			 // after it are skipped.
			 e.printStackTrace();
		}finally{
			if(this.cursor != null)
				this.cursor.close();
			cadastro.setState(BaseCadastro.BaseCadastroState.BROWSING); 
		}
		
	}
	
	private void IniciaComponentes() {
		// Without a view there is nothing to wire, so the method does nothing.
		if(getView() == null)
			return;
		
		getView().findViewById(R.id.ClientesCadastroOutrasInfo_getLookupVendedorInterno).setOnClickListener(this);
		getView().findViewById(R.id.ClientesCadastroOutrasInfo_getLookupVendedorExterno).setOnClickListener(this);
		getView().findViewById(R.id.ClientesCadastroOutrasInfo_getLookupTransportadora).setOnClickListener(this);
		getView().findViewById(R.id.ClientesCadastroOutrasInfo_getLookupRegiao).setOnClickListener(this);
		getView().findViewById(R.id.ClientesCadastroOutrasInfo_getLookupTabelaDePreco).setOnClickListener(this);
		getView().findViewById(R.id.ClientesCadastroOutrasInfo_getLookupFaturaPrazo).setOnClickListener(this);
		getView().findViewById(R.id.ClientesCadastroOutrasInfo_UltimasVendas).setOnClickListener(this);
		getView().findViewById(R.id.ClientesCadastroOutrasInfo_NovaVenda).setOnClickListener(this);
		
		// Spinner items are the enum constants in declaration order, shown through their toString.
		ArrayAdapter<TiposComum.CobrancaTipoPreferencial> arrayCobrancaPreferencial = new ArrayAdapter<TiposComum.CobrancaTipoPreferencial>(getActivity(), android.R.layout.simple_spinner_item, TiposComum.CobrancaTipoPreferencial.values());
		arrayCobrancaPreferencial.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
		((Spinner)getView().findViewById(R.id.ClientesCadastroOutrasInfo_SpCobrancaPreferencial)).setAdapter(arrayCobrancaPreferencial);
		
		ArrayAdapter<TiposPedido.PedidoFretePorConta> arrayFretePorConta = new ArrayAdapter<TiposPedido.PedidoFretePorConta>(getActivity(), android.R.layout.simple_spinner_item, TiposPedido.PedidoFretePorConta.values());
		arrayFretePorConta.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
		((Spinner)getView().findViewById(R.id.ClientesCadastroOutrasInfo_spFretePorConta)).setAdapter(arrayFretePorConta);
	}

	/**
	 * Stores the flag first so a later onActivityCreated can re-apply it, then switches every
	 * child of the view together before applying the exceptions below.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if(getView() == null)
			return;
		
		FuncoesUteis.SetEnableAllItens(getView(), this.enabled);
		// Both sale buttons depend only on the record id, not on the flag: id 0 leaves them
		// disabled even in edit mode, and id 12 enables them even when the form is read-only.
		getView().findViewById(R.id.ClientesCadastroOutrasInfo_UltimasVendas).setEnabled(cadastro.getId() > 0);
		getView().findViewById(R.id.ClientesCadastroOutrasInfo_NovaVenda).setEnabled(cadastro.getId() > 0);
		
			
		((EditText)getView().findViewById(R.id.ClientesCadastroOutrasInfo_grupoVendas)).setEnabled(false); 
		
		// When the default-data lock parameter is on, these four lookups and their inner edit
		// texts stay disabled whatever the flag is; the lookup and its EditText are switched
		// separately.
		if(Parametros.getInstace().getBloquearDadosPadrao())
		{

			((Getlookup)getView().findViewById(R.id.ClientesCadastroOutrasInfo_getLookupTabelaDePreco)).setEnabled(false); 
			((Getlookup)getView().findViewById(R.id.ClientesCadastroOutrasInfo_getLookupFaturaPrazo)).setEnabled(false); 
			((Getlookup)getView().findViewById(R.id.ClientesCadastroOutrasInfo_getLookupVendedorInterno)).setEnabled(false); 
			((Getlookup)getView().findViewById(R.id.ClientesCadastroOutrasInfo_getLookupVendedorExterno)).setEnabled(false); 
			
			((Getlookup)getView().findViewById(R.id.ClientesCadastroOutrasInfo_getLookupTabelaDePreco)).getEditText().setEnabled(false); 
			((Getlookup)getView().findViewById(R.id.ClientesCadastroOutrasInfo_getLookupFaturaPrazo)).getEditText().setEnabled(false); 
			((Getlookup)getView().findViewById(R.id.ClientesCadastroOutrasInfo_getLookupVendedorInterno)).getEditText().setEnabled(false); 
			((Getlookup)getView().findViewById(R.id.ClientesCadastroOutrasInfo_getLookupVendedorExterno)).getEditText().setEnabled(false); 

		}	

		// Focus is cleared when disabling so no field keeps editing focus in read-only mode.
		if(!enabled && getActivity().getCurrentFocus() != null)
			getActivity().getCurrentFocus().clearFocus();
		
		// With the lock on and editing enabled, focus moves to the carrier lookup, which this
		// method leaves editable.
		if(Parametros.getInstace().getBloquearDadosPadrao() && enabled)
		{
			((Getlookup)getView().findViewById(R.id.ClientesCadastroOutrasInfo_getLookupTransportadora)).requestFocus();			
		}
		
	}
			
	@Override
	public void onClick(View v) {
		// Lookup searches receive the clicked view and this fragment; the result comes back
		// through OnResult with the view id as sender.
		switch (v.getId()) 
		{
			case R.id.ClientesCadastroOutrasInfo_getLookupVendedorInterno:				
				// The same seller search serves both lookups, told apart only by the INTERNO or
				// EXTERNO type.
				ConsultaView.ConsultaVendedor(v, getActivity(), TiposCadastro.CadastroTipoVendedor.INTERNO, this);		
				break;
			
			case R.id.ClientesCadastroOutrasInfo_getLookupVendedorExterno:
				ConsultaView.ConsultaVendedor(v, getActivity(), TiposCadastro.CadastroTipoVendedor.EXTERNO, this);
				break;
				
			case R.id.ClientesCadastroOutrasInfo_getLookupTransportadora:			
				ConsultaView.ConsultaTransportadora(v, getActivity(), this);			
				break;
				
			case R.id.ClientesCadastroOutrasInfo_getLookupRegiao:		
				ConsultaView.ConsultaRegiao(v, getActivity(), this);			
				break;
				
			case R.id.ClientesCadastroOutrasInfo_getLookupTabelaDePreco:			
				ConsultaView.TabelaPreco(v, getActivity(), this); 
				break;
				
			case R.id.ClientesCadastroOutrasInfo_getLookupFaturaPrazo:			
				ConsultaView.FaturaPrazo(v, getActivity(), this); 
				break;
				
			case R.id.ClientesCadastroOutrasInfo_UltimasVendas:
				abrirUltimasVendas();		
				break;
				
			case R.id.ClientesCadastroOutrasInfo_NovaVenda:	
				abrirNovaVenda();
				break;
				
			default:
				break;
		}
		
	}
	
	private void abrirNovaVenda(){
		// Only one order can be in typing at a time, so an existing one blocks the new order with
		// a toast.
		if(PedidoWTF.existePedidoEmDigitacao()){
			Toast.makeText(getActivity(), R.string.pedido_edicao_existente, Toast.LENGTH_LONG).show();
			return;
		}
		
		Intent intent = new Intent(getActivity(), PedidoVendaView.class);
		// The new order screen gets the customer id and the NOVO operation as its enum ordinal.
		intent.putExtra("nova_venda_cliente_id", cadastro.getId());
		intent.putExtra("operacao", SubMenuDialog.SubMenuTipo.NOVO.ordinal());
		startActivity(intent);
	}

	
	private void abrirUltimasVendas(){
		Intent intent = new Intent(getActivity(), ConsultaOnLineView.class);  
	
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); 
		     
		try 
		{	     
			 // Start date is six months before now, e.g. a query made on 31 August starts from the
			 // same time on 28 or 29 February after Calendar clamps the day.
			 Calendar  c = Calendar.getInstance();
	         c.add(Calendar.MONTH, -6); 
	        
	        final long DataVariavel = c.getTimeInMillis();

	        // The record id travels under the "consulta_tipo" key and the calling activity's class
	        // name under "consulta_activity".
	        intent.putExtra("consulta_cliente", ConsultaOnLineView.ConsultaOnlineTipo.VENDAS);
			intent.putExtra("consulta_activity", getActivity().getClass().getName());
			intent.putExtra("consulta_tipo", cadastro.getId());
			intent.putExtra("consulta_data", DataVariavel); 
			
			startActivity(intent);
						
		} catch(Exception e){
			Log.e("CnsOnlineVendasView","consultar",e);
			MensagemView.show(getActivity(), e.getMessage(), MensagemView.MensageTipo.ERRO);
		}
		
	}

	@Override
	public void OnResult(Object value, Integer IdSender) {
		try {
			switch (IdSender) 
			{
				case R.id.ClientesCadastroOutrasInfo_getLookupVendedorInterno:
					cadastro.setVendedorInteger((Integer) value);
					break;
					
				case R.id.ClientesCadastroOutrasInfo_getLookupVendedorExterno:
					cadastro.setRepresentanteInteger((Integer) value);
					break;
					
				case R.id.ClientesCadastroOutrasInfo_getLookupTransportadora:
					cadastro.setTransportadoraInteger((Integer) value);
					break;
					
				case R.id.ClientesCadastroOutrasInfo_getLookupRegiao:
					cadastro.setRegiaoInteger((Integer) value);
					break;
					
				case R.id.ClientesCadastroOutrasInfo_getLookupTabelaDePreco:
					cadastro.setTabelaPrecoInteger((Integer) value);
					break;
					
				case R.id.ClientesCadastroOutrasInfo_getLookupFaturaPrazo:
					cadastro.setFaturaPrazoInteger((Integer) value);
					break;
					
				default:
					break;
			}
			
			((Getlookup)getView().findViewById(IdSender)).getEditText().requestFocus(); 
			
		} catch (Exception e) {
			MensagemView.show(getActivity(), e.getMessage(), MensagemView.MensageTipo.ERRO);
		}
		
	}
	
}
