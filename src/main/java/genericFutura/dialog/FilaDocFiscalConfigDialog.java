/*
 * Queries the server for the fiscal document queue configurations of the order's company and hands
 * the chosen ID to the Listener. No row is an error, a single row is returned directly, and two or
 * more open a list of their descriptions. The order id is checked before any query is built.
 */
package genericFutura.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.embarcadero.javaandroid.TJSONArray;

import futura.android.application.br.ExceptionRes;
import futura.android.br.R;
import genericFutura.replicador.controle.ControleReplicacaoGetRegistros;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

/**
 * Picks the configuration of the fiscal document queue (the server's FILA_DOC_FISCAL_CONFIG of the
 * order's company) that handles the order's fiscal document; the only one is taken without asking.
 */
public class FilaDocFiscalConfigDialog {

    public interface Listener {
        void onGetConfig(int pID);

        void onErro(Exception pErro);
    }

    public static void show(final Activity activity, int pedidoId, final Listener listener) throws Exception {
        // Zero or negative ids throw at once instead of reaching the callback, so callers must
        // catch this as well as handle onErro.
        if (pedidoId <= 0)
            throw new ExceptionRes(R.string.FilaDocFiscalPedidoInvalido);
        final ControleReplicacaoGetRegistros registros = new ControleReplicacaoGetRegistros();
        // The company comes from a subquery on PEDIDO, so an order id the server does not know
        // gives no rows and ends in the FilaDocFiscalNenhumaConfig error.
        registros.setSQL("select c.ID, c.DESCRICAO from FILA_DOC_FISCAL_CONFIG c where c.FK_EMPRESA ="
                + " (select p.FK_EMPRESA from PEDIDO p where p.ID = " + pedidoId + ") order by c.DESCRICAO");
        registros.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                final TJSONArray resultado = registros.getResult();
                // A null result counts as zero rows.
                int total = resultado == null ? 0 : resultado.size();
                if (total == 0) {
                    listener.onErro(new Exception(activity.getString(R.string.FilaDocFiscalNenhumaConfig)));
                } else if (total == 1) {
                    listener.onGetConfig(resultado.getJSONObject(0).getInt("ID"));
                } else {
                    // Descriptions are read in query order, so the tapped item index equals the
                    // row index used for the ID on click; with three rows A, B and C, tapping B
                    // gives which 1 and the ID of row 1.
                    String[] descricoes = new String[total];
                    for (int i = 0; i < total; i++)
                        descricoes[i] = resultado.getJSONObject(i).getString("DESCRICAO");
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.FilaDocFiscalConfig)
                            .setItems(descricoes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    listener.onGetConfig(resultado.getJSONObject(which).getInt("ID"));
                                }
                            })
                            .setNegativeButton(R.string.util_cancelar, null)
                            .show();
                }
            }

            @Override
            public void OnErro(String erro) {
                listener.onErro(new Exception(erro));
            }
        });
        registros.execute(activity);
    }
}
