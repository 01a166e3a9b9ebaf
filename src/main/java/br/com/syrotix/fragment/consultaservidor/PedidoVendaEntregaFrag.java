/*
 * Shows the delivery entries of a sales order as a list of cards. Once the activity exists, a
 * RecyclerView with its adapter is set up, and the entries are read from the host activity through
 * IPedidoVendaLogs.getEntrega. Each entry is a map from column name to string value.
 * atualizarFragment can later replace the whole list, after which the adapter is told to redraw.
 * The adapter reads the fragment's list field directly, so that field is the only data the cards
 * show.
 */
package br.com.syrotix.fragment.consultaservidor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;
import br.com.syrotix.fragment.movimentacao.interfaces.IPedidoVendaLogs;
import br.com.syrotix.replicador.consulta.PedidoVendaLogConsultaServidor;

import futura.android.util.br.Formatadores;

import java.util.ArrayList;
import java.util.HashMap;

public class PedidoVendaEntregaFrag extends Fragment
{
    public static final String LOG_FRAG = "log_frag";

    private boolean mPedidoIsEnviado;
    private Integer mPedidoId;
    private PedidoVendaEntregaArrayListAdapter mLogAdapter;
    private RecyclerView mRecyclerView;

    /**
     * Rows to display, each mapping a column such as NRO_ENTREGA or STATUS to its text. While it
     * is null the adapter reports zero items.
     */
    private ArrayList<HashMap<String, String>> mConsultaResultado;

    private IPedidoVendaLogs mPedidoVendaListener;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View vw = inflater.inflate(R.layout.fragment_pedido_log, null);
        return vw;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        mLogAdapter = new PedidoVendaEntregaArrayListAdapter();

        mRecyclerView = (RecyclerView) getView().findViewById(R.id.PedidoLog_rvLogs);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mLogAdapter);

        // This cast throws ClassCastException when the host activity does not implement
        // IPedidoVendaLogs, and nothing here catches it.
        mPedidoVendaListener = (IPedidoVendaLogs) getActivity();

        if (mPedidoVendaListener != null)
        {
            mConsultaResultado = mPedidoVendaListener.getEntrega();
        }

        if (mLogAdapter != null)
        {
            // The adapter was attached before the data was read, so it is notified to pick up the
            // list just obtained.
            mLogAdapter.notifyDataSetChanged();
        }
    }

    public Integer getPedidoId()
    {
        return mPedidoId;
    }

    public void setPedidoId(Integer pPedidoId)
    {
        mPedidoId = pPedidoId;
    }

    public boolean isPedidoEnviado()
    {
        return mPedidoIsEnviado;
    }

    public void setIsPedidoEnviado(boolean pPedidoIsEnviado)
    {
        this.mPedidoIsEnviado = pPedidoIsEnviado;
    }

    /**
     * Stores the given list reference and redraws. If called before onActivityCreated, the adapter
     * is still null, so the list is only stored; onActivityCreated then replaces it with whatever
     * getEntrega returns.
     */
    public void atualizarFragment(ArrayList<HashMap<String, String>> pDados)
    {
        mConsultaResultado = pDados;
        atualizarInformacoes();
    }

    private void atualizarInformacoes()
    {
        if (mLogAdapter != null)
        {
            mLogAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Holds the inflated card; its text views are looked up inside it on every bind rather than
     * kept.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public CardView mCardView;

        public ViewHolder(CardView v)
        {
            super(v);
            mCardView = v;
        }
    }

    /**
     * An inner, non-static class, so it reads the fragment's mConsultaResultado directly, and the
     * item count follows that list's current size.
     */
    public class PedidoVendaEntregaArrayListAdapter extends RecyclerView.Adapter<ViewHolder>
    {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            CardView v = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pedido_venda_entrega_status_item, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            HashMap<String, String> logPedido = mConsultaResultado.get(position);

            // A row without a delivery number shows the placeholder S/N.
            if (logPedido.get("NRO_ENTREGA") == null)
            {
                TextView tvNroRastreamento = (TextView) holder.mCardView.findViewById(R.id.PedidoVendaEntrega_tvNroRastreamento);
                tvNroRastreamento.setText("S/N");
            }
            else
            {
                TextView tvNroRastreamento = (TextView) holder.mCardView.findViewById(R.id.PedidoVendaEntrega_tvNroRastreamento);
                tvNroRastreamento.setText(logPedido.get("NRO_ENTREGA"));
            }

            TextView tvStatus = (TextView) holder.mCardView.findViewById(R.id.PedidoVendaEntrega_tvStatus);
            // STATUS must be a decimal index into PedidoEntregaStatus, and the card shows that
            // constant's toString: "0" shows the first constant. Non-numeric text throws
            // NumberFormatException, and an index past the last constant throws
            // ArrayIndexOutOfBoundsException; neither is caught here.
            tvStatus.setText(PedidoVendaLogConsultaServidor.PedidoEntregaStatus.values()[Integer.parseInt(logPedido.get("STATUS"))].toString());

            TextView tvDataHora = (TextView) holder.mCardView.findViewById(R.id.PedidoVendaEntrega_tvDataHora);
            tvDataHora.setText(Formatadores.getInstance().formataDataSqliteStringToDate(logPedido.get("DATA_EMISSAO")));

            TextView tvTotal = (TextView) holder.mCardView.findViewById(R.id.PedidoVendaEntrega_tvTotal);
            // The order total is shown exactly as the text stored in the row, with no number
            // formatting applied here.
            tvTotal.setText(logPedido.get("TOTAL_PEDIDO"));
        }

        @Override
        public int getItemCount()
        {
            if (mConsultaResultado != null)
            {
                return mConsultaResultado.size();
            }
            else
            {
                return 0;
            }
        }
    }

}
