/*
 * Shows and edits secondary details of the order held by the host activity, binding each view
 * one-way or two-way to the Pedido that the activity hands over through PedidoVendaListener.
 * onActivityCreated must run first: it fetches that shared Pedido, wires click listeners, binds
 * the views and then applies the stored enabled flag. Clicks open lookups whose picks come back
 * through OnResult, a date picker, the log screen, barcode capture or item search. The list button
 * loads a sales list or a school list, chosen by a parameter, and a background task turns each
 * list entry into an order item before the order is recalculated.
 */
package br.com.syrotix.fragment.movimentacao;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import bindroid.BindingMode;
import bindroid.converters.ToStringConverter;
import bindroid.ui.AutofitTextViewTextPropertyInteger;
import bindroid.ui.EditTextTextPropertyString;
import bindroid.ui.GetLookupDateTextViewTextPropertyString;
import bindroid.ui.SpinnerPositionPropertyInteger;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.R;
import br.com.syrotix.controleacesso.FuturaMobileModulo;
import br.com.syrotix.interfaces.PedidoVendaListener;
import br.com.syrotix.lib.tipo.TiposPedido;
import br.com.syrotix.parcelable.ListaProdutosParcelable;
import br.com.syrotix.view.ListaDeVendasView;
import br.com.syrotix.view.ListaEscolarView;
import br.com.syrotix.view.PedidoVendaLogView;
import br.com.syrotix.view.PedidoVendaView;

import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.consulta.dinamica.br.DataConsultaView;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.Getlookup;
import futura.android.util.br.customizacoes.GetlookupDate;

