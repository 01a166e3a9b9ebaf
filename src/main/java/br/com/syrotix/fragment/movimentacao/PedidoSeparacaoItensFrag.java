/*
 * Loads and lists the items of one order separation (pedido de separação) in a RecyclerView,
 * letting the user tick each item as separated. The separation object comes from the hosting
 * activity in onActivityCreated, and the item rows are always rebuilt from the database by
 * getConsultaItens. A spinner picks the sort order, and each selection reloads the items in that
 * order and refreshes the list adapter. The adapter reads the items and the shared mEnabled flag
 * from the fragment at bind time, so both must be set before rows are bound.
 */
package br.com.syrotix.fragment.movimentacao;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;
import br.com.syrotix.interfaces.PedidoSeparacaoListener;
import br.com.syrotix.lib.tipo.TiposPedido;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.util.br.customizacoes.CheckableCardView;

import genericFutura.model.pedido.PedidoSeparacao;
import genericFutura.model.pedido.PedidoSeparacaoItem;

public class PedidoSeparacaoItensFrag extends Fragment {

    /**
     * Read by the adapter on every bind to enable or disable each card; setEnabled only stores it,
     * so a change shows once rows are rebound.
     */
    protected boolean mEnabled;
    /**
     * Owned by the hosting activity and shared with it; stays null when the activity does not
     * implement PedidoSeparacaoListener, and then nothing is bound.
     */
    private PedidoSeparacao mSeparacao;
    private ArrayAdapter<TiposPedido.OrdenacaoVisualizacaoPedidoSeparacaoItem> mAdapterOrdenacaoVisualizacao;


    public PedidoSeparacaoItensFrag() {
    }

