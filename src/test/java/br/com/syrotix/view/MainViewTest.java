/*
 * Starts the application and MainView under Robolectric and checks what the home screen shows and
 * does for users, permissions, licence checks, the cash register card and the online queries
 * panel. Settings are changed on the Parametros singleton and written with salvar() before abrir()
 * builds the screen, and retomar() runs pause then resume so the same instance reloads. Dialogs
 * are found by scanning every shown dialog, because a login and several licence messages can be
 * open at once. A resume can start replication on a thread named ReplicadorManager, so the @After
 * hook waits for it to end.
 */
package br.com.syrotix.view;

import br.com.syrotix.teste.TesteBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import br.com.syrotix.R;
import br.com.syrotix.consulta.online.view.ConsultaOnLineView;
import br.com.syrotix.consulta.online.view.ConsultaOnlineVendasView;
import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.geral.Tipos;
import futura.android.replicador.br.base.ReplicadorRegistro;
import futura.android.replicador.br.controle.ReplicadorConfig;
import genericFutura.bd.cadastro.ParametrosDB;
import genericFutura.controleacesso.ControleAcesso;
import genericFutura.geral.WorkThreadFile;
import genericFutura.model.geral.Parametros;

/** The home screen (MainView) as the app starts it, and the app's start. */
public class MainViewTest extends TesteBase {

    /**
     * Controller of the screen last built by abrir(); retomar() reuses it, so abrir() must run
     * first.
     */
    private ActivityController<MainView> tela;

    /** A replication that a resume started ends before the next test's database. */
    @After
    public void fimReplicacao() throws Exception {
        // The thread is matched by its name only, so replication running under any other thread
        // name is not waited for.
        aguardar(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("ReplicadorManager")));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void salvar() throws Exception {
        // Writes the in-memory Parametros to the database, so a screen opened afterwards loads
        // those values.
        ParametrosDB.getInstance().save(RuntimeEnvironment.getApplication(), Parametros.getInstace());
    }

    private MainView abrir() {
        tela = Robolectric.buildActivity(MainView.class).setup();
        idle();
        return tela.get();
    }

    private void retomar() {
        // Pausing and then resuming the same instance runs the resume path again without
        // recreating the screen.
        tela.pause().resume();
        idle();
    }

    /** Users control on: Ana (password 123) may use the app, sales and replication; Bia may not use the app. */
    private static void usuarios() throws Exception {
        Parametros.getInstace().setControla_usuario(true);
        salvar();
        local("INSERT INTO sys_usuario (_id, nome, senha) VALUES (1, 'Ana', '123'), (2, 'Bia', '456')");
        // Each row pairs a user with a module: user 1 gets modules 1, 2 and 23, while user 2 gets
        // only module 2.
        local("INSERT INTO sys_permissao (fk_usuario, modulo) VALUES (1, 1), (1, 2), (1, 23), (2, 2)");
    }

