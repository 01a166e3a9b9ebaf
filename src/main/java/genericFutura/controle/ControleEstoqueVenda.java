/*
 * Checks a sale's quantities against stock before the sale goes on, reporting through a listener.
 * onPreExecute comes first, then exactly one of onResult, onError or onShowConfirmacao, all within
 * the same call. In the asking mode the confirmation's allow leads to onResult, while deny ends
 * without any further callback.
 */
package genericFutura.controle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import br.com.syrotix.R;
import futura.android.application.br.MobileApp;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;
import genericFutura.model.pedido.PedidoItem;
import genericFutura.utils.GenericUtils;

/**
 * Checks the stock of the items of a sale against their stock balances (PedidoItem.getEstoque, set
 * beforehand), as the settings say: NAO_VALIDA and SOMENTE_CALCULA pass, AVISA asks the user,
 * BLOQUEIA refuses. The quantities of a product on several lines are added up.
 */
public class ControleEstoqueVenda {

    public interface CalculoEstoqueListener {
        void onResult();

        void onPreExecute();

        void onError(String mensagem);

        void onShowConfirmacao(CalculoEstoqueConfirmacaoListener responseListener, String mensagem);
    }

    /** The user's answer to the stock warning: allow goes on to onResult. */
    public interface CalculoEstoqueConfirmacaoListener {
        void allow();

        void deny();
    }

    public void calcularEstoque(ArrayList<PedidoItem> itens, final CalculoEstoqueListener listener) {
        listener.onPreExecute();
        ParametrosTipos.CalculoEstoqueVendaTipo tipo = Parametros.getInstace().getCalculoEstoqueVenda();
        // Any other mode, including a null setting, skips the check.
        if (tipo != ParametrosTipos.CalculoEstoqueVendaTipo.AVISA && tipo != ParametrosTipos.CalculoEstoqueVendaTipo.BLOQUEIA) {
            listener.onResult();
            return;
        }
        // Holds, for each product, a pair of summed quantity and stock balance. Insertion order
        // keeps the message in the order the products first appear.
        Map<Integer, float[]> produtos = new LinkedHashMap<>();
        Map<Integer, String> descricoes = new LinkedHashMap<>();
        for (PedidoItem item : itens) {
            // Lines without a product are not checked.
            if (item.getProdutoInteger() == null) {
                continue;
            }
            float[] q = produtos.get(item.getProdutoInteger());
            if (q == null) {
                // The balance is taken from the product's first line only. Example: lines of 3 and
                // 4 of one product with a balance of 5 sum to 7, which is above 5, so the product
                // is listed as short.
                produtos.put(item.getProdutoInteger(), q = new float[]{0, item.getEstoque()});
                descricoes.put(item.getProdutoInteger(), item.getProdutoDescricao());
            }
            q[0] += item.getQuantidade() == null ? 0 : item.getQuantidade();
        }
        StringBuilder faltas = new StringBuilder();
        for (Map.Entry<Integer, float[]> p : produtos.entrySet()) {
            // A sum equal to the balance passes.
            if (p.getValue()[0] > p.getValue()[1]) {
                faltas.append('\n').append(MobileApp.getInstance().getString(R.string.estoque_item_insuficiente, descricoes.get(p.getKey()),
                        GenericUtils.formatarQuantidade(p.getValue()[0]), GenericUtils.formatarQuantidade(p.getValue()[1])));
            }
        }
        if (faltas.length() == 0) {
            listener.onResult();
            return;
        }
        // The general message comes first, followed by one line for each short product.
        String mensagem = MobileApp.getInstance().getString(R.string.estoque_insuficiente) + faltas;
        if (tipo == ParametrosTipos.CalculoEstoqueVendaTipo.BLOQUEIA) {
            listener.onError(mensagem);
        } else {
            listener.onShowConfirmacao(new CalculoEstoqueConfirmacaoListener() {
                @Override
                public void allow() {
                    listener.onResult();
                }

                @Override
                public void deny() {
                }
            }, mensagem);
        }
    }
}
