package genericFutura.geral;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.util.Log;

import futura.android.application.br.MobileApp;

/**
 * The work file of an order being typed, kept in the app's files folder so that the draft survives a
 * restart. Writes go through one background thread, in order; clearing cancels the writes still
 * queued.
 */
public class WorkThreadFile {

    public enum WtfOrigin {
        PEDIDO,
        CATALOGO
    }

    private static final ExecutorService sWorkThread = Executors.newSingleThreadExecutor();
    private static final int[] sGeracao = new int[WtfOrigin.values().length];

    public static File getArquivo(WtfOrigin origem) {
        return new File(MobileApp.getInstance().getFilesDir(), origem.name().toLowerCase() + "_em_digitacao.wtf");
    }

    public static boolean existe(WtfOrigin origem) {
        return getArquivo(origem).exists();
    }

    public static void limpar(WtfOrigin origem) {
        synchronized (sGeracao) {
            sGeracao[origem.ordinal()]++;
            getArquivo(origem).delete();
        }
    }

    /** Writes the content on the work thread (through a temporary file, so a half-written draft is never read). */
    public static void gravar(final WtfOrigin origem, final String conteudo) {
        final int geracao;
        synchronized (sGeracao) {
            geracao = sGeracao[origem.ordinal()];
        }
        sWorkThread.execute(() -> {
            File arquivo = getArquivo(origem);
            File temp = new File(arquivo.getPath() + ".tmp");
            try (FileOutputStream out = new FileOutputStream(temp)) {
                out.write(conteudo.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                Log.e("WorkThreadFile", "gravar", e);
                return;
            }
            synchronized (sGeracao) {
                if (geracao == sGeracao[origem.ordinal()]) {
                    temp.renameTo(arquivo);
                } else {
                    temp.delete();
                }
            }
        });
    }

    /** The content of the work file, or null when there is none. */
    public static String ler(WtfOrigin origem) {
        try {
            File arquivo = getArquivo(origem);
            return arquivo.exists() ? new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.UTF_8) : null;
        } catch (Exception e) {
            Log.e("WorkThreadFile", "ler", e);
            return null;
        }
    }
}
