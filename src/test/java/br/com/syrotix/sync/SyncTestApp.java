package br.com.syrotix.sync;

import android.app.Activity;
import android.content.Context;

import br.com.syrotix.bd.creator.DataBaseFuturaMobile;
import br.com.syrotix.controle.ControleActivityFuturaMobile;
import futura.android.application.br.BaseApplication;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.createdb.BaseDadosConstantes;
import futura.android.br.R;
import futura.android.controle.ControleActivity;
import futura.android.interfaces.br.InterfacesGerais;
import genericFutura.model.geral.Parametros;

/**
 * Application of the sync tests, given with @Config(application = SyncTestApp.class) because the
 * manifest's FuturaMobile does not compile yet: the app's database and screens, server from Parametros.
 * Each start uses a new database file (Robolectric keeps static state between tests).
 */
public class SyncTestApp extends BaseApplication {

    private static int sContador;
    private final DataBaseFuturaMobile mBd = new DataBaseFuturaMobile();
    private final ControleActivityFuturaMobile mControle = new ControleActivityFuturaMobile();

    @Override
    public void onCreate() {
        super.onCreate();
        setTheme(R.style.AppTheme);
        mBd.setBdSufix("_t" + (++sContador));
        createDatabase();
    }

    @Override public void createDatabase() { BaseDados.getInstance(this, mBd); }
    @Override public BaseDadosConstantes getBaseDadosConstante() { return mBd; }
    @Override public Class<? extends BaseDadosConstantes> getBaseDadosConstanteClass() { return DataBaseFuturaMobile.class; }
    @Override public int getSistemaID() { return 3201; }
    @Override public int getThemes() { return R.style.AppTheme; }
    @Override public boolean isDevBuild() { return false; }
    @Override public void setLastDB(String path) { }
    @Override public String getLastDB() { return null; }
    @Override public String getSharedPreferencesName() { return "futura_mobile"; }
    @Override public ControleActivity getControleActivity() { return mControle; }
    @Override public Class<? extends Activity> getMainActivityClass() { return null; }
    @Override public void onSetCrashlytics(Context context) { }
    @Override public String getServidorIP() { return Parametros.getInstace().getServidor_ip(); }
    @Override public Integer getServidorPort() { return Parametros.getInstace().getServidor_porta(); }
    @Override public InterfacesGerais.ReplicadorClasseTipo getReplicadorClasseTipo() { return InterfacesGerais.ReplicadorClasseTipo.PADRAO; }
    @Override public boolean getUtilizaDataBase() { return true; }
    @Override public void changeDB(String newDbPath) { }
}
