package br.com.syrotix;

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

/**
 * Tests' Application: the manifest's Application (FuturaMobile) is not in the build yet, so tests name this one in
 * {@code @Config(application = ...)}. The app's schema, screen registry and theme.
 */
public class TesteApplication extends BaseApplication {

    private final DataBaseFuturaMobile mBaseDados = new DataBaseFuturaMobile();
    private final ControleActivityFuturaMobile mControle = new ControleActivityFuturaMobile();

    @Override
    public BaseDadosConstantes getBaseDadosConstante() { return mBaseDados; }

    @Override
    public Class<? extends BaseDadosConstantes> getBaseDadosConstanteClass() { return DataBaseFuturaMobile.class; }

    @Override
    public void createDatabase() { BaseDados.getInstance(this, mBaseDados).getBd(); }

    @Override
    public int getSistemaID() { return 1; }

    @Override
    public int getThemes() { return R.style.AppTheme; }

    @Override
    public boolean isDevBuild() { return true; }

    @Override
    public void setLastDB(String path) { }

    @Override
    public String getLastDB() { return null; }

    @Override
    public String getSharedPreferencesName() { return "teste"; }

    @Override
    public ControleActivity getControleActivity() { return mControle; }

    @Override
    public Class<? extends Activity> getMainActivityClass() { return null; }

    @Override
    public void onSetCrashlytics(Context context) { }

    @Override
    public String getServidorIP() { return "127.0.0.1"; }

    @Override
    public Integer getServidorPort() { return 8080; }

    @Override
    public InterfacesGerais.ReplicadorClasseTipo getReplicadorClasseTipo() { return InterfacesGerais.ReplicadorClasseTipo.PADRAO; }

    @Override
    public boolean getUtilizaDataBase() { return true; }

    @Override
    public void changeDB(String newDbPath) { }
}
