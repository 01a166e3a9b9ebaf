package genericFutura.importardados;

import android.content.Context;

import futura.android.application.br.MobileApp;

/**
 * State of the import of a company's data onto the device.
 */
public class ImportarDados {

    public static final String IMPORTDATA_SHAREDPREF_DONE = "importdata_done";

    public interface ImportarDadosAppInterface {
        void onImportarDadosCompleted(ImportarDadosConfig info);
    }

    /** Whether an import of the company's data has completed on this device. */
    public static boolean verificarEstadoImportacao(Context context) {
        return context.getSharedPreferences(MobileApp.getInstance().getSharedPreferencesName(), Context.MODE_PRIVATE)
                .getBoolean(IMPORTDATA_SHAREDPREF_DONE, false);
    }
}
