/*
 * Asks the server for the printer names in one query and keeps them, sorted by name, in a list the
 * caller reads after executar.
 */
package genericFutura.replicador.controle;

import com.embarcadero.javaandroid.TJSONArray;

import java.util.ArrayList;

import futura.android.replicador.br.base.ReplicadorEnvio;

/** Reads the server's printers (names, in order). */
public class ControleReplicacaoGetImpressoras extends ControleReplicacaoBase {

    private final ArrayList<String> mImpressoras = new ArrayList<>();

    public ArrayList<String> getImpressoras() {
        return mImpressoras;
    }

    @Override
    public void executar(ReplicadorEnvio pReplicador) throws Exception {
        TJSONArray vLinhas = pReplicador.GetSQL("select NOME from IMPRESSORA order by NOME");
        // Emptied first, so running the job again replaces the names instead of appending
        // duplicates.
        mImpressoras.clear();
        for (int i = 0; i < vLinhas.size(); i++) mImpressoras.add(vLinhas.getJSONObject(i).getString("NOME"));
    }
}
