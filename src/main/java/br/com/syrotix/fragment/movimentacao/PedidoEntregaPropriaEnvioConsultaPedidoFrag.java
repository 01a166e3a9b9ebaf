/*
 * Lists delivery orders waiting to be sent, one card per row, from the list of string maps
 * mPedidos held by the Controle object that the host activity returns through
 * PedidoEntregaPropriaEnvioListener. The host changes that list and then calls one of the
 * atualizar methods so the adapter redraws. The remove button on a card hands its map back to the
 * host's addRemoveLista. Most fields show raw strings from the map, while origem, status and
 * prioridade_entrega are parsed as numbers and used as enum ordinals to pick a text, a theme color
 * and an icon. Phones get a single column and tablets a two-column grid.
 */
package br.com.syrotix.fragment.movimentacao;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.TypedValue;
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
import br.com.syrotix.interfaces.PedidoEntregaPropriaEnvioListener;
import br.com.syrotix.lib.tipo.TiposPedido.PedidoEntregaStatus;
import br.com.syrotix.lib.tipo.TiposPedido.PedidoOrigem;
import br.com.syrotix.lib.tipo.TiposPedido.PrioridadeEntregaTipo;
import br.com.syrotix.view.PedidoEntregaPropriaEnvioConsultaView;

import futura.android.util.br.FuncoesUteis;

import java.util.HashMap;

/**
 * Exibe consulta dos pedidos.
 */

