/*
 * Drives the app's home screen: it builds the layout, enables or dims each menu entry and
 * dashboard card by the logged-in user's access rights, fills the cash register card, and animates
 * the collapsible online-query section. onCreate sets up crash reporting, a minimum-version check
 * and a login listener. onStart asks for runtime permissions, and only once they succeed does
 * onResume load the parameters and run the server configuration, access control and replication,
 * or open the token screen when no parameters exist. Clicks on menu views and action bar items all
 * pass through onClickMenu, which matches the id against ControleActivityFuturaMobile.ITEMS and
 * opens the matching screen. The fields f_Parametros, mMenu and mCnsOnlineHeight are shared across
 * these callbacks and stay null or zero until their loading step has run.
 */
package br.com.syrotix.view;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.lifecycle.Observer;

import br.com.syrotix.cachemanager.ActivityCacheManager;
import br.com.syrotix.consulta.online.view.ConsultaOnLineView;
import br.com.syrotix.controle.ControleActivityFuturaMobile;
import br.com.syrotix.controleacesso.FuturaMobileModulo;
import br.com.syrotix.notificacaocliente.NotificacaoClienteUseCase;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.br.R;
import futura.android.geral.Tipos;
import futura.android.mensage.br.MensagemView;
import futura.android.replicador.br.controle.ReplicadorManager;
import futura.android.sys.permissao.SysPermissaoControle;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;

import genericFutura.bd.cadastro.ParametrosDB;
import genericFutura.config.promocao.PedidoDescontoVendaDB;
import genericFutura.controle.ControleCNPJsLiberados;
import genericFutura.controle.GenericModelPendingActivityController;
import genericFutura.controleacesso.ControleAcesso;
import genericFutura.controleacesso.ModuloAcesso;
import genericFutura.controleterminal.ControleUsoTerminal;
import genericFutura.dialog.LoginDialog;
import genericFutura.geral.CatalogoWTF;
import genericFutura.geral.ControleCaixa;
import genericFutura.geral.ControleConfiguracaoServidor;
import genericFutura.geral.PedidoWTF;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.Usuario;
import genericFutura.replicador.api.interactor.ImportDataInteractor;
import genericFutura.replicador.api.interactor.MinVersionInteractor;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

