/*
 * Abstract Application that keeps one static instance as the app-wide access point, set through
 * setInstance (BaseApplication does so in onCreate). Subclasses supply the database constants,
 * server address, preferences name, themes and other app settings.
 */
package futura.android.application.br;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import futura.android.basedados.br.createdb.BaseDadosConstantes;
import futura.android.controle.ControleActivity;
import futura.android.interfaces.br.InterfacesGerais;

/**
 * Base type of the app's Application: the app-wide accessors the screens call through {@link #getInstance()}.
 */
public abstract class MobileApp extends Application {

    private static MobileApp instance;

    /**
     * Null until setInstance runs; ExceptionRes.resolve checks for that, and callers that cast it
     * assume the app subclass.
     */
    public static MobileApp getInstance() {
        return instance;
    }

    protected static void setInstance(MobileApp app) {
        instance = app;
    }

    public abstract BaseDadosConstantes getBaseDadosConstante();

    public abstract Class<? extends BaseDadosConstantes> getBaseDadosConstanteClass();

    public abstract void createDatabase();

    public abstract int getSistemaID();

    public abstract int getThemes();

    public abstract boolean isDevBuild();

    public abstract void setLastDB(String path);

    public abstract String getLastDB();

    public abstract String getSharedPreferencesName();

    public abstract ControleActivity getControleActivity();

    public abstract Class<? extends Activity> getMainActivityClass();

    public abstract void onSetCrashlytics(Context context);

    public abstract String getServidorIP();

    public abstract Integer getServidorPort();

    public abstract InterfacesGerais.ReplicadorClasseTipo getReplicadorClasseTipo();

    public abstract boolean getUtilizaDataBase();

    public abstract void changeDB(String newDbPath);
}