    /**
     * Builds one of six queries, each returning only the separation-item ids of mSeparacao. The
     * queries differ in joins and ORDER BY only. Each row's id is then loaded into a full
     * PedidoSeparacaoItem. With sequencias 1, 2, 3, SEQUENCIA_CRESCENTE yields 3, 2, 1 and
     * SEQUENCIA_DECRESCENTE yields 1, 2, 3.
     */
    private void getConsultaItens(TiposPedido.OrdenacaoVisualizacaoPedidoSeparacaoItem itemSelecionado) {
        String sql = "";
        switch (itemSelecionado) {
            case SEQUENCIA_CRESCENTE :
                sql = " select ps._id from pedido_separacao_item ps " +
                        " inner join pedido_item pi on (pi._id = ps.fk_pedido_item) " +
                        " where ps.fk_pedido_separacao = ? " +
                        " order by pi.sequencia desc ";
                break;
            case SEQUENCIA_DECRESCENTE :
                sql = " select ps._id from pedido_separacao_item ps " +
                        " inner join pedido_item pi on (pi._id = ps.fk_pedido_item) " +
                        " where ps.fk_pedido_separacao = ? " +
                        " order by pi.sequencia asc";
                break;
            case DESCRICAO_CRESCENTE :
                sql = " select ps._id from pedido_separacao_item ps " +
                        " inner join pedido_item pi on (pi._id = ps.fk_pedido_item) " +
                        " inner join produto pr on (pr._id = pi.fk_produto) " +
                        " where ps.fk_pedido_separacao = ? " +
                        " order by pr.descricao desc";
                break;
            case DESCRICAO_DECRESCENTE :
                sql = " select ps._id from pedido_separacao_item ps " +
                        " inner join pedido_item pi on (pi._id = ps.fk_pedido_item) " +
                        " inner join produto pr on (pr._id = pi.fk_produto) " +
                        " where ps.fk_pedido_separacao = ? " +
                        " order by pr.descricao asc";
                break;

            // The left join to produto_estoque keeps items with no stock row for the order's
            // company; their local_estoque is null, and they still appear in the result.
            case LOCALIZACAO_DECRESCENTE :
                sql = " select ps._id from pedido_separacao_item ps " +
                        " inner join pedido_separacao pse on (pse._id = ps.fk_pedido_separacao) " +
                        " inner join pedido p on (p._id = pse.fk_pedido) " +
                        " inner join pedido_item pi on (pi._id = ps.fk_pedido_item) " +
                        " inner join produto pr on (pr._id = pi.fk_produto) " +
                        " left  join produto_estoque pe on (pe.fk_produto = pr._id and pe.fk_empresa = p.fk_empresa)" +
                        " where ps.fk_pedido_separacao = ? " +
                        " order by pe.local_estoque asc ";
                break;
            case LOCALIZACAO_CRESCENTE :
                sql = " select ps._id from pedido_separacao_item ps " +
                        " inner join pedido_separacao pse on (pse._id = ps.fk_pedido_separacao) " +
                        " inner join pedido p on (p._id = pse.fk_pedido) " +
                        " inner join pedido_item pi on (pi._id = ps.fk_pedido_item) " +
                        " inner join produto pr on (pr._id = pi.fk_produto) " +
                        " left  join produto_estoque pe on (pe.fk_produto = pr._id and pe.fk_empresa = p.fk_empresa)" +
                        " where ps.fk_pedido_separacao = ? " +
                        " order by pe.local_estoque desc";
                break;
        }
        // Runs before the query; the loop below then adds one item per returned row through
        // AddItem.
        mSeparacao.CleanItem();
        try {
            // The separation id is the only bound parameter, filling the single ? in every
            // variant.
            Cursor curItens = BaseDados.getInstance().select(sql, new String[]{String.valueOf(mSeparacao.getId())});
            try {
                mSeparacao.setState(BaseCadastro.BaseCadastroState.LOADING);
                // A null cursor or an empty result skips the loop and leaves the list as CleanItem
                // left it.
                if (curItens != null && curItens.moveToFirst()) {
                    do {
                        PedidoSeparacaoItem itemSeparacao = new PedidoSeparacaoItem();
                        itemSeparacao.LoadDB(curItens.getInt(0));
                        mSeparacao.AddItem(itemSeparacao);
                    } while (curItens.moveToNext());
                }
            } finally {
                mSeparacao.setState(BaseCadastro.BaseCadastroState.BROWSING);
                mSeparacao.SetListItens();
                if (curItens != null) curItens.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_ped_separacao_itens, null);
        return view;
    }

    /**
     * Looks the spinner and list up in the activity's view hierarchy rather than getView(). The
     * spinner's positions index into the same values() array given to its adapter, so position
     * maps straight back to the enum.
     */
    public void dataBinding() {
        Spinner spConsultaTipo = (Spinner) getActivity().findViewById(R.id.PedidoSeparacaoItensFrag_btnConsulta);
        mAdapterOrdenacaoVisualizacao = new ArrayAdapter<TiposPedido.OrdenacaoVisualizacaoPedidoSeparacaoItem>(getActivity(), android.R.layout.simple_spinner_item, TiposPedido.OrdenacaoVisualizacaoPedidoSeparacaoItem.values());
        spConsultaTipo.setAdapter(mAdapterOrdenacaoVisualizacao);
        mAdapterOrdenacaoVisualizacao.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spConsultaTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getConsultaItens(TiposPedido.OrdenacaoVisualizacaoPedidoSeparacaoItem.values()[position]);
                final RecyclerView lsItensPedido = (RecyclerView) getActivity().findViewById(R.id.PedidoSeparacaoItensFrag_lsItens);
                lsItensPedido.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        final RecyclerView lsItensPedido = (RecyclerView) getActivity().findViewById(R.id.PedidoSeparacaoItensFrag_lsItens);
        lsItensPedido.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter holds no data of its own; it reads mSeparacao's lists through the enclosing
        // fragment.
        lsItensPedido.setAdapter(new PedidoSeparacaoItensAdapter());
        setEnabled(mEnabled);
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }


    /**
     * Binding happens only when the activity supplies the separation. Otherwise the fragment stays
     * unbound and silent.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof PedidoSeparacaoListener) {
            mSeparacao = ((PedidoSeparacaoListener) getActivity()).getPedidoSeparacao();
            dataBinding();
            setEnabled(mEnabled);
        }
    }

    /**
     * Binds each separation item to a card and toggles its separated flag on click.
     */
    public class PedidoSeparacaoItensAdapter extends RecyclerView.Adapter<PedidoSeparacaoItensFrag.ViewHolder> {

        @Override
        public PedidoSeparacaoItensFrag.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CheckableCardView cv = (CheckableCardView) LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.venda_separacao_lista_itens, parent, false);
            PedidoSeparacaoItensFrag.ViewHolder holder = new PedidoSeparacaoItensFrag.ViewHolder(cv);
            return holder;
        }

