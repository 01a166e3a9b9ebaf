/*
 * Shows the catalog's cart screen: a product RecyclerView, a running total and a header of lookup
 * fields that edit the current order held by the controller from a CatalogoCarrinhoListener. In
 * onActivityCreated it sets the list layout, pushes the default price table to the host activity,
 * enables the lookups according to Parametros and binds each one to a property of
 * mControle.mPedido. A lookup click opens a ConsultaView search, and the picked id comes back
 * through OnResult and is written into the order. A price-table change is intercepted by
 * onBeforeTabelaPrecoChange, which checks that the table exists, may ask for confirmation, then
 * updates the order and the activity and refreshes the list and total. setListener has to be
 * called before the activity is created, since mControle is read from the listener during setup.
 */
package br.com.syrotix.fragment.catalogo;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bindroid.BindingMode;
import bindroid.ui.AutofitTextViewTextPropertyInteger;
import bindroid.ui.EditTextTextPropertyString;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.R;
import br.com.syrotix.lib.tipo.TiposCadastro;
import br.com.syrotix.view.CatalogoView;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.Getlookup;

import genericFutura.model.geral.Parametros;
import genericFutura.model.pedido.FaturaPrazo;
import genericFutura.model.pedido.Pedido;
import genericFutura.utils.GenericUtils;
import genericFutura.view.ConsultaView;

public class CatalogoCarrinhoFrag extends CatalogoProdutoFrag implements View.OnClickListener,  DinamicaConsultaView.DinamicaConsultaResult, Pedido.OnPedidoBeforeTabelaPrecoChange {

    /**
     * Contract for the owner of the cart. onGetControleVenda hands over the sale controller whose
     * mPedido is edited here, and onGetTotal gives the value shown in the total label, which is
     * read again on every refresh.
     */
    public interface CatalogoCarrinhoListener {
        CatalogoView.Controle onGetControleVenda();
        Float onGetTotal();
    }


