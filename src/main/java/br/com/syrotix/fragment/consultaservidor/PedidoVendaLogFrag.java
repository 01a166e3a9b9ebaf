/*
 * Shows the history log of a sales order as cards, each row a map from column name to text. When
 * the activity is created, it sets up the RecyclerView and takes the log from the host through
 * IPedidoVendaLogs.getLog. If no log is there yet, it asks the host to run the server query
 * through onActivityExecutarServidor. atualizarFragment replaces the list and redraws. The adapter
 * turns the numeric TIPO and STATUS columns into readable names by indexing enum value arrays,
 * picking the enum according to the entry type.
 */
package br.com.syrotix.fragment.consultaservidor;

import android.os.Bundle;
import android.util.Log;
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
import br.com.syrotix.lib.tipo.TiposComum;
import br.com.syrotix.replicador.consulta.PedidoVendaLogConsultaServidor;

import java.util.ArrayList;
import java.util.HashMap;

public class PedidoVendaLogFrag extends Fragment
{
    public static final String LOG_FRAG = "log_frag";

    private boolean mPedidoIsEnviado;
    private PedidoVendaLogArrayListAdapter mLogAdapter;
    private RecyclerView mRecyclerView;

    /**
     * Rows to display; while null the adapter reports zero items, so the list stays empty until
     * data arrives.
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

        mLogAdapter = new PedidoVendaLogArrayListAdapter();

        mRecyclerView = (RecyclerView) getView().findViewById(R.id.PedidoLog_rvLogs);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mLogAdapter);

        // The host activity must implement IPedidoVendaLogs or this cast throws
        // ClassCastException. The assignment replaces any listener set earlier through
        // setPedidoVendaListener.
        mPedidoVendaListener = (IPedidoVendaLogs) getActivity();

        if (mPedidoVendaListener != null)
        {
            mConsultaResultado = mPedidoVendaListener.getLog();
            // A null log means nothing has been fetched yet, so the host is asked to query the
            // server. Meanwhile the list stays null and no rows are drawn until atualizarFragment
            // supplies data.
            if (mConsultaResultado == null)
            {
                mPedidoVendaListener.onActivityExecutarServidor();
            }
        }

        if (mLogAdapter != null)
        {
            mLogAdapter.notifyDataSetChanged();
        }
    }

    public void setIsPedidoEnviado(boolean pPedidoIsEnviado)
    {
        this.mPedidoIsEnviado = pPedidoIsEnviado;
        setErroVisible(pPedidoIsEnviado);
    }

    private void setErroVisible(boolean pVisible)
    {
    }

    /**
     * Stores the given list reference and notifies the adapter, which is null before
     * onActivityCreated, so an early call only stores the list.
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
     * Only lasts until onActivityCreated, which always overwrites the field with the host
     * activity.
     */
    public void setPedidoVendaListener(IPedidoVendaLogs pPedidoVendaListener)
    {
        this.mPedidoVendaListener = pPedidoVendaListener;
    }

    /**
     * Holds the inflated card; its text views are looked up inside it on each bind.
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
     * Inner, non-static adapter that reads the fragment's mConsultaResultado directly, so
     * replacing that field and notifying is enough to change the rows.
     */
    public class PedidoVendaLogArrayListAdapter extends RecyclerView.Adapter<ViewHolder>
    {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            CardView v = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pedido_venda_log_status_item, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            Log.d(LOG_FRAG, "onBindViewHolder");
            HashMap<String, String> logPedido = mConsultaResultado.get(position);

            TextView tvStatus = (TextView) holder.mCardView.findViewById(R.id.PedidoVendaLog_tvStatus);
            tvStatus.setText(getStatus(logPedido));

            TextView tvOrigem = (TextView) holder.mCardView.findViewById(R.id.PedidoVendaLog_tvOrigem);
            tvOrigem.setText(getOrigemTipo(logPedido));

            TextView tvDataHora = (TextView) holder.mCardView.findViewById(R.id.PedidoVendaLog_tvDataHora);
            // DATA_HORA and NOME are shown exactly as received, without any formatting.
            tvDataHora.setText(logPedido.get("DATA_HORA"));

            TextView tvUsuario = (TextView) holder.mCardView.findViewById(R.id.PedidoVendaLog_tvUsuario);
            tvUsuario.setText(logPedido.get("NOME"));
        }

        /**
         * TIPO picks a PedidoLogTipo constant by index, and that type decides which enum STATUS
         * indexes: order status, delivery status, or sales process status. For SITUACAO the text
         * comes from LKP_SITUACAO instead. STATUS is parsed for every type, so it must be numeric
         * even then. For example, a TIPO pointing at ENTREGA with STATUS "2" shows the third
         * PedidoEntregaStatus constant. Any constant not handled returns null, which leaves the
         * text view empty.
         */
        public String getStatus(HashMap<String, String> pLogPedido)
        {
            PedidoVendaLogConsultaServidor.PedidoLogTipo tipo = PedidoVendaLogConsultaServidor.PedidoLogTipo.values()[Integer.parseInt(pLogPedido.get("TIPO"))];
            int status = Integer.parseInt(pLogPedido.get("STATUS"));

            switch (tipo)
            {
                case PEDIDO:
                    return TiposComum.PedidoStatus.values()[status].toString();

                case ENTREGA:
                    return PedidoVendaLogConsultaServidor.PedidoEntregaStatus.values()[status].toString();

                case PROCESSO_VENDA:
                    return TiposComum.ProcessoPedidoStatus.values()[status].toString();

                case SITUACAO:
                    return pLogPedido.get("LKP_SITUACAO");
            }

            return null;
        }

        /**
         * The origin column shows the entry type's own name, from the same TIPO index getStatus
         * uses; a non-numeric or out-of-range TIPO throws here as well.
         */
        public String getOrigemTipo(HashMap<String, String> pLogPedido)
        {
            return PedidoVendaLogConsultaServidor.PedidoLogTipo.values()[Integer.parseInt(pLogPedido.get("TIPO"))].toString();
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