import io.sentry.Hint;
import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.SentryOptions;
import io.sentry.android.core.SentryAndroid;
import io.sentry.android.core.SentryAndroidOptions;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainView extends BaseActivityFuturaMobile  implements View.OnClickListener {

    /**
     * Loaded device parameters, null until onResume or the Play Store branch of onCreate loads
     * them; validaControleTerminal and startPendingActivity read it without a null check, so they
     * rely on that load having happened.
     */
    private Parametros f_Parametros;
    /**
     * Captured in onCreateOptionsMenu; setOpcoesMenuActionBar dereferences it, so it must only run
     * after the options menu has been created.
     */
    private Menu mMenu;
    /**
     * Set to true only by the success callback in VerificaPermicoesObrigatorias; while false,
     * onResume skips loading parameters and the whole server and login sequence.
     */
    private Boolean PermicoesObrigatorias = false;
    /**
     * One instance both starts the permission request and receives onRequestPermissionsResult, so
     * the result reaches the listener given to SolicitarPermissao.
     */
    private SysPermissaoControle SysPermicao = new SysPermissaoControle();
    /**
     * Full measured height of the online-query section; 0 means not measured yet, which makes the
     * global layout listener in criarMenusCnsOnline measure and collapse the section again.
     */
    private int mCnsOnlineHeight;
    /**
     * Stays 2099 only if the version string starts with that year; onCreate treats 2099 as the
     * value that turns off crash reporting and the minimum-version check.
     */
    private int majorVersion = 2099;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the first three parts and drops leading zeros, giving "2025.11.3", which becomes
        // the crash-report release name.
        String version = formatarVersao("2025.11.03.1630120122", 3);
        // The first four characters are the year, here 2025; a version whose first part has fewer
        // than four digits makes substring or parseInt throw before anything else in onCreate
        // runs.
        majorVersion = Integer.parseInt(version.substring(0, 4));

        if (majorVersion != 2099) {
            // Sentry is started only when the year differs from 2099; with 2099 no events are
            // reported at all.
            SentryAndroid.init(this, new Sentry.OptionsConfiguration<SentryAndroidOptions>() {
                @Override
                public void configure(SentryAndroidOptions options) {
                    options.setDsn("https://SENTRY_DSN_KEY@sentry.example/0");
                    // 0.001 keeps about one transaction in a thousand for tracing, and the next
                    // line applies the same rate to profiling.
                    options.setTracesSampleRate(0.001); // trace sampling
                    options.setProfilesSampleRate(0.001); // profiling sampling
                    options.setRelease(version);
                    options.setEnvironment("production");
                    // The callback hands back every event unchanged, so nothing is dropped or
                    // edited before sending; returning null from it would discard an event.
                    options.setBeforeSend(new SentryOptions.BeforeSendCallback() {
                        @Override
                        public SentryEvent execute(SentryEvent event, Hint hint) {
                            return event;
                        }
                    });
                }
            });
        }

        // Registered with this activity as lifecycle owner, so messages are delivered only while
        // the screen is started and the observer goes away when it is destroyed.
        setObservers();

        // The layout must be set before criarMenusCnsOnline and setVersion look up views, or
        // findViewById would return null there.
        FuncoesUteis.setViewScreen(this, R.layout.activity_main, FuncoesUteis.getOrientation(this));

        FuncoesUteis.setToolbar(this, 2131165493);
        FuncoesUteis.exibirActionOverflowMenu(this);

        // Attaches the listener that measures and collapses the online-query section on the first
        // layout pass, so it needs the layout set above.
        criarMenusCnsOnline();

        setVersion();

        // The minimum-version check runs only for non-2099 builds installed from the Play Store
        // and only when parameters load; its error messages come back through the observer added
        // in setObservers.
        if ((majorVersion != 2099) && (FuncoesUteis.isInstalledFromPlayStore(this) == true)){
            f_Parametros = ParametrosDB.getInstance().LoadParametros(this);

            if (f_Parametros != null) {
                MinVersionInteractor.Companion.getInstance().validateMinVersion();
            }
        }

        // After a successful login the user card and menu enablement are refreshed;
        // invalidateOptionsMenu makes onCreateOptionsMenu run again so action bar items follow the
        // new user's rights, and startPendingActivity then runs.
        ControleAcesso.getInstance().setOnLogin(new ControleAcesso.OnLoginListener() {
            @Override
            public void Onlogin(Usuario pUser) {
                updateUsuario();
                setOpcoesMenu();
                invalidateOptionsMenu();
                startPendingActivity();
            }
        });
    }

    /**
     * Keeps at most quantidadeDigitos dot-separated parts and rewrites each as a plain integer.
     * Example with 3: "2025.11.03.1630120122" splits into four parts, subList keeps "2025", "11",
     * "03", and parsing yields "2025.11.3". With fewer parts than the limit all are kept. An empty
     * or non-numeric part, as in "2025..03", or one beyond int range makes parseInt throw
     * NumberFormatException.
     */
    private String formatarVersao(String entrada, int quantidadeDigitos) {
        // Dividir a string por "."
        List<String> numerosOriginais = Arrays.asList(entrada.split("\\."));

        // Limitar a quantidade de dígitos, se necessário
        List<String> numerosLimitados = numerosOriginais.size() > quantidadeDigitos
                ? numerosOriginais.subList(0, quantidadeDigitos)
                : numerosOriginais;

        // Normalizar números e criar nova lista
        List<String> numerosNormalizados = new ArrayList<>();
        for (String numero : numerosLimitados) {
            numerosNormalizados.add(String.valueOf(Integer.parseInt(numero)));
        }

        // Juntar novamente com "."
        return String.join(".", numerosNormalizados);
    }

    /**
     * The shown text is a fixed string, independent of the version parsed by formatarVersao in
     * onCreate.
     */
    private void setVersion(){
        TextView tvMainVersao = (TextView) findViewById(R.id.Main_tvVersao);
        tvMainVersao.setText("versão: " + "2025.11.03");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so permissions are checked again whenever the screen returns to the
        // foreground; the outcome only sets PermicoesObrigatorias or closes the screen.
        VerificaPermicoesObrigatorias();

    }

    @Override
    public void onResume() {
        // abrirToken puts this extra on the activity's own intent before opening the token screen;
        // finding it here means the user came back from there, so it is removed to act only once
        // and a custom return transition is played.
        if (getIntent().hasExtra("activity_voltar") == true) {
            getIntent().removeExtra("activity_voltar");
            overridePendingTransition(2130772014, 2130772015);
        }

        // Called only for its side effect; the returned instance is not stored.
        PedidoDescontoVendaDB.getInstance(this);

        // Re-evaluated on each resume so access rights, cash control and in-use badges reflect
        // whatever changed while another screen was open.
        setOpcoesMenu();

        if (PermicoesObrigatorias == true) {
            // Parameters are reloaded on each resume; a null result means the device has no
            // configuration yet, so the token screen opens instead.
            f_Parametros = ParametrosDB.getInstance().LoadParametros(this);

            if (f_Parametros != null) {
                // When the configuration finishes or is cancelled, its listener repeats
                // carregaControleAcesso and updateUsuario, so those run twice on those paths.
                executeControleConfiguracaoServidor();

                carregaControleAcesso();
                updateUsuario();

                FuncoesUteis.setDisplayOrientacao(this, FuncoesUteis.getOrientation(this));

                ReplicadorManager.getInstance(this).startReplication();
            }
            else
                abrirToken();
        }

        // The battery optimization banner is always hidden by this screen.
        final View lyIgnoringBatteryOptimizations = findViewById(R.id.Main_lyIgnoringBatteryOptimizations);
        lyIgnoringBatteryOptimizations.setVisibility(View.GONE);

        // The cash card is filled only when getPedidoBaixaUtiliza is true; otherwise it is hidden
        // at the end of this method.
        if(Parametros.getInstace().getPedidoBaixaUtiliza()) {

            final String tipo_terminalStr = getString(R.string.pdv_tipo_terminal);

            // These default to empty, so a case that does not set one clears the matching text
            // view when the texts are written below.
            String tipo_caixaStr="";
            String status_caixa="";
            String datahora_caixaStr="";

            findViewById(R.id.menu_lyControlecaixa).setVisibility(View.VISIBLE);
            final View lyCaixaRegistrosPendentes = findViewById(R.id.Main_lyCaixaRegistrosPendentes);
            // Pending cash records show a tappable banner; after a successful send the banner is
            // re-evaluated and disappears once nothing is left, while an error only shows the
            // message and leaves it visible.
            lyCaixaRegistrosPendentes.setVisibility(ControleCaixa.existeRegistrosPendentes() ? View.VISIBLE : View.GONE);
            lyCaixaRegistrosPendentes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ControleCaixa.enviarRegistrosPendentes(MainView.this, new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                        @Override
                        public void OnSucesso() {
                            lyCaixaRegistrosPendentes.setVisibility(ControleCaixa.existeRegistrosPendentes() ? View.VISIBLE : View.GONE);
                        }

                        @Override
                        public void OnErro(String pMensagemErro) {
                            MensagemView.show(MainView.this, pMensagemErro,  MensagemView.MensageTipo.ERRO);
                        }
                    });
                }
            });

            switch (Parametros.getInstace().getTipoPedidoBaixa()) {
                // Shows the terminal label followed by the box number, for example the label plus
                // 5 gives "<label> 5", and hides the status and opening-time views.
                case PDV:
                    tipo_caixaStr = String.format("%s %s",tipo_terminalStr, Parametros.getInstace().getPedidoBaixaNroCaixa().toString());
                    findViewById(R.id.menu_Controlecaixa_Status).setVisibility(View.GONE);
                    findViewById(R.id.menu_Controlecaixa_DataHoraAbertura).setVisibility(View.GONE);
                    break;
                // Looks up the terminal code for the configured terminal id, then the terminal's
                // cash record whose FECHAMENTO_DATA_HORA is null; no such record means closed,
                // otherwise the box is open and its ABERTURA_DATA_HORA is formatted for display. A
                // null terminal code leaves the terminal text empty.
                case PDV_CONTROLE_CAIXA:
                    try {
                        String TerminalId  = String.valueOf(ControleCaixa.getConfig().getTerminalId());
                        String CodTerminal = BaseDados.getInstance().getLoockup(TerminalId, "TERMINAL", "_ID", "COD_TERMINAL", "");
                        if (CodTerminal != null)
                            tipo_caixaStr = String.format("%s %s", tipo_terminalStr, CodTerminal);

                        String Caixa = BaseDados.getInstance().getLoockup(TerminalId, "CAIXA", "FK_TERMINAL", "_ID", "FECHAMENTO_DATA_HORA IS NULL");
                        if (Caixa == null) {
                            status_caixa = getString(R.string.fechado);
                        }
                        else {
                            status_caixa = getString(R.string.aberto);
                            String AberturaDataHora = BaseDados.getInstance().getLoockup(Caixa, "CAIXA", "_ID", "ABERTURA_DATA_HORA", "");
                            if (AberturaDataHora != null)
                                datahora_caixaStr=Formatadores.getInstance().formataDataHoraSqliteStringToDate(AberturaDataHora);
                        }
                        findViewById(R.id.menu_Controlecaixa_Status).setVisibility(View.VISIBLE);
                        findViewById(R.id.menu_Controlecaixa_DataHoraAbertura).setVisibility(View.VISIBLE);
                    }
                    catch (Exception e) {
                        // Any failure in the lookups blanks only the terminal text; status and
                        // time keep whatever was set before the failure, and the two views may
                        // stay hidden.
                        tipo_caixaStr = "";
                    }
                    break;
                // Same steps and fallbacks as PDV_CONTROLE_CAIXA.
                case PDV_CONTROLE_CAIXA_MULTIDIAS:
                    try {
                        String TerminalId  = String.valueOf(ControleCaixa.getConfig().getTerminalId());
                        String CodTerminal = BaseDados.getInstance().getLoockup(TerminalId, "TERMINAL", "_ID", "COD_TERMINAL", "");
                        if (CodTerminal != null)
                            tipo_caixaStr = String.format("%s %s", tipo_terminalStr, CodTerminal);

                        String Caixa = BaseDados.getInstance().getLoockup(TerminalId, "CAIXA", "FK_TERMINAL", "_ID", "FECHAMENTO_DATA_HORA IS NULL");
                        if (Caixa == null) {
                            status_caixa = getString(R.string.fechado);
                        }
                        else {
                            status_caixa = getString(R.string.aberto);
                            String AberturaDataHora = BaseDados.getInstance().getLoockup(Caixa, "CAIXA", "_ID", "ABERTURA_DATA_HORA", "");
                            if (AberturaDataHora != null)
                                datahora_caixaStr=Formatadores.getInstance().formataDataHoraSqliteStringToDate(AberturaDataHora);
                        }
                        findViewById(R.id.menu_Controlecaixa_Status).setVisibility(View.VISIBLE);
                        findViewById(R.id.menu_Controlecaixa_DataHoraAbertura).setVisibility(View.VISIBLE);
                    }
                    catch (Exception e) {
                        tipo_caixaStr = "";
                    }
                    break;
                // Hides the whole card; the three texts are still written below but are not
                // visible.
                case FUTURA_SERVER:
                    findViewById(R.id.menu_lyControlecaixa).setVisibility(View.GONE);
                    break;
            }

            ((TextView)findViewById(R.id.menu_Controlecaixa_NroCaixa)).setText(tipo_caixaStr);
            ((TextView)findViewById(R.id.menu_Controlecaixa_Status)).setText(status_caixa);
            ((TextView)findViewById(R.id.menu_Controlecaixa_DataHoraAbertura)).setText(datahora_caixaStr);
        } else
            findViewById(R.id.menu_lyControlecaixa).setVisibility(View.GONE);

        // The base onResume runs last, after the menu and the cash card have been updated.
        super.onResume();
    }

    /**
     * Each error message from the minimum-version check is shown as a warning; pressing OK only
     * closes the dialog.
     */
    private void setObservers() {
        MinVersionInteractor.Companion.getInstance().getSimpleErrorMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String err) {
                MensagemView.show(MainView.this, err, MensagemView.MensageTipo.AVISO, new MensagemView.OnMensageClickOK() {
                    public void OnClickOK() {

                    }
                });
            }
        });
    }

    /**
     * True when the shared preference whose key ImportDataInteractor provides for a finished
     * import is not set.
     */
    private boolean baseSemDados() {
        return !FuncoesUteis.getBooleanSharedpreferences(ImportDataInteractor.Companion.getInstance().getIMPORTDATA_SHAREDPREF_DONE());
    }

    /**
     * Success and cancel both save the device settings, reload parameters, and rerun access
     * control and the user card; an exception in those steps, or an error reported by the
     * configuration, is only shown as a message.
     */
    private void executeControleConfiguracaoServidor() {
        ControleConfiguracaoServidor.execute(this, f_Parametros.getInstanceDispositivo(), false, new ControleConfiguracaoServidor.Listener() {

            @Override
            public void onSucesso() {
                try {
                    f_Parametros.getInstanceDispositivo().Save(false);
                    ParametrosDB.getInstance().LoadParametros(MainView.this);
                    carregaControleAcesso();
                    updateUsuario();
                } catch (Exception e) {
                    MensagemView.show(MainView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                }

            }

            @Override
            public void onCancel() {
                try {
                    f_Parametros.getInstanceDispositivo().Save(false);
                    ParametrosDB.getInstance().LoadParametros(MainView.this);
                    carregaControleAcesso();
                    updateUsuario();
                } catch (Exception e) {
                    MensagemView.show(MainView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                }
            }

            @Override
            public void onErro(Exception pException) {
                MensagemView.show(MainView.this, FuncoesUteis.getExceptionMessage(pException), MensagemView.MensageTipo.ERRO);

            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so later getIntent calls, such as the activity_voltar check
        // in onResume, see the newest intent rather than the one that created the activity.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * For each ITEMS entry whose view exists in this layout, enablement follows the user's access
     * right; the cash entries menu_ControleCaixa and menu_AberturaCaixa also need
     * ControleCaixa.isControlaCaixa, so a permitted user still sees them dimmed when that is
     * false. Entries with no view here are skipped.
     */
    private void setOpcoesMenu() {
        boolean pbTerminal = false;
        for (int i = 0; i < ControleActivityFuturaMobile.ITEMS.length; i++) {
            View v = findViewById(ControleActivityFuturaMobile.ITEMS[i].getMenuItemId());
            if (v != null) {
                boolean pbEnabled = ControleAcesso.getInstance().permicao(ControleActivityFuturaMobile.ITEMS[i].getModuloAcesso());
                if (pbEnabled == true){
                    if (FuncoesUteis.integerIn(ControleActivityFuturaMobile.ITEMS[i].getMenuItemId(), new int[]{R.id.menu_ControleCaixa, R.id.menu_AberturaCaixa}))
                        setViewEnabled(v,ControleCaixa.isControlaCaixa());
                    else
                        setViewEnabled(v,true);
                }
                else
                    setViewEnabled(v,false);

                atualizarMenuStatus(ControleActivityFuturaMobile.ITEMS[i], v);

                if (pbEnabled == true) {
                    if (ControleActivityFuturaMobile.ITEMS[i].getTipo() == ControleActivityFuturaMobile.Tipo.CONSULTA_ONLINE) {
                        // The online-query card is enabled when at least one permitted item has
                        // type CONSULTA_ONLINE.
                        pbTerminal = true;
                    }
                }
            }
        }

        final View cardTerminal = findViewById(R.id.menu_consulta_online);
        setViewEnabled(cardTerminal,pbTerminal);

        // Resetting the stored height to 0 and the section to WRAP_CONTENT lets the global layout
        // listener from criarMenusCnsOnline measure the full section again and collapse it, so an
        // open section closes on each refresh.
        mCnsOnlineHeight = 0;
        LinearLayout layout = (LinearLayout) findViewById(R.id.Main_lyConsultaOnline);
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        layout.requestLayout();

        // Also reapplies the process cards and rebinds click listeners each time the menu is
        // refreshed.
        iniciaComponentesTelaPrincipal();
    }

    /**
     * Disabled views also lose click and focus and drop to 20% opacity; enabled ones return to
     * full opacity.
     */
    private void setViewEnabled(View pView, boolean pEnabled) {
        pView.setEnabled(pEnabled);
        pView.setClickable(pEnabled);
        pView.setFocusable(pEnabled);
        pView.setAlpha(pEnabled ? (float) 1 : (float) 0.2);
    }

    /**
     * Removes a badge left by an earlier call before deciding, so repeated refreshes never stack
     * badges under the same parent. A badge is added when the item's activity has status EDICAO,
     * or when it is the order or catalog screen and an order is being typed there.
     */
    private void atualizarMenuStatus(ControleActivityFuturaMobile.AppMenuItem pMenuItem, View pMenuItemView) {
        ControleActivityFuturaMobile.Status Status = ((FuturaMobile) MobileApp.getInstance()).getControleActivity().getItem(pMenuItem.getActivityClass()).getStatus();
        View lyMenuEmUso = ((ViewGroup)pMenuItemView.getParent()).findViewById(R.id.Main_lyMenuEmUso);
        if (lyMenuEmUso != null)
            ((ViewGroup)pMenuItemView.getParent()).removeView(lyMenuEmUso);

        if ((Status != ControleActivityFuturaMobile.Status.EDICAO) && (existePedidoEmDigitacao(pMenuItem.getActivityClass()) == false) && (existeCatalogoEmDigitacao(pMenuItem.getActivityClass()) == false))
            return;

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The item view is passed as root only to supply layout parameters; with attachToRoot
        // false the badge is then added to the item's parent, the same parent searched above.
        View v = inflater.inflate(R.layout.component_menu_em_uso, (ViewGroup)pMenuItemView, false);

        ((ViewGroup)pMenuItemView.getParent()).addView(v);
    }

    /**
     * True only for CatalogoView while CatalogoWTF reports an order in progress.
     */
    private boolean existeCatalogoEmDigitacao(Class<? extends Activity> pClasse) {
        return (pClasse == CatalogoView.class) && (CatalogoWTF.existePedidoEmDigitacao() == true);
    }

    private boolean existePedidoEmDigitacao(Class<? extends Activity> pClasse) {
        return (pClasse == PedidoVendaConsultaView.class) && (PedidoWTF.existePedidoEmDigitacao() == true);
    }

    /**
     * Hides action bar items the current user may not open; ITEMS entries absent from the menu are
     * ignored.
     */
    private void setOpcoesMenuActionBar() {

        for (int i = 0; i < ControleActivityFuturaMobile.ITEMS.length; i++) {
            MenuItem item = mMenu.findItem(ControleActivityFuturaMobile.ITEMS[i].getMenuItemId());
            if (item != null) {
                boolean pbEnabled = ControleAcesso.getInstance().permicao(ControleActivityFuturaMobile.ITEMS[i].getModuloAcesso());

                item.setVisible(pbEnabled);

            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept for setOpcoesMenuActionBar; logout is removed entirely when user
        // control is off.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        mMenu = menu;

        if (Parametros.getInstace().getControla_usuario() == false) {
            menu.removeItem(R.id.menu_Logout);
        }

        setOpcoesMenuActionBar();

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only for a menu of class MenuBuilder, setOptionalIconsVisible is called through
        // reflection so overflow items show their icons; if the method is missing or inaccessible
        // the error is just logged and the menu appears without icons.
        if (menu != null && menu.getClass().getSimpleName().equals("MenuBuilder")) {
            try {
                Method method = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                method.setAccessible(true);
                method.invoke(menu, true);
            } catch (Exception e) {
                Log.e("Main", "onPrepareOptionsPanel", e);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pMenuItem) {
        // Ids found in ITEMS are handled by onClickMenu and return at once; only other ids reach
        // the logout check.
        try {
            if (onClickMenu(pMenuItem.getItemId()) == true)
                return super.onOptionsItemSelected(pMenuItem);

            // Logout closes every cached activity, calls ControleCaixa.validarTrocaOperador,
            // clears the user, and then carregaControleAcesso shows the login dialog again when
            // user control is on.
            if (pMenuItem.getItemId() == R.id.menu_Logout) {
                ActivityCacheManager.finishAllActivities();
                ControleCaixa.validarTrocaOperador();
                ControleAcesso.getInstance().logout();
                carregaControleAcesso();
            }
        } catch (Exception ex) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }

        return super.onOptionsItemSelected(pMenuItem);
    }

    /**
     * Marks this activity's intent so that onResume, on return, plays the return transition once.
     */
    public void abrirToken(){
        getIntent().putExtra("activity_voltar", true);
        Intent intent = new Intent(MainView.this, TokenView.class);
        startActivity(intent);
    }

    private void updateUsuario() {

        // A user with id 0 counts as no user, and the user card is hidden.
        if ((ControleAcesso.getInstance().getUser_current() == null) || (ControleAcesso.getInstance().getUser_current().getId().equals(0))) {
            findViewById(R.id.Main_cvUser).setVisibility(View.GONE);
        } else {
            findViewById(R.id.Main_cvUser).setVisibility(View.VISIBLE);
            TextView tvMainUser = findViewById(R.id.Main_tvUser);
            tvMainUser.setText(ControleAcesso.getInstance().getUser_current().getNome());
        }
    }

    /**
     * When ControlaProcessoVenda is NAO only the simple conference card can be enabled and the
     * process cards are off; otherwise the simple conference card is off and each process card
     * follows its own module right. Setting the click listeners again on each call replaces the
     * previous ones.
     */
    public void iniciaComponentesTelaPrincipal() {

        if (Parametros.getInstace().getControlaProcessoVenda().equals(Tipos.ControlaProcessoVenda.NAO)) {
            setCardEnabledById(R.id.Main_cvConferencia, ControleAcesso.getInstance().permicao(FuturaMobileModulo.SysModulo_Conferencia));
            setCardEnabledById(R.id.Main_cvConferenciaProcesso, false);
            setCardEnabledById(R.id.Main_cvSeparar, false);
            setCardEnabledById(R.id.Main_cvConfirmarEntr, false);
            setCardEnabledById(R.id.Main_cvRetiraLoja, false);
            setCardEnabledById(R.id.Main_cvEntregaProprio, false);
            setCardEnabledById(R.id.Main_cvEntregaTransportadora, false);
        } else {
            setCardEnabledById(R.id.Main_cvConferencia, false);
            setCardEnabledById(R.id.Main_cvConferenciaProcesso, ControleAcesso.getInstance().permicao(FuturaMobileModulo.SysModulo_ConferenciaProcesso));
            setCardEnabledById(R.id.Main_cvSeparar, ControleAcesso.getInstance().permicao(FuturaMobileModulo.SysModulo_Separacao));
            setCardEnabledById(R.id.Main_cvConfirmarEntr, ControleAcesso.getInstance().permicao(FuturaMobileModulo.SysModulo_ConferenciaEntrega));
            setCardEnabledById(R.id.Main_cvRetiraLoja, ControleAcesso.getInstance().permicao(FuturaMobileModulo.SysModulo_RetiraLoja));
            setCardEnabledById(R.id.Main_cvEntregaProprio, ControleAcesso.getInstance().permicao(FuturaMobileModulo.SysModulo_EntregaPropria));
            setCardEnabledById(R.id.Main_cvEntregaTransportadora, ControleAcesso.getInstance().permicao(FuturaMobileModulo.SysModulo_EntregaTransportadora));
        }

        findViewById(R.id.menu_Produto_novo).setOnClickListener(this);
        findViewById(R.id.menu_Pessoa_novocliente).setOnClickListener(this);
        findViewById(R.id.menu_AberturaCaixa).setOnClickListener(this);
        findViewById(R.id.menu_ControleCaixa).setOnClickListener(this);
        findViewById(R.id.menu_cliente).setOnClickListener(this);
        findViewById(R.id.menu_Pessoa_fornecedor).setOnClickListener(this);
        findViewById(R.id.menu_categoria).setOnClickListener(this);
        findViewById(R.id.menu_subcategoria).setOnClickListener(this);
        findViewById(R.id.menu_marca).setOnClickListener(this);
        findViewById(R.id.menu_Configuracao).setOnClickListener(this);

        findViewById(R.id.Main_cvConferencia).setOnClickListener(this);
        findViewById(R.id.Main_cvConferenciaProcesso).setOnClickListener(this);
        findViewById(R.id.Main_cvSeparar).setOnClickListener(this);
        findViewById(R.id.Main_cvConfirmarEntr).setOnClickListener(this);
        findViewById(R.id.Main_cvRetiraLoja).setOnClickListener(this);
        findViewById(R.id.Main_cvEntregaProprio).setOnClickListener(this);
        findViewById(R.id.Main_cvEntregaTransportadora).setOnClickListener(this);
        findViewById(R.id.Main_cvVenda).setOnClickListener(this);
        findViewById(R.id.menu_consulta_online_contas_receber).setOnClickListener(this);
        findViewById(R.id.menu_consulta_online_contas_pagar).setOnClickListener(this);
        findViewById(R.id.menu_consulta_online_contas_mov_caixa).setOnClickListener(this);
        findViewById(R.id.menu_consulta_online_venda).setOnClickListener(this);
        findViewById(R.id.menu_consulta_online_futura_ceo).setOnClickListener(this);
        findViewById(R.id.menu_estoque).setOnClickListener(this);
        findViewById(R.id.menu_catloso).setOnClickListener(this);
    }

    /**
     * Same effect as setViewEnabled, but finds the view by id.
     */
    private void setCardEnabledById(int pViewId, boolean pEnabled) {
        findViewById(pViewId).setEnabled(pEnabled);
        findViewById(pViewId).setClickable(pEnabled);
        findViewById(pViewId).setFocusable(pEnabled);
        findViewById(pViewId).setAlpha(pEnabled ? (float) 1 : (float) 0.2);
    }

    /**
     * The global layout listener is never removed, so it fires after every layout pass; it acts
     * only while mCnsOnlineHeight is 0, storing the expanded height, for example 480 px, and then
     * collapsing the section to 0. If the section measures 0, the stored height stays 0 and it is
     * collapsed again on each pass.
     */
    private void criarMenusCnsOnline() {
        mCnsOnlineHeight = 0;
        final LinearLayout lyConsultaOnline = (LinearLayout) findViewById(R.id.Main_lyConsultaOnline);
        ViewTreeObserver vto = lyConsultaOnline.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (mCnsOnlineHeight == 0) {
                    mCnsOnlineHeight = lyConsultaOnline.getHeight();
                    ViewGroup.LayoutParams lp = lyConsultaOnline.getLayoutParams();
                    lp.height = 0;
                    lyConsultaOnline.requestLayout();
                }
            }
        });

        final View cardTerminal = findViewById(R.id.menu_consulta_online);
        cardTerminal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Any height above 0, including one mid-animation, counts as open and closes from
                // that height; height 0 opens to the stored full height.
                if (lyConsultaOnline.getLayoutParams().height > 0) {
                    fecharCnsOnline(lyConsultaOnline);
                }
                else
                    abrirCnsOnline(lyConsultaOnline, mCnsOnlineHeight);
            }
        });
    }

    /**
     * With user control on and nobody logged in, the login dialog is shown and the login listener
     * from onCreate continues the flow; otherwise the terminal checks run right away.
     */
    public void carregaControleAcesso() {
        if ((ControleAcesso.getInstance().isControla_user()) && (ControleAcesso.getInstance().getUser_current() == null)) {
            LoginDialog login = new LoginDialog();
            login.ShowLogin(MainView.this, 2131493081, 2131493080, FuturaMobileModulo.SysModulo_FuturaMobile);
        }
        else {
            validaControleTerminal();
        }
    }

    /**
     * Terminal use and allowed CNPJs are checked only when the server client id is not 0.
     */
    private void validaControleTerminal(){
        if (f_Parametros.getServidor_Id_Cliente() != 0) {
            new ControleUsoTerminal(getSupportFragmentManager(), f_Parametros.getServidor_Id_Cliente(), false).validaUsoTerminal();
            new ControleCNPJsLiberados(this).execute();
        }
    }

    /**
     * Passes the starting intent to GenericModelPendingActivityController, resolving each target's
     * access module through getModuloByClass; a failure is only shown as a message. The terminal
     * and CNPJ checks after it run without the client-id test of validaControleTerminal, and
     * customer notifications run only on API 26 and later.
     */
    private void startPendingActivity() {
        try {
            GenericModelPendingActivityController.startPendingActivity(MainView.this, getStartingIntent(), new GenericModelPendingActivityController.Listener() {
                @Override
                public ModuloAcesso onGetModuloAcesso(Class<? extends Activity> pClasse) {
                    return getModuloByClass(pClasse);
                }
            });
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }

        new ControleUsoTerminal(getSupportFragmentManager(), f_Parametros.getServidor_Id_Cliente(), false).validaUsoTerminal();
        new ControleCNPJsLiberados(this).execute();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            new NotificacaoClienteUseCase(this, f_Parametros.getServidor_Id_Cliente(), false).execute();
        }
    }

    /**
     * The CEO item opens the store instead of a local screen; other ids go to onClickMenu, which
     * ignores ids not in ITEMS.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.menu_consulta_online_futura_ceo) {
            abrirGooglePlay();
        }
        else {
            onClickMenu(view.getId());
        }
    }

    /**
     * Tries the store app link first; if no installed app can handle it, the same page opens
     * through a web link.
     */
    private void abrirGooglePlay(){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.ceo")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.ceo")));
        }
    }

    /**
     * Linear search over ITEMS. The four online-query ids open ConsultaOnLineView with the
     * matching type; any other match opens its activity through onOpenMenuItemActivity. Returns
     * true on a match; an id absent from ITEMS returns false and nothing opens.
     */
    private boolean onClickMenu(int pMenuId) {
        for (int j = 0; j < ControleActivityFuturaMobile.ITEMS.length; j++) {
            if (ControleActivityFuturaMobile.ITEMS[j].getMenuItemId() == pMenuId){
                switch (pMenuId){
                    case R.id.menu_consulta_online_contas_pagar:
                        AbrirConsultaOnline(pMenuId, ConsultaOnLineView.ConsultaOnlineTipo.CONTAS_PAGAR);
                    break;

                    case R.id.menu_consulta_online_contas_receber:
                        AbrirConsultaOnline(pMenuId, ConsultaOnLineView.ConsultaOnlineTipo.CONTAS_RECEBER);
                    break;

                    case R.id.menu_consulta_online_contas_mov_caixa:
                        AbrirConsultaOnline(pMenuId, ConsultaOnLineView.ConsultaOnlineTipo.CONTAS_MOV_CAIXA);
                    break;

                    case R.id.menu_consulta_online_venda:
                        AbrirConsultaOnline(pMenuId, ConsultaOnLineView.ConsultaOnlineTipo.VENDAS);
                    break;

                    default:
                        onOpenMenuItemActivity(getAppMenuItemById(pMenuId));
                    break;
                }

                return true;
            }
        }

        return false;
    }


    /**
     * Storage permissions are requested only below API 33 and the notification permission only
     * from API 33; the rest on every version. Success enables the startup sequence in onResume;
     * refusal shows an error and closes the activity when the user presses OK.
     */
    public void VerificaPermicoesObrigatorias() {

        ArrayList<String> permissoes = new ArrayList<String>();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissoes.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissoes.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        permissoes.add(Manifest.permission.READ_PHONE_STATE);
        permissoes.add(Manifest.permission.CAMERA);
        permissoes.add(Manifest.permission.VIBRATE);
        permissoes.add(Manifest.permission.READ_CONTACTS);
        permissoes.add(Manifest.permission.WRITE_CONTACTS);
        permissoes.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissoes.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissoes.add(Manifest.permission.POST_NOTIFICATIONS);
        }

        SysPermicao.SolicitarPermissao(this, permissoes, new SysPermissaoControle.OnPermissaoFinish() {
            @Override
            public void OnSucesso() {
                PermicoesObrigatorias = true;
            }

            @Override
            public void OnErro() {
                MensagemView.show(MainView.this, getString(R.string.ErroPermissoes), MensagemView.MensageTipo.ERRO, new MensagemView.OnMensageClickOK() {
                    public void OnClickOK() {
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult) {
        // Forwards the result so SysPermicao can call the OnSucesso or OnErro listener given in
        // VerificaPermicoesObrigatorias.
        SysPermicao.SetResult(requestCode, permission, grantResult);
    }



    /**
     * Shrinks the view over 250 ms from its current height: a 400 px section is 200 px at
     * interpolatedTime 0.5. The last frame sets exactly 0 instead of the computed value, so the
     * end state does not depend on float rounding and the next click treats the section as closed.
     */
    private void fecharCnsOnline(final View pView) {
        final int initialHeight = pView.getLayoutParams().height;

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    pView.getLayoutParams().height = 0;
                    pView.requestLayout();
                } else {
                    int newHeight = (int) (initialHeight - initialHeight * interpolatedTime);
                    pView.getLayoutParams().height = newHeight;
                    pView.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(250);
        pView.startAnimation(a);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (options == null) {
            options = ActivityOptionsCompat.makeCustomAnimation(this, 2130772016, 2130772014).toBundle();
        }

        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Grows the view from 0 to pHeight over 250 ms, for example pHeight 400 at interpolatedTime
     * 0.25 gives 100 px, with the last frame set to exactly pHeight. Each frame scrolls
     * Main_svTelaPrincipal toward its bottom so the growing section stays in sight.
     */
    public void abrirCnsOnline(final View pView, final int pHeight) {
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    pView.getLayoutParams().height = pHeight;
                    pView.requestLayout();
                } else {
                    pView.getLayoutParams().height = (int) (pHeight * interpolatedTime);
                    pView.requestLayout();
                }

                findViewById(R.id.Main_svTelaPrincipal).scrollTo(0, findViewById(R.id.Main_svTelaPrincipal).getBottom());
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(250);
        pView.startAnimation(a);
    }

    @Override
    public void onBackPressed() {
        // Back opens the home screen instead of finishing, so this activity stays in its task.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory( Intent.CATEGORY_HOME );
        startActivity(homeIntent);
    }
}
