/*
 * Loads the printer names from the server through a query and, in show, turns them into a
 * one-choice list dialog whose pick goes to the caller's Listener. carregarImpressoras is
 * package-level so PedidoImpressaoTipoDialog can fill its own printer spinner with the same query.
 * Both paths report a failed query through an onErro method rather than throwing.
 */
package genericFutura.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.embarcadero.javaandroid.TJSONArray;

import java.util.ArrayList;

import futura.android.br.R;
import genericFutura.replicador.controle.ControleReplicacaoGetRegistros;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

/**
 * Picks the server printer for the order's auxiliary document, from the printers the server lists.
 */
public class DocAuxiliarImpressaoDialog {

    public interface Listener {
        void onGetDocAuxiliarImpressora(String pDocAuxiliarImpressora);

        void onErro(Exception pErro);
    }

    /**
     * Internal callback of carregarImpressoras: the full list on success, or the query's error
     * text wrapped in an Exception.
     */
    interface ImpressorasListener {
        void onImpressoras(ArrayList<String> impressoras);

        void onErro(Exception erro);
    }

    /** The names of the server's printers (table IMPRESSORA), in alphabetical order. */
    static void carregarImpressoras(Activity activity, final ImpressorasListener listener) {
        final ControleReplicacaoGetRegistros registros = new ControleReplicacaoGetRegistros();
        registros.setSQL("select NOME from IMPRESSORA order by NOME");
        registros.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                ArrayList<String> nomes = new ArrayList<>();
                TJSONArray resultado = registros.getResult();
                // A null result is read as no rows, so the listener then gets an empty list rather
                // than a failure.
                for (int i = 0; resultado != null && i < resultado.size(); i++)
                    nomes.add(resultado.getJSONObject(i).getString("NOME"));
                listener.onImpressoras(nomes);
            }

            @Override
            public void OnErro(String erro) {
                listener.onErro(new Exception(erro));
            }
        });
        registros.execute(activity);
    }

    public static void show(final Activity activity, final Listener listener) {
        carregarImpressoras(activity, new ImpressorasListener() {
            @Override
            public void onImpressoras(final ArrayList<String> impressoras) {
                // An empty list is not shown as an empty dialog; it is reported as an error
                // carrying the NenhumaImpressoraServidor text.
                if (impressoras.isEmpty()) {
                    listener.onErro(new Exception(activity.getString(R.string.NenhumaImpressoraServidor)));
                    return;
                }
                // Cancelling calls no Listener method, so the caller hears nothing in that case.
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.DocAuxiliarImpressora)
                        .setItems(impressoras.toArray(new String[0]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the row position in the same list that built the items,
                                // so it maps straight back to the chosen name.
                                listener.onGetDocAuxiliarImpressora(impressoras.get(which));
                            }
                        })
                        .setNegativeButton(R.string.util_cancelar, null)
                        .show();
            }

            @Override
            public void onErro(Exception erro) {
                listener.onErro(erro);
            }
        });
    }
}
