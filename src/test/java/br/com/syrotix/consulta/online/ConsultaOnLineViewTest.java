/*
 * Drives the router screen that opens one of three online query screens, chosen by the
 * consulta_cliente extra: accounts, cash movement or sales. It then presses the query button on
 * the screen that opened and checks the result rows, the formatted total and the empty-result
 * label. The setup fixes company 71 in the parameters, seeds names and clears the server rows of
 * companies 71 and 73, so each test counts only its own inserts. Every test goes through consultar
 * first, then reads the result with linhas, total or mensagem. Company 73 stands for another
 * company whose rows must stay out of the results.
 */
package br.com.syrotix.consulta.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import br.com.syrotix.R;
import br.com.syrotix.consulta.online.view.ConsultaOnLineView;
import br.com.syrotix.consulta.online.view.ConsultaOnLineView.ConsultaOnlineTipo;
import br.com.syrotix.consulta.online.view.ConsultaOnlineContasView;
import br.com.syrotix.consulta.online.view.ConsultaOnlineMovCaixaView;
import br.com.syrotix.consulta.online.view.ConsultaOnlineVendasView;
import br.com.syrotix.teste.TesteBase;
import futura.android.util.br.customizacoes.Getlookup;
import genericFutura.bd.cadastro.ParametrosDB;
import genericFutura.model.geral.Parametros;

/** The online queries on the server, from the home panel and from the client screen. */
public class ConsultaOnLineViewTest extends TesteBase {

    @Before
    public void dados() throws Exception {
        // Company 71 is the company the queries filter on. It is saved through ParametrosDB before
        // any screen is built, so every screen started afterwards sees it.
        Parametros.getInstace().setEmpresaInteger(71);
        ParametrosDB.getInstance().save(RuntimeEnvironment.getApplication(), Parametros.getInstace());
        // The local rows back the client lookup, while the server rows for 72 and 74 below supply
        // the names that appear inside the result rows; for example, Papelaria exists only on the
        // server.
        local("INSERT INTO cadastro (_id, fantasia) VALUES (71, 'Loja'), (72, 'Maria')");
        // Only companies 71 and 73 are cleared, so rows left by earlier runs cannot add to the
        // totals checked below.
        sql("delete from CONTA where FK_EMPRESA in (71, 73)");
        sql("delete from CAIXA_MOVIMENTO where FK_EMPRESA in (71, 73)");
        sql("delete from PEDIDO where FK_EMPRESA in (71, 73)");
        // update or insert ... matching (ID) makes reseeding repeatable: a second run updates the
        // name instead of failing on an existing ID.
        sql("update or insert into CADASTRO (ID, FANTASIA) values (72, 'Maria') matching (ID)");
        sql("update or insert into CADASTRO (ID, FANTASIA) values (74, 'Papelaria') matching (ID)");
    }

    /** Opens the query as its callers do (the extra "consulta_cliente" picks the screen), runs it, answers the screen. */
    private Activity consultar(ConsultaOnlineTipo tipo, Class<? extends Activity> esperada, Intent extras) throws Exception {
        // The caller's extras go in first and the type is put last, so the type under test wins
        // over any consulta_cliente the extras might carry.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsultaOnLineView.class).putExtras(extras)
                .putExtra("consulta_cliente", tipo);
        // The router only forwards. After setup it must have started the expected screen class and
        // be finishing itself.
        Activity roteador = Robolectric.buildActivity(ConsultaOnLineView.class, intent).setup().get();
        Intent aberta = shadowOf(roteador).getNextStartedActivity();
        assertEquals(esperada.getName(), aberta.getComponent().getClassName());
        assertTrue(roteador.isFinishing());
        // The forwarded intent builds the real screen with every extra, so filters such as the
        // client id reach it exactly as from the client screen.
        Activity tela = Robolectric.buildActivity(esperada, aberta).setup().get();
        tela.findViewById(R.id.ConsultaOnline_btnConsultar).performClick();
        // The query answers asynchronously. The wait ends on an adapter, which is set even when
        // there are no rows, or on a visible message dialog, so the failure test also returns.
        aguardar(() -> ((ListView) tela.findViewById(R.id.ConsultaOnline_lsResultado)).getAdapter() != null || mensagem() != null);
        return tela;
    }

