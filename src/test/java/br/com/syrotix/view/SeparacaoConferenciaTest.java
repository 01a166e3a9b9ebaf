/*
 * Robolectric tests for the order picking (separação) and conference (conferência) screens,
 * checked against both the server database (sql, linha) and the device database (local, consulta).
 * Before each test, dados rebuilds order 9100 on the server with three items, along with the
 * device's products, barcodes and stock locations. Before a screen opens, pedidoLocal and
 * separacao copy that order, and a started picking, to the device. The helpers open an activity
 * and drain the main looper, find the latest AlertDialog on screen, and join row texts into one
 * string so each assertion compares a single value. Tests act through clicks, menu actions and
 * editor actions, then check the server's status columns once the screen finishes.
 */
package br.com.syrotix.view;

import br.com.syrotix.teste.TesteBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import br.com.syrotix.R;
import br.com.syrotix.dialog.PedidoSeparacaoSubmenuDialog.PedidoSeparacaoSubmenuSubMenuTipo;
import br.com.syrotix.lib.tipo.TiposPedido;
import futura.android.basedados.br.BaseDados;
import futura.android.geral.Tipos;
import futura.android.util.br.customizacoes.Getlookup;
import genericFutura.barcodereader.CameraDispositivo;
import genericFutura.model.geral.Parametros;

