/*
 * Shows the header of a PedidoSeparacao supplied by the host activity as read-only fields.
 * onActivityCreated checks that the activity implements PedidoSeparacaoListener, fetches the
 * record, binds each field one way to its view and then disables every control. Any exception in
 * these steps is logged and shown as an error message.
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
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.R;
import br.com.syrotix.interfaces.PedidoSeparacaoListener;

import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.Getlookup;

import genericFutura.model.pedido.PedidoSeparacao;

import java.text.DateFormat;

public class PedidoSeparacaoGeralFrag extends Fragment implements View.OnClickListener, DinamicaConsultaView.DinamicaConsultaResult {

    /**
     * Fetched from the host in onActivityCreated; dataBinding reads it, so it must be set before
     * dataBinding runs.
     */
    private PedidoSeparacao mSeparacao;

    public PedidoSeparacaoGeralFrag(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_ped_separacao_geral, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{
            if(!(getActivity() instanceof PedidoSeparacaoListener)){
                throw new Exception("Interface PedidoSeparacaoListener não implementada!");
            }
            mSeparacao = ((PedidoSeparacaoListener)getActivity()).getPedidoSeparacao();

            iniciaComponentes();
            // The bindings need both mSeparacao and the inflated view, so they run only after the
            // record has been fetched.
            dataBinding();

            // Runs after binding, so the disable covers views that already show the record's
            // values.
            setEnabled(false);

        } catch (Exception pExp){
            Log.e(this.getClass().getSimpleName().toString(), "onActivityCreated", pExp);
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(pExp),MensagemView.MensageTipo.ERRO);
        }
    }

    //region Propriedade

    public void setEnabled(boolean pEnabled){
        // Does nothing when the view has not been created yet or has already been destroyed.
        if(getView()==null) return;
        FuncoesUteis.SetEnableAllItens(getView(), false);
    }

    private void dataBinding(){
        // The record is put into LOADING state before any binding is made, and nothing in this
        // class sets it back.
        mSeparacao.setState(BaseCadastro.BaseCadastroState.LOADING);
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, FuncoesUteis.getLocale());

        // Every text view gets a ONE_WAY binding through ToStringConverter, so changes to the
        // record reach the screen but nothing typed flows back.
        UiBinder.bind(getActivity(), R.id.PedidoSeparacaoGeralFrag_tvID, "Text", mSeparacao, "PedidoInteger", BindingMode.ONE_WAY, new ToStringConverter());
        UiBinder.bind(getActivity(), R.id.PedidoSeparacaoGeralFrag_tvStatus, "Text", mSeparacao, "Status", BindingMode.ONE_WAY, new ToStringConverter());
        UiBinder.bind(getActivity(), R.id.PedidoSeparacaoGeralFrag_tvStatusPedido, "Text", mSeparacao, "PedidoStatus", BindingMode.ONE_WAY, new ToStringConverter());
        UiBinder.bind(getActivity(), R.id.PedidoSeparacaoGeralFrag_tvNroPedido, "Text", mSeparacao, "PedidoNroPedido", BindingMode.ONE_WAY, new ToStringConverter());
        Getlookup getLkpEmpresa = getView().findViewById(R.id.PedidoSeparacaoGeralFrag_GetlookupEmpresa);
        // Each lookup gets two bindings: its integer key through
        // AutofitTextViewTextPropertyInteger on the view found in this fragment, and its display
        // text by id through the activity.
        UiBinder.bind(new AutofitTextViewTextPropertyInteger(getLkpEmpresa, Property.OnBlinding.FOCUS), mSeparacao, "PedidoEmpresaInteger", BindingMode.ONE_WAY);
        UiBinder.bind(getActivity(), R.id.PedidoSeparacaoGeralFrag_GetlookupEmpresa, "AutoFitTextViewText", mSeparacao, "PedidoEmpresa", BindingMode.ONE_WAY);
        Getlookup getLkpCadastro = getView().findViewById(R.id.PedidoSeparacaoGeralFrag_GetlookupCadastro);
        UiBinder.bind(new AutofitTextViewTextPropertyInteger(getLkpCadastro, Property.OnBlinding.FOCUS), mSeparacao, "PedidoClienteInteger", BindingMode.ONE_WAY);
        UiBinder.bind(getActivity(), R.id.PedidoSeparacaoGeralFrag_GetlookupCadastro, "AutoFitTextViewText", mSeparacao, "PedidoCliente", BindingMode.ONE_WAY);
        UiBinder.bind(getActivity(), R.id.PedidoSeparacaoGeralFrag_tvNroSeparacao, "Text", mSeparacao, "NroSeparacao", BindingMode.ONE_WAY, new ToStringConverter());
        // DataHoraInicio uses the shared date-and-time formatter instead of the plain converter,
        // so both the date and the time are shown.
        UiBinder.bind(getActivity(), R.id.PedidoSeparacaoGeralFrag_getlookupDateDataEmissao, "Text", mSeparacao, "DataHoraInicio", BindingMode.ONE_WAY, new ToStringConverter(Formatadores.getInstance().formatadorDataHora()));
    }

    //endregion

    //region Consulta/Eventos

    @Override
    public void onClick(View v) {

    }

    @Override
    public void OnResult(Object pResult, Integer pObjeto_id) {

    }

    //endregion

    //region Funções/Procedures

    private void iniciaComponentes(){

    }

    //endregion
}
