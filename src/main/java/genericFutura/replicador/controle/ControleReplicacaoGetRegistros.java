package genericFutura.replicador.controle;

import com.embarcadero.javaandroid.TJSONArray;

import futura.android.replicador.br.base.ReplicadorEnvio;

/** Runs a SELECT on the server; its rows are read with {@link #getResult()}. */
public class ControleReplicacaoGetRegistros extends ControleReplicacaoBase {

    private String mSQL;
    private TJSONArray mResult = new TJSONArray();

    public void setSQL(String pSQL) {
        mSQL = pSQL;
    }

    public TJSONArray getResult() {
        return mResult;
    }

    @Override
    public void executar(ReplicadorEnvio pReplicador) throws Exception {
        mResult = pReplicador.GetSQL(mSQL);
    }
}
