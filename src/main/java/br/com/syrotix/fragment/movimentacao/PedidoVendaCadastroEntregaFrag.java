/*
 * Edits the delivery (entrega) data of a sales order that is supplied by the hosting activity. Its
 * fields are wired to the order's properties through UiBinder. Lookups for delivery address and
 * delivery type, and a date picker for the forecast date, write their results straight back into
 * the order. onActivityCreated must run its steps in order: fetch the order, register clicks,
 * bind, then apply the stored enabled flag.
 */
package br.com.syrotix.fragment.movimentacao;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import bindroid.BindingMode;
import bindroid.converters.ToStringConverter;
import bindroid.ui.AutofitTextViewTextPropertyInteger;
import bindroid.ui.EditTextTextPropertyFloat;
import bindroid.ui.EditTextTextPropertyInteger;
import bindroid.ui.EditTextTextPropertyString;
import bindroid.ui.GetLookupDateTextViewTextPropertyString;
import bindroid.ui.SpinnerPositionPropertyInteger;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.R;
import br.com.syrotix.interfaces.PedidoVendaListener;
import br.com.syrotix.lib.tipo.TiposPedido;

import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.consulta.dinamica.br.DataConsultaView;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.Getlookup;
import futura.android.util.br.customizacoes.GetlookupDate;

