package genericFutura.model.pedido;

/** Payment terms (fatura_prazo). */
public class FaturaPrazo {

    /** Kind of account a payment term is for. */
    public enum FaturaPrazoTipoConta {
        RECEBER,
        PAGAR
    }
}
