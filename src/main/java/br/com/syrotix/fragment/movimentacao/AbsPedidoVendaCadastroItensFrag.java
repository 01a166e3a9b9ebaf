package br.com.syrotix.fragment.movimentacao;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import bindroid.Binding;

import br.com.syrotix.R;
import br.com.syrotix.interfaces.PedidoVendaListener;
import br.com.syrotix.replicador.controle.ControleReplicacaoConsultaEstoque;
import br.com.syrotix.replicador.core.ReplicadorSincronoRunnable;

import futura.android.application.br.ExceptionRes;
import futura.android.dialog.SubMenuDialog;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.model.pedido.Pedido;
import genericFutura.model.pedido.PedidoItem;
import genericFutura.utils.GenericUtils;

/**
 * The order's items tab, shared by its two entry models: the item being typed (bound to the form) and the order's
 * item list. The host activity is a {@link PedidoVendaListener}; the subclass lays out and binds the form.
 */
public abstract class AbsPedidoVendaCadastroItensFrag extends Fragment
        implements SubMenuDialog.OnSubMenuClick, PedidoItem.OnPesquisaProduto {

    protected Pedido mPedido;
    protected PedidoItem mPedidoItem;
    protected boolean mEnabled;
    /** True while the product search was opened to locate an item of the order rather than to type one. */
    protected boolean mLocalizaItemVenda;

    protected Binding PedidoItemCodBarra;
    protected Binding PedidoItemQuantidade;
    protected Binding PedidoItemValor;
    protected Binding PedidoItemLkpCodBarra;
    protected Binding PedidoItemUnidade;

    public abstract void dataBinding();

    public abstract CardView getCardViewItens();

    public abstract void iniciaComponentes();

    public abstract void cancelarItem();

    /** Checks the item's stock unless the settings turn the sales stock check off. */
    public abstract void estoqueAutomatico(PedidoItem pedidoItem);

    public abstract void setEnabled(Boolean enabled);

    public abstract EditText getEditCodigoBarras();

    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            PedidoVendaListener host = (PedidoVendaListener) getActivity();
            mPedido = host.getPedido();
            mPedidoItem = host.getPedidoItem();
            mPedidoItem.setpesquisaProduto(this);
            iniciaComponentes();
            dataBinding();
            setEnabled(mEnabled);
            setVisibleCardViewItens();
        } catch (Exception ex) {
            Log.e(getClass().getSimpleName(), "onActivityCreated", ex);
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }
    }

    /** Points the form's bindings at the host's current item (replaced after each item) and refreshes the list. */
    public void atualizarDataBindingProduto() {
        if (!(getActivity() instanceof PedidoVendaListener) || mPedido == null)
            return;
        mPedidoItem = ((PedidoVendaListener) getActivity()).getPedidoItem();
        mPedidoItem.setpesquisaProduto(this);
        if (PedidoItemCodBarra != null) {
            PedidoItemCodBarra.SetSourceProperty(mPedidoItem, "CarregarProdutoByType");
            PedidoItemQuantidade.SetSourceProperty(mPedidoItem, "Quantidade");
            PedidoItemValor.SetSourceProperty(mPedidoItem, "UnitValor");
            PedidoItemLkpCodBarra.SetSourceProperty(mPedidoItem, "ProdutoDescricao");
            PedidoItemUnidade.SetSourceProperty(mPedidoItem, "ProdutoUnidade");
        }
        mPedido.SetListItens();
    }

    /** The item list's card shows only when the order has items. */
    public void setVisibleCardViewItens() {
        if (getView() == null || mPedido == null)
            return;
        getCardViewItens().setVisibility(mPedido.getPedidoItens().isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Adds the item being typed to the order and starts a new one. pBotao: true from the Gravar button, false from
     * Enter in a field; both save the same way.
     */
    public void gravarItem(boolean pBotao) {
        try {
            // The field being typed writes its value to the item when it loses focus.
            View foco = getActivity().getCurrentFocus();
            if (foco != null)
                foco.clearFocus();
            if (mPedidoItem.getProdutoInteger() == null)
                throw new ExceptionRes(R.string.necessario_selecionar_produto);
            if (!((PedidoVendaListener) getActivity()).BeforeAddItem(mPedidoItem, null))
                return;
            mPedidoItem.Validar();
            mPedido.AddItem(mPedidoItem);
            setVisibleCardViewItens();
            cancelarItem();
        } catch (Exception e) {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /** Asks the server for the item's stock in the order's company, keeps it on the item and shows it. */
    public void calcularEstoque(final PedidoItem pItem) {
        if (pItem == null || pItem.getProdutoInteger() == null) {
            MensagemView.show(getActivity(), R.string.necessario_selecionar_produto, MensagemView.MensageTipo.AVISO);
            return;
        }
        if (mPedido.getEmpresaInteger() == null) {
            MensagemView.show(getActivity(), R.string.informe_empresa_pedido, MensagemView.MensageTipo.AVISO);
            return;
        }
        final ControleReplicacaoConsultaEstoque consulta = new ControleReplicacaoConsultaEstoque();
        consulta.setEmpresa(mPedido.getEmpresaInteger());
        consulta.setProduto(pItem.getProdutoInteger());
        consulta.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                pItem.setEstoque(consulta.getEstoque());
                final String texto = FuncoesUteis.formatDoisPontos(R.string.Estoque, GenericUtils.formatarQuantidade(consulta.getEstoque()));
                if (getActivity() != null)
                    getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), texto, Toast.LENGTH_LONG).show());
            }

            @Override
            public void OnErro(String mensagem) {
                MensagemView.show(getActivity(), mensagem, MensagemView.MensageTipo.ERRO);
            }
        });
        consulta.execute(getActivity());
    }

    /** Stock of the order's item at that list position. */
    public void calcularEstoque(Integer position) {
        calcularEstoque(mPedido.getPedidoItem(position));
    }

    /** The item sub-menu of a list row: stock, edit (or view when the order is read-only) and delete. */
    public void selecionaItem(int position) {
        SubMenuDialog menu = new SubMenuDialog();
        menu.setEstoque(true);
        menu.setEditar(mEnabled);
        menu.setVisualizar(!mEnabled);
        menu.setExcluir(mEnabled);
        menu.setOnSubMenuClick(this);
        menu.show(getActivity(), position, SubMenuDialog.DialogDescricaoView.PEDIDO_ITEM);
    }
}