public class PedidoEntregaPropriaEnvioConsultaPedidoFrag  extends Fragment {
    /**
     * Null until onActivityCreated runs iniciaComponentes; only the no-argument atualizar checks
     * for that.
     */
    private RecyclerView recyclerView = null;
    /**
     * Shared with the host activity; its mPedidos list is the adapter's data and is read live at
     * each count and bind.
     */
    private PedidoEntregaPropriaEnvioConsultaView.Controle mControle = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_ped_entrega_propria_envio_consulta_pedido, null);
    }

    private void iniciaComponentes() {
        // Looked up in the activity's view tree rather than through getView(), so it is found only
        // once the fragment's view is part of the activity's layout.
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.PedidoEntregaPropriaEnvioConsultaPedidoFrag_rvRegistros);

        if (!FuncoesUteis.isDispositivoTablet(getActivity())) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        else {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        }

        RecyclerView.Adapter adapter = new PedidoEntregaPropriaEnvioAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * For a single-row change the host has already made to mPedidos at posicao. For example, after
     * removing the third map the host passes true and 2, so only that row animates out. This
     * overload uses recyclerView without a null check.
     */
    public void atualizar(boolean removido, HashMap<String,String> registro, Integer posicao) {
        if (removido)
            recyclerView.getAdapter().notifyItemRemoved(posicao);
        else
            recyclerView.getAdapter().notifyItemInserted(posicao);
    }

    public void atualizar() {
        if (recyclerView != null)
            recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the host lacks the interface, mControle stays null, and the adapter, which reads
        // mControle.mPedidos, has no data source.
        if (this.getActivity() instanceof PedidoEntregaPropriaEnvioListener) {
            mControle = ((PedidoEntregaPropriaEnvioListener) getActivity()).getControle();
        }

        iniciaComponentes();
    }

    /**
     * Colors the card's lyPedidoStatus strip with the theme color for the given status; a status
     * not listed here leaves the strip as it was.
     */
    private void atualizarStatusPedido(CardView view,PedidoEntregaStatus status){
        switch (status) {
            case SEM_ENTREGA:
                view.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(PedidoEntregaStatus.SEM_ENTREGA));
                break;
            case PARCIAL_ENTREGUE:
                view.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(PedidoEntregaStatus.PARCIAL_ENTREGUE));
                break;
            case ENTREGUE:
                view.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(PedidoEntregaStatus.ENTREGUE));
                break;
            case ENVIADO:
                view.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(PedidoEntregaStatus.ENVIADO));
                break;
            case PARCIAL_ENVIADO:
                view.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(PedidoEntregaStatus.PARCIAL_ENVIADO));
                break;
        }
    }

    /**
     * Reads one color attribute from the activity theme, chosen by status. new TypedValue().data
     * is 0, so no style resource is passed and the attribute is resolved from the theme itself.
     */
    private int getIconColor(PedidoEntregaStatus status)
    {
        TypedArray a = null;
        switch (status)
        {
            case SEM_ENTREGA:   a = getActivity().obtainStyledAttributes(new TypedValue().data, new int[] {R.attr.PedidoEntregaSemEntregaColor});
                                break;
            case PARCIAL_ENTREGUE: a = getActivity().obtainStyledAttributes(new TypedValue().data, new int[] {R.attr.PedidoEntregaParcialEntregueColor});
                                break;
            case ENTREGUE:   a = getActivity().obtainStyledAttributes(new TypedValue().data, new int[] {R.attr.PedidoEntregaEntregueColor});
                break;
            case ENVIADO:   a = getActivity().obtainStyledAttributes(new TypedValue().data, new int[] {R.attr.PedidoEntregaEnviadoColor});
                break;
            case PARCIAL_ENVIADO:   a = getActivity().obtainStyledAttributes(new TypedValue().data, new int[] {R.attr.PedidoEntregaParcialEnviadoColor});
                                break;
        }

        // Index 0 is the only attribute requested, and 0 is the fallback when the theme does not
        // define it; the TypedArray is recycled once the color is read.
        int cor = a.getColor(0, 0);
        a.recycle();
        return cor;
    }

    /**
     * Holds the card root; the adapter looks up each child view by id on it at bind time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public CardView mCardView;

        public ViewHolder(CardView cardView) {
            super(cardView);
            mCardView = cardView;
        }
    }

    public class PedidoEntregaPropriaEnvioAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            CardView cv = (CardView)LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pedido_entrega_propria_envio_pedido_item, parent, false);

            ViewHolder vh = new ViewHolder(cv);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Declared final so the remove button's listener below can hand this same map back to
            // the host.
            final HashMap<String, String> registro = mControle.mPedidos.get(position);

            // Atualiza valores
            ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_tvID)).setText(registro.get("id"));
            ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_tvCliente)).setText(registro.get("lkp_cliente"));
            ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_tvNroPedido)).setText(registro.get("nro_pedido"));
            ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_tvDtEmissao)).setText(registro.get("data_emissao"));
            ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_tvEmpresa)).setText(registro.get("lkp_empresa"));
            ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_tvValorTotal)).setText(registro.get("total_pedido"));
            ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_tvTipoEntrega)).setText(registro.get("lkp_sys_controle_entrega_tipo"));

            // Range-checked ordinal: "0" picks the first PedidoOrigem value's text, while "-1" or
            // any number at or past the count of values shows an empty string. A non-numeric
            // string makes Integer.valueOf throw NumberFormatException.
            int origem = Integer.valueOf(registro.get("origem"));
            if (origem >= 0 && origem < PedidoOrigem.values().length)
                ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_tvOrigem)).setText(PedidoOrigem.values()[origem].toString());
            else
                ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_tvOrigem)).setText("");

            ((ImageView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_ReplicacaoEnvio)).setImageResource(R.drawable.ic_cloud_queue);

            // Unlike origem, status is used as an ordinal without a range check, so it has to lie
            // between 0 and the number of PedidoEntregaStatus values minus one.
            PedidoEntregaStatus status = PedidoEntregaStatus.values()[Integer.valueOf(registro.get("status"))];
            atualizarStatusPedido(holder.mCardView,status);

            // The same rule holds for prioridade_entrega, which indexes PrioridadeEntregaTipo.
            int prioritario = Integer.valueOf(registro.get("prioridade_entrega"));
            atualizarPrioridadePedido(holder.mCardView, PrioridadeEntregaTipo.values()[prioritario]);

            // The listener is replaced on every bind, so a recycled card always removes the map of
            // the row it currently shows.
            holder.mCardView.findViewById(R.id.btnRemover).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (getActivity() instanceof PedidoEntregaPropriaEnvioListener) {
                        ((PedidoEntregaPropriaEnvioListener) getActivity()).addRemoveLista(registro);
                    }
                }
            });
        }

        /**
         * Picks the priority icon; a value outside the four cases keeps whatever image the
         * recycled card already had.
         */
        private void atualizarPrioridadePedido(CardView view, PrioridadeEntregaTipo prioridade) {
            switch (prioridade) {
                case BAIXA:
                    ((ImageView) view.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_prioridade)).setImageResource(R.drawable.ic_baixa);
                    break;
                case MEDIA:
                    ((ImageView) view.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_prioridade)).setImageResource(R.drawable.ic_media);
                    break;
                case ALTA:
                    ((ImageView) view.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_prioridade)).setImageResource(R.drawable.ic_alta);
                    break;
                case URGENTE:
                    ((ImageView) view.findViewById(R.id.PedidoEntregaPropriaEnvioPedido_Pedido_prioridade)).setImageResource(R.drawable.ic_urgente);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows instead of an error.
            if (mControle.mPedidos == null)
                return 0;

            return mControle.mPedidos.size();
        }
    }
}
