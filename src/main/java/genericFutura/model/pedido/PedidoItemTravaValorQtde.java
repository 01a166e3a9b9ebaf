/*
 * Checks an item's quantity and net unit value against the product's limits and reports the
 * outcome through a callback instead of a return value. execute reads the three switches from the
 * Parametros singleton and tests minimum value, then minimum quantity, then maximum quantity,
 * stopping at the first that trips. The listener gets exactly one call: onTrava with a formatted
 * message, or onSucesso.
 */
package genericFutura.model.pedido;

import br.com.syrotix.R;
import futura.android.application.br.MobileApp;
import genericFutura.model.geral.Parametros;
import genericFutura.model.produto.Produto;
import genericFutura.utils.GenericUtils;

/**
 * The value and quantity locks of a sale, switched on in the settings: the net unit value (total
 * over quantity) not below the product's minimum value, the quantity not below its minimum nor
 * above its maximum (a product limit of 0 is no limit).
 */
public class PedidoItemTravaValorQtde {

    public interface PedidoItemTravaValorQtdeListener {
        void onTrava(String mensagem);

        void onSucesso();
    }

    public enum TravaValorMinimoVendaTipo {
        NAO("Não trava"), SIM("Trava valor abaixo do mínimo");

        private final String mDescricao;

        /**
         * toString returns this description instead of the constant name; the two other enums
         * follow the same pattern.
         */
        TravaValorMinimoVendaTipo(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    public enum TravaQuantidadeMinimaVendaTipo {
        NAO("Não trava"), SIM("Trava quantidade abaixo da mínima");

        private final String mDescricao;

        TravaQuantidadeMinimaVendaTipo(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    public enum TravaQuantidadeMaximaVendaTipo {
        NAO("Não trava"), SIM("Trava quantidade acima da máxima");

        private final String mDescricao;

        TravaQuantidadeMaximaVendaTipo(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /**
     * A switch is on only when its stored setting equals the ordinal of SIM, which is 1 in each of
     * the three enums; null counts as off.
     */
    private static boolean ativa(Integer trava) {
        return trava != null && trava == TravaValorMinimoVendaTipo.SIM.ordinal();
    }

    public static void execute(Produto produto, float quantidade, float valorUnitario, float total, PedidoItemTravaValorQtdeListener listener) {
        Parametros p = Parametros.getInstace();
        // The net unit value includes the discount through the total. For example, total 95 over
        // quantity 10 gives 9.5. A quantity of zero or less falls back to the unit value, avoiding
        // a division by zero.
        float liquido = quantidade > 0 ? total / quantidade : valorUnitario;
        int mensagem = 0;
        String limite = null;
        // The 0.005 tolerance absorbs cent rounding of the total. For example, with a minimum of
        // 10, a net of 9.996 passes and a net of 9.99 trips.
        if (ativa(p.getTravaValorMinimoVendaInteger()) && produto.getValorMinimo() > 0 && liquido < produto.getValorMinimo() - 0.005f) {
            mensagem = R.string.trava_valor_minimo;
            limite = GenericUtils.formatarValor(produto.getValorMinimo());
        } else if (ativa(p.getTravaQtdMinimaVendaInteger()) && produto.getQuantidadeMinima() > 0 && quantidade < produto.getQuantidadeMinima()) {
            mensagem = R.string.trava_quantidade_minima;
            limite = GenericUtils.formatarQuantidade(produto.getQuantidadeMinima());
        } else if (ativa(p.getTravaQtdMaximaVendaInteger()) && produto.getQuantidadeMaxima() > 0 && quantidade > produto.getQuantidadeMaxima()) {
            mensagem = R.string.trava_quantidade_maxima;
            limite = GenericUtils.formatarQuantidade(produto.getQuantidadeMaxima());
        }
        // A message id of 0 means no lock tripped.
        if (mensagem == 0) {
            listener.onSucesso();
        } else {
            // The resource string is formatted with the product's description and the formatted
            // limit.
            listener.onTrava(MobileApp.getInstance().getString(mensagem, produto.getDescricao(), limite));
        }
    }
}