    /**
     * Set through setListener. When it is null, mControle is never filled and the total label is
     * left untouched.
     */
    CatalogoCarrinhoListener mListener;
    /**
     * Taken once from mListener in iniciaComponentes. Its mPedido is the order that every binding
     * and lookup result writes to.
     */
    CatalogoView.Controle mControle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The parent's onCreateView is still called, but the view it returns is ignored; the cart
        // layout is inflated and returned instead.
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_catalogo_carrinho, null);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        try {

            // The host activity must implement Listener because the price table is pushed to it
            // below and again on every applied price-table change.
            if (!(getActivity() instanceof Listener))
                throw new Exception("Interface CatalogoCarrinhoFrag.Listener não implementada!");

            // Runs before the bindings so the RecyclerView already has its layout manager and
            // adapter. getModoExibicao here yields LISTA_PEQUENA, so a linear list is used.
            setModoExibicao(getModoExibicao());

            // A default price table is required. Without it, setup stops here and the resource
            // message is shown, leaving the lookups unbound.
            if (Parametros.getInstace().getTabelaPrecoPadraoInteger() == null)
                throw new ExceptionRes(R.string.tabela_preco_padrao_nao_informada);

            ((Listener) getActivity()).setTabelaPrecoInteger(Parametros.getInstace().getTabelaPrecoPadraoInteger());

            // iniciaComponentes must come first because it fills mControle, which dataBinding
            // dereferences.
            iniciaComponentes();
            dataBinding();

        } catch (Exception e) {

            // Any setup failure is reported in an error dialog rather than propagated.
            MensagemView.show(getActivity(),FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);

        }

    }

    private void iniciaComponentes() {

        // mControle is filled only when a listener was registered beforehand; it is read once here
        // and not refreshed later.
        if (mListener != null)
            mControle = mListener.onGetControleVenda();

        // All seven lookups send their clicks to onClick, which tells them apart by view id.
        getView().findViewById(R.id.CatalogoCarrinhoFrag_GetlookupEmpresa).setOnClickListener(this);
        getView().findViewById(R.id.CatalogoCarrinhoFrag_GetlookupCadastro).setOnClickListener(this);
        getView().findViewById(R.id.CatalogoCarrinhoFrag_GetlookupTipoPedidoVenda).setOnClickListener(this);
        getView().findViewById(R.id.CatalogoCarrinhoFrag_GetlookupVendedor).setOnClickListener(this);
        getView().findViewById(R.id.CatalogoCarrinhoFrag_GetlookupVendedorExterno).setOnClickListener(this);
        getView().findViewById(R.id.CatalogoCarrinhoFrag_GetlookupTipoPagamento).setOnClickListener(this);
        getView().findViewById(R.id.CatalogoCarrinhoFrag_GetlookupTabelaPreco).setOnClickListener(this);
        // The company lookup is editable only in multi-company mode. The price table, both sellers
        // and the order type lock when default data is blocked. Customer and payment term are not
        // touched here.
        FuncoesUteis.SetEnableAllItens(getView().findViewById(R.id.CatalogoCarrinhoFrag_GetlookupEmpresa), Parametros.getInstace().getMultiEmpresa());
        FuncoesUteis.SetEnableAllItens(getView().findViewById(R.id.CatalogoCarrinhoFrag_GetlookupTabelaPreco), !Parametros.getInstace().getBloquearDadosPadrao());
        FuncoesUteis.SetEnableAllItens(getView().findViewById(R.id.CatalogoCarrinhoFrag_GetlookupVendedor), !Parametros.getInstace().getBloquearDadosPadrao());
        FuncoesUteis.SetEnableAllItens(getView().findViewById(R.id.CatalogoCarrinhoFrag_GetlookupVendedorExterno), !Parametros.getInstace().getBloquearDadosPadrao());
        FuncoesUteis.SetEnableAllItens(getView().findViewById(R.id.CatalogoCarrinhoFrag_GetlookupTipoPedidoVenda), !Parametros.getInstace().getBloquearDadosPadrao());

        // GONE rather than INVISIBLE, so the external seller row takes no space when that feature
        // is off.
        getView().findViewById(R.id.CatalogoCarrinhoFrag_GetlookupVendedorExterno).setVisibility(Parametros.getInstace().getUtilizaVendedorExterno() ? View.VISIBLE : View.GONE);

    }

    private void dataBinding() {

        // The order stays in LOADING while the bindings are attached, and the finally block sets
        // BROWSING again even if a bind throws.
        mControle.mPedido.setState(BaseCadastro.BaseCadastroState.LOADING);

        try {

            // Each lookup gets two bindings: its numeric id two-way with the lookup's text, and
            // the matching description one-way into its autofit text.
            UiBinder.bind(new AutofitTextViewTextPropertyInteger(((Getlookup)getView().findViewById(R.id.CatalogoCarrinhoFrag_GetlookupEmpresa))), mControle.mPedido, "EmpresaInteger", BindingMode.TWO_WAY);
            UiBinder.bind(getActivity(), R.id.CatalogoCarrinhoFrag_GetlookupEmpresa, "AutoFitTextViewText", mControle.mPedido, "EmpresaFantasia", BindingMode.ONE_WAY);

            UiBinder.bind(new AutofitTextViewTextPropertyInteger(((Getlookup)getView().findViewById(R.id.CatalogoCarrinhoFrag_GetlookupCadastro))), mControle.mPedido, "CadastroInteger", BindingMode.TWO_WAY);
            UiBinder.bind(getActivity(), R.id.CatalogoCarrinhoFrag_GetlookupCadastro, "AutoFitTextViewText", mControle.mPedido, "CadastroFantasia", BindingMode.ONE_WAY);

            UiBinder.bind(new AutofitTextViewTextPropertyInteger(((Getlookup)getView().findViewById(R.id.CatalogoCarrinhoFrag_GetlookupVendedor))), mControle.mPedido, "VendedorInteger", BindingMode.TWO_WAY);
            UiBinder.bind(getActivity(), R.id.CatalogoCarrinhoFrag_GetlookupVendedor, "AutoFitTextViewText", mControle.mPedido, "VendedorFantasia", BindingMode.ONE_WAY);

            UiBinder.bind(new AutofitTextViewTextPropertyInteger(((Getlookup)getView().findViewById(R.id.CatalogoCarrinhoFrag_GetlookupVendedorExterno))), mControle.mPedido, "VendedorExternoInteger", BindingMode.TWO_WAY);
            UiBinder.bind(getActivity(), R.id.CatalogoCarrinhoFrag_GetlookupVendedorExterno, "AutoFitTextViewText", mControle.mPedido, "VendedorExternoFantasia", BindingMode.ONE_WAY);

            UiBinder.bind(new AutofitTextViewTextPropertyInteger(((Getlookup)getView().findViewById(R.id.CatalogoCarrinhoFrag_GetlookupTipoPedidoVenda))), mControle.mPedido, "TipoPedidoInteger", BindingMode.TWO_WAY);
            UiBinder.bind(getActivity(), R.id.CatalogoCarrinhoFrag_GetlookupTipoPedidoVenda, "AutoFitTextViewText", mControle.mPedido, "TipoPedidoDescricao", BindingMode.ONE_WAY);

            UiBinder.bind(new AutofitTextViewTextPropertyInteger(((Getlookup)getView().findViewById(R.id.CatalogoCarrinhoFrag_GetlookupTipoPagamento))), mControle.mPedido, "FaturaPrazoInteger", BindingMode.TWO_WAY);
            UiBinder.bind(getActivity(), R.id.CatalogoCarrinhoFrag_GetlookupTipoPagamento, "AutoFitTextViewText", mControle.mPedido, "FaturaPrazoDescricao", BindingMode.ONE_WAY);


            // The contact field is a plain EditText bound as a string with the FOCUS trigger,
            // unlike the integer lookups above.
            UiBinder.bind(new EditTextTextPropertyString(((EditText)getView().findViewById(R.id.CatalogoCarrinhoFrag_edContato)), Property.OnBlinding.FOCUS), mControle.mPedido, "Contato", BindingMode.TWO_WAY);

            UiBinder.bind(new AutofitTextViewTextPropertyInteger(((Getlookup) getView().findViewById(R.id.CatalogoCarrinhoFrag_GetlookupTabelaPreco))), mControle.mPedido, "TabelaPrecoInteger", BindingMode.TWO_WAY);
            UiBinder.bind(getActivity(), R.id.CatalogoCarrinhoFrag_GetlookupTabelaPreco, "AutoFitTextViewText", mControle.mPedido, "TabelaPrecoDescricao", BindingMode.ONE_WAY);

            // The total is written once here and is then rewritten by each notify method.
            if (mListener != null)
                ((TextView) getView().findViewById(R.id.CatalogoCarrinhoFrag_tvTotal)).setText(GenericUtils.formatarValor(mListener.onGetTotal()));

            // From here on, price-table changes on the order are routed to
            // onBeforeTabelaPrecoChange in this fragment.
            mControle.mPedido.setOnBeforeTabelaPrecoChange(this);

        } finally {

            mControle.mPedido.setState(BaseCadastro.BaseCadastroState.BROWSING);

        }


    }

    /**
     * Redraws every row and the total. The getView check makes this a no-op when the owner calls
     * it before the view exists or after it is destroyed.
     */
    public void notifyDataSetChanged() {

        if (getView() != null) {

            RecyclerView.Adapter adapter = ((RecyclerView) getView().findViewById(R.id.CatalogoCarrinhoFrag_rvProdutos)).getAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();

            if (mListener != null)
                ((TextView) getView().findViewById(R.id.CatalogoCarrinhoFrag_tvTotal)).setText(GenericUtils.formatarValor(mListener.onGetTotal()));

        }

    }

    /**
     * Same refresh as notifyDataSetChanged but limited to one adapter position. The total is still
     * recomputed in full through onGetTotal.
     */
    public void notifyItemChanged(int position){

        if (getView() != null){

            RecyclerView.Adapter adapter = ((RecyclerView) getView().findViewById(R.id.CatalogoCarrinhoFrag_rvProdutos)).getAdapter();
            if (adapter != null)
                adapter.notifyItemChanged(position);

            if (mListener != null)
                ((TextView) getView().findViewById(R.id.CatalogoCarrinhoFrag_tvTotal)).setText(GenericUtils.formatarValor(mListener.onGetTotal()));

        }

    }

    /**
     * Animates the removal at position and refreshes the total. Per the RecyclerView contract, the
     * item must already be gone from the data the adapter reads.
     */
    public void notifyItemRemoved(int position){

        if (getView() != null){

            RecyclerView.Adapter adapter = ((RecyclerView) getView().findViewById(R.id.CatalogoCarrinhoFrag_rvProdutos)).getAdapter();
            if (adapter != null)
                adapter.notifyItemRemoved(position);

            if (mListener != null)
                ((TextView) getView().findViewById(R.id.CatalogoCarrinhoFrag_tvTotal)).setText(GenericUtils.formatarValor(mListener.onGetTotal()));

        }

    }



    /**
     * Scrolls the list back to its first row, doing nothing while the view or list is absent.
     */
    public void scrollRecyclerView(){

        if (getView() == null)
            return;

        final RecyclerView recyclerView = (RecyclerView)getView().findViewById(R.id.CatalogoCarrinhoFrag_rvProdutos);
        if (recyclerView == null)
            return;

        // Posting defers the scroll until the RecyclerView has handled pending layout, so a
        // freshly inserted first item is already laid out.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollToPosition(0);
            }
        });


    }

    /**
     * The cart always uses the small-list mode.
     */
    public CatalogoView.ModoExibicao getModoExibicao() {
        return CatalogoView.ModoExibicao.LISTA_PEQUENA;
    }

    /**
     * Replaces both the layout manager and the adapter with a fresh CatalogoAdapter on every call.
     * Nothing happens while the view is absent.
     */
    public void setModoExibicao(CatalogoView.ModoExibicao exibicao) {

        if (getView() == null)
            return;

        final RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.CatalogoCarrinhoFrag_rvProdutos);

        if (exibicao == CatalogoView.ModoExibicao.LISTA_GRID) {

            // Two columns; the span lookup decides how many of them each position takes.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                // With filters shown, position 0 returns 2 and fills the row, while positions 1
                // and 2 return 1 each and share the next row. With filters hidden, every position
                // returns 1.
                @Override
                public int getSpanSize(int position) {

                    // the filter header, when shown, spans the whole row
                    if (((CatalogoAdapter) recyclerView.getAdapter()).isExibirFiltros() && position == 0)
                        return 2;
                    else
                        return 1;
                }

            });

            recyclerView.setLayoutManager(gridLayoutManager);

        } else {

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        }

        // The adapter is set after the layout manager, and it is this adapter that the span lookup
        // casts to CatalogoAdapter.
        recyclerView.setAdapter(new CatalogoAdapter());

    }

    @Override
    public void onClick(View v) {

        // Each case opens a ConsultaView search with this fragment as receiver, and the chosen id
        // returns through OnResult under the same view id.
        switch (v.getId()) {

            case R.id.CatalogoCarrinhoFrag_GetlookupTipoPedidoVenda:

                ConsultaView.TipoPedidoVenda(v, getActivity(), this);
                break;

            case R.id.CatalogoCarrinhoFrag_GetlookupCadastro:

                ConsultaView.ConsultaCliente(v, getActivity(), this);
                break;

            case R.id.CatalogoCarrinhoFrag_GetlookupVendedor:

                // The same seller search serves both seller lookups, narrowed by INTERNO or
                // EXTERNO.
                ConsultaView.ConsultaVendedor(v, getActivity(), TiposCadastro.CadastroTipoVendedor.INTERNO, this);
                break;

            case R.id.CatalogoCarrinhoFrag_GetlookupVendedorExterno:

                ConsultaView.ConsultaVendedor(v, getActivity(), TiposCadastro.CadastroTipoVendedor.EXTERNO, this);
                break;

            case R.id.CatalogoCarrinhoFrag_GetlookupTipoPagamento:

                // Payment terms are limited to the receivable kind.
                ConsultaView.FaturaPrazo(v,getActivity(),this, FaturaPrazo.FaturaPrazoTipoConta.RECEBER);
                break;

            case R.id.CatalogoCarrinhoFrag_GetlookupTabelaPreco:
                ConsultaView.TabelaPreco(v, getActivity(), this);
                break;

            case R.id.CatalogoCarrinhoFrag_GetlookupEmpresa:

                ConsultaView.ConsultaEmpresa(v, getActivity(), this);
                break;

        }

    }

    @Override
    public void OnResult(Object result, Integer ControlID) {

        try {

            // ControlID is the lookup's view id, so each result lands in the matching order field
            // before focus returns to that lookup's text.
            switch (ControlID) {


                case R.id.CatalogoCarrinhoFrag_GetlookupTipoPedidoVenda:
                    mControle.mPedido.setTipoPedidoInteger((Integer) result);
                    break;

                case R.id.CatalogoCarrinhoFrag_GetlookupCadastro:
                    mControle.mPedido.setCadastroInteger((Integer) result);
                    break;

                case R.id.CatalogoCarrinhoFrag_GetlookupVendedor:
                    mControle.mPedido.setVendedorInteger((Integer) result);
                    break;

                case R.id.CatalogoCarrinhoFrag_GetlookupVendedorExterno:
                    mControle.mPedido.setVendedorExternoInteger((Integer) result);
                    break;

                case R.id.CatalogoCarrinhoFrag_GetlookupTipoPagamento:
                    mControle.mPedido.setFaturaPrazoInteger((Integer) result);
                    break;

                case R.id.CatalogoCarrinhoFrag_GetlookupTabelaPreco:
                    // This fragment is registered as the order's price-table callback, so this
                    // assignment can pass through onBeforeTabelaPrecoChange.
                    mControle.mPedido.setTabelaPrecoInteger((Integer) result);
                    break;

                case R.id.CatalogoCarrinhoFrag_GetlookupEmpresa:
                    mControle.mPedido.setEmpresaInteger((Integer) result);
                    break;

            }

            ((Getlookup) getView().findViewById(ControlID)).getEditText().requestFocus();


        } catch (Exception e){

            // A result that is not an Integer, or any failure while setting the field or moving
            // focus, ends in an error dialog.
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);

        }


    }

    @Override
    public void onBeforeTabelaPrecoChange(final Integer pTabelaPrecoID) {

        try {

            // The requested id must exist in the tabela_preco table; a null lookup result means it
            // does not.
            if (BaseDados.getInstance().getLoockup( String.valueOf(pTabelaPrecoID), "tabela_preco", "_id", "_id", "") == null) {

                // For an unknown id, the callback is detached so that writing 0 is not itself
                // intercepted, and the order's price table becomes 0.
                mControle.mPedido.setOnBeforeTabelaPrecoChange(null);
                mControle.mPedido.setTabelaPrecoInteger(0);
                return;

            }

        } catch (Exception e) {

            ((Getlookup)getView().findViewById(R.id.CatalogoCarrinhoFrag_GetlookupTabelaPreco)).getEditText().setText("");
            // If the lookup throws, the field is cleared and no change is applied.
            return;

        } finally {

            // Runs on every path, including both early returns, so the callback is registered
            // again before the confirmation or the direct update below.
            mControle.mPedido.setOnBeforeTabelaPrecoChange(this);

        }

        // The skip flag on the order chooses between asking the user first and applying the change
        // at once.
        if (!mControle.mPedido.getPulaConfirmacaoRecalculo()) {

            FuncoesUteis.Confirmacao("Tabela de preço","Ao alterar a tabela de preço, os valores serão atualizados. Deseja continuar?", getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    try {

                        // On confirm, the callback is detached while the new id is written so this
                        // write is not intercepted again. The activity is then told with false as
                        // second argument, and the list and total refresh.
                        mControle.mPedido.setOnBeforeTabelaPrecoChange(null);
                        mControle.mPedido.setTabelaPrecoInteger(pTabelaPrecoID);
                        ((Listener)getActivity()).setTabelaPrecoInteger(pTabelaPrecoID, false);
                        notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        mControle.mPedido.setOnBeforeTabelaPrecoChange(CatalogoCarrinhoFrag.this);
                    }

                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // On cancel, the field is reset to the order's current table: blank when it is
                    // null or 0, otherwise its id, so 3 is shown as "3".
                    if (mControle.mPedido.getTabelaPrecoInteger() == null || mControle.mPedido.getTabelaPrecoInteger() == 0)
                        ((Getlookup)getView().findViewById(R.id.CatalogoCarrinhoFrag_GetlookupTabelaPreco)).getEditText().setText("");
                    else
                        ((Getlookup)getView().findViewById(R.id.CatalogoCarrinhoFrag_GetlookupTabelaPreco)).getEditText().setText(mControle.mPedido.getTabelaPrecoInteger().toString());

                }
            });

        } else {

            try {

                // Same update as the confirm path, without the dialog.
                mControle.mPedido.setOnBeforeTabelaPrecoChange(null);
                mControle.mPedido.setTabelaPrecoInteger(pTabelaPrecoID);
                ((Listener)getActivity()).setTabelaPrecoInteger(pTabelaPrecoID, false);
                // Waits 100 ms on the calling thread between informing the activity and refreshing
                // the list.
                Thread.sleep(100);
                notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mControle.mPedido.setOnBeforeTabelaPrecoChange(CatalogoCarrinhoFrag.this);
                // The skip flag is cleared after use, so the next price-table change asks for
                // confirmation again.
                mControle.mPedido.setPulaConfirmacaoRecalculo(false);
            }

        }

    }

    /**
     * Must be called before onActivityCreated for mControle and the total label to be set up.
     */
    public void setListener(CatalogoCarrinhoListener listener) {
        mListener = listener;
    }

    @Override
    public boolean isCarrinho() {
        return true;
    }

}
