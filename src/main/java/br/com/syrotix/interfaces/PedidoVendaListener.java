package br.com.syrotix.interfaces;

import futura.android.dialog.SubMenuDialog;

import genericFutura.model.pedido.Pedido;
import genericFutura.model.pedido.PedidoItem;

/** Implemented by the sales order screen: gives its tab fragments the order and the item being typed. */
public interface PedidoVendaListener {
    Pedido getPedido();

    PedidoItem getPedidoItem();

    /** Replaces the item being typed with a new one, wired to the order, and returns it. */
    PedidoItem onNovoItemDigitacao();

    SubMenuDialog.SubMenuTipo onGetOperacao();

    /** Asked before the typed item is added to the order; false keeps it out. */
    boolean BeforeAddItem(PedidoItem pedidoItem, PedidoItem.PedidoItemListener listener);
}
