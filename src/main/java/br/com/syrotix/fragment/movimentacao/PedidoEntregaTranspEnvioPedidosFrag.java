/*
 * Lists the ControleEntrega records supplied by the host activity as tappable cards, with one
 * column on phones and two on tablets. onActivityCreated checks that the activity implements
 * PedidoEntregaTranspListener, fetches getPedidos once and then builds the RecyclerView. Each card
 * shows text read from the record's string map and turns the origem code into a
 * TiposPedido.PedidoOrigem name. A tap hands the record back to the activity through editarPedido.
 */
package br.com.syrotix.fragment.movimentacao;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;
import br.com.syrotix.interfaces.PedidoEntregaTranspListener;
import br.com.syrotix.lib.tipo.TiposPedido;
import br.com.syrotix.view.PedidoEntregaTranspEnvioView;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import java.util.ArrayList;

public class PedidoEntregaTranspEnvioPedidosFrag extends Fragment {

    /**
     * Stored as returned by getPedidos, without a copy, and read by position in the adapter.
     */
    private ArrayList<PedidoEntregaTranspEnvioView.ControleEntrega> mPedidos;

    public PedidoEntregaTranspEnvioPedidosFrag(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_pedido_entrega_transp_envio_pedidos, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{
            // Failing this check jumps to the catch below, which logs the error and shows it; in
            // that case iniciaComponentes never runs and no adapter is set.
            if(!(getActivity() instanceof PedidoEntregaTranspListener)){
                throw new Exception("Interface PedidoEntregaTranspListener não implementada!");
            }
            mPedidos = ((PedidoEntregaTranspListener)getActivity()).getPedidos();
            iniciaComponentes();
        } catch (Exception pExp){
            Log.e(this.getClass().getSimpleName().toString(), "onActivityCreated", pExp);
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(pExp),MensagemView.MensageTipo.ERRO);
        }
    }

    private void iniciaComponentes(){
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.PedidoEntregaTranspEnvioPedidosFrag_rvItens);
        if (!FuncoesUteis.isDispositivoTablet(getActivity())) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        }

        // The adapter is created only after mPedidos has been fetched, because getItemCount reads
        // it.
        ItemAdapter adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
    }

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
            // The card layout's root must be a CardView for this cast to succeed.
            CardView cv = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.pedido_entrega_propria_envio_item, parent, false);
            return new ViewHolder(cv);
        }

        @Override
        public void onBindViewHolder(ItemAdapter.ViewHolder holder, int position) {
            final PedidoEntregaTranspEnvioView.ControleEntrega registro = mPedidos.get(position);

            TextView id = holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvio_Pedido_tvID);
            // A missing key gives null, which TextView shows as empty.
            id.setText(registro.mHash.get("id"));

            TextView cliente = holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvio_Pedido_tvCliente);
            // Like the ID, each text field below reads one map key and shows the stored string as
            // is, with no formatting.
            cliente.setText(registro.mHash.get("lkp_cliente"));

            TextView nroPedido =  holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvio_Pedido_tvNroPedido);
            nroPedido.setText(registro.mHash.get("nro_pedido"));

            TextView dt_emissao =  holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvio_Pedido_tvDtEmissao);
            dt_emissao.setText(registro.mHash.get("data_emissao"));

            TextView empresa = holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvio_Pedido_tvEmpresa);
            empresa.setText(registro.mHash.get("lkp_empresa"));

            TextView valorTotal = holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvio_Pedido_tvValorTotal);
            valorTotal.setText(registro.mHash.get("total_pedido"));

            // origem must hold a decimal integer string, because parsing anything else throws. The
            // value indexes PedidoOrigem by declaration order, so 0 shows the name of the first
            // constant.
            int intOrigem = Integer.valueOf(registro.mHash.get("origem"));
            TextView origem = holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvio_Pedido_tvOrigem);
            // Codes outside 0..length-1, such as -1 or exactly length, show empty text instead of
            // indexing out of bounds.
            if((intOrigem >= 0) && intOrigem < TiposPedido.PedidoOrigem.values().length) {
                origem.setText(TiposPedido.PedidoOrigem.values()[intOrigem].toString());
            } else {
                origem.setText("");
            }

            ImageView img =  (ImageView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvio_Pedido_ReplicacaoEnvio);
            // The same cloud icon is set on every card, whatever the record holds.
            img.setImageResource(R.drawable.ic_cloud_queue);

            holder.mCardView.findViewById(R.id.lyPedidoEntregaPropriaEnvioItemLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again at click time; if the fragment has no activity or the activity
                    // is not the listener, instanceof is false and the tap does nothing.
                    if(getActivity() instanceof PedidoEntregaTranspListener){
                        ((PedidoEntregaTranspListener) getActivity()).editarPedido(registro);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the list fetched in onActivityCreated.
            return mPedidos.size();
        }
    }
}