        @Override
        public void onBindViewHolder(PedidoSeparacaoItensFrag.ViewHolder holder, final int position) {
            // Takes the row from getPedidoSeparacaoItens(), while getItemCount counts
            // getListItens().
            final PedidoSeparacaoItem registro = mSeparacao.getPedidoSeparacaoItens().get(position);
            holder.mCardView.setEnabled(mEnabled);
            TextView tvSequencia = (TextView) holder.mCardView.findViewById(R.id.VendaCadastroItens_tvSequencia);
            tvSequencia.setText(registro.getSequencia().toString());
            TextView tvDecricao = (TextView) holder.mCardView.findViewById(R.id.VendaCadastroItens_tvDescricao);
            tvDecricao.setText(registro.getProdutoDescricao());

            TextView tvQuantidade = (TextView) holder.mCardView.findViewById(R.id.VendaCadastroItens_tvQuantidade);
            tvQuantidade.setText(registro.getQuantidade().toString());
            TextView tvCodBarras = (TextView) holder.mCardView.findViewById(R.id.VendaCadastroItens_tvCodigoBarras);
            tvCodBarras.setText(registro.getCodigoBarra());
            TextView tvReferencia = (TextView) holder.mCardView.findViewById(R.id.VendaCadastroItens_tvReferencia);
            tvReferencia.setText(registro.getProdutoReferencia());

            TextView tvLocal = (TextView) holder.mCardView.findViewById(R.id.VendaCadastroItens_tvLocalizacao);
            tvLocal.setText(registro.getLocalizacao());

            // Both branches apply the same color filter; only the icon differs between separated
            // and not separated.
            if (registro.getSeparado()) {
                ((ImageView) holder.mCardView.findViewById(R.id.VendaCadastroItens_Check)).setImageResource(R.drawable.ic_ok_button);
                ((ImageView) holder.mCardView.findViewById(R.id.VendaCadastroItens_Check)).setColorFilter(getContext().getResources().getColor(R.color.futura_blue_color_primary_dark));
            } else {
                ((ImageView) holder.mCardView.findViewById(R.id.VendaCadastroItens_Check)).setImageResource(R.drawable.ic_unchecked);
                ((ImageView) holder.mCardView.findViewById(R.id.VendaCadastroItens_Check)).setColorFilter(getContext().getResources().getColor(R.color.futura_blue_color_primary_dark));
            }

            holder.mCardView.setChecked(registro.getSeparado());
            // Toggles the item's flag in memory and rebinds this row so the icon and checked state
            // follow. The position is the one captured at bind time.
            holder.mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    registro.setSeparado(!registro.getSeparado());
                    notifyItemChanged(position);
                }
            });

        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows, so the list shows empty before the first load.
            return mSeparacao.getListItens() == null ? 0 : mSeparacao.getListItens().size();
        }

    }

    /**
     * Holds only the card; the child views are looked up again on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public CheckableCardView mCardView;

        public ViewHolder(CheckableCardView v) {
            super(v);
            mCardView = v;
        }
    }
}
