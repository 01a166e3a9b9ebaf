/*
 * Reads the customer search filters (name, CNPJ/CPF, city) from three text fields into a
 * ClienteConsultaDB. onActivityCreated caches the fields and filtrar copies their trimmed text,
 * checking the CNPJ/CPF before the city is set.
 */
package br.com.syrotix.fragment.clientes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import br.com.syrotix.R;

import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.validador.CNPJCPFValidator;

import genericFutura.bd.cadastro.ClienteConsultaDB;

public class ClientesConsultaFiltrosFrag extends Fragment {
	private EditText txtFantasia;
	private EditText txtCNPJ_CPF;
	private EditText txtCidade;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		return inflater.inflate(R.layout.fragment_clientes_consulta_filtros_view, null);
		
	}
	
	@Override 
	public void onActivityCreated(Bundle savedInstanceState) { 
		super.onActivityCreated(savedInstanceState);
			
		IniciaComponentes(); 
		
	}

	private void IniciaComponentes() {
		// filtrar relies on these references, so it can only run after onActivityCreated.
		txtFantasia = (EditText) getView().findViewById(R.id.ClientesConsultaFiltrosFrag_edNomeRazaoSocial);
		txtCNPJ_CPF = (EditText) getView().findViewById(R.id.ClientesConsultaFiltrosFrag_edCpfCnpj);
		txtCidade = (EditText) getView().findViewById(R.id.ClientesConsultaFiltrosFrag_edCidade);
		
	}

	public void filtrar(ClienteConsultaDB cnsFiltros) {	
		cnsFiltros.setFantasiaRazao(txtFantasia.getText().toString().trim());
		
		cnsFiltros.setCNPJ_CPF(txtCNPJ_CPF.getText().toString().trim());	
		
		try {	
			
			// The check runs only when Formatadores accepts the raw text; an invalid number, or
			// any exception from either check, shows the error on the field, focuses it and
			// returns before the city is set, with the CNPJ/CPF already stored in the filters.
			if(Formatadores.getInstance().CampoSemMascaraValido(txtCNPJ_CPF.getText().toString()) && !CNPJCPFValidator.getInstance().validaCnpjCpf(txtCNPJ_CPF.getText().toString().trim())){
				throw new Exception();
			}
		
		} catch (Exception e) {	
			FuncoesUteis.setTextViewError(txtCNPJ_CPF, R.string.cnpj_cpf_invalido);
			txtCNPJ_CPF.requestFocus();
			return;
		}

		cnsFiltros.setCidade(txtCidade.getText().toString().trim());
				
	}
	
}
