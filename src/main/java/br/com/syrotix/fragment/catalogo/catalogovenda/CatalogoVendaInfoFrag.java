/*
 * Shows and edits the header of a catalog sale order (company, customer, internal and external
 * seller, order type, payment term, contact) and a collapsible list of its items with the order
 * total. All of it reads and writes the order held by a controller that the host hands over
 * through CatalogoVendaListener, so setListener must run before onActivityCreated. Clicking a
 * lookup opens a ConsultaView query with this fragment as callback, and OnResult writes the chosen
 * code into the order, where the bindings made in dataBinding show it. Clicking the total card
 * toggles the item list, and the host calls atualizarVisualizacao after items or total change.
 */
package br.com.syrotix.fragment.catalogo.catalogovenda;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bindroid.BindingMode;
import bindroid.ui.AutofitTextViewTextPropertyInteger;
import bindroid.ui.EditTextTextPropertyString;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.R;
import br.com.syrotix.lib.tipo.TiposCadastro;
import br.com.syrotix.view.CatalogoVendaView;

import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.Getlookup;

import genericFutura.model.geral.Parametros;
import genericFutura.model.pedido.FaturaPrazo;
import genericFutura.model.pedido.PedidoItem;
import genericFutura.utils.GenericUtils;
import genericFutura.view.ConsultaView;