import genericFutura.controleacesso.ControleAcesso;
import genericFutura.model.geral.Parametros;
import genericFutura.model.pedido.FaturaPrazo;
import genericFutura.model.pedido.Pedido;
import genericFutura.model.pedido.PedidoItem;
import genericFutura.utils.CustomAsyncTask;
import genericFutura.view.ConsultaView;
import genericFutura.view.ProdutoBarcodeCaptureActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PedidoVendaCadastroOutrasInfoFrag extends Fragment implements View.OnClickListener,
		DinamicaConsultaView.DinamicaConsultaResult{
		
	/**
	 * Same Pedido instance the activity owns, so every binding and setter here changes the
	 * activity's order directly; it stays null until onActivityCreated.
	 */
	private Pedido mPedido;
	/**
	 * Kept so that setEnabled called before the view exists still takes effect once
	 * onActivityCreated replays it.
	 */
	private boolean mEnabled;
	
	/**
	 * Running sum of item net totals filled in by listaToPedido on the worker thread; for sales
	 * lists onPostExecute turns it into the extra discount amount.
	 */
	float mTotalLista;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Passing a null parent means the layout's root layout params are not applied against the
		// container.
		return inflater.inflate(R.layout.fragment_ped_venda_cadastro_outras_info, null);	
		
	}	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {		
		super.onActivityCreated(savedInstanceState);
		try{			
			// The fragment cannot work without the activity's order, so a host lacking the
			// interface is reported through the catch below instead of crashing later.
			if(!(getActivity() instanceof PedidoVendaListener))
				throw new Exception("Interface PedidoVendaListener n\u00e3o implementada!");
			
			// Order matters: mPedido must be set before the listeners and bindings below touch it.
			mPedido = ((PedidoVendaListener) getActivity()).getPedido();			
		
			iniciaComponentes();
			
			dataBinding();
			
			// Replays any setEnabled call made before the view was ready, now that the views
			// exist.
			setEnabled(mEnabled);
			
		}catch(Exception e){
			Log.e(this.getClass().getSimpleName().toString(), "onActivityCreated", e);
			MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
		}
		
	}
	
	private void iniciaComponentes() {
		
		getView().findViewById(R.id.PedidoVendaCadastroOutrasInfoFrag_GetlookupFaturaPrazo).setOnClickListener(this);
		
		// Without the permission the date lookup gets no listener and all its child views are
		// disabled, so the issue date stays read-only.
		if(ControleAcesso.getInstance().permicao(FuturaMobileModulo.SysModulo_AlterarDataEmissao))
			getView().findViewById(R.id.PedidoVendaCadastroOutrasInfoFrag_getlookupDateDataEmissao).setOnClickListener(this);
		else 
			FuncoesUteis.SetEnableAllItens(getView().findViewById(R.id.PedidoVendaCadastroOutrasInfoFrag_getlookupDateDataEmissao), false);
		
		getView().findViewById(R.id.PedidoVendaCadastroOutrasInfoFrag_GetlookupTransportadora).setOnClickListener(this);
		getView().findViewById(R.id.PedidoVendaCadastroOutrasInfoFrag_BtnRastreamento).setOnClickListener(this);
		getView().findViewById(R.id.PedidoVendaCadastroOutrasInfoFrag_BtnRastreamentoItem).setOnClickListener(this);
		getView().findViewById(R.id.PedidoVendaCadastroOutrasInfoFrag_imgBtnScanner).setOnClickListener(this);
		getView().findViewById(R.id.PedidoVendaCadastroOutrasInfoFrag_BtnLista).setOnClickListener(this);
		
		((Button) getView().findViewById(R.id.PedidoVendaCadastroOutrasInfoFrag_BtnLista)).
			setText(Parametros.getInstace().getTipoListaPadrao().toString());
	}


	private void dataBinding() {
		// The state is switched to LOADING for the time the views are bound; the finally block
		// restores BROWSING even if one of the binds throws.
		mPedido.setState(BaseCadastro.BaseCadastroState.LOADING);
		
		try{
			UiBinder.bind(getActivity(), R.id.PedidoVendaCadastroOutrasInfoFrag_tvStatus, "Text", 
					mPedido, "Status", BindingMode.ONE_WAY, new ToStringConverter());
			
			// Short date style in the app's locale, used only to format the one-way issue date
			// text.
			DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT, FuncoesUteis.getLocale());
							
			// The spinner lists the enum values in declaration order, so the position bound to
			// FinalidadeNFEInteger below is an index into values().
			ArrayAdapter<TiposPedido.PedidoFinalidadeNfe> adapter = new ArrayAdapter<TiposPedido.PedidoFinalidadeNfe>(getActivity(), android.R.layout.simple_spinner_item, TiposPedido.PedidoFinalidadeNfe.values());
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			((Spinner)getView().findViewById(R.id.PedidoVendaCadastroOutrasInfoFrag_spFinalidadeNfe)).setAdapter(adapter);
			
			
			// Lookup fields use two bindings: the typed code is written two-way when focus
			// changes, while the description or trade name shown beside it is refreshed one-way
			// from the order.
			UiBinder.bind(new AutofitTextViewTextPropertyInteger(((Getlookup) getView().findViewById(R.id.PedidoVendaCadastroOutrasInfoFrag_GetlookupFaturaPrazo)),	Property.OnBlinding.FOCUS), 
					mPedido, "FaturaPrazoInteger", BindingMode.TWO_WAY);	
			
			UiBinder.bind(getActivity(), R.id.PedidoVendaCadastroOutrasInfoFrag_GetlookupFaturaPrazo, "AutoFitTextViewText", 
					mPedido, "FaturaPrazoDescricao", BindingMode.ONE_WAY);		
			
			
			UiBinder.bind(new AutofitTextViewTextPropertyInteger(((Getlookup) getView().findViewById(R.id.PedidoVendaCadastroOutrasInfoFrag_GetlookupTransportadora)),	Property.OnBlinding.FOCUS), 
					mPedido, "TransportadoraInteger", BindingMode.TWO_WAY);				
			
			UiBinder.bind(getActivity(), R.id.PedidoVendaCadastroOutrasInfoFrag_GetlookupTransportadora, "AutoFitTextViewText", 
					mPedido, "TransportadoraFantasia", BindingMode.ONE_WAY);
			
			UiBinder.bind(getActivity(), R.id.PedidoVendaCadastroOutrasInfoFrag_edContato, "Text",
					mPedido, "Contato", BindingMode.TWO_WAY);
			
			UiBinder.bind(getActivity(), R.id.PedidoVendaCadastroOutrasInfoFrag_tvID, "Text",
					mPedido, "Id", BindingMode.ONE_WAY, new ToStringConverter());
			
		
			UiBinder.bind(new EditTextTextPropertyString(((EditText) getView().findViewById(R.id.PedidoVendaCadastroOutrasInfoFrag_edSeuNumero)),	Property.OnBlinding.FOCUS), 
					mPedido, "SeuNroPedido", BindingMode.TWO_WAY);
			
			// One-way only: the issue date is changed through the picker in setData, never by
			// typing.
			UiBinder.bind(new GetLookupDateTextViewTextPropertyString(((GetlookupDate) getView().findViewById(R.id.PedidoVendaCadastroOutrasInfoFrag_getlookupDateDataEmissao)),	Property.OnBlinding.FOCUS), 
					mPedido, "DataEmissao", BindingMode.ONE_WAY, new ToStringConverter(formatter));			
										
			UiBinder.bind(new EditTextTextPropertyString(((EditText) getView().findViewById(R.id.PedidoVendaCadastroOutrasInfoFrag_edObservacao)),	Property.OnBlinding.FOCUS), 
					mPedido, "Observacao", BindingMode.TWO_WAY);
			
			UiBinder.bind(new EditTextTextPropertyString(((EditText) getView().findViewById(R.id.PedidoVendaCadastroOutrasInfoFrag_edContato)),	Property.OnBlinding.FOCUS), 
					mPedido, "Contato", BindingMode.TWO_WAY);
						
			
			UiBinder.bind(getActivity(), R.id.PedidoVendaCadastroOutrasInfoFrag_tvNroPedido, "Text",
					mPedido, "NroPedido", BindingMode.ONE_WAY);
			
			UiBinder.bind(new SpinnerPositionPropertyInteger(((Spinner) getView().findViewById(R.id.PedidoVendaCadastroOutrasInfoFrag_spFinalidadeNfe))), 
					mPedido, "FinalidadeNFEInteger", BindingMode.TWO_WAY);
			
			
		}finally{
			mPedido.setState(BaseCadastro.BaseCadastroState.BROWSING);
			
			// Runs after BROWSING is restored, whether or not binding succeeded.
			mPedido.SetListItens();
		}

		
	}


	/**
	 * Disables or enables every child view, then re-enables the two tracking buttons and the
	 * scanner so they stay usable even when the order is read-only.
	 */
	public void setEnabled(boolean pEnabled){
		mEnabled = pEnabled;
		
		if(getView() != null){
			FuncoesUteis.SetEnableAllItens(getView(), pEnabled);
			
			// Clearing focus when disabling stops a focused field from keeping keyboard input.
			if(!pEnabled && getActivity().getCurrentFocus() != null)
				getActivity().getCurrentFocus().clearFocus();
							
			getView().findViewById(R.id.PedidoVendaCadastroOutrasInfoFrag_BtnRastreamento).setEnabled(true);
			getView().findViewById(R.id.PedidoVendaCadastroOutrasInfoFrag_BtnRastreamentoItem).setEnabled(true);
			getView().findViewById(R.id.PedidoVendaCadastroOutrasInfoFrag_imgBtnScanner).setEnabled(true);
			
		}
	}	
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
			case R.id.PedidoVendaCadastroOutrasInfoFrag_getlookupDateDataEmissao: 
				setData();
				break;
			
			case R.id.PedidoVendaCadastroOutrasInfoFrag_imgBtnScanner: 
				rastrearCodBarra();
				break;
				
			case R.id.PedidoVendaCadastroOutrasInfoFrag_BtnRastreamento: 
				startActivityLog();
				break;
				
			case R.id.PedidoVendaCadastroOutrasInfoFrag_BtnRastreamentoItem: 
				rastrearItem();
				break;
								
			case R.id.PedidoVendaCadastroOutrasInfoFrag_GetlookupFaturaPrazo:
				ConsultaView.FaturaPrazo(v, getActivity(), this, FaturaPrazo.FaturaPrazoTipoConta.RECEBER);
				break;
				
			case R.id.PedidoVendaCadastroOutrasInfoFrag_GetlookupTransportadora:
				ConsultaView.ConsultaTransportadora(v, getActivity(), this);
				break;		
				
			case R.id.PedidoVendaCadastroOutrasInfoFrag_BtnLista:
			
				// A list cannot be loaded without a company on the order; both null and 0 count as
				// missing.
				if(mPedido.getEmpresaInteger() == null || mPedido.getEmpresaInteger() == 0){
					MensagemView.show(getActivity(), R.string.informe_empresa_pedido, MensagemView.MensageTipo.ERRO);
					return;
				}
				
				
				// Only LISTA_VENDA and LISTA_ESCOLAR are handled; any other value does nothing.
				switch (Parametros.getInstace().getTipoListaPadrao()) {
					case LISTA_VENDA:
						setListaVenda();						
						break;
					
					case LISTA_ESCOLAR:
						setListaEscolar();						
						break;
				}
			
				
		}
		
	}
	

	private void rastrearCodBarra() {
		
		// Capture results go to the activity, so nothing happens if it does not implement the
		// capture listener.
		if(getActivity() instanceof ProdutoBarcodeCaptureActivity.OnCaptureListener)
			ProdutoBarcodeCaptureActivity.execute(getActivity(), (ProdutoBarcodeCaptureActivity.OnCaptureListener) getActivity());
	}

	private void setListaEscolar() {	

		// Posts the list screen onto the UI thread; the school and sales paths share this shape.
		getActivity().runOnUiThread(new Runnable() {
	        
	        @Override
	        public void run() {	   	          
	            consultaListaEscolar();
	        }
	    });
		
	}	
		
	private void consultaListaEscolar(){
		// The picked list arrives in onFinish; its entries are added inside CustomAsyncTask with a
		// progress message, so doInBackground does the item work and the other callbacks react to
		// it.
		ListaEscolarView.execute(getActivity(), mPedido.getEmpresaInteger(), new ListaEscolarView.IOnListaEscolar() {
			
			@Override
			public void onFinish(final ArrayList<ListaProdutosParcelable> pArrayList) {

				CustomAsyncTask.execute(getActivity(), R.string.inserindo_produtos, new CustomAsyncTask.CustomAsyncTaskListener() {
					
					@Override
					public void onSucesso() {
						// Only lists under 20 entries refresh the items fragment and switch to it
						// here. For example, 15 entries are added one by one and then shown; 25
						// entries skip this refresh.
						if(pArrayList.size() < 20){
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {	 
									((PedidoVendaView) getActivity()).getItensFrag().atualizarDataBindingProduto();
									((PedidoVendaView) getActivity()).getItensFrag().setVisibleCardViewItens();
									((PedidoVendaView) getActivity()).toPedidoItemFrag();
								}
							});
						}
					}
					
					@Override
					public void onPreExecute() {}
					
					@Override
					public void onPostExecute() throws Exception {
						// Recalculates the order only when hosted by PedidoVendaView.
						if(getActivity() instanceof PedidoVendaView)
							mPedido.Calcular();						
					}
					
					@Override
					public void onErro(Exception pE) {						
						MensagemView.show(getActivity(), FuncoesUteis.formatErro(R.string.erro_inserir_produtos_lista_escolar, pE), MensagemView.MensageTipo.ERRO);				
					}
					
					@Override
					public void doInBackground() throws Exception {					
						// Any exception thrown here ends up in onErro with the school-list
						// message.
						PedidoVendaCadastroOutrasInfoFrag.this.listaToPedido(pArrayList);						 
					}
				});															
				
				
				
			}
		});
		
	}
	private void setListaVenda() {	

		getActivity().runOnUiThread(new Runnable() {
	        
	        @Override
	        public void run() {	   	          
	        	consultaListaDeVendas();
	        }
	    });
	}

	private void consultaListaDeVendas() {
		
		ListaDeVendasView.execute(getActivity(), mPedido.getEmpresaInteger(), new ListaDeVendasView.IOnListaVenda() {
		
			@Override
			public void onFinish(final ArrayList<ListaProdutosParcelable> pArrayList, final float pPercentualDesconto) {
				
				CustomAsyncTask.execute(getActivity(), R.string.inserindo_produtos, new CustomAsyncTask.CustomAsyncTaskListener() {
					
					@Override
					public void onSucesso() {
						if(pArrayList.size() < 20){
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {	 
									((PedidoVendaView) getActivity()).getItensFrag().atualizarDataBindingProduto();
									((PedidoVendaView) getActivity()).getItensFrag().setVisibleCardViewItens();
									((PedidoVendaView) getActivity()).toPedidoItemFrag();
								}
							});								
						}
					}
					
					@Override
					public void onPreExecute() {}
					
					@Override
					public void onPostExecute() throws Exception {
						
						if(getActivity() instanceof PedidoVendaView) {
							// Converts the summed net total into a discount amount: a total of 200
							// with 10 percent gives 200 * (10 / 100) = 20, which is added to the
							// order's existing discount.
							mTotalLista = mTotalLista * (pPercentualDesconto / 100);
							// The order is recalculated before reading its discount and again
							// after the addition, so the new discount shows in the totals.
							mPedido.executeCalculo();
							mPedido.setTotalDesconto(mPedido.getTotalDesconto() + mTotalLista);
							mPedido.executeCalculo();
						}
					}
					
					@Override
					public void onErro(Exception pE) {						
						MensagemView.show(getActivity(), FuncoesUteis.formatErro(R.string.erro_inserir_produtos_lista_venda, pE), MensagemView.MensageTipo.ERRO);
					}
					
					@Override
					public void doInBackground() throws Exception {					
						// Reset before each load so the sum covers only this list's entries.
						mTotalLista = 0;
						PedidoVendaCadastroOutrasInfoFrag.this.listaToPedido(pArrayList);						 
					}
				});
				
			}
		});
	}

	private void listaToPedido(ArrayList<ListaProdutosParcelable> pArrayList) throws Exception{
		// Returns without adding anything if the host is not a PedidoVendaListener or the list is
		// null, which leaves mTotalLista at 0.
		if(!(getActivity() instanceof PedidoVendaListener) || pArrayList == null)
			return;

		for (int i = 0; i < pArrayList.size(); i++) {

			// A new item is requested from the activity for every entry, before the quantity and
			// value check.
			PedidoItem vPedidoItem = ((PedidoVendaListener) getActivity()).onNovoItemDigitacao();
			
			ListaProdutosParcelable vListaProd = pArrayList.get(i);
			
			// Only entries with positive quantity and positive value are filled and added to the
			// order.
			if(vListaProd.getQuantidade() > 0 && vListaProd.getValor() > 0){
			
				try{				
					vPedidoItem.setProdutoInteger(vListaProd.getProdutoId());
					vPedidoItem.setQuantidade(vListaProd.getQuantidade());
					vPedidoItem.setUnitValor(vListaProd.getValor());
					vPedidoItem.setDescontoPercentual(vListaProd.getDescontoPercentual());
					
					// Above 20 entries AddItem gets false; 20 or fewer use the one-argument
					// overload, matching the size threshold used in onSucesso.
					if(pArrayList.size() > 20)
						mPedido.AddItem(vPedidoItem, false);					
					else
						mPedido.AddItem(vPedidoItem);					
					
							
				}catch (Exception e) {
					// Prefixes the failing product's description to the original message, so the
					// first bad entry stops the loop with a readable error.
					String formatErro = String.format("%s\n%s", getString(R.string.erro_adicionar_produto_x,	vListaProd.getDescricao()), e.getMessage());
					throw new Exception(formatErro);
				}
			}
			
			// Adds the item's net total for every entry, including those skipped by the positive
			// check above.
			mTotalLista += vPedidoItem.getTotalLiquido();
			
		}	

	}	
	
	
	private void rastrearItem(){
		
		// Searches products by the "_id" field; the pick returns to OnResult under this button's
		// id and is passed to localizarItemVenda.
		ConsultaView.Produto(getView().findViewById(R.id.PedidoVendaCadastroOutrasInfoFrag_BtnRastreamentoItem), getActivity(), this, 
				new String("_id"), null, getString(R.string.localiza_item_venda));
		
		
	}


	private void startActivityLog() {
		Intent vIntent = new Intent(getActivity(), PedidoVendaLogView.class);
	
		// The log can only be opened for orders already sent; otherwise an error message is shown
		// and no activity starts.
		if(!mPedido.isEnviado())
			MensagemView.show(getActivity(), R.string.somente_pedidos_enviados_rastrear, MensagemView.MensageTipo.ERRO);
		else {
			// The log screen receives the order id under the "pedido_id_log" extra.
			vIntent.putExtra("pedido_id_log", mPedido.getId());
			startActivity(vIntent);
		}
	}

	private void setData(){
		Date vDate = mPedido.getDataEmissao();				
		
		// Date.getYear counts from 1900, so 1900 is added; the month is passed zero-based as Date
		// returns it. Requires a non-null issue date.
		new DataConsultaView().Show(getActivity(), vDate.getYear() + 1900, vDate.getMonth(), vDate.getDate(), 
			new DataConsultaView.onResultDate() {	
				@Override
				public void OnSetDate(Date pDate) {
					// Setting the date on the order refreshes the one-way bound date view.
					mPedido.setDataEmissao(pDate);
				}
			});
	}

	@Override
	public void OnResult(Object pConsultaResult, Integer pViewId) {
		
		try {
			
						
			// pViewId is unboxed for the switch, and the result is cast to Integer for the two
			// lookups; any failure, such as a null id or a wrong type, is caught and shown as an
			// error.
			switch (pViewId) {
				case R.id.PedidoVendaCadastroOutrasInfoFrag_GetlookupFaturaPrazo:
					// Focus goes back to the lookup's edit text afterwards, which is the event the
					// FOCUS bindings react to.
					mPedido.setFaturaPrazoInteger((Integer)pConsultaResult);	
					((Getlookup) getView().findViewById(R.id.PedidoVendaCadastroOutrasInfoFrag_GetlookupFaturaPrazo)).getEditText().requestFocus();
					break;
					
					
				case R.id.PedidoVendaCadastroOutrasInfoFrag_GetlookupTransportadora:
					mPedido.setTransportadoraInteger((Integer)pConsultaResult);	
					((Getlookup) getView().findViewById(R.id.PedidoVendaCadastroOutrasInfoFrag_GetlookupTransportadora)).getEditText().requestFocus();
					break;					
					
				case R.id.PedidoVendaCadastroOutrasInfoFrag_BtnRastreamentoItem:					
					((PedidoVendaView) getActivity()).localizarItemVenda(pConsultaResult);
			
					break;	
			}
			
		} catch (Exception e) {
			MensagemView.show(getActivity(), e.getMessage(), MensagemView.MensageTipo.ERRO);
		}
	
		
	}

}
