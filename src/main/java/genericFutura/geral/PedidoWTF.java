package genericFutura.geral;

/**
 * The draft of a sales order being typed in the order form.
 */
public class PedidoWTF {

    public static boolean existePedidoEmDigitacao() {
        return WorkThreadFile.existe(WorkThreadFile.WtfOrigin.PEDIDO);
    }

    public static void limparPedidoEmDigitacao() {
        WorkThreadFile.limpar(WorkThreadFile.WtfOrigin.PEDIDO);
    }
}
