/*
 * Runs replication end to end against the server that TesteBase points at. Before each test, dados
 * removes products 500 and 501 and their images from the server, then inserts product 500 only in
 * the local database and registers it, so every test starts with exactly one unsent change. The
 * tests send that change from the replication screen or the cash-register helper, pull rows that
 * the server lists in REPLICACAO, wipe the local data, and point at a closed port. Checks read the
 * server through linha, the local database through BaseDados and the local change table, and the
 * screen's result through mensagem, which reads the latest dialog.
 */
package br.com.syrotix.sync;

import br.com.syrotix.teste.TesteBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import br.com.syrotix.R;
import br.com.syrotix.notificacaocliente.NotificacaoClienteUseCase;
import br.com.syrotix.view.ReplicacaoView;
import futura.android.basedados.br.BaseDados;
import futura.android.replicador.br.base.ReplicadorRegistro;
import futura.android.replicador.br.controle.ReplicadorManager;
import genericFutura.controle.ControleCNPJsLiberados;
import genericFutura.controleterminal.ControleUsoTerminal;
import genericFutura.geral.ControleCaixa;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

/** Sending and receiving records, and the replication screen. */
public class ReplicacaoTest extends TesteBase {

    @Before
    public void dados() throws Exception {
        // Image rows go before the products they point to through FK_PRODUTO, and IDs 500 and 501
        // are cleared so that rows left by an earlier run cannot answer the later server reads.
        sql("delete from PRODUTO_IMAGEM where FK_PRODUTO in (500, 501)");
        sql("delete from PRODUTO where ID in (500, 501)");
        local("INSERT INTO produto (_id, descricao) VALUES (500, 'Lápis')");
        // Registering the insert adds the one row to the local change table that contarChange
        // counts and that the send screen lists as waiting.
        ReplicadorRegistro.registrar("produto", 500, ReplicadorRegistro.TipoOperacao.INSERT);
    }