/**
 * An order found by its QR code or its number, its picking (start, header, sorted items, save, finish after
 * the server's check, cancel) and its conference (header, items read as the settings say, observation, finish).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SeparacaoConferenciaTest extends TesteBase {

    @Before
    public void dados() throws Exception {
        // Deletes children before parents (picking items, pickings, then order 9100's items and
        // the order) so no row is left pointing at a removed one. Every picking on the server is
        // removed, not just those of order 9100.
        sql("delete from PEDIDO_SEPARACAO_ITEM");
        sql("delete from PEDIDO_SEPARACAO");
        sql("delete from PEDIDO_ITEM where FK_PEDIDO = 9100");
        sql("delete from PEDIDO where ID = 9100");
        sql("update or insert into CADASTRO (ID, FANTASIA) values (9100, 'Mercado Sol') matching (ID)");
        // Products 9101 Arroz, 9102 Café and 9103 Feijão. The barcode "78900" + i gives 789000,
        // 789001 and 789002. The location from "CAB".charAt(i) + "-0" + i gives C-00 for Arroz,
        // A-01 for Café and B-02 for Feijão.
        String[] produtos = {"Arroz", "Café", "Feijão"};
        for (int i = 0; i < 3; i++) {
            sql("update or insert into PRODUTO (ID, DESCRICAO) values (?, ?) matching (ID)", 9101 + i, produtos[i]);
            local("INSERT INTO produto (_id, descricao) VALUES (" + (9101 + i) + ", '" + produtos[i] + "')");
            local("INSERT INTO produto_codigo_barra (_id, fk_produto, codigo_barra) VALUES (" + (9101 + i) + ", " + (9101 + i) + ", '78900" + i + "')");
            local("INSERT INTO produto_estoque (_id, fk_empresa, fk_produto, local_estoque) VALUES (" + i + ", 1, " + (9101 + i) + ", '" + "CAB".charAt(i) + "-0" + i + "')");
        }
        // The order starts on the server with PROCESSO_STATUS 0.
        sql("insert into PEDIDO (ID, FK_EMPRESA, NRO_PEDIDO, FK_CADASTRO, STATUS, PROCESSO_STATUS, OBSERVACAO, QTD_VOLUME, ESPECIE)"
                + " values (9100, 1, 'P9100', 9100, 1, 0, 'Entregar pela manhã', 3, 'Caixa')");
        // Sequence 1 is Feijão (2 units), 2 Arroz, 3 Café.
        sql("insert into PEDIDO_ITEM (ID, FK_PEDIDO, SEQUENCIA, FK_PRODUTO, QUANTIDADE) values (9101, 9100, 1, 9103, 2)");
        sql("insert into PEDIDO_ITEM (ID, FK_PEDIDO, SEQUENCIA, FK_PRODUTO, QUANTIDADE) values (9102, 9100, 2, 9101, 1)");
        sql("insert into PEDIDO_ITEM (ID, FK_PEDIDO, SEQUENCIA, FK_PRODUTO, QUANTIDADE) values (9103, 9100, 3, 9102, 1)");
        // Company 1 and customer 9100 exist locally, so the screens can resolve their names.
        local("INSERT INTO cadastro (_id, fantasia, chk_empresa) VALUES (1, 'Loja Centro', 'S')");
        local("INSERT INTO cadastro (_id, fantasia, chk_cliente) VALUES (9100, 'Mercado Sol', 'S')");
    }

    @After
    public void fechar() {
        System.clearProperty(CameraDispositivo.IMAGEM);
    }

    /** The order as the server has it, on the device. */
    private static void pedidoLocal(int processo) {
        // The processo argument sets the local process status, so a test can choose which stage
        // the order is already in.
        local("INSERT INTO pedido (_id, fk_empresa, nro_pedido, fk_cadastro, status, processo_status, observacao, qtd_volume, especie)"
                + " VALUES (9100, 1, 'P9100', 9100, 1, " + processo + ", 'Entregar pela manhã', 3, 'Caixa')");
        local("INSERT INTO pedido_item (_id, fk_pedido, sequencia, fk_produto, quantidade) VALUES (9101, 9100, 1, 9103, 2),"
                + " (9102, 9100, 2, 9101, 1), (9103, 9100, 3, 9102, 1)");
    }

    /** The order on the device with its picking 1, started and nothing picked. */
    private static PedidoSeparacaoView separacao(PedidoSeparacaoSubmenuSubMenuTipo operacao) {
        pedidoLocal(1);
        // Picking 1 has status 1 and a start time, and no item is marked yet. Its three items are
        // linked to order items 9101, 9102 and 9103, in that order.
        local("INSERT INTO pedido_separacao (_id, fk_pedido, nro_separacao, status, data_hora_inicio) VALUES (1, 9100, 1, 1, '2026-03-02 08:00:00')");
        local("INSERT INTO pedido_separacao_item (_id, fk_pedido_separacao, fk_pedido_item) VALUES (1, 1, 9101), (2, 1, 9102), (3, 1, 9103)");
        // The operation travels in the intent as its enum ordinal.
        return abrir(PedidoSeparacaoView.class, new Intent().putExtra("id", 1).putExtra("operacao", operacao.ordinal()));
    }

    private static <T extends Activity> T abrir(Class<T> tela, Intent intent) {
        T activity = Robolectric.buildActivity(tela, intent).setup().get();
        // Draining the main looper lets the work that setup posted finish before any assertion.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** The first row of a local query, its columns joined by "|". */
    private static String consulta(String sql) {
        // The cursor is closed by try-with-resources.
        try (Cursor c = BaseDados.getInstance().rawQuery(sql, null)) {
            StringBuilder s = new StringBuilder();
            // moveToFirst is checked on every pass, so an empty result gives "". A null column
            // appears as the text "null".
            for (int i = 0; c.moveToFirst() && i < c.getColumnCount(); i++)
                s.append(i == 0 ? "" : "|").append(c.getString(i));
            return s.toString();
        }
    }

    /** The message or menu on screen (androidx dialogs), or null. */
    private static AlertDialog dialogo() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only an AlertDialog that is still showing counts; a dismissed one, or any other dialog
        // type, gives null.
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    private static String mensagem() {
        // Expects a message dialog on screen; with none, dialogo() returns null and this throws.
        return ((TextView) dialogo().findViewById(android.R.id.message)).getText().toString();
    }

    /** One text of each row of the list, in the order shown, joined by ",". */
    private static String linhas(RecyclerView lista, int id) {
        // Drains the looper first so pending list updates are bound. Only rows attached to the
        // list are read.
        idle();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lista.getChildCount(); i++)
            s.append(i == 0 ? "" : ",").append(((TextView) lista.getChildAt(i).findViewById(id)).getText());
        return s.toString();
    }

    @Test
    public void cartaoDaHomeEQrCodeIniciamSeparacao() throws Exception {
        // Sets the sales-process control setting to SIM before the home screen is built.
        Parametros.getInstace().setControlaProcessoVenda(Tipos.ControlaProcessoVenda.SIM);
        MainView home = abrir(MainView.class, null);
        // Clears the activities started during setup, so the next one read is the one the card
        // starts.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.Main_cvSeparar).performClick();
        Intent cartao = shadowOf(home).getNextStartedActivity();
        assertEquals(PedidoSeparacaoConsultaView.class.getName(), cartao.getComponent().getClassName());

        PedidoSeparacaoConsultaView tela = abrir(PedidoSeparacaoConsultaView.class, cartao);
        tela.findViewById(R.id.PedidoProcessoConsulta_btnQrCode).performClick();
        Intent leitura = shadowOf(tela).getNextStartedActivityForResult().intent;
        // Encodes the order id "9100" as a 200x200 QR matrix and passes it to mostrar before the
        // reader activity is built.
        mostrar(new QRCodeWriter().encode("9100", BarcodeFormat.QR_CODE, 200, 200));
        // The reader's class is taken by name from the intent the search screen started.
        Activity leitor = Robolectric.buildActivity(Class.forName(leitura.getComponent().getClassName()).asSubclass(Activity.class), leitura).setup().get();
        aguardar(leitor::isFinishing);
        shadowOf(tela).receiveResult(leitura, shadowOf(leitor).getResultCode(), shadowOf(leitor).getResultIntent());
        aguardar(() -> dialogo() != null);
        // The menu for the found order offers one choice; picking it starts the picking screen
        // with the INICIAR operation.
        assertEquals(1, dialogo().getListView().getCount());
        dialogo().getListView().performItemClick(null, 0, 0);
        Intent aberta = shadowOf(tela).getNextStartedActivity();
        assertEquals(PedidoSeparacaoView.class.getName(), aberta.getComponent().getClassName());
        assertEquals(PedidoSeparacaoSubmenuSubMenuTipo.INICIAR.ordinal(), aberta.getIntExtra("operacao", -1));
        // A started picking now exists on the device: order 9100, number 1, status 1, with one
        // item per order item (3).
        assertEquals("9100|1|1|3", consulta("select fk_pedido, nro_separacao, status, (select count(*) from pedido_separacao_item"
                + " where fk_pedido_separacao = ps._id) from pedido_separacao ps where _id = " + aberta.getIntExtra("id", 0)));

        // Back on the list, the open picking may be continued or viewed.
        tela = abrir(PedidoSeparacaoConsultaView.class, null);
        RecyclerView lista = tela.findViewById(R.id.PedidoProcessoConsulta_lsRegistros);
        assertEquals("Pedido 9100 · separação 1 · INICIADO", linhas(lista, android.R.id.text1));
        lista.getChildAt(0).performClick();
        // Tapping the open picking offers two choices: continue or view.
        assertEquals(2, dialogo().getListView().getCount());
    }

    @Test
    public void separacaoFinalizadaDeixaPedidoSeparadoNoServidor() throws Exception {
        PedidoSeparacaoView tela = separacao(PedidoSeparacaoSubmenuSubMenuTipo.INICIAR);
        assertEquals("P9100", texto(tela, R.id.PedidoSeparacaoGeralFrag_tvNroPedido));
        assertEquals("INICIADO", texto(tela, R.id.PedidoSeparacaoGeralFrag_tvStatus));
        assertEquals("02/03/2026 08:00:00", texto(tela, R.id.PedidoSeparacaoGeralFrag_getlookupDateDataEmissao));
        assertEquals("Mercado Sol", ((Getlookup) tela.findViewById(R.id.PedidoSeparacaoGeralFrag_GetlookupCadastro)).getAutoFitTextViewText());
        RecyclerView lista = tela.findViewById(R.id.PedidoSeparacaoItensFrag_lsItens);
        // The default order follows the item sequence: Feijão (1), Arroz (2), Café (3). Quantities
        // show as doubles, for example "2.0".
        assertEquals("Feijão,Arroz,Café", linhas(lista, R.id.VendaCadastroItens_tvDescricao));
        assertEquals("2.0,1.0,1.0", linhas(lista, R.id.VendaCadastroItens_tvQuantidade));
        Spinner ordem = tela.findViewById(R.id.PedidoSeparacaoItensFrag_btnConsulta);
        ordem.setSelection(TiposPedido.OrdenacaoVisualizacaoPedidoSeparacaoItem.DESCRICAO_DECRESCENTE.ordinal());
        assertEquals("Feijão,Café,Arroz", linhas(lista, R.id.VendaCadastroItens_tvDescricao));
        ordem.setSelection(TiposPedido.OrdenacaoVisualizacaoPedidoSeparacaoItem.LOCALIZACAO_CRESCENTE.ordinal());
        // With the locations from dados, ascending order is A-01 (Café), B-02 (Feijão), C-00
        // (Arroz).
        assertEquals("A-01,B-02,C-00", linhas(lista, R.id.VendaCadastroItens_tvLocalizacao));
        // A click on a row marks its item as picked.
        for (int i = 0; i < 3; i++)
            lista.getChildAt(i).performClick();
        tela.findViewById(R.id.fab_pedido_separacao).performClick();
        aguardar(tela::isFinishing);
        // After the server's check, the picking is status 2, all 3 items are marked, and the order
        // moves to process status 2.
        assertEquals(2, linha("select STATUS from PEDIDO_SEPARACAO where ID = 1").getInt("STATUS").intValue());
        assertEquals(3, linha("select sum(SEPARADO) S from PEDIDO_SEPARACAO_ITEM where FK_PEDIDO_SEPARACAO = 1").getInt("S").intValue());
        assertEquals(2, linha("select PROCESSO_STATUS from PEDIDO where ID = 9100").getInt("PROCESSO_STATUS").intValue());
    }

    @Test
    public void finalizarExigeItensSeparadosEOutraSeparacaoAbertaMantemPedido() throws Exception {
        // A second open picking (900) for the same order on the server.
        sql("insert into PEDIDO_SEPARACAO (ID, FK_PEDIDO, STATUS) values (900, 9100, 1)");
        PedidoSeparacaoView tela = separacao(PedidoSeparacaoSubmenuSubMenuTipo.EDITAR);
        // With nothing marked yet, finishing shows the pending-items message and the screen stays
        // open.
        tela.findViewById(R.id.fab_pedido_separacao).performClick();
        idle();
        assertEquals(tela.getString(R.string.separacao_itens_pendentes), mensagem());
        assertFalse(tela.isFinishing());
        RecyclerView lista = tela.findViewById(R.id.PedidoSeparacaoItensFrag_lsItens);
        for (int i = 0; i < 3; i++)
            lista.getChildAt(i).performClick();
        ((Toolbar) tela.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_cadastro_finalizar, 0);
        aguardar(tela::isFinishing);
        assertEquals(2, linha("select STATUS from PEDIDO_SEPARACAO where ID = 1").getInt("STATUS").intValue());
        // The finished picking is status 2, but with picking 900 still open the order stays at
        // process status 1 rather than 2.
        assertEquals(1, linha("select PROCESSO_STATUS from PEDIDO where ID = 9100").getInt("PROCESSO_STATUS").intValue());
    }

    @Test
    public void salvarGuardaMarcasSemFinalizar() throws Exception {
        PedidoSeparacaoView tela = separacao(PedidoSeparacaoSubmenuSubMenuTipo.EDITAR);
        RecyclerView lista = tela.findViewById(R.id.PedidoSeparacaoItensFrag_lsItens);
        // Row 1 is Arroz, order item 9102, which is picking item 2.
        lista.getChildAt(1).performClick();
        ((Toolbar) tela.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_cadastro_salvar, 0);
        aguardar(tela::isFinishing);
        // Saving keeps the picking open (status 1, no end time) and keeps only the one mark.
        assertEquals(1, linha("select STATUS from PEDIDO_SEPARACAO where ID = 1 and DATA_HORA_FIM is null").getInt("STATUS").intValue());
        assertEquals(1, linha("select sum(SEPARADO) S from PEDIDO_SEPARACAO_ITEM where FK_PEDIDO_SEPARACAO = 1").getInt("S").intValue());
        assertEquals(1, linha("select SEPARADO from PEDIDO_SEPARACAO_ITEM where ID = 2").getInt("SEPARADO").intValue());
    }

    @Test
    public void cancelarPedeConfirmacaoEVisualizarSaiSemPerguntar() throws Exception {
        PedidoSeparacaoView tela = separacao(PedidoSeparacaoSubmenuSubMenuTipo.INICIAR);
        // Back on a picking being started asks to cancel; confirming finishes with
        // RESULT_CANCELED.
        tela.onBackPressed();
        idle();
        assertEquals(tela.getString(R.string.cancelar), mensagem());
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(tela.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tela).getResultCode());

        // Empties the local tables so separacao can insert the same ids again.
        for (String tabela : new String[]{"pedido_separacao_item", "pedido_separacao", "pedido_item", "pedido"})
            local("DELETE FROM " + tabela);
        tela = separacao(PedidoSeparacaoSubmenuSubMenuTipo.VISUALIZAR);
        assertEquals(View.GONE, tela.findViewById(R.id.fab_pedido_separacao).getVisibility());
        assertEquals(0, ((Toolbar) tela.findViewById(R.id.toolbar)).getMenu().size());
        assertFalse(((RecyclerView) tela.findViewById(R.id.PedidoSeparacaoItensFrag_lsItens)).getChildAt(0).isEnabled());
        // The reset drops the earlier dialog, so the null asserted below reflects only this back
        // press.
        ShadowDialog.reset();
        tela.onBackPressed();
        assertTrue(tela.isFinishing());
        assertNull(dialogo());
    }

    @Test
    public void conferenciaPeloNumeroDigitadoDeixaPedidoConferido() throws Exception {
        PedidoConferenciaConsultaView busca = abrir(PedidoConferenciaConsultaView.class, null);
        ((EditText) busca.findViewById(R.id.PedidoProcessoConsulta_edPedido)).setText("9100");
        busca.findViewById(R.id.PedidoProcessoConsulta_btnBuscar).performClick();
        // The search runs in the background; the test waits for the conference screen to be
        // started.
        aguardar(() -> shadowOf(busca).peekNextStartedActivity() != null);
        PedidoConferenciaView tela = abrir(PedidoConferenciaView.class, shadowOf(busca).getNextStartedActivity());
        assertEquals("P9100", texto(tela, R.id.PedidoVendaConferenciaGeralFrag_tvNroPedido));
        assertEquals("3", texto(tela, R.id.PedidoVendaConferenciaGeralFrag_QuantidadeVolume));
        assertEquals("Caixa", texto(tela, R.id.PedidoVendaConferenciaGeralFrag_Especie));
        assertEquals("Entregar pela manhã", texto(tela, R.id.PedidoConferenciaOutrasInfoFrag_edObservacao));
        // Reads Feijão twice (it was ordered as 2) and Arroz and Café once each, so every item is
        // fully conferred.
        for (String codigo : new String[]{"789002", "789002", "789000", "789001"})
            ler(tela, codigo);
        RecyclerView lista = tela.findViewById(R.id.PedidoConferenciaFrag_lsItens);
        assertEquals("Pedido: 2 · conferido: 2,Pedido: 1 · conferido: 1,Pedido: 1 · conferido: 1", linhas(lista, android.R.id.text2));
        tela.findViewById(R.id.fab_pedido_separacao).performClick();
        aguardar(tela::isFinishing);
        // A finished conference moves the order to process status 3.
        assertEquals(3, linha("select PROCESSO_STATUS from PEDIDO where ID = 9100").getInt("PROCESSO_STATUS").intValue());
    }

    private static void ler(Activity tela, String codigo) {
        EditText campo = tela.findViewById(R.id.PedidoConferenciaFrag_edCodigo);
        campo.setText(codigo);
        // The DONE editor action submits the typed code as one reading.
        campo.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    @Test
    public void conferenciaComQuantidadeDigitadaRecusaExcessoEProdutoDeFora() throws Exception {
        // With this setting, each reading asks for a quantity in a dialog. pedidoLocal(2) puts the
        // order at the picked stage on the device.
        Parametros.getInstace().setConferenciaQuantidadeDigita(true);
        pedidoLocal(2);
        PedidoConferenciaView tela = abrir(PedidoConferenciaView.class, new Intent().putExtra(PedidoConferenciaView.PEDIDO_ID, 9100));
        // Each row is code, typed quantity, expected message. 3 of Feijão is over its 2 and is
        // refused; 2 is accepted with no message; code 123 is not in the order and is refused.
        String[][] leituras = {{"789002", "3", tela.getString(R.string.conferencia_quantidade_excedida)}, {"789002", "2", null},
                {"123", "1", tela.getString(R.string.conferencia_produto_fora_pedido)}};
        for (String[] leitura : leituras) {
            ler(tela, leitura[0]);
            campo(dialogo().getWindow().getDecorView()).setText(leitura[1]);
            dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // A null expectation means no dialog is left showing after the confirm.
            assertEquals(leitura[2], dialogo() == null ? null : mensagem());
            if (dialogo() != null)
                dialogo().dismiss();
        }
        RecyclerView lista = tela.findViewById(R.id.PedidoConferenciaFrag_lsItens);
        // Only the accepted 2 of Feijão was counted; Arroz and Café stay at 0, so finishing is
        // refused below.
        assertEquals("Pedido: 2 · conferido: 2,Pedido: 1 · conferido: 0,Pedido: 1 · conferido: 0", linhas(lista, android.R.id.text2));
        tela.findViewById(R.id.fab_pedido_separacao).performClick();
        idle();
        assertEquals(tela.getString(R.string.conferencia_itens_pendentes), mensagem());
        assertFalse(tela.isFinishing());
    }

    /** A decimal quantity read in parts adds up to the item's quantity: no part is refused as excess, and it finishes. */
    @Test
    public void conferenciaDeQuantidadeDecimalEmPartesFinaliza() throws Exception {
        Parametros.getInstace().setConferenciaQuantidadeDigita(true);
        pedidoLocal(2);
        // Feijão's quantity becomes 0.9, read below as three parts of "0,3".
        local("UPDATE pedido_item SET quantidade = 0.9 WHERE _id = 9101");
        PedidoConferenciaView tela = abrir(PedidoConferenciaView.class, new Intent().putExtra(PedidoConferenciaView.PEDIDO_ID, 9100));
        String[][] leituras = {{"789002", "0,3"}, {"789002", "0,3"}, {"789002", "0,3"}, {"789000", "1"}, {"789001", "1"}};
        for (String[] leitura : leituras) {
            ler(tela, leitura[0]);
            campo(dialogo().getWindow().getDecorView()).setText(leitura[1]);
            dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Passes only if every reading, including each 0,3 part, closes its dialog without a
            // refusal message.
            assertNull(dialogo() == null ? null : mensagem());
        }
        tela.findViewById(R.id.fab_pedido_separacao).performClick();
        aguardar(tela::isFinishing);
    }

    private static EditText campo(View v) {
        if (v instanceof EditText)
            return (EditText) v;
        // Searches depth-first and returns the first EditText found, or null if the tree has none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = campo(((ViewGroup) v).getChildAt(i));
            if (e != null)
                return e;
        }
        return null;
    }

    @Test
    public void conferenciaDoProcessoRecusaPedidoNaoSeparado() throws Exception {
        PedidoConferenciaProcessoConsultaView busca = abrir(PedidoConferenciaProcessoConsultaView.class, null);
        ((EditText) busca.findViewById(R.id.PedidoProcessoConsulta_edPedido)).setText("9100");
        busca.findViewById(R.id.PedidoProcessoConsulta_btnBuscar).performClick();
        aguardar(() -> dialogo() != null);
        // The server's order is still at process status 0, which this search refuses as "Inicial"
        // without opening a conference.
        assertEquals(busca.getString(R.string.conferencia_processo_invalido, "Inicial"), mensagem());
        assertNull(shadowOf(busca).getNextStartedActivity());
    }
}
