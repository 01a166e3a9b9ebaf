/*
 * Shows the general header fields of a product list (description, registration date and time,
 * company, user and price table) and keeps them bound to the ProdutoLista that the host activity
 * supplies through ListaEtiquetaCadastroListener. When the activity is created, the fragment
 * fetches the model and the enabled flag, wires the lookup clicks, chooses which fields are
 * visible, and then binds each widget while the model is in LOADING state. A lookup click opens a
 * query through ConsultaView with this fragment as the callback. OnResult writes the chosen code
 * into the model property that the matching widget is bound to TWO_WAY. setEnabled also tells the
 * host activity about the new enabled state.
 */
package br.com.syrotix.fragment.produtolista;

import android.os.Bundle;
import android.util.Log;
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
import br.com.syrotix.interfaces.ListaEtiquetaCadastroListener;
import br.com.syrotix.model.produto.ProdutoLista;
import br.com.syrotix.view.ListaEtiquetaCadastroView;

import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.Getlookup;
import futura.android.util.br.customizacoes.GetlookupDate;

import genericFutura.model.geral.Parametros;
import genericFutura.view.ConsultaView;

public class ProdutoListaCadastroGeralFrag extends Fragment implements View.OnClickListener, DinamicaConsultaView.DinamicaConsultaResult {

