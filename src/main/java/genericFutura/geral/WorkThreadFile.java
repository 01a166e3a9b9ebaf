package genericFutura.geral;

import java.io.File;

import futura.android.application.br.MobileApp;

/**
 * The work file of an order being typed, kept in the app's files folder so that the draft survives a restart.
 */
public class WorkThreadFile {

    public enum WtfOrigin {
        PEDIDO,
        CATALOGO
    }

    public static File getArquivo(WtfOrigin origem) {
        return new File(MobileApp.getInstance().getFilesDir(), origem.name().toLowerCase() + "_em_digitacao.wtf");
    }

    public static boolean existe(WtfOrigin origem) {
        return getArquivo(origem).exists();
    }

    public static void limpar(WtfOrigin origem) {
        getArquivo(origem).delete();
    }
}
