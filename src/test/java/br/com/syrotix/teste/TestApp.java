package br.com.syrotix.teste;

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
 * The tests' Application (@Config(application = TestApp.class)) while the manifest's FuturaMobile does not compile
 * yet: the app's database (a new one for each test) and screen registry, and the default theme.
 */
public class TestApp extends BaseApplication {

    private DataBaseFuturaMobile mBd;
    private final ControleActivityFuturaMobile mControleActivity = new ControleActivityFuturaMobile();

    @Override
    public void onCreate() {
        super.onCreate();
        Parametros.setInstance(new Parametros());
        createDatabase();
    }

    @Override
    public BaseDadosConstantes getBaseDadosConstante() {
        return mBd;
    }

    @Override
    public Class<? extends BaseDadosConstantes> getBaseDadosConstanteClass() {
        return DataBaseFuturaMobile.class;
    }

    @Override
    public void createDatabase() {
        mBd = new DataBaseFuturaMobile();
        mBd.setBdSufix("_" + System.nanoTime());
        BaseDados.getInstance(this, mBd);
    }

    @Override
    public int getSistemaID() {
        return 3201;
    }

    @Override
    public int getThemes() {
        return R.style.AppTheme;
    }

    @Override
    public boolean isDevBuild() {
        return false;
    }

    @Override
    public void setLastDB(String path) {
    }

    @Override
    public String getLastDB() {
        return null;
    }

    @Override
    public String getSharedPreferencesName() {
        return "futura_mobile_teste";
    }

    @Override
    public ControleActivity getControleActivity() {
        return mControleActivity;
    }

    @Override
    public Class<? extends Activity> getMainActivityClass() {
        return null;
    }

    @Override
    public void onSetCrashlytics(Context context) {
    }

    @Override
    public String getServidorIP() {
        return "localhost";
    }

    @Override
    public Integer getServidorPort() {
        return 8080;
    }

    @Override
    public InterfacesGerais.ReplicadorClasseTipo getReplicadorClasseTipo() {
        return InterfacesGerais.ReplicadorClasseTipo.PADRAO;
    }

    @Override
    public boolean getUtilizaDataBase() {
        return true;
    }

    @Override
    public void changeDB(String newDbPath) {
    }
}
