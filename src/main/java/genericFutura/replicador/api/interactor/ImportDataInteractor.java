package genericFutura.replicador.api.interactor;

import genericFutura.importardados.ImportarDados;

/** The state of the data import. */
public final class ImportDataInteractor {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private final ImportDataInteractor mInstance = new ImportDataInteractor();

        private Companion() {
        }

        public ImportDataInteractor getInstance() {
            return mInstance;
        }
    }

    private ImportDataInteractor() {
    }

    /** Key of the flag, in the app's shared preferences, that the data import is done. */
    public String getIMPORTDATA_SHAREDPREF_DONE() {
        return ImportarDados.IMPORTDATA_SHAREDPREF_DONE;
    }
}
