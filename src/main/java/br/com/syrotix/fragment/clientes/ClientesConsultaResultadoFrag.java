/*
 * Shows customer search results in a list from a cursor the fragment owns. consultar closes the
 * previous cursor and runs the query, setCnsCursor builds the adapter and tells the host activity
 * the query is complete, and item clicks are forwarded to the host through
 * ClientesConsultaListener. The cursor is closed by the next query or by onDestroy.
 */
package br.com.syrotix.fragment.clientes;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.com.syrotix.R;
import br.com.syrotix.interfaces.ClientesConsultaListener;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.ViewBinderZebrado;

import genericFutura.bd.cadastro.CadastroConsultaDB;
import genericFutura.bd.cadastro.ClienteConsultaDB;

public class ClientesConsultaResultadoFrag extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * The adapter reads rows from this cursor, so it stays open while the list shows them.
	 */
	private Cursor mCnsCursor = null;
	private SimpleCursorAdapter listAdapter = null;
	private ListView listCliente;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_clientes_consulta_resultado_view, null);	
	}
	
	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		try{
			
			if(!(getActivity() instanceof ClientesConsultaListener))
				throw new Exception("Interface ClientesConsultaListener não implementada!");
			
			IniciaComponentes();
			
		}catch(Exception e){
			Log.e(getClass().getSimpleName().toString(),"onActivityCreated",e);
			MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
		}
	}
	
	private void IniciaComponentes(){
		listCliente = (ListView) getView().findViewById(R.id.ClientesConsultaResultadoFrag_listaClientes); 
		listCliente.setOnItemClickListener(this);		
	}
		
	public void consultar(ClienteConsultaDB cnsFiltros) throws Exception{
		if(mCnsCursor != null)
			mCnsCursor.close();
		
		// Closing the previous cursor before running the new query keeps only one result cursor
		// open.
		setCnsCursor(cnsFiltros.Consulta());
	}
	
	public void setCnsCursor(Cursor c){
		mCnsCursor = c;
		// The field is assigned even when c is null or empty; with zero rows moveToFirst is false,
		// so only a toast appears, the old adapter stays and the host is not notified.
		if(c != null && mCnsCursor.moveToFirst()){
			// Column names pair with view ids by position; SimpleCursorAdapter also needs the
			// "_id" column in the cursor.
			String[] from = {"_id","cnpj_cpf","razao_social","cidade","cadastroenvio" };
			int[] to = { R.id.ListaCadastro_tvID, R.id.ListaCadastro_tvCpfCnpj, R.id.ListaCadastro_tvRazaoSocial, R.id.ListaCadastro_tvCidade, R.id.ListaCadastro_tvCadastroEnvio };
			listAdapter = new SimpleCursorAdapter(getActivity(), R.layout.lista_cadastro, mCnsCursor, from, to);
			//Setup do adapter para setar a cor zebrado
			listAdapter.setViewBinder(getViewBinder());
			listCliente.setAdapter(listAdapter);
			
			((ClientesConsultaListener) getActivity()).onConsultaCompleta();
		}else
			Toast.makeText(getActivity(), R.string.ConsultaSemResultado, Toast.LENGTH_LONG).show();
		
	}

	@Override
	public void onDestroy() {
		// isClosed guards against closing a cursor twice.
		if(mCnsCursor != null && !mCnsCursor.isClosed())
			mCnsCursor.close();
		mCnsCursor = null;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position,long id) {
		((ClientesConsultaListener) getActivity()).onItemClick(listView, view, position, id);
	}
	
	private SimpleCursorAdapter.ViewBinder getViewBinder(){
		return new ViewBinderZebrado(){
			@Override
			public boolean onSetZebrado(View view, Cursor cursor, int columnIndex) {
				switch (view.getId()) {
					case R.id.ListaCadastro_tvCadastroEnvio:
						// The stored integer is used as an ordinal of CadastroEnvio, e.g. 0 picks
						// the first constant; pending data shows the upper-cased label, while sent
						// hides the view.
						switch (CadastroConsultaDB.CadastroEnvio.values()[cursor.getInt(columnIndex)]){
							case DADOS_PENDENTE:
								view.setVisibility(View.VISIBLE);							
								TextView txtView = (TextView)view;
								txtView.setText(getString(R.string.dados_pendente_envio).toUpperCase());
								break;
								
							case ENVIADO:
								view.setVisibility(View.GONE);
								break;
						
						}
						// Returning true marks the send-status view as handled here; other views
						// return false.
						return true;
				}
				return false;
			}
		};
	}
}
