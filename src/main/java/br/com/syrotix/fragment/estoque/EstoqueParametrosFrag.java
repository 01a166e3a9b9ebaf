/*
 * Lets the user choose the company and price table that set the parameters of a stock query, by
 * editing an Estoque object taken from the host activity. Once the activity exists, the fragment
 * fetches that object, sets click handlers on the two lookup fields and binds each field to the
 * object: the numeric code both ways and the shown text one way. A click opens the matching search
 * dialog with this fragment as the result callback. OnResult then writes the chosen code into the
 * Estoque and refocuses the field's edit text, which is the trigger its bindings were created
 * with.
 */
package br.com.syrotix.fragment.estoque;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import bindroid.BindingMode;
import bindroid.ui.AutofitTextViewTextPropertyInteger;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.R;
import br.com.syrotix.interfaces.EstoqueListener;

import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.Getlookup;

import genericFutura.model.geral.Parametros;
import genericFutura.model.pedido.Estoque;
import genericFutura.view.ConsultaView;

public class EstoqueParametrosFrag extends Fragment
        implements View.OnClickListener,
        DinamicaConsultaView.DinamicaConsultaResult {

    /**
     * Obtained from the host activity through EstoqueListener in onActivityCreated and null until
     * then, so the click and result handlers rely on that step having succeeded.
     */
    private Estoque mEstoque;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_estoque_parametros, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {

            // The Estoque comes from the activity, so without the interface this throws; the catch
            // below logs the error, shows the message and leaves the lookups unwired.
            if (!(getActivity() instanceof EstoqueListener))
                throw new Exception("Interface EstoqueListener não implementada!");

            mEstoque = ((EstoqueListener) getActivity()).getEstoque();

            // Both steps use getView(), which is available here because onCreateView has already
            // returned the inflated layout.
            iniciaComponentes();
            dataBinding();
        } catch (Exception ex) {
            Log.e(this.getClass().getSimpleName().toString(), "onActivityCreated", ex);
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }
    }

    private void iniciaComponentes() {
        getView().findViewById(R.id.EstoqueParametrosFrag_GetlookupEmpresa).setOnClickListener(this);
        getView().findViewById(R.id.EstoqueParametrosFrag_GetlookupTabelaPreco).setOnClickListener(this);

        // The company lookup is enabled only when the global parameters allow several companies or
        // have no company set; with a single company and company 1 configured, the test is false
        // || false and the field stays disabled.
        FuncoesUteis.SetEnableAllItens(
                getView().findViewById(R.id.EstoqueParametrosFrag_GetlookupEmpresa), Parametros.getInstace().getMultiEmpresa() || Parametros.getInstace().getEmpresaInteger() == null);
    }

    private void dataBinding() {
        // Each lookup gets two bindings: the integer code two-way, taken from the widget when
        // focus changes, and the display text one-way from the model's description property.
        UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup) getView().findViewById(R.id.EstoqueParametrosFrag_GetlookupEmpresa), Property.OnBlinding.FOCUS),
                mEstoque, "EmpresaInteger", BindingMode.TWO_WAY);
        UiBinder.bind(getActivity(), R.id.EstoqueParametrosFrag_GetlookupEmpresa, "AutoFitTextViewText", mEstoque, "EmpresaFantasia", BindingMode.ONE_WAY);
        UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup) getView().findViewById(R.id.EstoqueParametrosFrag_GetlookupTabelaPreco), Property.OnBlinding.FOCUS),
                mEstoque, "TabelaPrecoInteger", BindingMode.TWO_WAY);
        UiBinder.bind(getActivity(), R.id.EstoqueParametrosFrag_GetlookupTabelaPreco, "AutoFitTextViewText", mEstoque, "TabelaPrecoDescricao", BindingMode.ONE_WAY);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.EstoqueParametrosFrag_GetlookupEmpresa:
                // The search reports back through OnResult, passing the id that routes the result
                // there.
                ConsultaView.ConsultaEmpresa(v, getActivity(), this);
                break;
            case R.id.EstoqueParametrosFrag_GetlookupTabelaPreco:
                ConsultaView.TabelaPreco(v, getActivity(), this);
                break;
            default:
                break;
        }
    }

    @Override
    public void OnResult(Object resultObj, Integer resultViewID) {
        try {
            // Routes the result by the id of the lookup that opened the search; any other id is
            // ignored, and a null id throws into the catch.
            switch (resultViewID) {
                case R.id.EstoqueParametrosFrag_GetlookupEmpresa:
                    // The search must return the code as an Integer; any other type fails the cast
                    // and the catch shows the exception message. Requesting focus afterwards fires
                    // the FOCUS-triggered binding for this field.
                    mEstoque.setEmpresaInteger((Integer) resultObj);
                    ((Getlookup) getView().findViewById(R.id.EstoqueParametrosFrag_GetlookupEmpresa)).getEditText().requestFocus();
                    break;
                case R.id.EstoqueParametrosFrag_GetlookupTabelaPreco:
                    mEstoque.setTabelaPrecoInteger((Integer) resultObj);
                    ((Getlookup) getView().findViewById(R.id.EstoqueParametrosFrag_GetlookupTabelaPreco)).getEditText().requestFocus();
                    break;
            }
        } catch (Exception ex) {
            MensagemView.show(getActivity(), ex.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }
}