import genericFutura.model.geral.Parametros;
import genericFutura.model.pedido.Pedido;
import genericFutura.view.ConsultaView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class PedidoVendaCadastroEntregaFrag extends Fragment implements View.OnClickListener, DinamicaConsultaView.DinamicaConsultaResult {

    private Pedido mPedido;
    /**
     * Stored even before the view exists; onActivityCreated reapplies it once the view tree is
     * built.
     */
    private boolean mEnabled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_pedido_venda_cadastro_entrega, null);
        return view;
    }

    /**
     * A missing PedidoVendaListener raises an exception that is logged and shown to the user as an
     * error message, leaving the fragment unbound.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            if (!(getActivity() instanceof PedidoVendaListener)) {
                throw new Exception("Interface PedidoVendaListener não implementada!");
            }
            mPedido = ((PedidoVendaListener) getActivity()).getPedido();
            iniciaComponentes();
            dataBinding();
            setEnabled(mEnabled);

        } catch (Exception e) {
            Log.e(getClass().getSimpleName().toString(), "onActivityCreated", e);
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    private void iniciaComponentes() {
        getView().findViewById(R.id.PedidoVendaCadastroEntrega_GetlookupEnderecoEntrega).setOnClickListener(this);
        getView().findViewById(R.id.PedidoVendaCadastroEntrega_GetlookupTipoEntrega).setOnClickListener(this);
        getView().findViewById(R.id.PedidoVendaCadastroEntrega_getLookupDateDataPrevisao).setOnClickListener(this);
    }

    /**
     * Puts the order in LOADING state while the bindings are attached and restores BROWSING in
     * finally, even if a binding throws. Both spinner adapters are set before their position
     * bindings, so the bound index selects an existing entry in the enum's values() order.
     */
    private void dataBinding() {
        mPedido.setState(BaseCadastro.BaseCadastroState.LOADING);
        try {
            ArrayAdapter<TiposPedido.PedidoFretePorConta> adapter
                    = new ArrayAdapter<TiposPedido.PedidoFretePorConta>(getActivity(), android.R.layout.simple_spinner_item, TiposPedido.PedidoFretePorConta.values());
            adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
            Spinner sp = (Spinner) getView().findViewById(R.id.PedidoVendaCadastroEntrega_spFretePorConta);
            sp.setAdapter(adapter);

            ArrayAdapter<TiposPedido.PedidoPrioridade> adapterPrioridade = new ArrayAdapter<TiposPedido.PedidoPrioridade>(getActivity(), android.R.layout.simple_spinner_item, TiposPedido.PedidoPrioridade.values());
            adapterPrioridade.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
            sp = (Spinner) getView().findViewById(R.id.PedidoVendaCadastroEntrega_spPrioridade);
            sp.setAdapter(adapterPrioridade);

            DateFormat formatoData = DateFormat.getDateInstance(DateFormat.SHORT, FuncoesUteis.getLocale());

            // The address id is bound two-way, and its name and full text one-way. The visible
            // description therefore follows the id set by OnResult.
            UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup) getView().findViewById(R.id.PedidoVendaCadastroEntrega_GetlookupEnderecoEntrega), Property.OnBlinding.FOCUS), mPedido, "EnderecoEntregaInteger", BindingMode.TWO_WAY);
            UiBinder.bind(getActivity(), R.id.PedidoVendaCadastroEntrega_edEnderecoEntregaCompleto, "Text", mPedido, "EnderecoEntregaCompleto", BindingMode.ONE_WAY);
            UiBinder.bind(getActivity(), R.id.PedidoVendaCadastroEntrega_GetlookupEnderecoEntrega, "AutoFitTextViewText", mPedido, "EnderecoEntregaNome", BindingMode.ONE_WAY);

            UiBinder.bind(new EditTextTextPropertyInteger((EditText) getView().findViewById(R.id.PedidoVendaCadastroEntrega_edQtdvolume), Property.OnBlinding.FOCUS), mPedido, "QtdVolume", BindingMode.TWO_WAY);
            UiBinder.bind(new EditTextTextPropertyString((EditText) getView().findViewById(R.id.PedidoVendaCadastroEntrega_edEspecie), Property.OnBlinding.FOCUS), mPedido, "Especie", BindingMode.TWO_WAY);
            UiBinder.bind(new SpinnerPositionPropertyInteger((Spinner) getView().findViewById(R.id.PedidoVendaCadastroEntrega_spFretePorConta)), mPedido, "FretePorContaIndex", BindingMode.TWO_WAY);

            UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup) getView().findViewById(R.id.PedidoVendaCadastroEntrega_GetlookupTipoEntrega), Property.OnBlinding.FOCUS), mPedido, "TipoEntregaInteger", BindingMode.TWO_WAY);
            UiBinder.bind(getActivity(), R.id.PedidoVendaCadastroEntrega_GetlookupTipoEntrega, "AutoFitTextViewText", mPedido, "TipoEntregaDescricao", BindingMode.ONE_WAY);

            // One-way and shown in the locale's short date format; the date is changed only
            // through setData's picker.
            UiBinder.bind(new GetLookupDateTextViewTextPropertyString((GetlookupDate) getView().findViewById(R.id.PedidoVendaCadastroEntrega_getLookupDateDataPrevisao), Property.OnBlinding.FOCUS)
                    , mPedido, "DataPrevisao", BindingMode.ONE_WAY, new ToStringConverter(formatoData));

            // Weights are shown with the decimal places configured in Parametros.
            UiBinder.bind(new EditTextTextPropertyFloat((EditText) getView().findViewById(R.id.PedidoVendaCadastroEntrega_edPesoBruto), Parametros.getInstace().getCasasDecimais()), mPedido, "TotalPesoBruto", BindingMode.TWO_WAY);
            UiBinder.bind(new EditTextTextPropertyFloat((EditText) getView().findViewById(R.id.PedidoVendaCadastroEntrega_edPesoLiquido), Parametros.getInstace().getCasasDecimais()), mPedido, "TotalPesoLiquido", BindingMode.TWO_WAY);
            UiBinder.bind(new SpinnerPositionPropertyInteger((Spinner) getView().findViewById(R.id.PedidoVendaCadastroEntrega_spPrioridade)), mPedido, "PrioridadeInteger", BindingMode.TWO_WAY);

        } finally {
            mPedido.setState(BaseCadastro.BaseCadastroState.BROWSING);
            mPedido.SetListItens();
        }
    }

    /**
     * Only stores the flag while there is no view. When disabling, it also clears focus, so a
     * focused field stops taking input.
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        if (getView() != null) {
            FuncoesUteis.SetEnableAllItens(getView(), enabled);
            if (!enabled && getActivity().getCurrentFocus() != null) {
                getActivity().getCurrentFocus().clearFocus();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.PedidoVendaCadastroEntrega_GetlookupEnderecoEntrega:
                try {
                    // The address lookup is scoped to the order's client, so without one it shows
                    // an error and opens nothing.
                    if (mPedido.getCadastroInteger() == null) {
                        throw new Exception("Selecione um cliente!");
                    }
                    ConsultaView.EnderecoEntrega(v, getActivity(), this, mPedido.getCadastroInteger());
                } catch (Exception ex) {
                    MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
                }
                break;
            case R.id.PedidoVendaCadastroEntrega_GetlookupTipoEntrega:
                // The delivery-type lookup gets null for its third argument and this fragment as
                // the receiver of the result.
                ConsultaView.ConsultaTipoEntrega(v, getActivity(), null, this);
                break;
            case R.id.PedidoVendaCadastroEntrega_getLookupDateDataPrevisao:
                setData();
                break;
        }
    }

    /**
     * Seeds the picker with the current forecast date, or today when none is set. Date.getYear
     * counts from 1900, hence the added 1900. Month stays zero-based in both branches, as
     * Calendar.MONTH is too. The picked date is written to the order, and the one-way binding then
     * displays it.
     */
    private void setData() {
        Date data = mPedido.getDataPrevisao();
        int ano = 0;
        int mes = 0;
        int dia = 0;
        if (data != null) {
            ano = data.getYear() + 1900;
            mes = data.getMonth();
            dia = data.getDate();
        } else {
            Calendar calendar = Calendar.getInstance();
            ano = calendar.get(Calendar.YEAR);
            mes = calendar.get(Calendar.MONTH);
            dia = calendar.get(Calendar.DATE);
        }
        new DataConsultaView().Show(getActivity(), ano, mes, dia, new DataConsultaView.onResultDate() {
            @Override
            public void OnSetDate(Date data) {
                mPedido.setDataPrevisao(data);
            }
        });
    }

    /**
     * objectID is the id of the lookup view that started the query, which selects the order
     * property to set. A result that is not an Integer fails the cast and is shown as an error
     * message.
     */
    @Override
    public void OnResult(Object result, Integer objectID) {
        try {
            switch (objectID) {
                case R.id.PedidoVendaCadastroEntrega_GetlookupEnderecoEntrega:
                    mPedido.setEnderecoEntregaInteger((Integer) result);
                    Getlookup lk  = ((Getlookup) getView().findViewById(R.id.PedidoVendaCadastroEntrega_GetlookupEnderecoEntrega));
                    // Moves focus back to the lookup's edit text once the new address id is
                    // stored.
                    lk.getEditText().requestFocus();
                    break;
                case R.id.PedidoVendaCadastroEntrega_GetlookupTipoEntrega:
                    mPedido.setTipoEntregaInteger((Integer) result);
                    ((Getlookup) getView().findViewById(R.id.PedidoVendaCadastroEntrega_GetlookupTipoEntrega)).getEditText().requestFocus();
                    break;
            }
        } catch (Exception ex){
            MensagemView.show(getActivity(),ex.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }
}