    /** The rows of the result, their texts joined by " | ", one row a line. */
    private static String linhas(Activity tela) {
        ListView lista = tela.findViewById(R.id.ConsultaOnline_lsResultado);
        StringBuilder s = new StringBuilder();
        // Each row is built anew through getView with no recycled view, so the text comes from the
        // adapter's data and does not depend on what the ListView has laid out.
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            ViewGroup v = (ViewGroup) lista.getAdapter().getView(i, null, lista);
            for (int c = 0; c < v.getChildCount(); c++) {
                CharSequence t = ((TextView) v.getChildAt(c)).getText();
                // A separator goes before every non-empty cell except the first, and an empty cell
                // adds nothing. For example, cells A, "", B give "A | B".
                s.append(c == 0 || t.length() == 0 ? "" : " | ").append(t);
            }
            s.append('\n');
        }
        return s.toString();
    }

    /**
     * Origem 0 is a payable and 1 a receivable, as the tests use them. A null payment date leaves
     * the account open.
     */
    private void conta(int empresa, int cadastro, int origem, String documento, String vencimento, String pagamento, double valor) throws Exception {
        sql("insert into CONTA (FK_EMPRESA, FK_CADASTRO, ORIGEM, DOCUMENTO, DATA_VENCIMENTO, DATA_PAGAMENTO, VALOR) values (?, ?, ?, ?, ?, ?, ?)",
                empresa, cadastro, origem, documento, vencimento, pagamento, valor);
    }

    private static String total(Activity tela) {
        return ((TextView) tela.findViewById(R.id.ConsultaOnline_tvTotal)).getText().toString();
    }

    /**
     * A ProgressDialog gives null as well, so a progress indicator shown while the query runs does
     * not count as the answer that consultar waits for.
     */
    private static String mensagem() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() || d instanceof android.app.ProgressDialog ? null
                : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void contasAPagar() throws Exception {
        // These are two open payables of company 71 with supplier 74: 150.5 + 49.5 = 200, shown
        // with two decimals and a comma as "Total: 200,00".
        conta(71, 74, 0, "NF-1", "2026-03-10", null, 150.5);
        conta(71, 74, 0, "NF-2", "2026-03-20", null, 49.5);
        // Paid, receivable, another company's: left out.
        conta(71, 74, 0, "NF-3", "2026-03-01", "2026-03-01", 10);
        conta(71, 72, 1, "DUP-1", "2026-03-05", null, 80);
        conta(73, 74, 0, "NF-9", "2026-03-05", null, 99);
        Activity tela = consultar(ConsultaOnlineTipo.CONTAS_PAGAR, ConsultaOnlineContasView.class, new Intent());
        // Values inside the rows keep plain number formatting (150.5), unlike the total line.
        assertEquals("NF-1 | Papelaria | 2026-03-10 | 150.5\nNF-2 | Papelaria | 2026-03-20 | 49.5\n", linhas(tela));
        assertEquals("Total: 200,00", total(tela));
        // When rows are present, the empty label must be GONE, not merely invisible.
        assertEquals(View.GONE, tela.findViewById(R.id.ConsultaOnline_tvVazio).getVisibility());
    }

    /** From the client screen: the client's receivables, the client shown in the filter. */
    @Test
    public void contasAReceberDoCliente() throws Exception {
        conta(71, 72, 1, "DUP-1", "2026-03-05", null, 80);
        conta(71, 74, 1, "DUP-2", "2026-03-06", null, 40);
        // consulta_tipo carries client 72, as the client screen passes it. DUP-2 of client 74 is
        // excluded, so the total is only 80.
        Activity tela = consultar(ConsultaOnlineTipo.CONTAS_RECEBER, ConsultaOnlineContasView.class, new Intent().putExtra("consulta_tipo", 72));
        assertEquals("DUP-1 | Maria | 2026-03-05 | 80\n", linhas(tela));
        assertEquals("Total: 80,00", total(tela));
        // The filter lookup must already show the client that was passed in.
        assertEquals("Maria", ((Getlookup) tela.findViewById(R.id.ConsultaOnlineConta_lkpCadastro)).getAutoFitTextViewText());
    }

    /** The day's movements of the company, outflows negative. */
    @Test
    public void movimentacaoDeCaixa() throws Exception {
        // Dates are built from the server's current_date. Only the two rows of company 71 dated
        // today should come back; yesterday's row and company 73's row stay out.
        sql("execute block as begin"
                + " insert into CAIXA_MOVIMENTO (FK_EMPRESA, DATA_HORA, TIPO, DESCRICAO, VALOR) values (71, current_date + time '09:00', 0, 'Venda', 100);"
                + " insert into CAIXA_MOVIMENTO (FK_EMPRESA, DATA_HORA, TIPO, DESCRICAO, VALOR) values (71, current_date + time '10:00', 1, 'Sangria', 30);"
                + " insert into CAIXA_MOVIMENTO (FK_EMPRESA, DATA_HORA, TIPO, DESCRICAO, VALOR) values (71, current_date - 1, 0, 'Ontem', 500);"
                + " insert into CAIXA_MOVIMENTO (FK_EMPRESA, DATA_HORA, TIPO, DESCRICAO, VALOR) values (73, current_date + time '09:00', 0, 'Outra', 7); end");
        Activity tela = consultar(ConsultaOnlineTipo.CONTAS_MOV_CAIXA, ConsultaOnlineMovCaixaView.class, new Intent());
        // Type 1 is an outflow and shows as -30, so the total is 100 - 30 = 70. The date part is
        // matched loosely because it is the day of the run. The rows are passed as the assertion
        // message, so a failure prints them.
        assertTrue(linhas(tela), linhas(tela).matches("[-0-9]+ 09:00:00 \\| Venda \\| 100\n[-0-9]+ 10:00:00 \\| Sangria \\| -30\n"));
        assertEquals("Total: 70,00", total(tela));
    }

    /** From the client screen: the client's sales since the date given. */
    @Test
    public void vendasDoClienteDesdeAData() throws Exception {
        sql("execute block as begin"
                + " insert into PEDIDO (ID, FK_EMPRESA, FK_CADASTRO, DATA_EMISSAO, TOTAL_PEDIDO) values (7101, 71, 72, current_date - 10, 120);"
                + " insert into PEDIDO (ID, FK_EMPRESA, FK_CADASTRO, DATA_EMISSAO, TOTAL_PEDIDO) values (7102, 71, 72, current_date - 2, 30.25);"
                + " insert into PEDIDO (ID, FK_EMPRESA, FK_CADASTRO, DATA_EMISSAO, TOTAL_PEDIDO) values (7103, 71, 72, current_date - 400, 9);"
                + " insert into PEDIDO (ID, FK_EMPRESA, FK_CADASTRO, DATA_EMISSAO, TOTAL_PEDIDO) values (7104, 71, 74, current_date - 2, 50); end");
        // The since-date is about 180 days back, so the orders 10 and 2 days old qualify and the
        // one 400 days old does not. Order 7104 belongs to client 74 and is filtered out by client
        // 72.
        Activity tela = consultar(ConsultaOnlineTipo.VENDAS, ConsultaOnlineVendasView.class, new Intent()
                .putExtra("consulta_tipo", 72).putExtra("consulta_data", System.currentTimeMillis() - 180L * 24 * 3600 * 1000));
        // The newer order 7102 must come first, and 30.25 + 120 = 150.25.
        assertTrue(linhas(tela), linhas(tela).matches("7102 \\| Maria \\| [-0-9: ]+ \\| 30.25\n7101 \\| Maria \\| [-0-9: ]+ \\| 120\n"));
        assertEquals("Total: 150,25", total(tela));
    }

    @Test
    public void resultadoVazioDizQueNaoHa() throws Exception {
        // No client or date extras are given, and the setup deleted company 71's orders, so
        // nothing matches.
        Activity tela = consultar(ConsultaOnlineTipo.VENDAS, ConsultaOnlineVendasView.class, new Intent());
        // An empty result still sets an adapter, which linhas reads as zero rows, and the empty
        // label becomes visible.
        assertEquals("", linhas(tela));
        assertEquals(View.VISIBLE, tela.findViewById(R.id.ConsultaOnline_tvVazio).getVisibility());
    }

    @Test
    public void servidorForaDoArAvisa() throws Exception {
        // Pointing the server at port 1, where nothing answers, makes the query fail. The screen
        // must show the error dialog and leave the list without an adapter.
        apontarServidor(1);
        Activity tela = consultar(ConsultaOnlineTipo.CONTAS_PAGAR, ConsultaOnlineContasView.class, new Intent());
        assertEquals(tela.getString(2131821861), mensagem());
        assertNull(((ListView) tela.findViewById(R.id.ConsultaOnline_lsResultado)).getAdapter());
    }
}
