package br.com.syrotix.sync;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import futura.android.basedados.br.BaseDados;
import futura.android.replicador.br.base.ReplicadorEnvio;
import futura.android.replicador.br.controle.ReplicadorConfig;
import genericFutura.model.geral.Parametros;
import genericFutura.replicador.controle.ControleReplicacaoBase;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

/**
 * Base of the sync tests: they run against the replacement server (stubs/server/start.sh, port
 * SYNC_PORT, default 8181), which Parametros points at; {@link #servidor} seeds and reads its rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SyncTestApp.class)
public abstract class SyncTestBase {

    protected ReplicadorEnvio servidor;

    @Before
    public void conectar() throws Exception {
        String vPorta = System.getProperty("SYNC_PORT", System.getenv("SYNC_PORT"));
        apontarServidor(vPorta == null ? 8181 : Integer.parseInt(vPorta));
        servidor = new ReplicadorEnvio(null);
        servidor.verificarConexao();
    }

    /** Points the settings at 127.0.0.1:pPorta (a closed port = server down). */
    protected static void apontarServidor(int pPorta) {
        Parametros vParametros = Parametros.getInstace();
        vParametros.setServidor_ip("127.0.0.1");
        vParametros.setServidor_porta(pPorta);
        vParametros.setServidor_Preferencial(ReplicadorConfig.ServidorPreferencial.SOMENTE_REMOTO);
    }

    protected void sql(String pSQL, Object... pParametros) throws Exception {
        servidor.ExecuteSQL(pSQL, pParametros);
    }

    /** First row of a server query, or null. */
    protected TJSONObject linha(String pSQL, Object... pParametros) throws Exception {
        TJSONArray vLinhas = servidor.GetSQL(pSQL, pParametros);
        return vLinhas.size() == 0 ? null : vLinhas.getJSONObject(0);
    }

    protected static void local(String pSQL) {
        BaseDados.getInstance().execRawSQL(pSQL);
    }

    /** Runs the job through execute() and its callback; answers the error message, or null. */
    protected static String executar(ControleReplicacaoBase pControle) throws Exception {
        final String[] vResultado = {null, null};
        pControle.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override public void OnSucesso() { vResultado[1] = "ok"; }
            @Override public void OnErro(String pMensagem) { vResultado[0] = pMensagem; vResultado[1] = "erro"; }
        });
        pControle.execute(null);
        aguardar(() -> vResultado[1] != null);
        return vResultado[0];
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    protected static void aguardar(Callable<Boolean> pCondicao) throws Exception {
        long vLimite = System.currentTimeMillis() + 20000;
        while (!pCondicao.call()) {
            assertTrue("tempo esgotado", System.currentTimeMillis() < vLimite);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
