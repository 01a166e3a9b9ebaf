package br.com.syrotix.view;

import br.com.syrotix.teste.TesteBase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.function.Supplier;

import br.com.syrotix.R;
import futura.android.replicador.br.controle.ReplicadorConfig;
import futura.android.util.br.FuncoesUteis;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;

/**
 * The settings screens: each section saves a changed value, which is reloaded and shown again; the search opens the
 * option's section; the server screen; the theme choice.
 */
public class ConfiguracaoViewTest extends TesteBase {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T abrir(Class<T> tela) {
        T activity = Robolectric.buildActivity(tela).setup().get();
        idle();
        return activity;
    }

    /** Flips the switch, leaves the screen; the reloaded settings and the reopened screen hold the new value. */
    private static void secao(Class<? extends Activity> tela, int switchId, Supplier<Boolean> valor) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(tela).setup();
        idle();
        Switch sw = c.get().findViewById(switchId);
        boolean novo = !sw.isChecked();
        sw.setChecked(novo);
        c.pause().stop().destroy();
        assertEquals(novo, valor.get());
        assertEquals(novo, ((Switch) abrir(tela).findViewById(switchId)).isChecked());
    }

    @Test
    public void padroes() {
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
        idle();
        c.pause().stop().destroy();
        assertEquals(Integer.valueOf(1), Parametros.getInstace().getOrdemListaPadraoInteger());
        assertEquals(1, ((Spinner) abrir(ConfiguracaoListaView.class).findViewById(R.id.ConfiguracaoFrag_spOrdemLista)).getSelectedItemPosition());
    }

    @Test
    public void pesquisa() {
        ConfiguracaoConsultaView a = abrir(ConfiguracaoConsultaView.class);
        ((EditText) a.findViewById(R.id.ConfiguracaoFrag_edPesquisa)).setText(" casas DECIMAIS ");
        RecyclerView rv = a.findViewById(R.id.ConfiguracaoConsultaFrag_rvItens);
        assertEquals(2, rv.getAdapter().getItemCount());
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.getChildAt(0).performClick();
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(ConfiguracaoOutrosView.class.getName(), it.getComponent().getClassName());
        assertEquals(R.id.ConfiguracaoFrag_edCasasDecimais, it.getIntExtra("Component", 0));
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
        assertEquals(View.GONE, a.findViewById(R.id.FragmentServidor_CardRemoto).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.FragmentServidor_CardLocal).getVisibility());
        // Ten quick taps on the build label: development version, analytics off.
        for (int i = 0; i < 10; i++) {
            a.findViewById(R.id.ServidorFrag_tvBuild).performClick();
        }
        assertTrue(FuncoesUteis.isVersaoDesenvolvimento());
        assertFalse(FirebaseAnalytics.getInstance(a).isAnalyticsCollectionEnabled());
        assertEquals("[TESTE]", ((TextView) a.findViewById(R.id.ServidorFrag_tvDesenvolvimernto)).getText().toString());
        c.pause().stop().destroy();
        assertEquals("127.0.0.1", Parametros.getInstace().getServidor_ip());
        assertEquals(Integer.valueOf(8080), Parametros.getInstace().getServidor_porta());
        assertEquals(ReplicadorConfig.ServidorPreferencial.SOMENTE_LOCAL, Parametros.getInstace().getServidor_Preferencial());
    }

    @Test
    public void tema() {
        ActivityController<AparenciaView> c = Robolectric.buildActivity(AparenciaView.class).setup();
        idle();
        ViewPager vp = c.get().findViewById(R.id.AparenciaFrag_vpTema);
        assertEquals(ParametrosTipos.TemaTipo.PADRAO.ordinal(), vp.getCurrentItem());
        assertEquals("versao: 9999.99.99", ((TextView) c.get().findViewById(R.id.Main_version_textview)).getText().toString());
        c.get().findViewById(R.id.AparenciaFrag_tema_forward_button).performClick();
        c.pause().stop().destroy();
        assertEquals(ParametrosTipos.TemaTipo.ESCURO, Parametros.getInstace().getTema());
    }
}