public class CatalogoVendaInfoFrag extends Fragment implements View.OnClickListener,
        DinamicaConsultaView.DinamicaConsultaResult {
    /**
     * Shared controller taken from the listener once in iniciarComponentes; it holds the order,
     * the item-visibility flag and the highest row position animated so far.
     */
    CatalogoVendaView.Controle mControle;
    /**
     * Stays null unless setListener is called; every direct use below checks it first.
     */
    CatalogoVendaListener mListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.catalogo_venda_frag, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Components are set up before binding because iniciarComponentes is where mControle is
        // fetched, and dataBinding dereferences it without a check.
        super.onActivityCreated(savedInstanceState);
        iniciarComponentes();
        dataBinding();
    }

    // iniciar componentes
    private void iniciarComponentes() {

        // Without a listener mControle keeps its previous value, so a listener must be present
        // here for dataBinding to have an order to bind.
        if (mListener != null)
            mControle = mListener.onGetControleVenda();

        // The item list gets its layout manager and adapter only when the launching Intent carries
        // the "pedido_item_parcelable" extra.
        if (getActivity().getIntent().hasExtra("pedido_item_parcelable"))
        {
            RecyclerView rwProdutos = (RecyclerView) getView().findViewById(R.id.CatalogoVendaView_rvProdutos);
            rwProdutos.setLayoutManager(new LinearLayoutManager(getActivity()));
            rwProdutos.setAdapter(new RecyclerAdapter());
        }

        // Each of the six lookups and the total card is routed to onClick, which tells them apart
        // by view id.
        getView().findViewById(R.id.CatalogoVendaView_GetlookupEmpresa)
                .setOnClickListener(this);
        getView().findViewById(R.id.CatalogoVendaView_GetlookupCadastro)
                .setOnClickListener(this);
        getView().findViewById(R.id.CatalogoVendaView_GetlookupVendedorInterno)
                .setOnClickListener(this);
        getView().findViewById(R.id.CatalogoVendaView_GetlookupVendedorExterno)
                .setOnClickListener(this);
        getView().findViewById(R.id.CatalogoVendaView_GetlookupTipoPedido)
                .setOnClickListener(this);
        getView().findViewById(R.id.CatalogoVendaView_GetlookupFaturaPrazo)
                .setOnClickListener(this);
        getView().findViewById(R.id.CatalogoVendaView_cvTotal)
                .setOnClickListener(this);

        // The wrapping layouts and the lookups inside them are disabled here, so the locked
        // lookups do not respond to clicks.
        if (Parametros.getInstace().getBloquearDadosPadrao()) {
            getView().findViewById(R.id.CatalogoVendaView_lyGetlookupVendedorInterno)
                    .setEnabled(false);
            getView().findViewById(R.id.CatalogoVendaView_lyGetlookupVendedorExterno)
                    .setEnabled(false);
            getView().findViewById(R.id.CatalogoVendaView_lyGetlookupTipoPedido)
                    .setEnabled(false);
            FuncoesUteis.SetEnableAllItens(
                    getView().findViewById(R.id.CatalogoVendaView_GetlookupVendedorInterno), false);
            FuncoesUteis.SetEnableAllItens(
                    getView().findViewById(R.id.CatalogoVendaView_GetlookupVendedorExterno), false);
            FuncoesUteis.SetEnableAllItens(
                    getView().findViewById(R.id.CatalogoVendaView_GetlookupTipoPedido), false);
        }

        // The company lookup is enabled exactly when Parametros reports multi-company, and
        // disabled otherwise.
        FuncoesUteis.SetEnableAllItens(
                getView().findViewById(R.id.CatalogoVendaView_GetlookupEmpresa),
                Parametros.getInstace().getMultiEmpresa());

        // GONE removes the external seller row from the layout entirely; its lookup is still bound
        // in dataBinding.
        getView().findViewById(R.id.CatalogoVendaView_lyGetlookupVendedorExterno)
                .setVisibility(Parametros.getInstace().getUtilizaVendedorExterno() ? View.VISIBLE : View.GONE);
    }

    // data_binding
    private void dataBinding() {
        // The order sits in LOADING while bindings are created, and the finally block returns it
        // to BROWSING even if a bind throws.
        mControle.mPedido.setState(BaseCadastro.BaseCadastroState.LOADING);
        try {
            // Each lookup gets two bindings: a two-way one on the integer code, and a one-way one
            // copying the order's descriptive text into the lookup's displayed text.
            UiBinder.bind(
                    new AutofitTextViewTextPropertyInteger((Getlookup) getView().findViewById(R.id.CatalogoVendaView_GetlookupEmpresa)),
                    mControle.mPedido, "EmpresaInteger", BindingMode.TWO_WAY);
            UiBinder.bind(getActivity(), R.id.CatalogoVendaView_GetlookupEmpresa,
                    "AutoFitTextViewText", mControle.mPedido, "EmpresaFantasia", BindingMode.ONE_WAY);

            UiBinder.bind(
                    new AutofitTextViewTextPropertyInteger((Getlookup) getView().findViewById(R.id.CatalogoVendaView_GetlookupCadastro)),
                    mControle.mPedido, "CadastroInteger", BindingMode.TWO_WAY);
            UiBinder.bind(getActivity(), R.id.CatalogoVendaView_GetlookupCadastro,
                    "AutoFitTextViewText", mControle.mPedido, "CadastroFantasia", BindingMode.ONE_WAY);

            UiBinder.bind(
                    new AutofitTextViewTextPropertyInteger((Getlookup) getView().findViewById(R.id.CatalogoVendaView_GetlookupVendedorInterno)),
                    mControle.mPedido, "VendedorInteger", BindingMode.TWO_WAY);
            UiBinder.bind(getActivity(), R.id.CatalogoVendaView_GetlookupVendedorInterno,
                    "AutoFitTextViewText", mControle.mPedido, "VendedorFantasia", BindingMode.ONE_WAY);

            UiBinder.bind(
                    new AutofitTextViewTextPropertyInteger((Getlookup) getView().findViewById(R.id.CatalogoVendaView_GetlookupVendedorExterno)),
                    mControle.mPedido, "VendedorExternoInteger", BindingMode.TWO_WAY);
            UiBinder.bind(getActivity(), R.id.CatalogoVendaView_GetlookupVendedorExterno,
                    "AutoFitTextViewText", mControle.mPedido, "VendedorExternoFantasia", BindingMode.ONE_WAY);

            UiBinder.bind(
                    new AutofitTextViewTextPropertyInteger((Getlookup) getView().findViewById(R.id.CatalogoVendaView_GetlookupTipoPedido)),
                    mControle.mPedido, "TipoPedidoInteger", BindingMode.TWO_WAY);
            UiBinder.bind(getActivity(), R.id.CatalogoVendaView_GetlookupTipoPedido,
                    "AutoFitTextViewText", mControle.mPedido, "TipoPedidoDescricao", BindingMode.ONE_WAY);

            UiBinder.bind(
                    new AutofitTextViewTextPropertyInteger((Getlookup) getView().findViewById(R.id.CatalogoVendaView_GetlookupFaturaPrazo)),
                    mControle.mPedido, "FaturaPrazoInteger", BindingMode.TWO_WAY);
            UiBinder.bind(getActivity(), R.id.CatalogoVendaView_GetlookupFaturaPrazo,
                    "AutoFitTextViewText", mControle.mPedido, "FaturaPrazoDescricao", BindingMode.ONE_WAY);

            UiBinder.bind(new EditTextTextPropertyString(
                            (EditText) (getView().findViewById(R.id.CatalogoVendaView_edContato)),
                            Property.OnBlinding.FOCUS),
                    mControle.mPedido, "Contato", BindingMode.TWO_WAY);

            // The total is only read from the host here; it is refreshed later by
            // atualizarVisualizacao.
            if (mListener != null)
                ((TextView)getView().findViewById(R.id.CatalogoVendaView_tvTotal))
                        .setText(GenericUtils.formatarValor((mListener.onGetTotal())));
        }
        finally {
            mControle.mPedido.setState(BaseCadastro.BaseCadastroState.BROWSING);
        }
    }

    // on click
    @Override
    public void onClick(View view) {
        // The same view ids are matched again in OnResult, which receives the value picked in each
        // query.
        switch (view.getId()) {
            case R.id.CatalogoVendaView_GetlookupEmpresa:
                ConsultaView.ConsultaEmpresa(view, getActivity(), this);
                break;
            case R.id.CatalogoVendaView_GetlookupFaturaPrazo:
                // The payment term query is limited to the receivable account type.
                ConsultaView.FaturaPrazo(view, getActivity(), this, FaturaPrazo.FaturaPrazoTipoConta.RECEBER);
                break;
            case R.id.CatalogoVendaView_GetlookupVendedorExterno:
                // Internal and external seller use the same query, differing only in the seller
                // type passed.
                ConsultaView.ConsultaVendedor(view, getActivity(), TiposCadastro.CadastroTipoVendedor.EXTERNO, this);
                break;
            case R.id.CatalogoVendaView_GetlookupVendedorInterno:
                ConsultaView.ConsultaVendedor(view, getActivity(), TiposCadastro.CadastroTipoVendedor.INTERNO, this);
                break;
            case R.id.CatalogoVendaView_GetlookupCadastro:
                ConsultaView.ConsultaCliente(view, getActivity(), this);
                break;
            case R.id.CatalogoVendaView_GetlookupTipoPedido:
                ConsultaView.TipoPedidoVenda(view, getActivity(), this);
                break;
            case R.id.CatalogoVendaView_cvTotal:
                exibirItens();
                break;
            default:
                break;
        }
    }

    // exibrir itens
    private void exibirItens() {
        // Resetting mPosicaoItem to -1 makes every row animate again when the list reappears,
        // because each position 0 and up is greater than -1.
        mControle.mItensVisivel = !mControle.mItensVisivel;
        mControle.mPosicaoItem = -1;
        // The label offers the opposite action: "hide" while items are visible, "show" while
        // hidden.
        if (mControle.mItensVisivel)
            ((TextView)getView().findViewById(R.id.CatalogoVendaView_tvItens)).setText(R.string.OcultarItens);
        else
            ((TextView)getView().findViewById(R.id.CatalogoVendaView_tvItens)).setText(R.string.ExibirItens);
        ((RecyclerView)getView().findViewById(R.id.CatalogoVendaView_rvProdutos))
                .getAdapter().notifyDataSetChanged();
    }

    // detalhe
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CardView v = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.catalogo_venda_lista, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Rows are read from the order's item list while getItemCount sizes
            // mControle.mPedidoItens, so both lists must have the same length and order.
            PedidoItem item = mControle.mPedido.getPedidoItens().get(position);

            // The row total is computed here as quantity times unit value, for example 3 × 2.50 =
            // 7.50, before formatting.
            CardView cardView = ((ViewHolder) holder).mCardView;
            ((TextView) cardView.findViewById(R.id.CatalogoVendaLista_tvCodBarra))
                    .setText(item.getProdutoCodigoBarra());
            ((TextView) cardView.findViewById(R.id.CatalogoVendaLista_tvDescricao))
                    .setText(item.getProdutoDescricao());
            ((TextView) cardView.findViewById(R.id.CatalogoVendaLista_tvQuantidade))
                    .setText(GenericUtils.formatarQuantidade((item.getQuantidade())));
            ((TextView) cardView.findViewById(R.id.CatalogoVendaLista_tvValorUnitario))
                    .setText(GenericUtils.formatarValor(item.getUnitValor()));
            ((TextView) cardView.findViewById(R.id.CatalogoVendaLista_tvValorTotal))
                    .setText(GenericUtils.formatarValor((item.getQuantidade() * item.getUnitValor())));
            // The stock section of the shared row layout is always hidden in this list.
            cardView.findViewById(R.id.CatalogoVendaLista_lyEstoque).setVisibility(View.GONE);
            animacaoItem(((ViewHolder) holder).mCardView, position);
        }

        @Override
        public int getItemCount() {
            // Zero rows while hidden, so the adapter binds nothing until the total card is
            // clicked.
            return (mControle.mItensVisivel)
                    ? mControle.mPedidoItens.size()
                    : 0;
        }

        private void animacaoItem(View view, int posicao) {
            // Only rows beyond the highest position already animated slide in; with mPosicaoItem
            // at 4, binding position 5 animates and raises it to 5, while scrolling back to 2
            // shows no animation.
            if (posicao > mControle.mPosicaoItem) {
                Animation animacao = AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.slide_in_left);
                view.startAnimation(animacao);
                mControle.mPosicaoItem = posicao;
            }
        }

        /**
         * Keeps the inflated card so onBindViewHolder can look up the row's text fields in it.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public CardView mCardView;

            public ViewHolder(CardView cardView) {
                super(cardView);
                mCardView = cardView;
            }
        }
    }

    // atualizar_visualizacao
    public void atualizarVisualizacao() {
        // Does nothing while the fragment has no view, before creation or after it is destroyed.
        if (getView() != null) {
            RecyclerView rwProdutos = (RecyclerView)getView().findViewById(R.id.CatalogoVendaView_rvProdutos);
            rwProdutos.getAdapter().notifyDataSetChanged();
            if (mListener != null)
                ((TextView)getView().findViewById(R.id.CatalogoVendaView_tvTotal))
                    .setText(GenericUtils.formatarValor((mListener.onGetTotal())));
        }
    }

    // consultas
    @Override
    public void OnResult(Object valor, Integer idCampo) {
        try {
            // The query result is cast to Integer, so a value of another type raises
            // ClassCastException, which the catch below reports.
            switch (idCampo) {
                case R.id.CatalogoVendaView_GetlookupEmpresa:
                    mControle.mPedido.setEmpresaInteger((Integer) valor);
                    break;
                case R.id.CatalogoVendaView_GetlookupFaturaPrazo:
                    mControle.mPedido.setFaturaPrazoInteger((Integer) valor);
                    break;
                case R.id.CatalogoVendaView_GetlookupVendedorInterno:
                    mControle.mPedido.setVendedorInteger((Integer) valor);
                    break;
                case R.id.CatalogoVendaView_GetlookupVendedorExterno:
                    mControle.mPedido.setVendedorExternoInteger((Integer) valor);
                    break;
                case R.id.CatalogoVendaView_GetlookupCadastro:
                    mControle.mPedido.setCadastroInteger((Integer) valor);
                    break;
                case R.id.CatalogoVendaView_GetlookupTipoPedido:
                    mControle.mPedido.setTipoPedidoInteger((Integer) valor);
                    break;
                // Unknown ids change nothing in the order, but the focus step after the switch
                // still runs on the view with that id.
                default:
                    break;
            }
            ((Getlookup)getView().findViewById(idCampo)).getEditText().requestFocus();
        } catch (Exception e) {
            // Any failure while storing the value or moving focus is shown to the user as an error
            // message instead of propagating.
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Must be called before onActivityCreated, since the controller and total are read from this
     * listener there.
     */
    public void setListener(CatalogoVendaListener mListener) {
        this.mListener = mListener;
    }

    /**
     * onGetControleVenda supplies the shared controller and onGetTotal the order total shown on
     * the total card.
     */
    public interface CatalogoVendaListener {
        Float onGetTotal();
        CatalogoVendaView.Controle onGetControleVenda();
    }
}
