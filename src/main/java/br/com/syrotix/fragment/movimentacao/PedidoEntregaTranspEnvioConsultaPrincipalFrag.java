/*
 * Lists the rows of the Controle's mConsulta result as selectable cards, one column on phones and
 * two on tablets. The host activity provides the Controle in onActivityCreated, and then the list
 * is built. Each bind reads its row from getResultado() by position and ticks the card's checkbox
 * when mControle.mPedidos holds a record with the same "id". Tapping a card passes its record to
 * the activity's addRemoveLista. The selection itself therefore lives in mPedidos, which the
 * adapter only reads.
 */
package br.com.syrotix.fragment.movimentacao;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;
import br.com.syrotix.interfaces.PedidoEntregaTranspEnvioListener;
import br.com.syrotix.lib.tipo.TiposPedido;
import br.com.syrotix.view.PedidoEntregaTranspEnvioConsultaView;

import futura.android.util.br.FuncoesUteis;

import java.util.ArrayList;
import java.util.HashMap;

public class PedidoEntregaTranspEnvioConsultaPrincipalFrag extends Fragment {

    /**
     * Set only when the host implements PedidoEntregaTranspEnvioListener; rows come from its
     * mConsulta result, and the checkbox state from its mPedidos.
     */
    private PedidoEntregaTranspEnvioConsultaView.Controle mControle;
    /**
     * Null until iniciaComponentes runs, and public so code outside the fragment can reach the
     * list.
     */
    public RecyclerView recyclerView = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // With a null parent the XML root's layout parameters are ignored, and the fragment
        // framework attaches the returned view.
        View rootView = inflater.inflate(R.layout.fragment_ped_entrega_transp_envio_consulta_principal, null);
        return rootView;

    }

    private void iniciaComponentes() {
        // Found through the activity's view tree, so this needs the fragment's view already
        // attached, which holds by onActivityCreated.
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.PedidoEntregaTranspEnvioConsultaPrincipalFrag_rvRegistros);

        // A single column on phones and a two-column grid on devices FuncoesUteis reports as
        // tablets.
        if (!FuncoesUteis.isDispositivoTablet(getActivity()))
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        else
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        recyclerView.setAdapter(new PedidoEntregaTranspEnvioAdapter());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This must precede iniciaComponentes, because once the adapter is set the list reads
        // mControle to count and bind rows.
        if (getActivity() instanceof PedidoEntregaTranspEnvioListener)
            mControle = ((PedidoEntregaTranspEnvioListener) getActivity()).getControle();

        iniciaComponentes();
    }

    public class PedidoEntregaTranspEnvioAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false so RecyclerView can attach the card itself, and the layout's
            // root must be a CardView for the cast.
            CardView cardView = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.pedido_entrega_propria_envio_consulta_item, parent, false);
            return new ViewHolder(cardView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // getResultado() is called again on each bind and in getItemCount, so a changed result
            // shows only after the adapter is notified.
            final HashMap<String, String> registro = mControle.mConsulta.getResultado().get(position);

            ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvID)).setText(registro.get("id"));
            ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvCliente)).setText(registro.get("lkp_cliente"));
            ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvNroPedido)).setText(registro.get("nro_pedido"));
            ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvDtEmissao)).setText(registro.get("data_emissao"));
            ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvEmpresa)).setText(registro.get("lkp_empresa"));
            ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvValorTotal)).setText(registro.get("total_pedido"));
            ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvTipoEntrega)).setText(registro.get("lkp_sys_controle_entrega_tipo"));

            // A null or non-numeric origem makes Integer.valueOf throw. -1 or values().length
            // falls outside the range and gives an empty label.
            int Origem = Integer.valueOf(registro.get("origem"));
            if (Origem >= 0 && Origem < TiposPedido.PedidoOrigem.values().length)
                ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvOrigem)).setText(TiposPedido.PedidoOrigem.values()[Origem].toString());
            else
                ((TextView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvOrigem)).setText("");

            ((ImageView) holder.mCardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_ReplicacaoEnvio)).setImageResource(R.drawable.ic_cloud_queue);

            // status is indexed into PedidoEntregaStatus.values() without a range check, so it
            // must be a valid ordinal.
            TiposPedido.PedidoEntregaStatus Status = TiposPedido.PedidoEntregaStatus.values()[Integer.valueOf(registro.get("status"))];
            atualizarStatusPedido(holder.mCardView, Status);

            // prioridade_entrega is also used as a direct, unchecked ordinal.
            int Prioridade = Integer.valueOf(registro.get("prioridade_entrega"));
            atualizarPrioridadePedido(holder.mCardView, TiposPedido.PrioridadeEntregaTipo.values()[Prioridade]);

            ((CheckBox) holder.mCardView.findViewById(R.id.checkbox)).setChecked(false);
            // The checkbox was cleared first because a recycled card keeps the previous row's
            // state. The loop then scans mPedidos for a matching "id", stopping at the first hit,
            // and every selected item needs an "id". Example: with ids 5 and 9 selected, binding
            // row 9 ticks the box on the second comparison, while row 7 stays unticked.
            for (HashMap<String, String> item : mControle.mPedidos) {
                if (item.get("id").equals(registro.get("id"))) {
                    ((CheckBox) holder.mCardView.findViewById(R.id.checkbox)).setChecked(true);
                    break;
                }
            }

            (holder.mCardView.findViewById(R.id.lyPedidoEntregaPropriaEnvioConsultaItemLayout)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click only reports the record. The checkbox changes on the next bind,
                    // after the activity updates mPedidos and notifies the adapter.
                    if (getActivity() instanceof PedidoEntregaTranspEnvioListener)
                        ((PedidoEntregaTranspEnvioListener) getActivity()).addRemoveLista(registro);
                }
            });

        }

        /**
         * A priority with no case here keeps the card's existing icon, which on a recycled card is
         * the previous row's.
         */
        private void atualizarPrioridadePedido(CardView cardView,
                                               TiposPedido.PrioridadeEntregaTipo PrioridadeEntrega) {

            switch (PrioridadeEntrega) {
                case BAIXA:
                    ((ImageView) cardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_prioridade)).setImageResource(R.drawable.ic_baixa);
                    break;
                case ALTA:
                    ((ImageView) cardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_prioridade)).setImageResource(R.drawable.ic_alta);
                    break;
                case MEDIA:
                    ((ImageView) cardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_prioridade)).setImageResource(R.drawable.ic_media);
                    break;
                case URGENTE:
                    ((ImageView) cardView.findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_prioridade)).setImageResource(R.drawable.ic_urgente);
                    break;
            }

        }


        @Override
        public int getItemCount() {
            // A null result counts as no rows, so the list can lay out before any search has run.
            if (mControle.mConsulta.getResultado() == null)
                return 0;
            else
                return mControle.mConsulta.getResultado().size();
        }

    }

    /**
     * Keeps only the card; its child views are looked up again on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public CardView mCardView;

        public ViewHolder(CardView v) {
            super(v);
            mCardView = v;
        }
    }

    /**
     * Colors the lyPedidoStatus strip; a status without a case keeps its previous color.
     */
    private void atualizarStatusPedido(CardView cardView,
                                       TiposPedido.PedidoEntregaStatus PedidoEntregaStatus) {

        switch (PedidoEntregaStatus) {
            case SEM_ENTREGA:
                cardView.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposPedido.PedidoEntregaStatus.SEM_ENTREGA));
                break;
            case PARCIAL_ENTREGUE:
                cardView.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposPedido.PedidoEntregaStatus.PARCIAL_ENTREGUE));
                break;
            case ENTREGUE:
                cardView.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposPedido.PedidoEntregaStatus.ENTREGUE));
                break;
            case ENVIADO:
                cardView.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposPedido.PedidoEntregaStatus.ENVIADO));
                break;
            case PARCIAL_ENVIADO:
                cardView.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposPedido.PedidoEntregaStatus.PARCIAL_ENVIADO));
                break;
            case AGUARDANDO_COLETA:
                cardView.findViewById(R.id.lyPedidoStatus).setBackgroundColor(getIconColor(TiposPedido.PedidoEntregaStatus.AGUARDANDO_COLETA));
                break;
        }

    }

    /**
     * Reads the status's color attribute from the activity's theme. The status must match one of
     * the six cases, or styledAttributes stays null and getColor throws.
     */
    private int getIconColor(TiposPedido.PedidoEntregaStatus status) {
        TypedArray styledAttributes = null;

        switch (status) {
            case SEM_ENTREGA:
                styledAttributes = getActivity().obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.PedidoEntregaSemEntregaColor});
                break;
            case PARCIAL_ENTREGUE:
                styledAttributes = getActivity().obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.PedidoEntregaParcialEntregueColor});
                break;
            case ENTREGUE:
                styledAttributes = getActivity().obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.PedidoEntregaEntregueColor});
                break;
            case ENVIADO:
                styledAttributes = getActivity().obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.PedidoEntregaEnviadoColor});
                break;
            case PARCIAL_ENVIADO:
                styledAttributes = getActivity().obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.PedidoEntregaParcialEnviadoColor});
                break;
            case AGUARDANDO_COLETA:
                styledAttributes = getActivity().obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.PedidoEntregaAguardandoColetaColor});
                break;
        }
        // The fallback of 0 is used when the theme does not define the attribute. The color is
        // copied out before recycle, since the TypedArray must not be used after that.
        int Color = styledAttributes.getColor(0, 0);
        styledAttributes.recycle();
        return Color;

    }


}
