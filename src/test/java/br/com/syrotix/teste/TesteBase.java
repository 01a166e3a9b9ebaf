package br.com.syrotix.teste;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import futura.android.basedados.br.BaseDados;
import futura.android.replicador.br.base.ReplicadorEnvio;
import futura.android.replicador.br.controle.ReplicadorConfig;
import genericFutura.barcodereader.CameraDispositivo;
import genericFutura.bd.cadastro.ParametrosDB;
import genericFutura.controleacesso.ControleAcesso;
import genericFutura.model.geral.Parametros;
import genericFutura.replicador.controle.ControleReplicacaoBase;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

/**
 * Base of the tests: the app starts as on a device (the manifest's Application, a new local database for each test),
 * the user has granted the permissions it asks for, and the settings are those an import would have stored, pointing
 * at the replacement server (stubs/server/start.sh, port SYNC_PORT, default 8181); {@link #servidor} seeds and reads
 * its rows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TesteBase {

    protected ReplicadorEnvio servidor;

    @Before
    public void iniciarApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        ControleAcesso.getInstance().logout();
        Parametros.setInstance(new Parametros());
        String porta = System.getProperty("SYNC_PORT", System.getenv("SYNC_PORT"));
        apontarServidor(porta == null ? 8181 : Integer.parseInt(porta));
        ParametrosDB.getInstance().save(app, Parametros.getInstace());
        servidor = new ReplicadorEnvio(null);
        servidor.verificarConexao();
    }

    /** Points the settings at 127.0.0.1:porta (a closed port = server down). */
    protected static void apontarServidor(int porta) {
        Parametros parametros = Parametros.getInstace();
        parametros.setServidor_ip("127.0.0.1");
        parametros.setServidor_porta(porta);
        parametros.setServidor_Preferencial(ReplicadorConfig.ServidorPreferencial.SOMENTE_REMOTO);
    }

    protected void sql(String sql, Object... parametros) throws Exception {
        servidor.ExecuteSQL(sql, parametros);
    }

    /** First row of a server query, or null. */
    protected TJSONObject linha(String sql, Object... parametros) throws Exception {
        TJSONArray linhas = servidor.GetSQL(sql, parametros);
        return linhas.size() == 0 ? null : linhas.getJSONObject(0);
    }

    protected static void local(String sql) {
        BaseDados.getInstance().execRawSQL(sql);
    }

    /** Runs the job through execute() and its callback; answers the error message, or null. */
    protected static String executar(ControleReplicacaoBase controle) throws Exception {
        final String[] resultado = {null, null};
        controle.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override public void OnSucesso() { resultado[1] = "ok"; }
            @Override public void OnErro(String mensagem) { resultado[0] = mensagem; resultado[1] = "erro"; }
        });
        controle.execute(null);
        aguardar(() -> resultado[1] != null);
        return resultado[0];
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    protected static void aguardar(Callable<Boolean> condicao) throws Exception {
        long limite = System.currentTimeMillis() + 20000;
        while (!condicao.call()) {
            assertTrue("tempo esgotado", System.currentTimeMillis() < limite);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Writes the code as a picture with a white border and hands it to the camera stand-in. */
    protected static void mostrar(BitMatrix codigo) throws Exception {
        int borda = codigo.getWidth() / 4;
        Bitmap imagem = Bitmap.createBitmap(codigo.getWidth() + 2 * borda, codigo.getHeight() + 2 * borda, Bitmap.Config.ARGB_8888);
        imagem.eraseColor(Color.WHITE);
        for (int x = 0; x < codigo.getWidth(); x++)
            for (int y = 0; y < codigo.getHeight(); y++)
                if (codigo.get(x, y))
                    imagem.setPixel(x + borda, y + borda, Color.BLACK);
        System.setProperty(CameraDispositivo.IMAGEM, png(imagem));
    }

    /** The picture in a PNG file; answers its path. */
    protected static String png(Bitmap imagem) throws Exception {
        File arquivo = File.createTempFile("img", ".png");
        arquivo.deleteOnExit();
        try (FileOutputStream saida = new FileOutputStream(arquivo)) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        return arquivo.getPath();
    }
}