    /**
     * Model shared with the host activity; it stays null until onActivityCreated runs under a
     * listener activity, and both the bindings and OnResult read it.
     */
    protected ProdutoLista mLista;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // With a null parent, the container's layout params are not applied to the inflated root.
        return inflater.inflate(R.layout.fragment_produto_lista_cadastro_geral, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // If the host does not implement the listener, the exception below is caught and shown
            // as an error message, and no field is wired or bound.
            if (getActivity() instanceof ListaEtiquetaCadastroListener) {
                mLista = ((ListaEtiquetaCadastroListener) getActivity()).getProdutoLista();

                iniciaComponentes();
                // getView() is non-null here because onCreateView has already returned, so
                // setEnabled gets past its null check.
                setEnabled(((ListaEtiquetaCadastroListener) getActivity()).getEnabled());

                // LOADING lasts only while the bindings are created. The finally block restores
                // BROWSING and calls setListItens even if a bind call throws, and that exception
                // then reaches the catch below.
                mLista.setState(BaseCadastro.BaseCadastroState.LOADING);
                try {
                    DataBinding();
                } finally {
                    mLista.setState(BaseCadastro.BaseCadastroState.BROWSING);
                    mLista.setListItens();
                }

            } else {
                throw new Exception("Interface ListaEtiquetaCadastroListener não implementada!");
            }
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName().toString(), "onActivityCreated", e);
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    private void iniciaComponentes() {
        // Recupera os componenetes de tela e seta valor
        getView().findViewById(R.id.ListaEtiquetaCadastroGeralFrag_getlookupEmpresa).setOnClickListener(this);
        getView().findViewById(R.id.ListaEtiquetaCadastroGeralFrag_getlookupTabelaPreco).setOnClickListener(this);

        getView().findViewById(R.id.ListaEtiquetaCadastroGeralFrag_getlookupUsuario).setOnClickListener(this);

        // Tabela de preço e descrição só aparecem para Etiqueta de Gôndola
        if (((ListaEtiquetaCadastroListener) getActivity()).getTipo() == ProdutoLista.ProdutoListaTipo.ETIQUETA) {
            getView().findViewById(R.id.ListaEtiquetaCadastroGeralFrag_lyTabelaPreco).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.ListaEtiquetaCadastroGeralFrag_lyDescricao).setVisibility(View.VISIBLE);
            // Coloca o foco no campo de descrição
            getView().findViewById(R.id.ListaEtiquetaCadastroGeralFrag_lyDescricao).requestFocus();
        } else {
            getView().findViewById(R.id.ListaEtiquetaCadastroGeralFrag_lyTabelaPreco).setVisibility(View.GONE);
            getView().findViewById(R.id.ListaEtiquetaCadastroGeralFrag_lyDescricao).setVisibility(View.GONE);

            // Coloca o foco na Empresa
            ((Getlookup) getView().findViewById(R.id.ListaEtiquetaCadastroGeralFrag_getlookupEmpresa)).getEditText().requestFocus();
        }

    }

    /**
     * Each lookup gets two bindings: its integer code is bound TWO_WAY to the matching Integer
     * property, and its display text is bound ONE_WAY from the name or description property.
     * Property names are passed as strings, so they must keep matching the model's property names.
     */
    private void DataBinding() {
        // Recupera os componenetes de tela e seta valor

        // Binding da descricao
        UiBinder.bind(
                new EditTextTextPropertyString(((EditText) getView().findViewById(R.id.ListaEtiquetaCadastroGeralFrag_edDescricao)), Property.OnBlinding.FOCUS),
                mLista, "Descricao", BindingMode.TWO_WAY);

        // Binding da DataHora sendo a data de cadastro e Modo Somente leitura 
        UiBinder.bind(
                new GetLookupDateTextViewTextPropertyString(((GetlookupDate) getView().findViewById(R.id.ListaEtiquetaCadastroGeralFrag_getlookupDataCadastro)), Property.OnBlinding.FOCUS),
                mLista, "DataHora", BindingMode.ONE_WAY, new ToStringConverter(Formatadores.getInstance().formatadorDataHoraMinuto()));

        // Binding da empresa getLookup
        UiBinder.bind(
                new AutofitTextViewTextPropertyInteger(((Getlookup) getView().findViewById(R.id.ListaEtiquetaCadastroGeralFrag_getlookupEmpresa))),
                mLista, "EmpresaInteger", BindingMode.TWO_WAY);
        // This overload finds the widget by id through the activity instead of through getView(),
        // and it fills the lookup's "AutoFitTextViewText" property.
        UiBinder.bind(getActivity(), R.id.ListaEtiquetaCadastroGeralFrag_getlookupEmpresa, "AutoFitTextViewText", mLista,
                "EmpresaFantasia", BindingMode.ONE_WAY);

        // Binding do usuário getLookup
        UiBinder.bind(
                new AutofitTextViewTextPropertyInteger(((Getlookup) getView().findViewById(R.id.ListaEtiquetaCadastroGeralFrag_getlookupUsuario))),
                mLista, "UsuarioInteger", BindingMode.TWO_WAY);
        UiBinder.bind(getActivity(), R.id.ListaEtiquetaCadastroGeralFrag_getlookupUsuario, "AutoFitTextViewText", mLista,
                "UsuarioNome", BindingMode.ONE_WAY);

        // Binding do tabela de preco getLookup
        UiBinder.bind(
                new AutofitTextViewTextPropertyInteger(((Getlookup) getView().findViewById(R.id.ListaEtiquetaCadastroGeralFrag_getlookupTabelaPreco))),
                mLista, "TabelaPrecoInteger", BindingMode.TWO_WAY);
        UiBinder.bind(getActivity(), R.id.ListaEtiquetaCadastroGeralFrag_getlookupTabelaPreco, "AutoFitTextViewText", mLista,
                "TabelaPrecoDescricao", BindingMode.ONE_WAY);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three lookups are ignored. Each query receives the clicked view and
        // this fragment, and its result comes back through OnResult with that view's id.
        switch (v.getId()) {
            case R.id.ListaEtiquetaCadastroGeralFrag_getlookupEmpresa:
                ConsultaView.ConsultaEmpresa(v, getActivity(), this);
                break;
            case R.id.ListaEtiquetaCadastroGeralFrag_getlookupTabelaPreco:
                ConsultaView.TabelaPreco(v, getActivity(), this);
                break;
            case R.id.ListaEtiquetaCadastroGeralFrag_getlookupUsuario:
                ConsultaView.Usuario(v, getActivity(), this);
                break;
        }
    }

    @Override
    public void OnResult(Object data, Integer MenuID) {
        try {
            // MenuID is the id of the lookup that opened the query. A result that is not an
            // Integer throws a ClassCastException, which the catch below shows as an error
            // message.
            switch (MenuID) {
                case R.id.ListaEtiquetaCadastroGeralFrag_getlookupEmpresa:
                    mLista.setEmpresaInteger((Integer) data);
                    break;

                case R.id.ListaEtiquetaCadastroGeralFrag_getlookupUsuario:
                    mLista.setUsuarioInteger((Integer) data);
                    break;

                case R.id.ListaEtiquetaCadastroGeralFrag_getlookupTabelaPreco:
                    mLista.setTabelaPrecoInteger((Integer) data);
                    break;
            }
            // Coloca o foco no  objeto que acabou de voltar o valor
            ((Getlookup) getView().findViewById(MenuID)).getEditText().requestFocus();
        } catch (Exception e) {
            MensagemView.show(getActivity(), e.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Nothing happens until the view exists. First the whole view is enabled or disabled, then the
     * user lookup is disabled in every case. The company lookup is enabled only when enabled is
     * true and either multi-company is on or no company parameter is set. For example, with
     * enabled true, multi-company off and company 1 set, the company lookup stays disabled.
     */
    public void setEnabled(boolean enabled) {
        if (getView() != null) {
            if (getActivity() != null) {
                ((ListaEtiquetaCadastroView) getActivity()).setEnabledFrag(enabled);
            }
            FuncoesUteis.SetEnableAllItens(getView(), enabled);
            FuncoesUteis.SetEnableAllItens(getView().findViewById(R.id.ListaEtiquetaCadastroGeralFrag_getlookupUsuario), false);

            // Se a uma empresa cadastrada o Getlookup de empresas deve ficar desabilitado
            FuncoesUteis.SetEnableAllItens(getView().findViewById(R.id.ListaEtiquetaCadastroGeralFrag_getlookupEmpresa),
                    (enabled && (Parametros.getInstace().getMultiEmpresa() || Parametros.getInstace().getEmpresaInteger() == null)));

            // When disabling, any focused field loses its focus so that it no longer holds the
            // cursor.
            if (!enabled && getActivity().getCurrentFocus() != null) {
                getActivity().getCurrentFocus().clearFocus();
            }
        }
    }
}
