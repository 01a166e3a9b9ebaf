package genericFutura.geral;

/**
 * The draft of an order being put together in the catalogue (kept by a Pedido made with the origin
 * CATALOGO, see PedidoWTF).
 */
public class CatalogoWTF {

    public static boolean existePedidoEmDigitacao() {
        return WorkThreadFile.existe(WorkThreadFile.WtfOrigin.CATALOGO);
    }

    public static void limparPedidoEmDigitacao() {
        WorkThreadFile.limpar(WorkThreadFile.WtfOrigin.CATALOGO);
    }
}
