/*
 * Shows a list of PedidoEntrega records as editable cards in a RecyclerView, with one column on
 * phones and two on tablets. The host passes the list to carregaPedido, which stores it in
 * mControle; the adapter reads mControle for both the item count and each bind. Each card binds
 * DataPrevisao one way, Fk_TransportadoraInteger two way with Fk_TransportadoraFantasia one way,
 * and NroEnvio two way. Tapping the date opens a date picker and tapping the lookup opens
 * ConsultaTransportadora, and both write their result into the same record.
 */
package br.com.syrotix.fragment.movimentacao;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bindroid.BindingMode;
import bindroid.converters.ToStringConverter;
import bindroid.ui.AutofitTextViewTextPropertyInteger;
import bindroid.ui.EditTextTextPropertyString;
import bindroid.ui.GetLookupDateTextViewTextPropertyString;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.R;

import futura.android.consulta.dinamica.br.DataConsultaView;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.Getlookup;
import futura.android.util.br.customizacoes.GetlookupDate;

import genericFutura.model.pedido.PedidoEntrega;
import genericFutura.view.ConsultaView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PedidoEntregaTranspEnvioItensFrag extends Fragment {

    private RecyclerView recyclerView;

    /**
     * Set by carregaPedido and read by position in onBindViewHolder; it is held by reference, so
     * edits made through the cards land in the caller's own objects.
     */
    public ArrayList<PedidoEntrega> mControle;

    public PedidoEntregaTranspEnvioItensFrag() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_pedido_entrega_transp_envio_itens, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView() already returns the inflated layout when
        // iniciaComponentes looks up the RecyclerView.
        iniciaComponentes();
    }

    /**
     * Installs a new adapter instead of notifying the old one, so every card is rebound against
     * pControle. It uses recyclerView, which is only found in onActivityCreated, so the host must
     * call this after that point.
     */
    public void carregaPedido(ArrayList<PedidoEntrega> pControle){
        mControle = pControle;
        ItemAdapter adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void iniciaComponentes() {
        recyclerView = getView().findViewById(R.id.PedidoEntregaTranspEnvioItensFrag_rvItens);
        // On a phone it uses a single vertical list and returns early; a tablet falls through to
        // the two-column grid.
        if (!FuncoesUteis.isDispositivoTablet(getActivity())) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            return;
        }
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
    }

    private void setData(final PedidoEntrega pRegistro){
        // The picker opens on the current day: getYear counts from 1900, so 1900 is added back,
        // while getMonth is passed zero-based as returned.
        final Date data = new Date();

        DataConsultaView dt = new DataConsultaView();
        dt.Show(getActivity(), (data.getYear() + 1900), data.getMonth(), data.getDate(), new DataConsultaView.onResultDate() {
            @Override
            public void OnSetDate(Date dt) {
                // Only the record is changed here; the card's date field shows DataPrevisao
                // through its ONE_WAY binding.
                pRegistro.setDataPrevisao(dt);
            }
        });
    }

    /**
     * An inner class, so it reads the fragment's current mControle for both the count and the
     * bind.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {
            public CardView mCardView;
            public ViewHolder(CardView pCardView) {
                super(pCardView);
                mCardView = pCardView;
            }
        }

        @Override
        public ItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the card itself; the layout root
            // must be a CardView or the cast fails.
            CardView crdView = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.pedido_entrega_transp_envio_view, parent, false);
            return new ViewHolder(crdView);
        }

        @Override
        public void onBindViewHolder(ItemAdapter.ViewHolder holder, int position) {
            final PedidoEntrega registro = mControle.get(position);
            // Applied on every bind because holders are reused, so a card recycled from an
            // editable record takes the current record's getEditavel value.
            FuncoesUteis.SetEnableAllItens(holder.mCardView, registro.getEditavel());
            // A short date format in the app's locale, which the converter uses to turn
            // DataPrevisao into text.
            DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, FuncoesUteis.getLocale());

            GetlookupDate getLookupDt = holder.mCardView.findViewById(R.id.PedidoEntregaTranspEnvioView_getlookupDateDataPrevisao);
            UiBinder.bind(new GetLookupDateTextViewTextPropertyString(getLookupDt, Property.OnBlinding.FOCUS), registro, "DataPrevisao", BindingMode.ONE_WAY, new ToStringConverter(df));

            Getlookup getLookupVeiculo = holder.mCardView.findViewById(R.id.PedidoEntregaTranspEnvioView_getLookupVeiculo);
            // The lookup carries two bindings: the numeric key both ways and, on the next line,
            // the display name one way from the record.
            UiBinder.bind(new AutofitTextViewTextPropertyInteger(getLookupVeiculo, Property.OnBlinding.FOCUS), registro, "Fk_TransportadoraInteger", BindingMode.TWO_WAY);
            UiBinder.bind(holder.mCardView, R.id.PedidoEntregaTranspEnvioView_getLookupVeiculo, "AutoFitTextViewText", registro, "Fk_TransportadoraFantasia", BindingMode.ONE_WAY);

            EditText edtNroEnvio = holder.mCardView.findViewById(R.id.PedidoEntregaTranspEnvioView_EdNroEnvio);
            UiBinder.bind(new EditTextTextPropertyString(edtNroEnvio, Property.OnBlinding.FOCUS), registro, "NroEnvio", BindingMode.TWO_WAY);

            // Eventos dos componentes.
            holder.mCardView.findViewById(R.id.PedidoEntregaTranspEnvioView_getlookupDateDataPrevisao).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener captures this position's registro and is replaced on each bind,
                    // so a reused holder never writes into an earlier record.
                    PedidoEntregaTranspEnvioItensFrag.this.setData(registro);
                }
            });

            holder.mCardView.findViewById(R.id.PedidoEntregaTranspEnvioView_getLookupVeiculo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConsultaView.ConsultaTransportadora(view,getActivity(), new DinamicaConsultaView.DinamicaConsultaResult(){
                        @Override
                        public void OnResult(Object pResult, Integer pObjeto_id) {
                            try {
                                // Only a result tagged with the vehicle lookup's id is taken; any
                                // other id is ignored.
                                if (pObjeto_id != R.id.PedidoEntregaTranspEnvioView_getLookupVeiculo) {
                                    return;
                                }
                                // A pResult that is not an Integer throws here, and the catch
                                // shows the message as an error dialog instead of letting it
                                // escape.
                                registro.setFk_TransportadoraInteger((Integer)pResult);
                            } catch (Exception ex) {
                                MensagemView.show(PedidoEntregaTranspEnvioItensFrag.this.getActivity(), ex.getMessage(), MensagemView.MensageTipo.ERRO);
                            }
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts whatever list carregaPedido last set.
            return mControle.size();
        }
    }
}
