/*
 * Drives each settings screen under Robolectric: it builds the activity, changes one control, runs
 * the activity through pause, stop and destroy, and then checks the new value in two places, the
 * shared Parametros singleton and a freshly built instance of the same screen. Values are read
 * back only after destroy, so these tests pin the save to leaving the screen. Every step that may
 * post work to the main looper is followed by idle(), so queued callbacks have run before the
 * asserts. State passes between the steps of one test through Parametros.getInstace() and the
 * inherited sql, aguardar and apontarServidor helpers.
 */
package br.com.syrotix.view;

import br.com.syrotix.teste.TesteBase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Supplier;

import br.com.syrotix.R;
import futura.android.replicador.br.controle.ReplicadorConfig;
import futura.android.util.br.FuncoesUteis;
import genericFutura.bd.cadastro.ParametrosDB;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;

/**
 * The settings screens: each section saves a changed value, which is reloaded and shown again; the search opens the
 * option's section; the server screen; the theme choice.
 */
public class ConfiguracaoViewTest extends TesteBase {

    private static void idle() {
        // Runs the tasks queued on the main looper, so that work the screen posted, such as
        // loading or listeners, has happened before the next assert reads the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T abrir(Class<T> tela) {
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // returned screen is on display; the idle afterwards lets any posted initial loading
        // finish.
        T activity = Robolectric.buildActivity(tela).setup().get();
        idle();
        return activity;
    }

    /** Flips the switch, leaves the screen; the reloaded settings and the reopened screen hold the new value. */
    private static void secao(Class<? extends Activity> tela, int switchId, Supplier<Boolean> valor) {
        // The controller is kept so the same instance can later be taken through pause, stop and
        // destroy.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(tela).setup();
        idle();
        Switch sw = c.get().findViewById(switchId);
        // Inverting whatever was loaded keeps the check meaningful for any stored default: if
        // false was loaded then true must be saved, and the reverse.
        boolean novo = !sw.isChecked();
        sw.setChecked(novo);
        // Leaving the screen is the step under test: nothing is asserted until the activity has
        // been destroyed.
        c.pause().stop().destroy();
        // valor reads one field straight from the Parametros singleton, so this checks the
        // in-memory settings the screen wrote back.
        assertEquals(novo, valor.get());
        // A second, separate activity instance shows that the screen loads the value on create and
        // does not keep it in the destroyed instance.
        assertEquals(novo, ((Switch) abrir(tela).findViewById(switchId)).isChecked());
    }

    @Test
    public void padroes() {
        // Each section test pairs one representative switch with the Parametros getter that it
        // should write; secao does the toggle, the leave and the reload.
        secao(ConfiguracaoPadraoView.class, R.id.ConfiguracaoFrag_swMultiEmpresa, () -> Parametros.getInstace().getMultiEmpresa());
    }

    @Test
    public void vendas() {
        secao(ConfiguracaoVendaView.class, R.id.ConfiguracaoFrag_swDigitaValorVenda, () -> Parametros.getInstace().getVendaValorDigita());
    }

    @Test
    public void vendedor() {
        secao(ConfiguracaoVendedorView.class, R.id.ConfiguracaoFrag_swVendedorPorItem, () -> Parametros.getInstace().getUtilizaVendedorPorItem());
    }

    /** External seller required while external sellers are off (as stored): shown off and cleared. */
    @Test
    public void vendedorExternoObrigatorioSemVendedorExterno() {
        // The contradictory state is stored before the screen is built, so the screen's loading
        // code has to resolve it.
        Parametros.getInstace().setUtilizaVendedorExterno(false);
        Parametros.getInstace().setValidaVendedorExterno(true);
        ActivityController<ConfiguracaoVendedorView> c = Robolectric.buildActivity(ConfiguracaoVendedorView.class).setup();
        idle();
        Switch sw = c.get().findViewById(R.id.ConfiguracaoFrag_swVendedorExternoObrigatorio);
        assertFalse(sw.isEnabled());
        assertFalse(sw.isChecked());
        // After leaving, the stored flag is also false, so the cleared state was written back and
        // not only shown.
        c.pause().stop().destroy();
        assertFalse(Parametros.getInstace().getValidaVendedorExterno());
    }