    /** Texts of the dialogs on screen. */
    private static List<String> mensagens() {
        List<String> textos = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only showing dialogs that have the standard message view are counted; dismissed
            // dialogs and custom layouts add nothing.
            TextView v = d.isShowing() ? d.findViewById(android.R.id.message) : null;
            if (v != null) textos.add(v.getText().toString());
        }
        return textos;
    }

    private static List<AlertDialog> logins() {
        List<AlertDialog> lista = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The login dialog is recognised by its user spinner rather than by its class.
            if (d.isShowing() && d.findViewById(R.id.Login_spUsuario) != null) lista.add((AlertDialog) d);
        }
        return lista;
    }

    /** Answers the login dialog on screen. */
    private static void entrar(String usuario, String senha) {
        // Exactly one login must be open, so a duplicate prompt fails here.
        assertEquals(1, logins().size());
        AlertDialog d = logins().get(0);
        Spinner sp = d.findViewById(R.id.Login_spUsuario);
        // The user is selected by the item's text; a name not in the spinner leaves the selection
        // as it was.
        for (int i = 0; i < sp.getCount(); i++) {
            if (sp.getItemAtPosition(i).toString().equals(usuario)) sp.setSelection(i);
        }
        ((EditText) d.findViewById(R.id.Login_edSenha)).setText(senha);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle lets the login's result, whether acceptance or a refusal message, run before
        // the caller asserts.
        idle();
    }

    private static String aberta(android.app.Activity m) {
        Intent it = shadowOf(m).getNextStartedActivity();
        // Returns null when nothing was started; like any getNextStartedActivity call, it consumes
        // the intent.
        return it == null ? null : it.getComponent().getClassName();
    }

    @Test
    public void aplicacaoCriaABaseLocal() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof FuturaMobile);
        assertTrue(MobileApp.getInstance() == RuntimeEnvironment.getApplication());
        assertNotNull(MobileApp.getInstance().getControleActivity());
        // The three names are looked up in sqlite_master, so a count of 3 means every one of the
        // tables exists.
        android.database.Cursor c = BaseDados.getInstance().rawQuery("SELECT name FROM sqlite_master WHERE name IN ('parametros', 'pedido', 'change')", null);
        assertEquals(3, c.getCount());
        c.close();
    }

    @Test
    public void primeiraExecucaoPedeAtivacao() throws Exception {
        // With no parametros row the app is on its first run, and the home screen sends the user
        // to token activation.
        local("DELETE FROM parametros");
        MainView m = abrir();
        Intent it = shadowOf(m).getNextStartedActivity();
        assertEquals(TokenView.class.getName(), it.getComponent().getClassName());
        TokenView token = Robolectric.buildActivity(TokenView.class, it).setup().get();
        ((EditText) token.findViewById(R.id.Token_edToken)).setText("ABC-123");
        token.findViewById(R.id.Token_btnAtivar).performClick();
        idle();
        // The dialog texts are passed as the failure message, so a failing run shows what was on
        // screen; the token screen stays open for another try.
        assertTrue(mensagens().toString(), mensagens().contains("Token ABC-123 recusado pelo serviço de ativação."));
        assertFalse(token.isFinishing());
    }

    @Test
    public void menuSegueAsPermissoes() throws Exception {
        usuarios();
        MainView m = abrir();
        entrar("Ana", "123");
        assertEquals("versão: 2025.11.03", ((TextView) m.findViewById(R.id.Main_tvVersao)).getText().toString());
        assertEquals(View.VISIBLE, m.findViewById(R.id.Main_cvUser).getVisibility());
        assertEquals("Ana", ((TextView) m.findViewById(R.id.Main_tvUser)).getText().toString());
        assertTrue(m.findViewById(R.id.Main_cvVenda).isEnabled());
        assertFalse(m.findViewById(R.id.menu_catloso).isEnabled());
        // Disabled cards are dimmed to an alpha of 0.2, compared within 0.01.
        assertEquals(0.2f, m.findViewById(R.id.menu_catloso).getAlpha(), 0.01);
        assertFalse(m.findViewById(R.id.menu_consulta_online).isEnabled());
        // The action bar lists the screens no card names, as far as the user may open them.
        Menu menu = ((Toolbar) m.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.menu_replicacao).isVisible());
        assertTrue(menu.findItem(R.id.menu_base_selector).isVisible());
        assertFalse(menu.findItem(R.id.menu_produto_imagem).isVisible());
        m.findViewById(R.id.Main_cvVenda).performClick();
        Intent it = shadowOf(m).getNextStartedActivity();
        assertEquals(PedidoVendaConsultaView.class.getName(), it.getComponent().getClassName());
        // The order list is started with FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((it.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        menu.performIdentifierAction(R.id.menu_replicacao, 0);
        assertEquals(ReplicacaoView.class.getName(), aberta(m));
        // 'In use': the catalogue holds products, an order is being typed.
        MobileApp.getInstance().getControleActivity().getItem(CatalogoView.class).setStatus(br.com.syrotix.controle.ControleActivityFuturaMobile.Status.EDICAO);
        assertTrue(WorkThreadFile.getArquivo(WorkThreadFile.WtfOrigin.PEDIDO).createNewFile());
        retomar();
        for (int id : new int[]{R.id.menu_catloso, R.id.Main_cvVenda, R.id.menu_cliente}) {
            // The in-use badge is looked for in each card's parent: it is expected for the
            // catalogue and the order card but not for clients.
            ViewGroup item = (ViewGroup) m.findViewById(id).getParent();
            assertEquals(id != R.id.menu_cliente, item.findViewById(R.id.Main_lyMenuEmUso) != null);
        }
    }

    @Test
    public void loginELogout() throws Exception {
        usuarios();
        MainView m = abrir();
        assertEquals(View.GONE, m.findViewById(R.id.Main_cvUser).getVisibility());
        // A wrong password, an empty password and a user without module 1 are each refused, and no
        // current user is set.
        for (String[] recusado : new String[][]{{"Ana", "999"}, {"Ana", ""}, {"Bia", "456"}}) {
            entrar(recusado[0], recusado[1]);
            assertNull(ControleAcesso.getInstance().getUser_current());
            assertTrue(mensagens().contains(m.getString(R.string.login_recusado)));
        }
        entrar("Ana", "123");
        assertEquals("Ana", ControleAcesso.getInstance().getUser_current().getNome());
        // A successful login closes the prompt.
        assertTrue(logins().isEmpty());
        // Client id 0: the licence checks run after the login all the same, and refuse.
        assertTrue(mensagens().contains(m.getString(R.string.terminal_nao_liberado, 0)));
        assertTrue(mensagens().contains(m.getString(R.string.cnpj_nao_liberado)));
        ((Toolbar) m.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_Logout, 0);
        idle();
        assertNull(ControleAcesso.getInstance().getUser_current());
        // Logout clears the user and opens exactly one login again.
        assertEquals(1, logins().size());
    }

    /** Users control off: nobody logs in, so the order form by number is refused for want of a user. */
    @Test
    public void fichaSemUsuario() throws Exception {
        Parametros p = Parametros.getInstace();
        // Company 1 and a local server on the stored port are saved before the screen opens.
        p.setEmpresaInteger(1);
        p.setServidor_Preferencial(ReplicadorConfig.ServidorPreferencial.LOCAL);
        p.setServidor_iplocal("localhost");
        p.setServidor_portalocal(p.getServidor_porta());
        salvar();
        MainView m = abrir();
        m.findViewById(R.id.Main_cvVenda).performClick();
        // The order list is built from the very intent that the order card started.
        PedidoVendaConsultaView a = Robolectric.buildActivity(PedidoVendaConsultaView.class, shadowOf(m).getNextStartedActivity()).setup().get();
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.PEDIDOS_FICHA, 0);
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.NroFicha_edFicha)).setText("88");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(mensagens().toString(), mensagens().contains(a.getString(R.string.erro_usuario_nao_logado)));
    }

    @Test
    public void licencasSoComIdDoCliente() throws Exception {
        MainView m = abrir();
        // Without a client id the fragment tagged uso_terminal is not added and no CNPJ message is
        // shown.
        assertNull(m.getSupportFragmentManager().findFragmentByTag("uso_terminal"));
        assertFalse(mensagens().contains(m.getString(R.string.cnpj_nao_liberado)));
        Parametros.getInstace().setServidor_Id_Cliente(12);
        salvar();
        // After client id 12 is saved, a fresh screen adds the fragment, and the terminal message
        // carries the id 12.
        m = abrir();
        assertNotNull(m.getSupportFragmentManager().findFragmentByTag("uso_terminal"));
        assertTrue(mensagens().contains(m.getString(R.string.terminal_nao_liberado, 12)));
        assertTrue(mensagens().contains(m.getString(R.string.cnpj_nao_liberado)));
    }

    @Test
    public void versaoMinimaENotificacoes() throws Exception {
        // Inserts a mandatory version row ("S") for system 3201, newer than the running build; the
        // delete first makes the seed repeatable.
        sql("delete from VERSAO_APP where SISTEMA_ID = 3201");
        sql("insert into VERSAO_APP (SISTEMA_ID, VERSAO, VERSAO_CODIGO, OBRIGATORIA) values (3201, '2031.2', 99, 'S')");
        sql("delete from NOTIFICACAO_CLIENTE where FK_CLIENTE = 77");
        sql("insert into NOTIFICACAO_CLIENTE (FK_CLIENTE, TITULO, MENSAGEM) values (77, 'Aviso', 'Boleto disponível')");
        // The install source is set to the store's package, so the app counts as installed from
        // the store.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setInstallSourceInfo(RuntimeEnvironment.getApplication().getPackageName(), "com.android.vending", "com.android.vending");
        Parametros.getInstace().setServidor_Id_Cliente(77);
        usuarios();
        MainView m = abrir();
        // The minimum-version message arrives asynchronously after the screen opens, hence the
        // wait.
        aguardar(() -> mensagens().contains(m.getString(R.string.replicador_versao_minima, "2031.2")));
        entrar("Ana", "123");
        NotificationManager nm = m.getSystemService(NotificationManager.class);
        // The notification for client 77 arrives asynchronously after the login; its body is read
        // from the "android.text" extra.
        aguardar(() -> shadowOf(nm).size() == 1);
        assertEquals("Boleto disponível", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));
    }

    @Test
    public void consultasOnlineEPainel() throws Exception {
        MainView m = abrir();
        View painel = m.findViewById(R.id.Main_lyConsultaOnline);
        // The online panel starts collapsed at height 0, and each tap animates it, so the looper
        // is advanced 400 ms to let the animation finish.
        assertEquals(0, painel.getLayoutParams().height);
        m.findViewById(R.id.menu_consulta_online).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(painel.getLayoutParams().height > 0);
        m.findViewById(R.id.menu_consulta_online).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, painel.getLayoutParams().height);
        m.findViewById(R.id.menu_consulta_online_venda).performClick();
        Intent it = shadowOf(m).getNextStartedActivity();
        ConsultaOnLineView consulta = Robolectric.buildActivity(ConsultaOnLineView.class, it).setup().get();
        // The online query screen, once built, forwards at once to the sales query.
        assertEquals(ConsultaOnlineVendasView.class.getName(), aberta(consulta));
        m.findViewById(R.id.menu_consulta_online_futura_ceo).performClick();
        // This item opens a store link through the intent's data URI.
        assertEquals("market://details?id=com.example.ceo", shadowOf(m).getNextStartedActivity().getDataString());
        // Back: the launcher, the home screen stays.
        m.onBackPressed();
        it = shadowOf(m).getNextStartedActivity();
        assertTrue(it.getAction().equals(Intent.ACTION_MAIN) && it.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(m.isFinishing());
    }

    @Test
    public void cartaoDoCaixa() throws Exception {
        // The real port is kept, and the server is pointed at port 1 so nothing can be sent while
        // the card is checked.
        int porta = Parametros.getInstace().getServidor_porta();
        apontarServidor(1);
        Parametros p = Parametros.getInstace();
        // Order closing through PDV_CONTROLE_CAIXA with register number 1 is what makes the card
        // show the register's terminal and status.
        p.setPedidoBaixaUtiliza(true);
        p.setTipoPedidoBaixa(Tipos.PedidoBaixaTipo.PDV_CONTROLE_CAIXA);
        p.setPedidoBaixaNroCaixa(1);
        salvar();
        sql("delete from CAIXA where ID = 4");
        local("INSERT INTO TERMINAL (_ID, COD_TERMINAL) VALUES (1, 'T01')");
        local("INSERT INTO CAIXA (_ID, FK_TERMINAL, ABERTURA_DATA_HORA) VALUES (4, 1, '2026-01-02 08:00:00')");
        // Registering the insert leaves register 4 pending replication, which the pending strip
        // shows.
        ReplicadorRegistro.registrar("CAIXA", 4, ReplicadorRegistro.TipoOperacao.INSERT);
        MainView m = abrir();
        // The @After wait is called directly so that the replication started on opening has ended
        // before the card is read.
        fimReplicacao();
        assertEquals(View.VISIBLE, m.findViewById(R.id.menu_lyControlecaixa).getVisibility());
        assertEquals("Terminal T01", texto(m, R.id.menu_Controlecaixa_NroCaixa));
        assertEquals("Aberto", texto(m, R.id.menu_Controlecaixa_Status));
        // The opening time is shown as dd/MM/yyyy HH:mm:ss.
        assertEquals("02/01/2026 08:00:00", texto(m, R.id.menu_Controlecaixa_DataHoraAbertura));
        // The strip sends the register's pending records.
        apontarServidor(porta);
        m.findViewById(R.id.Main_lyCaixaRegistrosPendentes).performClick();
        // With the server restored, the strip disappears once the records are sent, and register 4
        // is then found on the server.
        aguardar(() -> m.findViewById(R.id.Main_lyCaixaRegistrosPendentes).getVisibility() == View.GONE);
        assertNotNull(linha("select ID from CAIXA where ID = 4"));
        // Setting a closing time makes the status read "Fechado" after the next resume.
        local("UPDATE CAIXA SET FECHAMENTO_DATA_HORA = '2026-01-02 18:00:00'");
        retomar();
        assertEquals("Fechado", texto(m, R.id.menu_Controlecaixa_Status));
        Parametros.getInstace().setTipoPedidoBaixa(Tipos.PedidoBaixaTipo.PDV);
        salvar();
        retomar();
        // In PDV mode the card shows the register number from the settings instead of the terminal
        // code, and hides the status.
        assertEquals("Terminal 1", texto(m, R.id.menu_Controlecaixa_NroCaixa));
        assertEquals(View.GONE, m.findViewById(R.id.menu_Controlecaixa_Status).getVisibility());
        Parametros.getInstace().setTipoPedidoBaixa(Tipos.PedidoBaixaTipo.FUTURA_SERVER);
        salvar();
        retomar();
        // With FUTURA_SERVER the whole register card is hidden.
        assertEquals(View.GONE, m.findViewById(R.id.menu_lyControlecaixa).getVisibility());
    }

    private static String texto(MainView m, int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    @Test
    public void retomarBaixaConfiguracaoEReplica() throws Exception {
        // Server configuration 6 carries casas_decimais = 3, and product 502 is queued in the
        // server's REPLICACAO table with operation 0.
        sql("update or insert into CONFIGURACAO_MOBILE (ID, DESCRICAO) values (6, 'Rota') matching (ID)");
        sql("delete from CONFIGURACAO_MOBILE_PARAMETRO where FK_CONFIGURACAO_MOBILE = 6");
        sql("insert into CONFIGURACAO_MOBILE_PARAMETRO (FK_CONFIGURACAO_MOBILE, CHAVE, VALOR) values (6, 'casas_decimais', '3')");
        sql("delete from PRODUTO where ID = 502");
        sql("insert into PRODUTO (ID, DESCRICAO) values (502, 'Caderno')");
        sql("insert into REPLICACAO (TABELA, PK, OPERACAO) values ('PRODUTO', '502', 0)");
        // The device is set to use server configuration 6 before the screen opens, so the start
        // fetches it.
        Parametros.getInstace().getInstanceDispositivo().setUsaConfigServidor(true);
        Parametros.getInstace().getInstanceDispositivo().setConfiguracaoMobileInteger(6);
        usuarios();
        abrir();
        // Configuration 6 is fetched asynchronously, so the wait ends when casas decimais reads 3.
        aguardar(() -> Integer.valueOf(3).equals(Parametros.getInstace().getCasasDecimais()));
        // The settings reloaded run the access control again: the login asked already is not asked twice.
        assertEquals(1, logins().size());
        // Product 502 reaches the local produto table through the replication that the start ran.
        aguardar(() -> "Caderno".equals(BaseDados.getInstance().getLoockup("502", "produto", "_id", "descricao", null)));
    }
}
