/*
 * Android application object that sets up the app's local database, its activity controller, push
 * messaging and the Stetho debugging bridge, and answers the configuration queries of its base
 * class. On start-up, onCreate builds the database, checks the data import state, creates the
 * controller and then starts Firebase messaging with this object as its callback source. When a
 * data import finishes, the client token and id are saved in the static DadosCliente store and
 * used to subscribe to push topics. The messaging callbacks later read those same values back from
 * DadosCliente, so that store is the state shared between importing and messaging.
 */
package br.com.syrotix.view;

import android.app.Activity;
import android.content.Context;

import br.com.syrotix.ParametrosServidorFuturaMobile;
import br.com.syrotix.bd.creator.DataBaseFuturaMobile;
import br.com.syrotix.controle.ControleActivityFuturaMobile;

import com.facebook.stetho.Stetho;

import futura.android.application.br.BaseApplication;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.createdb.BaseDadosConstantes;
import futura.android.controle.ControleActivity;
import futura.android.firebase.FirebaseCloudMessagingController;
import futura.android.interfaces.br.InterfacesGerais;

import genericFutura.geral.DadosCliente;
import genericFutura.importardados.ImportarDados;
import genericFutura.importardados.ImportarDadosConfig;
import genericFutura.interfaces.IOnGetParametros;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosServidor;

/**
 * Classe com informações do aplicativo "FuturaMobile".
 */
public class FuturaMobile extends BaseApplication implements
        ImportarDados.ImportarDadosAppInterface,
        FirebaseCloudMessagingController.FirebaseCloudMessagingApp,
        IOnGetParametros {

    private static final int ID_SISTEMA = 3201;
    private static final int ID_VENDASEXTERNAS = 6501;
    private static final String NOME_SHARED_PREFERENCES = "futura_mobile";
    private ControleActivityFuturaMobile mControleActivity;
    private DataBaseFuturaMobile VendedorDB;
    private static final String FCM_TOPIC_FUTURA_MOBILE = "app-android-futura";
    private static final boolean FCM_TOPIC_SUBSCRIBE_GLOBAL = true;

    /**
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The database is created first, so VendedorDB is set before the import state check and
        // the rest of start-up run.
        createDatabase();

        ImportarDados.verificarEstadoImportacao(getAppContext());
        mControleActivity = new ControleActivityFuturaMobile();
        // This object is passed as the messaging app, so the topic, token, client id and
        // global-topic flag all come from the callbacks further down.
        FirebaseCloudMessagingController.init(this);
        Stetho.initializeWithDefaults(this);
    }

    @Override
    public BaseDadosConstantes getBaseDadosConstante() {
        // Null until createDatabase has run; onCreate calls it right after super.onCreate().
        return VendedorDB;
    }

    @Override
    public Class<? extends BaseDadosConstantes> getBaseDadosConstanteClass() {
        return DataBaseFuturaMobile.class;
    }

    @Override
    public void createDatabase() {
        VendedorDB = new DataBaseFuturaMobile();
        // The created constants object is handed to the BaseDados singleton, which ties the shared
        // database instance to this schema.
        BaseDados.getInstance(getAppContext(), VendedorDB);
    }

    @Override
    public int getSistemaID() {
        return ID_SISTEMA;
    }

    @Override
    public int getThemes() {
        // Read from the Parametros singleton on each call, so it follows whatever theme is stored
        // there at that moment.
        return Parametros.getInstace().getTema().getResId();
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
        return NOME_SHARED_PREFERENCES;
    }

    @Override
    public ControleActivity getControleActivity() {
        return mControleActivity;
    }

    @Override
    public Class<? extends Activity> getMainActivityClass() {
        return MainView.class;
    }

    @Override
    public void onSetCrashlytics(Context context) {
    }

    @Override
    public String getServidorIP() {
        // isDevBuild always returns false here, so the remote host is chosen; true would select
        // the LAN address.
        return isDevBuild() ? "192.168.1.9" : "sync-server.example";
    }

    @Override
    public Integer getServidorPort() {
        // Port follows the same switch: 443 for the remote host, 8181 for the LAN one.
        return isDevBuild() ? 8181 : 443;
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

    public void onImportarDadosCompleted(ImportarDadosConfig info) {
        // A missing token config gives a null token, which is still stored and passed on to the
        // topic subscription.
        String token = info.getTokenConfig() != null ? info.getTokenConfig().getToken() : null;
        int idCliente = info.getClienteId();
        // Values are stored before subscribing so that onGetToken and onGetClienteId return the
        // same token and id the subscriptions used.
        DadosCliente.setToken(token);
        DadosCliente.setIdCliente(idCliente);
        FirebaseCloudMessagingController.subscribeToTopicToken(token);
        FirebaseCloudMessagingController.subscribeToTopicCliente(idCliente);
    }

    @Override
    public String onGetAppTopic() {
        return FCM_TOPIC_FUTURA_MOBILE;
    }

    @Override
    public String onGetToken() {
        return DadosCliente.getToken();
    }

    @Override
    public int onGetClienteId() {
        return DadosCliente.getIdCliente();
    }

    @Override
    public boolean shouldSubscribeToGlobalTopic() {
        return FCM_TOPIC_SUBSCRIBE_GLOBAL;
    }

    public Class<? extends ParametrosServidor> getParametrosServidor() {
        // Returns the class rather than an instance, leaving creation of the server parameters to
        // the caller.
        return ParametrosServidorFuturaMobile.class;
    }
}