    @Test
    public void cliente() {
        secao(ConfiguracaoClienteView.class, R.id.ConfiguracaoFrag_swPermiteCPFCNPJNulo, () -> Parametros.getInstace().getCpfCnpjNulo());
    }

    @Test
    public void produto() {
        secao(ConfiguracaoProdutoView.class, R.id.ConfiguracaoFrag_swAgrupamentoProduto, () -> Parametros.getInstace().getAgrupamentoProduto());
    }

    @Test
    public void baixaPedido() {
        secao(ConfiguracaoBaixaPedidoView.class, R.id.ConfiguracaoFrag_swPedidoBaixaUtiliza, () -> Parametros.getInstace().getPedidoBaixaUtiliza());
    }

    @Test
    public void impressora() {
        secao(ConfiguracaoImpressoraView.class, R.id.ConfiguracaoFrag_swImpressoraBluetooth, () -> Parametros.getInstace().getUtilizaImpressoraBluetooth());
    }

    @Test
    public void outros() {
        secao(ConfiguracaoOutrosView.class, R.id.ConfiguracaoFrag_swAvisaItemRepetidoBalanco, () -> Parametros.getInstace().getAvisaItemRepetidoBalanco());
    }

    @Test
    public void lista() {
        ActivityController<ConfiguracaoListaView> c = Robolectric.buildActivity(ConfiguracaoListaView.class).setup();
        idle();
        ((Spinner) c.get().findViewById(R.id.ConfiguracaoFrag_spOrdemLista)).setSelection(1);
        // The idle lets the spinner's selection callback run before the screen is destroyed;
        // without it the new position might never reach Parametros.
        idle();
        c.pause().stop().destroy();
        // Position 1 is stored as the Integer 1, so the list-order setting is the spinner index
        // itself, and reopening selects index 1 again.
        assertEquals(Integer.valueOf(1), Parametros.getInstace().getOrdemListaPadraoInteger());
        assertEquals(1, ((Spinner) abrir(ConfiguracaoListaView.class).findViewById(R.id.ConfiguracaoFrag_spOrdemLista)).getSelectedItemPosition());
    }

    @Test
    public void pesquisa() {
        ConfiguracaoConsultaView a = abrir(ConfiguracaoConsultaView.class);
        ((EditText) a.findViewById(R.id.ConfiguracaoFrag_edPesquisa)).setText(" casas DECIMAIS ");
        RecyclerView rv = a.findViewById(R.id.ConfiguracaoConsultaFrag_rvItens);
        // No idle comes between setText and this count, so the filter is expected to apply at
        // once; two options match the text.
        assertEquals(2, rv.getAdapter().getItemCount());
        // A forced measure and layout at 1080x1920 binds the filtered rows into child views, which
        // getChildAt(0) needs.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.getChildAt(0).performClick();
        // The tap starts the section's own activity; the intent carries the id of the field to
        // focus under the extra key "Component".
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(ConfiguracaoOutrosView.class.getName(), it.getComponent().getClassName());
        assertEquals(R.id.ConfiguracaoFrag_edCasasDecimais, it.getIntExtra("Component", 0));
        // Building the section with that same intent replays the navigation, and the section must
        // read the extra and focus that field.
        Activity outros = Robolectric.buildActivity(ConfiguracaoOutrosView.class, it).setup().get();
        assertTrue(outros.findViewById(R.id.ConfiguracaoFrag_edCasasDecimais).isFocused());
    }