    @Test
    public void registroSalvoChegaAoServidorPelaTela() throws Exception {
        ReplicacaoView vTela = Robolectric.buildActivity(ReplicacaoView.class).setup().get();
        // Idling lets work posted during setup fill the waiting list, which must hold only the
        // change registered in dados.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, ((ListView) vTela.findViewById(R.id.ReplicacaoOutrasInfoFrag_lsAguardandoEnvio)).getCount());
        vTela.findViewById(R.id.fab_replicacao_enviar).performClick();
        // The send finishes when a non-progress dialog appears, and its text is the outcome.
        aguardar(() -> mensagem() != null);
        assertEquals(vTela.getString(R.string.Msg_ProcessadoComSucesso), mensagem());
        assertEquals("Lápis", linha("select DESCRICAO from PRODUTO where ID = 500").getString("DESCRICAO"));
        // A successful send empties the local change table, and the server now holds the product
        // under the same ID.
        assertEquals(0, contarChange());
        // The cash-register strip of the home screen sends through the same path.
        sql("delete from CAIXA where ID = 3");
        // The server's CAIXA 3 was deleted just above, so the opening time read back at the end
        // can only come from this send.
        local("INSERT INTO CAIXA (_ID, FK_TERMINAL, ABERTURA_DATA_HORA) VALUES (3, 1, '2026-01-02 08:00:00')");
        ReplicadorRegistro.registrar("CAIXA", 3, ReplicadorRegistro.TipoOperacao.INSERT);
        assertTrue(ControleCaixa.existeRegistrosPendentes());
        final boolean[] vFim = {false};
        // OnErro does nothing, so a failed send leaves vFim false and aguardar fails with a
        // timeout after 20 s.
        ControleCaixa.enviarRegistrosPendentes(vTela, new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override public void OnSucesso() { vFim[0] = true; }
            @Override public void OnErro(String pMensagem) { }
        });
        aguardar(() -> vFim[0]);
        assertFalse(ControleCaixa.existeRegistrosPendentes());
        assertEquals("2026-01-02 08:00:00", linha("select ABERTURA_DATA_HORA from CAIXA where ID = 3").getString("ABERTURA_DATA_HORA"));
    }

    @Test
    public void alteracaoDoServidorChegaAoDispositivoEAoHistorico() throws Exception {
        sql("insert into PRODUTO (ID, DESCRICAO) values (501, 'Borracha')");
        // A REPLICACAO row is what marks a server record for devices to pull, and the test waits
        // for it to arrive locally.
        sql("insert into REPLICACAO (TABELA, PK, OPERACAO) values ('PRODUTO', '501', 0)");
        ReplicadorManager.getInstance(RuntimeEnvironment.getApplication()).startReplication();
        SharedPreferences vHistorico = RuntimeEnvironment.getApplication()
                .getSharedPreferences(ReplicadorManager.PREFERENCIAS, 0);
        // The run is complete once it has written a status into the replication preferences, which
        // are also the history the screen lists.
        aguardar(() -> vHistorico.getString("status", null) != null);
        assertEquals("Borracha", BaseDados.getInstance().getLoockup("501", "produto", "_id", "descricao", null));
        // The same run also pushed the pending local insert of 500, so one replication both
        // receives and sends.
        assertNotNull(linha("select ID from PRODUTO where ID = 500"));
        ReplicacaoView vTela = Robolectric.buildActivity(ReplicacaoView.class).setup().get();
        // Refresh reloads the history list, and its first row must show the status of the run
        // above.
        vTela.findViewById(R.id.fab_replicacao_atualizar).performClick();
        ListView vHistoricoTela = vTela.findViewById(R.id.ReplicacaoReceberFrag_lsRecebimento);
        assertEquals("Sucesso", ((TextView) vHistoricoTela.getAdapter().getView(0, null, vHistoricoTela)
                .findViewById(R.id.ReplicacaoItem_tvStatus)).getText().toString());
    }

    /** A print layout added on the server reaches the device's layout, and a later change still arrives. */
    @Test
    public void layoutDoServidorChegaAoDispositivo() throws Exception {
        // The upsert keeps the test repeatable whether or not layout 3 already exists on the
        // server.
        sql("update or insert into LAYOUT (ID, DESCRICAO, TIPO, CABECALHO) values (3, 'Cupom', 0, 'PEDIDO {_ID}') matching (ID)");
        sql("insert into REPLICACAO (TABELA, PK, OPERACAO) values ('LAYOUT', '3', 0)");
        sql("insert into PRODUTO (ID, DESCRICAO) values (501, 'Régua')");
        // This product is queued with a different OPERACAO value than the layout, and it must
        // still arrive in the same run.
        sql("insert into REPLICACAO (TABELA, PK, OPERACAO) values ('PRODUTO', '501', 1)");
        ReplicadorManager.getInstance(RuntimeEnvironment.getApplication()).startReplication();
        SharedPreferences vHistorico = RuntimeEnvironment.getApplication().getSharedPreferences(ReplicadorManager.PREFERENCIAS, 0);
        aguardar(() -> vHistorico.getString("status", null) != null);
        // Joining three columns with '|' checks the description, type and header in one lookup.
        assertEquals("Cupom|0|PEDIDO {_ID}", BaseDados.getInstance().getLoockup("3", "layout", "_id",
                "descricao || '|' || tipo || '|' || cabecalho", null));
        assertEquals("Régua", BaseDados.getInstance().getLoockup("501", "produto", "_id", "descricao", null));
    }

    @Test
    public void zerarApagaOsDadosLocais() throws Exception {
        ReplicacaoView vTela = Robolectric.buildActivity(ReplicacaoView.class).setup().get();
        vTela.findViewById(R.id.fab_replicacao_zerar).performClick();
        // Idling shows the confirmation dialog that clicarOk accepts.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        clicarOk();
        assertTrue(vTela.isFinishing());
        // After the wipe, the product from dados is gone locally and no change remains to be sent.
        assertNull(BaseDados.getInstance().getLoockup("500", "produto", "_id", "descricao", null));
        assertEquals(0, contarChange());
    }

    @Test
    public void servidorForaDoArMantemPendentesEMostraErro() throws Exception {
        // Port 1 is closed, so the connection fails while the local change is still pending.
        apontarServidor(1);
        ReplicacaoView vTela = Robolectric.buildActivity(ReplicacaoView.class).setup().get();
        vTela.findViewById(R.id.fab_replicacao_enviar).performClick();
        aguardar(() -> mensagem() != null);
        assertEquals(vTela.getString(R.string.MsgRegistrosPendentesEnvio), mensagem());
        // The failed send keeps its one pending row.
        assertEquals(1, contarChange());
    }

    @Test
    public void licencasRecusadasENotificacoes() throws Exception {
        FragmentActivity vTela = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The theme is applied before any dialog is built on this plain activity.
        vTela.setTheme(futura.android.br.R.style.AppTheme);
        new ControleUsoTerminal(vTela.getSupportFragmentManager(), 12, false).validaUsoTerminal();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The refusal message must include the 12 passed to the constructor.
        assertTrue(mensagem().contains("12"));
        new ControleCNPJsLiberados(vTela).execute();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(vTela.getString(R.string.cnpj_nao_liberado), mensagem());
        // The row for client 12 must produce a system notification, which the shadow
        // NotificationManager counts.
        sql("insert into NOTIFICACAO_CLIENTE (FK_CLIENTE, TITULO, MENSAGEM) values (12, 'Aviso', 'Pagamento confirmado')");
        new NotificacaoClienteUseCase(vTela, 12, false).execute();
        android.app.NotificationManager vManager = vTela.getSystemService(android.app.NotificationManager.class);
        aguardar(() -> Shadows.shadowOf(vManager).size() > 0);
    }

    /** Message of the latest dialog (not the progress one), or null. */
    private static String mensagem() {
        Dialog vDialog = ShadowDialog.getLatestDialog();
        if (vDialog == null || !vDialog.isShowing() || vDialog instanceof android.app.ProgressDialog) return null;
        TextView vTexto = vDialog.findViewById(android.R.id.message);
        return vTexto == null ? null : vTexto.getText().toString();
    }

    private static void clicarOk() {
        Dialog vDialog = ShadowDialog.getLatestDialog();
        // Both the androidx and the framework AlertDialog are handled; any other dialog type makes
        // the framework cast throw.
        if (vDialog instanceof AlertDialog) ((AlertDialog) vDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else ((android.app.AlertDialog) vDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click handler's posted work run before the caller checks its effects.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static int contarChange() {
        // COUNT(*) always returns one row, so moveToFirst is enough, and finally closes the cursor
        // even when reading fails.
        android.database.Cursor vCursor = BaseDados.getInstance().rawQuery("SELECT COUNT(*) FROM change", null);
        try {
            vCursor.moveToFirst();
            return vCursor.getInt(0);
        } finally {
            vCursor.close();
        }
    }
}
