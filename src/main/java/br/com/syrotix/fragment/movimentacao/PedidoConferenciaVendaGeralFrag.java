/*
 * Displays read-only general data of a sales-order conference: its ids, both statuses, the order
 * number, company, customer, volume count, species and start time. The host activity must
 * implement PedidoConferenciaVendaListener. onActivityCreated takes the PedidoVendaConferencia
 * from it, sets it to the loading state, binds every widget one way from the model and then
 * disables the items of the whole view. A failure in that sequence is logged and shown as an error
 * message, and the view is disabled whether or not one occurs.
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
import br.com.syrotix.interfaces.PedidoConferenciaVendaListener;

import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.Getlookup;

import genericFutura.model.pedido.PedidoVendaConferencia;

import java.text.DateFormat;

public class PedidoConferenciaVendaGeralFrag extends Fragment implements View.OnClickListener,
        DinamicaConsultaView.DinamicaConsultaResult {

    /**
     * Supplied by the host activity; the bindings read from it, and it stays null if the interface
     * check fails.
     */
    private PedidoVendaConferencia mConferencia;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ped_conferencia_venda_geral, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {

            // Throwing here skips both component setup and binding; the catch logs the error and
            // reports it to the user.
            if (!(getActivity() instanceof PedidoConferenciaVendaListener))
                throw new Exception("Interface PedidoConferenciaVendaListener não implementada!");

            mConferencia = ((PedidoConferenciaVendaListener) getActivity()).getPedidoVendaConferencia();

            iniciaComponentes();
            dataBinding();

            this.setEnabled(false);

        } catch (Exception ex) {
            Log.e(this.getClass().getSimpleName().toString(), "onActivityCreated", ex);
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }

        // Called again outside the try, so the view is disabled even when the listener lookup or a
        // binding threw before the call inside it.
        this.setEnabled(false);
    }

    /**
     * Acts on the whole fragment view through SetEnableAllItens and has no effect before
     * onCreateView has supplied a view.
     */
    public void setEnabled(boolean enabled) {
        if (getView() != null)
            FuncoesUteis.SetEnableAllItens(getView(), false);
    }

    private void dataBinding() {
        // The model is put in the loading state before any binding is attached to it.
        mConferencia.setState(BaseCadastro.BaseCadastroState.LOADING);

        DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT, FuncoesUteis.getLocale());

        // Each binding here is ONE_WAY, from model to view; ToStringConverter turns numbers,
        // statuses and dates into text for the text properties.
        UiBinder.bind(getActivity(), R.id.PedidoVendaConferenciaGeralFrag_tvID, "Text", mConferencia, "PedidoInteger", BindingMode.ONE_WAY, new ToStringConverter());

        UiBinder.bind(getActivity(), R.id.PedidoVendaConferenciaGeralFrag_tvStatus, "Text", mConferencia, "Status", BindingMode.ONE_WAY, new ToStringConverter());
        UiBinder.bind(getActivity(), R.id.PedidoVendaConferenciaGeralFrag_tvStatusPedido, "Text", mConferencia, "PedidoStatus", BindingMode.ONE_WAY, new ToStringConverter());

        UiBinder.bind(getActivity(), R.id.PedidoVendaConferenciaGeralFrag_tvNroPedido, "Text", mConferencia, "PedidoNroPedido", BindingMode.ONE_WAY, new ToStringConverter());

        // Each lookup shows the code through the integer property and the name through
        // AutoFitTextViewText, both one way, so the lookups only display values and are never
        // edited by this screen.
        UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup) getView().findViewById(R.id.PedidoVendaConferenciaGeralFrag_GetlookupEmpresa), Property.OnBlinding.FOCUS),
                mConferencia, "PedidoEmpresaInteger", BindingMode.ONE_WAY);
        UiBinder.bind(getActivity(), R.id.PedidoVendaConferenciaGeralFrag_GetlookupEmpresa, "AutoFitTextViewText", mConferencia, "PedidoEmpresa", BindingMode.ONE_WAY);

        UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup) getView().findViewById(R.id.PedidoVendaConferenciaGeralFrag_GetlookupCadastro), Property.OnBlinding.FOCUS),
                mConferencia, "PedidoClienteInteger", BindingMode.ONE_WAY);
        UiBinder.bind(getActivity(), R.id.PedidoVendaConferenciaGeralFrag_GetlookupCadastro, "AutoFitTextViewText", mConferencia, "PedidoCliente", BindingMode.ONE_WAY);

        UiBinder.bind(getActivity(), R.id.PedidoVendaConferenciaGeralFrag_QuantidadeVolume, "Text", mConferencia, "QuantidadeVolume", BindingMode.ONE_WAY, new ToStringConverter());
        UiBinder.bind(getActivity(), R.id.PedidoVendaConferenciaGeralFrag_Especie, "Text", mConferencia, "Especie", BindingMode.ONE_WAY, new ToStringConverter());

        // The start date-time is rendered with the shared date-time formatter passed to the
        // converter.
        UiBinder.bind(getActivity(), R.id.PedidoVendaConferenciaGeralFrag_getlookupDateDataEmissao, "Text", mConferencia,
                "DataHoraInicio", BindingMode.ONE_WAY, new ToStringConverter(Formatadores.getInstance().formatadorDataHora()));

    }

    private void iniciaComponentes() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Resultado da pesquisa de consultas dinamicas ...
     */
    @Override
    public void OnResult(Object resultObj, Integer resultViewID) {

    }


}