    @Test
    public void servidor() {
        ActivityController<ServidorView> c = Robolectric.buildActivity(ServidorView.class).setup();
        idle();
        ServidorView a = c.get();
        ((EditText) a.findViewById(R.id.ServidorFrag_edIpRemoto)).setText("127.0.0.1");
        ((EditText) a.findViewById(R.id.ServidorFrag_edPortaRemoto)).setText("8080");
        ((Spinner) a.findViewById(R.id.ServidorFrag_spServidorPreferencial)).setSelection(ReplicadorConfig.ServidorPreferencial.SOMENTE_LOCAL.ordinal());
        idle();
        // With the local-only choice the remote card is hidden and the local card stays visible.
        assertEquals(View.GONE, a.findViewById(R.id.FragmentServidor_CardRemoto).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.FragmentServidor_CardLocal).getVisibility());
        // Ten quick taps on the build label: development version, analytics off.
        for (int i = 0; i < 10; i++) {
            a.findViewById(R.id.ServidorFrag_tvBuild).performClick();
        }
        // The taps switch the global development flag on and turn analytics collection off for
        // this context.
        assertTrue(FuncoesUteis.isVersaoDesenvolvimento());
        assertFalse(FirebaseAnalytics.getInstance(a).isAnalyticsCollectionEnabled());
        assertEquals("[TESTE]", ((TextView) a.findViewById(R.id.ServidorFrag_tvDesenvolvimernto)).getText().toString());
        c.pause().stop().destroy();
        // The IP and the port are read back after the screen is left; the port text "8080" is
        // stored as the Integer 8080.
        assertEquals("127.0.0.1", Parametros.getInstace().getServidor_ip());
        assertEquals(Integer.valueOf(8080), Parametros.getInstace().getServidor_porta());
        assertEquals(ReplicadorConfig.ServidorPreferencial.SOMENTE_LOCAL, Parametros.getInstace().getServidor_Preferencial());
    }

    @Test
    public void tema() {
        ActivityController<AparenciaView> c = Robolectric.buildActivity(AparenciaView.class).setup();
        idle();
        ViewPager vp = c.get().findViewById(R.id.AparenciaFrag_vpTema);
        // The pager opens on the ordinal of the stored theme, which is PADRAO in the test
        // database.
        assertEquals(ParametrosTipos.TemaTipo.PADRAO.ordinal(), vp.getCurrentItem());
        assertEquals("versao: 9999.99.99", ((TextView) c.get().findViewById(R.id.Main_version_textview)).getText().toString());
        // One forward step moves the pager one page past PADRAO, which maps to ESCURO; the choice
        // is read back only after leaving.
        c.get().findViewById(R.id.AparenciaFrag_tema_forward_button).performClick();
        c.pause().stop().destroy();
        assertEquals(ParametrosTipos.TemaTipo.ESCURO, Parametros.getInstace().getTema());
    }

    /** The server's configurations to pick from, once listed. */
    private static AlertDialog escolha() throws Exception {
        // ProgressDialog extends AlertDialog, so without the second test the loading dialog would
        // match while the list of configurations is still being fetched.
        aguardar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The menu's switch: cancel and a server down turn it back off; a chosen configuration is fetched and locks the sections. */
    @Test
    public void configuracaoDoServidor() throws Exception {
        // Seeds server configuration 5 with the single parameter casas_decimais = 4; deleting its
        // parameters first keeps the insert repeatable between runs.
        sql("update or insert into CONFIGURACAO_MOBILE (ID, DESCRICAO) values (5, 'Lojas') matching (ID)");
        sql("delete from CONFIGURACAO_MOBILE_PARAMETRO where FK_CONFIGURACAO_MOBILE = 5");
        sql("insert into CONFIGURACAO_MOBILE_PARAMETRO (FK_CONFIGURACAO_MOBILE, CHAVE, VALOR) values (5, 'casas_decimais', '4')");
        ActivityController<ConfiguracaoView> c = Robolectric.buildActivity(ConfiguracaoView.class).setup();
        idle();
        ConfiguracaoView a = c.get();
        Switch sw = a.findViewById(R.id.ConfiguracaoFrag_swUtilizaConfigServidor);
        View linha = a.findViewById(R.id.ConfiguracaoFrag_lyUtilizaConfigServidor);
        // The row, not the switch itself, is tapped; the tap starts the listing from the server.
        linha.performClick();
        // Cancelling the choice has to leave both the switch and the stored flag off.
        escolha().cancel();
        idle();
        assertFalse(sw.isChecked());
        assertFalse(Parametros.getInstace().getUsaConfigServidor());
        // The real port is kept so the server can be restored after it is pointed at port 1, which
        // forces the connection failure below.
        Integer porta = Parametros.getInstace().getServidor_porta();
        apontarServidor(1);
        linha.performClick();
        // The switch falls back off asynchronously once the connection fails, hence the wait.
        aguardar(() -> !sw.isChecked());
        // The connection error of the replication (ReplicadorEnvio).
        assertEquals(a.getString(2131821861), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        apontarServidor(porta);
        linha.performClick();
        // With the server restored, the list is shown again and the entry labelled "Lojas", the
        // seeded ID 5, is clicked.
        ListView lista = escolha().getListView();
        for (int i = 0; i < lista.getCount(); i++)
            if ("Lojas".equals(lista.getItemAtPosition(i))) lista.performItemClick(null, i, i);
        TextView descricao = a.findViewById(R.id.ConfiguracaoFrag_tvCfgMobile);
        // The description becomes visible only after the chosen configuration is fetched, so this
        // wait guards every assert below it.
        aguardar(() -> descricao.getVisibility() == View.VISIBLE);
        assertEquals("Lojas", descricao.getText().toString());
        assertTrue(sw.isChecked());
        // The seeded text value "4" has become the Integer 4 in casas decimais.
        assertEquals(Integer.valueOf(4), Parametros.getInstace().getCasasDecimais());
        c.pause().stop().destroy();
        Activity outros = abrir(ConfiguracaoOutrosView.class);
        // A setting that came from the server is locked in its section: the field shows 4 but is
        // disabled.
        assertFalse(outros.findViewById(R.id.ConfiguracaoFrag_edCasasDecimais).isEnabled());
        assertEquals("4", ((TextView) outros.findViewById(R.id.ConfiguracaoFrag_edCasasDecimais)).getText().toString());
    }

    /** The menu saves before a section and on leaving: invalid settings are refused with the reason, the section still opens; valid ones are saved. */
    @Test
    public void menuRecusaParametrosInvalidos() {
        ActivityController<ConfiguracaoView> c = Robolectric.buildActivity(ConfiguracaoView.class).setup();
        idle();
        ConfiguracaoView a = c.get();
        Parametros p = Parametros.getInstace();
        // 9 lies outside the allowed range of 0 to 6 and is set only in memory, before the menu
        // tries to save.
        p.setCasasDecimais(9);
        a.findViewById(R.id.menu_config_outros).performClick();
        idle();
        assertEquals(ConfiguracaoOutrosView.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Reloading from the database still gives 2, so the invalid 9 was not written even though
        // the section opened.
        assertEquals(Integer.valueOf(2), ParametrosDB.getInstance().LoadParametros(a).getCasasDecimais());
        assertEquals("Casas decimais: informe um valor entre 0 e 6.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // A valid 4 is then set and the menu is left; reloading from the database now returns 4.
        p.setCasasDecimais(4);
        a.finish();
        c.pause().stop().destroy();
        assertEquals(Integer.valueOf(4), ParametrosDB.getInstance().LoadParametros(a).getCasasDecimais());
    }

    /** The action bar holds the server and appearance items; each opens its screen. */
    @Test
    public void barraDeAcao() {
        ConfiguracaoView a = abrir(ConfiguracaoView.class);
        Menu menu = ((Toolbar) a.findViewById(R.id.action_bar)).getMenu();
        // performIdentifierAction goes through the menu's item handling just as a tap would.
        menu.performIdentifierAction(R.id.menu_config_servidor, 0);
        // getNextStartedActivity consumes the intent it returns, so the next check sees only the
        // intent from the appearance item.
        assertEquals(ServidorView.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.menu_config_aparencia, 0);
        assertEquals(AparenciaView.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** The menu's text filter keeps the sections whose title or subtitle holds the text. */
    @Test
    public void filtroDasSecoes() {
        ConfiguracaoView a = abrir(ConfiguracaoView.class);
        EditText filtro = a.findViewById(R.id.ConfiguracaoFrag_edPesquisa);
        // Upper-case "VENDEDOR" still matches, so the section filter ignores case.
        filtro.setText("VENDEDOR");
        int[] secoes = {R.id.menu_config_configuracoes_padroes, R.id.menu_config_vendas, R.id.menu_config_vendedor, R.id.menu_config_clientes,
                R.id.menu_config_produtos, R.id.menu_config_lista, R.id.menu_config_baixa_pedido, R.id.menu_config_impressora_bluetooth, R.id.menu_config_outros};
        StringBuilder visiveis = new StringBuilder();
        // Builds one digit per section in the array's order, 1 for visible and 0 for hidden.
        for (int id : secoes) visiveis.append(a.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0);
        // "101000000" means only the first and third sections, the defaults and the seller
        // sections, hold the text.
        assertEquals("101000000", visiveis.toString());
        // Clearing the filter must bring back every section.
        filtro.setText("");
        for (int id : secoes) assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
    }
}
