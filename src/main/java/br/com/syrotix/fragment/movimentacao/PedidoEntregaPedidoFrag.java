/*
 * Shows one order for delivery: the host activity supplies the Pedido through
 * PedidoEntregaListener, then the customer Cadastro is read from the database by the order's
 * cadastro id. Header views are bound one-way to both objects, and a RecyclerView lists the
 * order's items. onActivityCreated sets the order of steps, because both iniciaComponentes and
 * dataBinding read mPedido and would fail while it is still null. The item adapter reads mPedido's
 * item list at each count and bind, so it shows whatever list the shared Pedido holds at that
 * moment.
 */
package br.com.syrotix.fragment.movimentacao;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bindroid.BindingMode;
import bindroid.converters.ToStringConverter;
import bindroid.ui.UiBinder;

import br.com.syrotix.R;
import br.com.syrotix.interfaces.PedidoEntregaListener;

import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;

import genericFutura.bd.cadastro.CadastroDB;
import genericFutura.model.geral.Cadastro;
import genericFutura.model.pedido.Pedido;
import genericFutura.model.pedido.PedidoItem;

public class PedidoEntregaPedidoFrag extends Fragment {
    /**
     * Order taken from the host activity in onActivityCreated; it is null until then and is read
     * by the bindings and by ItemAdapter.
     */
    private Pedido mPedido = null;
    /**
     * Customer record filled from the database; if that read fails it stays a freshly created
     * Cadastro, and the customer view is bound to that unfilled object.
     */
    private Cadastro mCadastro = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_ped_entrega_pedido, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // A host without the interface makes this throw; the outer catch logs the error and
            // shows it, and neither the list nor the bindings are set up.
            if (!(this.getActivity() instanceof PedidoEntregaListener)) {
                throw new Exception("Interface PedidoEntregaListener não implementada!");
            }
            mPedido = ((PedidoEntregaListener) getActivity()).getPedido();

            // Le cadastro do bd
            mCadastro = new Cadastro();
            CadastroDB cadastroDB = new CadastroDB();
            try {
                // A failed read only shows an error message and the method carries on, so the
                // screen still opens with the order data.
                cadastroDB.getCadastro(mPedido.getCadastroInteger(), mCadastro);
            } catch (Exception e) {
                MensagemView.show(null, getText(R.string.ErroClientes) + " " + e.getMessage(), MensagemView.MensageTipo.ERRO);
            }

            // Must run after mPedido is set, because the adapter and the bindings both read it.
            iniciaComponentes();
            dataBinding();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName().toString(), "onActivityCreated", e);
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    private void iniciaComponentes() {
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.PedidoEntregaPedidoFrag_rvItens);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        RecyclerView.Adapter adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void dataBinding() {
        // The bindings are made while the order is in the LOADING state, and the order goes back
        // to BROWSING once all five are in place.
        mPedido.setState(BaseCadastro.BaseCadastroState.LOADING);
        UiBinder.bind(getActivity(), R.id.PedidoEntregaPedidoFrag_tvID, "Text", mPedido, "Id", BindingMode.ONE_WAY, new ToStringConverter());
        UiBinder.bind(getActivity(), R.id.PedidoEntregaPedidoFrag_tvNroPedido, "Text", mPedido, "NroPedido", BindingMode.ONE_WAY, new ToStringConverter());
        UiBinder.bind(getActivity(), R.id.PedidoEntregaPedidoFrag_tvCliente, "Text", mCadastro, "Fantasia", BindingMode.ONE_WAY, new ToStringConverter());
        UiBinder.bind(getActivity(), R.id.PedidoEntregaPedidoFrag_tvQtdVolume, "Text", mPedido, "QtdVolume", BindingMode.ONE_WAY, new ToStringConverter());
        // The emission date is turned into text with the shared date formatter instead of a plain
        // toString.
        UiBinder.bind(getActivity(), R.id.PedidoEntregaPedidoFrag_tvDataEmissao, "Text", mPedido, "DataEmissao", BindingMode.ONE_WAY, new ToStringConverter(Formatadores.getInstance().formatadorData()));
        mPedido.setState(BaseCadastro.BaseCadastroState.BROWSING);
    }

    /**
     * Inner class, so it reads the enclosing fragment's mPedido directly; rows follow the index
     * order of getPedidoItens.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.venda_cadastro_lista_itens, parent, false);

            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                // Any exception while filling a row is caught and dropped, and that row's text
                // views keep their earlier contents.
                PedidoItem pedidoItem = mPedido.getPedidoItens().get(position);

                // Atualiza valores
                LinearLayout linearLayout = holder.mLinearLayout;
                ((TextView) linearLayout.findViewById(R.id.VendaCadastroItens_tvDescricao)).setText(String.valueOf(pedidoItem.getProdutoDescricao()));
                ((TextView) linearLayout.findViewById(R.id.VendaCadastroItens_tvSequencia)).setText(String.valueOf(pedidoItem.getSequencia()));
                ((TextView) linearLayout.findViewById(R.id.VendaCadastroItens_tvQuantidade)).setText(String.valueOf(pedidoItem.getQuantidade()));
                ((TextView) linearLayout.findViewById(R.id.VendaCadastroItens_tvValorUnit)).setText(String.valueOf(pedidoItem.getUnitValor()));
            } catch (Exception e) {   }
        }

        @Override
        public int getItemCount() {
            // The row count is the size of the item list at the moment RecyclerView asks for it.
            return mPedido.getPedidoItens().size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout mLinearLayout;

            public ViewHolder(LinearLayout linearLayout) {
                super(linearLayout);
                mLinearLayout = linearLayout;
            }
        }
    }
}
