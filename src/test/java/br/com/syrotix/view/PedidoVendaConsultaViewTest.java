/*
 * Tests the order list screen under Robolectric against two stores: `sql` and `linha` work on the
 * server's tables, and `local` and `BaseConsulta` work on the device's tables. `dados` seeds the
 * company, client and product, and `pedido` builds each order. The helpers drive the screen's own
 * dialogs: `menu` taps a card, `escolher` picks an option, and `aberto` finds the dialog on top.
 * `aguardar` waits for background work before asserting on the stores or on started intents. For
 * printing, `impressora` points a shadow Bluetooth socket at a byte buffer, and `impresso` reads
 * that buffer once the print ends.
 */
package br.com.syrotix.view;

import br.com.syrotix.teste.TesteBase;

import static br.com.syrotix.lib.tipo.TiposComum.PedidoStatus.*;
import static futura.android.dialog.SubMenuDialog.SubMenuTipo.*;
import static futura.android.replicador.br.controle.ReplicadorConfig.ReplicadorTipoPapel.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import br.com.syrotix.lib.tipo.TiposComum;
import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.sistema.BaseConsulta;
import futura.android.br.R;
import futura.android.dialog.SubMenuDialog.SubMenuTipo;
import futura.android.geral.Tipos;
import futura.android.replicador.br.base.ReplicadorEnvio;
import futura.android.replicador.br.base.ReplicadorRegistro;
import futura.android.replicador.br.controle.ReplicadorConfig;
import futura.android.util.br.customizacoes.Getlookup;
import genericFutura.bluetooth.BluetoothPrinterActivity;
import genericFutura.controleacesso.ControleAcesso;
import genericFutura.geral.PedidoCancelamento;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;

/**
 * The order list (device and server), the actions of an order's menu, synchronising, the order form by
 * number, what the order screen hands back, an order's tracking; printing on a paired Bluetooth printer
 * (Robolectric's adapter and socket; the test reads what was written to the socket) and the printer settings.
 */
public class PedidoVendaConsultaViewTest extends TesteBase {

    /**
     * Shared parameters singleton. Screens read its values when they are built, so
     * `abrirFichaPeloNumero` builds a second screen after changing it.
     */
    private Parametros p;

    @Before
    public void dados() throws Exception {
        // `update or insert` writes these server rows whether or not they already exist. Client 5
        // and product 7 are written to both stores because the orders point at those ids on each
        // side.
        sql("update or insert into EMPRESA (ID, FANTASIA, RAZAO_SOCIAL, CNPJ) values (1, 'Loja', 'Loja Ltda', '12.345.678/0001-90')");
        sql("update or insert into CADASTRO (ID, FANTASIA, CNPJ_CPF) values (5, 'Ana', '123.456.789-09')");
        sql("update or insert into PRODUTO (ID, DESCRICAO, REFERENCIA) values (7, 'Caneta azul', 'CAN1')");
        local("INSERT INTO cadastro (_id, fantasia) VALUES (5, 'Ana')");
        local("INSERT INTO produto (_id, descricao) VALUES (7, 'Caneta azul')");
        p = Parametros.getInstace();
        // Company 1 is the one every order from `pedido` belongs to; order 32 of company 2 stays
        // out of the list.
        p.setEmpresaInteger(1);
    }

    /** An order of company 1, seller 3, client 5, one item (2 x 12.50) and total 22; on the server too unless pendente. */
    private void pedido(int id, TiposComum.PedidoStatus status, boolean pendente) throws Exception {
        // Clears the server rows tied to this id, the child tables before PEDIDO, so a test can
        // reuse an id and start from a known order.
        for (String t : new String[]{"PEDIDO_LOG", "PEDIDO_ENTREGA", "NOTA_FISCAL", "PEDIDO_ITEM"}) sql("delete from " + t + " where FK_PEDIDO = ?", id);
        sql("delete from IMPRESSAO_FILA where FK_DOCUMENTO = ?", id);
        sql("delete from PEDIDO where ID = ?", id);
        // The status is stored as the enum's ordinal. The date is now because an order dated in
        // 2001 is left out of the list in `listaDoDispositivoEDoServidorComFiltro`.
        local("INSERT INTO pedido (_id, fk_empresa, fk_vendedor, fk_cadastro, data_emissao, status, total_pedido) VALUES ("
                + id + ", 1, 3, 5, datetime('now', 'localtime'), " + status.ordinal() + ", 22)");
        // The item id is the order id with "1" appended as text: for order 34 it is 341, the row
        // the edit test reads back. The server's `id * 10 + 1` gives the same number.
        local("INSERT INTO pedido_item (_id, fk_pedido, sequencia, fk_produto, quantidade, valor_unitario, valor_total)"
                + " VALUES (" + id + "1, " + id + ", 1, 7, 2, 12.5, 25)");
        if (pendente) {
            // A pending order is only queued for sending and is not written to the server, so the
            // screen's send or sync must carry it there.
            ReplicadorRegistro.registrar("pedido", id, ReplicadorRegistro.TipoOperacao.INSERT);
            return;
        }
        // The server total of 22 differs from the item's 25 (2 x 12.5), which is how the
        // recalculation tests see a change to 25.
        sql("insert into PEDIDO (ID, FK_EMPRESA, FK_VENDEDOR, FK_CADASTRO, STATUS, TOTAL_PEDIDO) values (?, 1, 3, 5, ?, 22)", id, status.ordinal());
        sql("insert into PEDIDO_ITEM (ID, FK_PEDIDO, SEQUENCIA, FK_PRODUTO, QUANTIDADE, VALOR_UNITARIO, VALOR_TOTAL)"
                + " values (?, ?, 1, 7, 2, 12.5, 25)", id * 10 + 1, id);
    }

    /** Gives the device's order type 2, carrier 6, delivery address 9, a 20% discount (5) and freight 2: its total stays 22. */
    private static void descontoEFrete(int id) {
        // Device only. Products 25, less the discount 5, plus freight 2, keep the total at 22 as
        // `pedidoEnviadoVisualizadoMantemOsDados` expects.
        local("UPDATE pedido SET fk_tipo_pedido = 2, fk_transportadora = 6, fk_endereco_entrega = 9, total_produto = 25,"
                + " total_desconto = 5, total_desconto_percentual = 20, total_frete = 2 WHERE _id = " + id);
    }

    private int status(int id) throws Exception {
        // Server status as the ordinal `pedido` stored, compared against the enum's `ordinal()`.
        return linha("select STATUS from PEDIDO where ID = ?", id).getInt("STATUS");
    }

    private static int statusLocal(int id) {
        // Device status of the order, parsed from the text value the query returns.
        return Integer.parseInt(BaseConsulta.valor("select status from pedido where _id = ?", String.valueOf(id)));
    }

    /** User 1, employee (seller) 3. */
    private static void logar() {
        // Employee 3 is the seller of every order `pedido` creates. With sellers limited to their
        // own sales, order 29 of seller 4 is left out.
        local("INSERT INTO sys_usuario (_id, nome, senha, fk_funcionario) VALUES (1, 'Rui', 'x', 3)");
        assertTrue(ControleAcesso.getInstance().login(1, "x"));
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper, so posted UI work such as dialogs and
        // adapter changes is done before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PedidoVendaConsultaView tela() {
        // `setup()` takes the activity through create, start and resume; the idle then lets the
        // first load of the list post its results.
        PedidoVendaConsultaView a = Robolectric.buildActivity(PedidoVendaConsultaView.class).setup().get();
        idle();
        return a;
    }

    /** The cards' ids, in order. */
    private static List<String> cartoes(PedidoVendaConsultaView a) {
        RecyclerView rv = a.findViewById(R.id.PedidoVendaConsulta);
        // The RecyclerView makes no children until it is measured and laid out. A 1080 x 4000 area
        // gives room for the few cards these tests create; cards beyond it would not be counted.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) ids.add(texto(rv.getChildAt(i), R.id.tv_title));
        return ids;
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps the first card and picks the option of its menu. */
    private static void menu(PedidoVendaConsultaView a, SubMenuTipo opcao) {
        // Advances the looper clock by two seconds so delayed posts run before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Called for its layout only, so that child 0 exists to be tapped.
        cartoes(a);
        ((RecyclerView) a.findViewById(R.id.PedidoVendaConsulta)).getChildAt(0).findViewById(R.id.ll_item_click).performClick();
        idle();
        // The option is matched by its displayed text, the string of the option's resource.
        escolher(a.getString(opcao.getTextoRes()));
    }

    /** The options of the list dialog on top. */
    private static List<String> opcoes() {
        // `aberto(0)` is the newest showing list dialog; its options are read as the items'
        // `toString()`.
        AlertDialog d = (AlertDialog) aberto(0);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < d.getListView().getCount(); i++) r.add(d.getListView().getItemAtPosition(i).toString());
        return r;
    }

    private static void escolher(String opcao) {
        int i = opcoes().indexOf(opcao);
        // On failure the message shows the wanted option next to the options that were offered.
        assertTrue(opcao + " " + opcoes(), i >= 0);
        ((AlertDialog) aberto(0)).getListView().performItemClick(null, i, i);
        idle();
    }

    /** The newest dialog open that holds the view (0: a list dialog), or null. */
    private static Dialog aberto(int viewId) {
        List<Dialog> ds = ShadowDialog.getShownDialogs();
        // Walks from the last shown dialog back, so the newest match wins. Progress dialogs are
        // skipped because they can be on top while background work runs.
        for (int i = ds.size() - 1; i >= 0; i--) {
            Dialog d = ds.get(i);
            // A `viewId` of 0 means any AlertDialog with a list; any other id matches the first
            // dialog whose content holds that view.
            if (d.isShowing() && !(d instanceof ProgressDialog) && (viewId == 0 ? d instanceof AlertDialog
                    && ((AlertDialog) d).getListView() != null : d.findViewById(viewId) != null)) return d;
        }
        return null;
    }

    private static String mensagem() {
        Dialog d = aberto(android.R.id.message);
        // Null when no message dialog is showing, which is what `ok()` polls for.
        return d == null ? null : texto(d.getWindow().getDecorView(), android.R.id.message);
    }

    /** Waits for a message, answers it with OK and gives its text. */
    private static String ok() throws Exception {
        aguardar(() -> mensagem() != null);
        String m = mensagem();
        // Answers with the positive button of the same message dialog whose text was read.
        botao(aberto(android.R.id.message));
        return m;
    }

    private static void botao(Dialog d) {
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static EditText campo(View v) {
        // Depth-first search that returns the first EditText under the view, or null.
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = campo(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /** Waits for the justification dialog and answers it; gives the dialog. */
    private static Dialog justificar(String justificativa) throws Exception {
        // Waits until the newest dialog has a text field, since the justification dialog is shown
        // after earlier steps finish.
        aguardar(() -> campo(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
        Dialog j = ShadowDialog.getLatestDialog();
        campo(j.getWindow().getDecorView()).setText(justificativa);
        // If the text is refused, the dialog stays shown; `cancelarBaixaEPedidoComJustificativa`
        // checks this with a five-character reason.
        botao(j);
        return j;
    }

    private static void filtrar(PedidoVendaConsultaView a, int origem, int status) {
        shadowOf(a).clickMenuItem(R.id.FILTRAR_VENDAS);
        idle();
        Dialog f = ShadowDialog.getLatestDialog();
        // `origem` is the id of the device or server radio button.
        f.<android.widget.RadioButton>findViewById(origem).setChecked(true);
        // Position 0 is what the tests pass for all statuses, so a status is chosen at its ordinal
        // plus one.
        f.<Spinner>findViewById(R.id.PedidoVendaFiltros_spStatus).setSelection(status);
        f.findViewById(R.id.FiltrosDialog_btnFiltrar).performClick();
        idle();
    }

    @Test
    public void listaDoDispositivoEDoServidorComFiltro() throws Exception {
        logar();
        p.setVendedorVisualizaVendas(ParametrosTipos.VisualizacaoVendasVendedorTipo.VENDEDOR);
        pedido(30, ABERTO, false);
        pedido(31, BAIXADO, false);
        // Three orders the list must leave out: 32 belongs to company 2, 33 is dated 2001, and 29
        // belongs to seller 4 while the logged seller is 3.
        local("INSERT INTO pedido (_id, fk_empresa, fk_vendedor, data_emissao) VALUES (32, 2, 3, datetime('now')),"
                + " (33, 1, 3, '2001-01-01 10:00:00'), (29, 1, 4, datetime('now'))");
        PedidoVendaConsultaView a = tela();
        // Order 31 comes before 30, and the three rows above are missing.
        assertEquals(List.of("31", "30"), cartoes(a));
        // Child 1 is order 30's card.
        View c = ((RecyclerView) a.findViewById(R.id.PedidoVendaConsulta)).getChildAt(1);
        assertEquals("Ana", texto(c, R.id.tv_text_sub));
        // The value is shown with a comma decimal, 22 as "22,00".
        assertTrue(texto(c, R.id.tv_valor).contains("22,00"));
        filtrar(a, R.id.PedidoVendaFiltros_rbDispositivo, ABERTO.ordinal() + 1);
        assertEquals(List.of("30"), cartoes(a));
        // Moving 31 to company 2 on the server leaves only 30 in the server's list, so that list
        // is limited by company as well.
        sql("update PEDIDO set FK_EMPRESA = 2 where ID = 31");
        filtrar(a, R.id.PedidoVendaFiltros_rbServidor, 0);
        // The server query runs in the background; waiting for cards keeps the assertion from
        // reading the emptied list.
        aguardar(() -> !cartoes(a).isEmpty());
        assertEquals(List.of("30"), cartoes(a));
        a.findViewById(R.id.FABNovoPedido).performClick();
        Intent novo = shadowOf(a).getNextStartedActivity();
        assertEquals(PedidoVendaView.class.getName(), novo.getComponent().getClassName());
        // The new-order button opens the order screen with operation NOVO and the maintenance
        // flag.
        assertEquals(NOVO.ordinal(), novo.getIntExtra("operacao", -1));
        assertTrue(novo.getBooleanExtra(PedidoVendaConsultaView.MANUTENCAO_VENDA, false));
    }

    /** Editing a sent order opens the server's copy; the saved order comes back to the list, which sends it. */
    @Test
    public void editarBaixaOPedidoDoServidorEOSalvoVoltaAoServidor() throws Exception {
        pedido(34, ABERTO, false);
        // The server's quantity 3 differs from the device's 2, so the edit shows whether the
        // server's copy was brought down.
        sql("update PEDIDO_ITEM set QUANTIDADE = 3 where FK_PEDIDO = 34");
        // The controller is kept so the returning intent can later be delivered with `newIntent`.
        ActivityController<PedidoVendaConsultaView> lista = Robolectric.buildActivity(PedidoVendaConsultaView.class).setup();
        menu(lista.get(), EDITAR);
        aguardar(() -> shadowOf(lista.get()).peekNextStartedActivity() != null);
        Intent edicao = shadowOf(lista.get()).getNextStartedActivity();
        assertTrue(edicao.getBooleanExtra(PedidoVendaConsultaView.ABRIR_PEDIDO_SERVIDOR, false));
        // After EDITAR the device item holds the server's 3.
        assertEquals("3", BaseConsulta.valor("select quantidade from pedido_item where _id = 341"));
        PedidoVendaView pv = Robolectric.buildActivity(PedidoVendaView.class, edicao).setup().get();
        idle();
        // Changing the server to 1 before saving lets the check below tell that the device's 3 was
        // sent back.
        sql("update PEDIDO_ITEM set QUANTIDADE = 1 where FK_PEDIDO = 34");
        pv.<Toolbar>findViewById(R.id.toolbar).getMenu().performIdentifierAction(R.id.menu_cadastro_salvar, 0);
        aguardar(pv::isFinishing);
        Intent volta = shadowOf(pv).getNextStartedActivity();
        assertEquals(PedidoVendaConsultaView.class.getName(), volta.getComponent().getClassName());
        // Delivers what the order screen handed back; the list then sends the saved order, putting
        // 3 back on the server.
        lista.newIntent(volta);
        aguardar(() -> linha("select ID from PEDIDO_ITEM where FK_PEDIDO = 34 and QUANTIDADE = 3") != null);
    }

    @Test
    public void enviarUmPedidoERecalcularNoServidor() throws Exception {
        pedido(35, ABERTO, true);
        PedidoVendaConsultaView a = tela();
        menu(a, ENVIAR_CLOUD);
        aguardar(() -> linha("select ID from PEDIDO_ITEM where FK_PEDIDO = 35") != null);
        // Sending keeps the device's total of 22 on the server.
        assertEquals(22, linha("select TOTAL_PEDIDO from PEDIDO where ID = 35").getInt("TOTAL_PEDIDO").intValue());
        menu(a, RECALCULAR);
        // RECALCULAR makes the server total the items again: 2 x 12.5 = 25.
        aguardar(() -> linha("select ID from PEDIDO where ID = 35 and TOTAL_PEDIDO = 25") != null);
    }

    /** A sent order viewed (the server's copy received) keeps its type, carrier, address, discount, freight and total. */
    @Test
    public void pedidoEnviadoVisualizadoMantemOsDados() throws Exception {
        pedido(52, ABERTO, true);
        descontoEFrete(52);
        PedidoVendaConsultaView a = tela();
        menu(a, ENVIAR_CLOUD);
        aguardar(() -> linha("select ID from PEDIDO_ITEM where FK_PEDIDO = 52") != null);
        menu(a, VISUALIZAR);
        aguardar(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The device's columns after VISUALIZAR brought down the server copy; the real amounts
        // read back as "5.0" and "2.0".
        assertEquals("2 6 9 5.0 2.0", BaseConsulta.valor("select fk_tipo_pedido || ' ' || fk_transportadora || ' ' || fk_endereco_entrega"
                + " || ' ' || total_desconto || ' ' || total_frete from pedido where _id = 52"));
        PedidoVendaView pv = Robolectric.buildActivity(PedidoVendaView.class, shadowOf(a).getNextStartedActivity()).setup().get();
        idle();
        // The total shown is 25 - 5 + 2 = 22, with a comma decimal.
        assertEquals("22,00", texto(pv.getWindow().getDecorView(), R.id.id_textview_valor_pedido));
    }

    /** The server totals the order again from its rows (an item added there) less the discount, plus the freight. */
    @Test
    public void recalcularNoServidorComDescontoEFrete() throws Exception {
        pedido(53, ABERTO, false);
        descontoEFrete(53);
        // A second item of 10 is added on the server only, so the items add up to 35.
        sql("insert into PEDIDO_ITEM (ID, FK_PEDIDO, SEQUENCIA, FK_PRODUTO, QUANTIDADE, VALOR_UNITARIO, VALOR_TOTAL) values (532, 53, 2, 7, 1, 10, 10)");
        menu(tela(), RECALCULAR);
        // 30 matches 35 less 20% (7) plus freight 2.
        aguardar(() -> linha("select ID from PEDIDO where ID = 53 and TOTAL_PEDIDO = 30") != null);
    }

    @Test
    public void emailComOPdfDoServidorPeloFileProvider() throws Exception {
        pedido(36, ABERTO, false);
        PedidoVendaConsultaView a = tela();
        menu(a, EMAIL);
        aguardar(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The started intent wraps the send intent under `EXTRA_INTENT`, as a chooser intent does.
        Intent envio = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", envio.getType());
        android.net.Uri pdf = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        // The PDF is served through a content URI of the app's provider authority, from the cache
        // path.
        assertEquals("content://futura.android.br.provider/cache/pedido_36.pdf", pdf.toString());
        // ISO-8859-1 maps each byte to one character, so the PDF's text operators can be searched
        // as a string.
        String texto = new String(a.getContentResolver().openInputStream(pdf).readAllBytes(), "ISO-8859-1");
        // Parentheses inside a PDF string literal are escaped with a backslash, hence
        // `\\(CAN1\\)`.
        assertTrue(texto.startsWith("%PDF") && texto.contains("(1 Caneta azul \\(CAN1\\)) Tj") && texto.contains("(TOTAL: 22) Tj"));
    }

    @Test
    public void imprimirNaImpressoraDoServidor() throws Exception {
        pedido(37, ABERTO, false);
        sql("update or insert into IMPRESSORA (ID, NOME) values (1, 'Balcao') matching (ID)");
        menu(tela(), IMPRIMIR);
        // Waits for the printer spinner to be filled, not just for the dialog, because the
        // server's printer list loads after the dialog is shown.
        aguardar(() -> aberto(R.id.PedidoImpressao_spImpressora) != null
                && aberto(R.id.PedidoImpressao_spImpressora).<Spinner>findViewById(R.id.PedidoImpressao_spImpressora).getCount() > 0);
        Dialog d = aberto(R.id.PedidoImpressao_spImpressora);
        d.<EditText>findViewById(R.id.PedidoImpressao_edNroVias).setText("2");
        botao(d);
        aguardar(() -> linha("select ID from IMPRESSAO_FILA where FK_DOCUMENTO = 37") != null);
        assertTrue(linha("select DOCUMENTO || ' ' || IMPRESSORA || ' ' || NRO_VIAS || ' ' || TEXTO T from IMPRESSAO_FILA where FK_DOCUMENTO = 37")
                .getString("T").matches("(?s)PEDIDO Balcao 2 .*2 x 12.5 = 25.*"));
    }

    /** Settling takes the order to BAIXADO on the server and the device, then offers its print; a payment by PIX is refused. */
    @Test
    public void baixarPedidoERecusaDaFormaDePagamento() throws Exception {
        // Settling must be enabled for the BAIXAR action to go through.
        p.setPedidoBaixaUtiliza(true);
        pedido(38, ABERTO, false);
        PedidoVendaConsultaView a = tela();
        menu(a, BAIXAR);
        // The print dialog that follows settling is the sign that both stores were updated.
        aguardar(() -> aberto(R.id.PedidoImpressao_spDocumento) != null);
        assertEquals(List.of(BAIXADO.ordinal(), BAIXADO.ordinal()), List.of(status(38), statusLocal(38)));
        aberto(R.id.PedidoImpressao_spDocumento).dismiss();
        pedido(39, ABERTO, false);
        // Sets the server order's payment type to PIX, which settling refuses.
        sql("update PEDIDO set TIPO_PGTO = ? where ID = 39", TiposComum.TipoPgto.PIX.ordinal());
        // A fresh screen shows order 39, since the earlier screen's cards were already loaded.
        menu(a = tela(), BAIXAR);
        assertEquals(a.getString(R.string.baixa_tipo_pgto_nao_suportado), ok());
        // The refused order stays ABERTO in both stores.
        assertEquals(List.of(ABERTO.ordinal(), ABERTO.ordinal()), List.of(status(39), statusLocal(39)));
    }

    /** Cancelling the settlement reopens the order; cancelling the order asks why (15 characters at least), kept with its invoice. */
    @Test
    public void cancelarBaixaEPedidoComJustificativa() throws Exception {
        pedido(40, BAIXADO, false);
        // The server procedure creates the invoice row for order 40 whose cancellation is checked
        // at the end.
        sql("execute procedure SP_NOTA_FISCAL_GERAR(40, 1, null)");
        PedidoVendaConsultaView a = tela();
        menu(a, CANCELAR_BAIXA);
        // The confirmation names the order number before the reason is asked.
        assertEquals(a.getString(R.string.CancelamentoConfirmaBaixa, 40), ok());
        justificar("Baixa errada no caixa");
        aguardar(() -> statusLocal(40) == ABERTO.ordinal());
        menu(a, CANCELAR_PEDIDO);
        ok();
        // "curta" is shorter than the 15 characters required, so the dialog must still be showing.
        Dialog j = justificar("curta");
        assertTrue(j.isShowing());
        campo(j.getWindow().getDecorView()).setText("Cliente desistiu da compra");
        botao(j);
        aguardar(() -> statusLocal(40) == CANCELADO.ordinal());
        assertEquals(CANCELADO.ordinal(), status(40));
        // The invoice row keeps the reason both in its column and inside the cancellation XML's
        // `xJust` element.
        assertTrue(linha("select XML_CANCELAMENTO from NOTA_FISCAL where FK_PEDIDO = 40 and JUSTIFICATIVA = 'Cliente desistiu da compra'")
                .getString("XML_CANCELAMENTO").contains("<xJust>Cliente desistiu da compra</xJust>"));
    }

    @Test
    public void sincronizarEnviaTodosOsPendentes() throws Exception {
        pedido(41, ABERTO, true);
        pedido(42, ABERTO, true);
        PedidoVendaConsultaView a = tela();
        shadowOf(a).clickMenuItem(R.id.SINCRONIZAR_VENDAS);
        // One sync sends both pending orders and ends with the success message.
        assertEquals(a.getString(R.string.PedidosSalvoSucessoBD), ok());
        assertEquals(2, servidor.GetSQL("select ID from PEDIDO where ID in (41, 42)").size());
    }

    /** The form-number item shows only with a local server apart from the remote one; the form's order opens. */
    @Test
    public void abrirFichaPeloNumero() throws Exception {
        logar();
        // Hidden while the preferred server is the remote one.
        assertFalse(tela().<Toolbar>findViewById(R.id.toolbar).getMenu().findItem(R.id.PEDIDOS_FICHA).isVisible());
        p.setServidor_Preferencial(ReplicadorConfig.ServidorPreferencial.LOCAL);
        p.setServidor_iplocal("localhost");
        // A local server at localhost on the remote port stands apart from the remote one, which
        // makes the form-number item visible.
        p.setServidor_portalocal(p.getServidor_porta());
        PedidoVendaConsultaView a = tela();
        assertTrue(a.<Toolbar>findViewById(R.id.toolbar).getMenu().findItem(R.id.PEDIDOS_FICHA).isVisible());
        shadowOf(a).clickMenuItem(R.id.PEDIDOS_FICHA);
        idle();
        Dialog d = aberto(R.id.NroFicha_edFicha);
        d.<EditText>findViewById(R.id.NroFicha_edFicha).setText("88");
        botao(d);
        aguardar(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent ficha = shadowOf(a).getNextStartedActivity();
        // The server order with form number 88 in company 1 is the one the started intent must
        // carry.
        int id = linha("select ID from PEDIDO where NRO_FICHA = 88 and FK_EMPRESA = 1").getInt("ID");
        assertEquals(id, ficha.getIntExtra("id", 0));
        assertTrue(ficha.getBooleanExtra(PedidoVendaConsultaView.NRO_FICHA, false));
        // The device copy of that order also holds form number 88.
        assertEquals("88", BaseConsulta.valor("select nro_ficha from pedido where _id = ?", String.valueOf(id)));
    }

    /** What the order screen (or the catalogue's) hands back: the order is sent, its menu opens, it is settled, cancelled. */
    @Test
    public void devolucoesDaTelaDoPedido() throws Exception {
        pedido(43, ABERTO, true);
        ActivityController<PedidoVendaConsultaView> c = Robolectric.buildActivity(PedidoVendaConsultaView.class,
                new Intent().putExtra("id", 43).putExtra(PedidoVendaConsultaView.NRO_FICHA, true)).setup();
        aguardar(() -> linha("select ID from PEDIDO where ID = 43") != null);
        pedido(44, ABERTO, true);
        // `gerar_pedido` opens the order's menu, which still offers sending because 44 is pending.
        c.newIntent(new Intent().putExtra("id", 44).putExtra("gerar_pedido", true));
        idle();
        assertTrue(opcoes().contains(c.get().getString(ENVIAR_CLOUD.getTextoRes())));
        aberto(0).dismiss();
        p.setPedidoBaixaUtiliza(true);
        // With automatic settling, an order coming back from maintenance is taken straight to
        // BAIXADO.
        p.setTipoPedidoBaixaAutomatica(Tipos.PedidoBaixaAutomaticaTipo.SIM);
        pedido(45, ABERTO, false);
        c.newIntent(new Intent().putExtra("id", 45).putExtra(PedidoVendaConsultaView.MANUTENCAO_VENDA, true));
        aguardar(() -> statusLocal(45) == BAIXADO.ordinal());
        pedido(46, ABERTO, false);
        // A cancellation from the catalogue goes through the same justification dialog.
        c.newIntent(new Intent().putExtra("id", 46).putExtra(PedidoVendaConsultaView.CANCELAR_FROM_CATALOGO, true));
        justificar("Desistiu no catalogo");
        aguardar(() -> statusLocal(46) == CANCELADO.ordinal());
    }

    @Test
    public void acompanhamentoDoPedidoEEntregas() throws Exception {
        pedido(47, ABERTO, false);
        sql("update or insert into PEDIDO_SITUACAO (ID, DESCRICAO) values (2, 'Aguardando pagamento')");
        // Two log entries, one of type 0 and one of type 3, whose rows must read as the order's
        // status and the situation's description.
        sql("insert into PEDIDO_LOG (FK_PEDIDO, TIPO, STATUS, NOME, DATA_HORA) values (47, 0, 1, 'Rui', '2024-03-01 10:00:00')");
        sql("insert into PEDIDO_LOG (FK_PEDIDO, TIPO, STATUS, NOME, DATA_HORA) values (47, 3, 2, 'Ana', '2024-03-02 11:00:00')");
        // A delivery with no tracking number and total 22.
        sql("insert into PEDIDO_ENTREGA (FK_PEDIDO, STATUS, TOTAL_PEDIDO) values (47, 2, 22)");
        // The log list's id comes from `br.com.syrotix.R`, unlike the other ids.
        PedidoVendaLogView v = Robolectric.buildActivity(PedidoVendaLogView.class, new Intent().putExtra(PedidoVendaLogView.PEDIDO_ID, 47)).setup().get();
        RecyclerView log = v.findViewById(br.com.syrotix.R.id.PedidoLog_rvLogs);
        // The adapter is filled in the background, so its count is polled.
        aguardar(() -> log.getAdapter().getItemCount() == 2);
        List<String> linhas = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View item = item(log, i);
            linhas.add(texto(item, R.id.PedidoVendaLog_tvOrigem) + "|" + texto(item, R.id.PedidoVendaLog_tvStatus) + "|" + texto(item, R.id.PedidoVendaLog_tvUsuario));
        }
        // Each row is origin, status and user; the type 3 row shows the description of situation
        // 2.
        assertEquals(List.of("Pedido|Aberto|Rui", "Situação|Aguardando pagamento|Ana"), linhas);
        // Page 1 of the pager holds the deliveries; its list uses the same view id as the log's.
        v.<androidx.viewpager.widget.ViewPager>findViewById(R.id.container_pedido_venda_log).setCurrentItem(1);
        idle();
        RecyclerView entregas = ((ViewGroup) v.findViewById(R.id.container_pedido_venda_log)).getChildAt(1).findViewById(br.com.syrotix.R.id.PedidoLog_rvLogs);
        aguardar(() -> entregas.getAdapter().getItemCount() == 1);
        View e = item(entregas, 0);
        // No tracking number shows as "S/N", and the total prints with a dot decimal here.
        assertEquals("S/N Em transporte 22.00", texto(e, R.id.PedidoVendaEntrega_tvNroRastreamento) + " "
                + texto(e, R.id.PedidoVendaEntrega_tvStatus) + " " + texto(e, R.id.PedidoVendaEntrega_tvTotal));
    }

    private static View item(RecyclerView rv, int i) {
        // Binds a fresh holder of view type 0 at the position, so the row's texts can be read
        // without laying the list out.
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(h, i);
        return h.itemView;
    }

    @Test
    public void servidorForaDoAr() throws Exception {
        pedido(48, ABERTO, true);
        // Points the app at an unreachable server, so both the server query and sending fail.
        apontarServidor(1);
        PedidoVendaConsultaView a = tela();
        filtrar(a, R.id.PedidoVendaFiltros_rbServidor, 0);
        // The expected text is the query error joined to the message of an `ExceptionRes` built
        // from that resource id.
        assertEquals(a.getString(R.string.ErroConsultaPedido) + ": " + new ExceptionRes(2131821861).getMessage(), ok());
        // After the failure the list shows no cards.
        assertTrue(cartoes(a).isEmpty());
        filtrar(a, R.id.PedidoVendaFiltros_rbDispositivo, 0);
        menu(a, ENVIAR_CLOUD);
        ok();
        // The failed send leaves the order in the pending queue.
        assertEquals(1, ReplicadorEnvio.buscarPendentes(null).size());
    }

    // ---------------------------------------------------------------- the Bluetooth printer

    /** The printer the settings name, paired or not; gives what is written to its socket. */
    private ByteArrayOutputStream impressora(boolean pareada) throws Exception {
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        // The adapter must be enabled and the device named as in the settings for the app to find
        // the printer.
        shadowOf(adaptador).setEnabled(true);
        BluetoothDevice d = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(d).setName("MPT-II");
        // Unpaired means an empty set of bonded devices.
        shadowOf(adaptador).setBondedDevices(pareada ? Set.of(d) : Set.of());
        p.setUtilizaImpressoraBluetooth(true);
        p.setImpressoraBluetoothNome("MPT-II");
        // Clears the shadow's static socket field, so a socket left by an earlier call is dropped
        // before a new one is made below.
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The overridden writes copy every byte into the buffer instead of a pipe, and `flush`
        // does nothing.
        shadowOf(d.createRfcommSocketToServiceRecord(UUID.randomUUID())).setOutputStream(new PipedOutputStream() {
            @Override public void write(int b) { bytes.write(b); }
            @Override public void write(byte[] b, int o, int n) { bytes.write(b, o, n); }
            @Override public void flush() { }
        });
        return bytes;
    }

    /** Prints the first card's document on the paired printer; gives the text printed, the printer's codes left out. */
    private String imprimir(PedidoVendaConsultaView a, String documento, ReplicadorConfig.ReplicadorTipoPapel papel, boolean reimprimir) throws Exception {
        // Pairs the printer before the menu is opened, so the print goes through.
        ByteArrayOutputStream bytes = impressora(true);
        menu(a, IMPRIMIR);
        aguardar(() -> aberto(R.id.PedidoImpressao_spDocumento) != null);
        Dialog d = aberto(R.id.PedidoImpressao_spDocumento);
        Spinner doc = d.findViewById(R.id.PedidoImpressao_spDocumento);
        // The document is chosen by its label, such as "Pedido", "NFC-e" or "SAT".
        for (int i = 0; i < doc.getCount(); i++) if (doc.getItemAtPosition(i).toString().equals(documento)) doc.setSelection(i);
        // The paper spinner's positions follow the order of the paper type enum.
        d.<Spinner>findViewById(R.id.PedidoImpressao_spPapel).setSelection(papel.ordinal());
        d.<android.widget.CheckBox>findViewById(R.id.PedidoImpressao_cbReimprimir).setChecked(reimprimir);
        idle();
        botao(d);
        return impresso(bytes);
    }

    /** Waits for the end of the print (its line feed) and gives its text. */
    private static String impresso(ByteArrayOutputStream bytes) throws Exception {
        // The ESC/POS command ESC d, print and feed lines, is taken as the end of the print.
        aguardar(() -> bytes.toString("US-ASCII").contains("\u001bd"));
        // Removes ESC @ (initialise) and the one-argument commands ESC !, ESC a and ESC d, leaving
        // the plain text.
        return bytes.toString("US-ASCII").replaceAll("\u001b(@|[!ad].)", "");
    }

    /** The longest line of text (barcode and QR code data left out). */
    private static int largura(String impresso) {
        int max = 0;
        // Lines holding GS, which starts barcode and QR code commands, are not counted.
        for (String l : impresso.split("\n")) if (!l.contains("\u001d")) max = Math.max(max, l.length());
        return max;
    }

    /** Without the printer paired the print is refused; paired, the order's layout prints its data. */
    @Test
    public void pedidoImpressoNaImpressoraPareada() throws Exception {
        local("INSERT INTO layout (_id, descricao, tipo, cabecalho, item, rodape) VALUES (1, 'Venda', 0,"
                + " 'PEDIDO {_ID} {FANTASIA_CADASTRO}\n', '{DESCRICAO_PRODUTO} {QUANTIDADE} x {VALOR_UNITARIO}\n', 'TOTAL {TOTAL_PEDIDO}\n')");
        p.setLayoutFuturaMobileInteger(1);
        pedido(50, ABERTO, true);
        PedidoVendaConsultaView a = tela();
        // The printer is named in the settings but not paired, so the first print is refused.
        impressora(false);
        menu(a, IMPRIMIR);
        aguardar(() -> aberto(R.id.PedidoImpressao_spDocumento) != null);
        botao(aberto(R.id.PedidoImpressao_spDocumento));
        assertEquals(a.getString(R.string.BluetoothErroPrinter), ok());
        // Amounts print with comma decimals, and the feed at the end leaves an extra blank line.
        assertEquals("PEDIDO 50 Ana\nCaneta azul 2,00 x 12,50\nTOTAL 22,00\n\n", imprimir(a, "Pedido", LARGO, false));
    }

    /** The NFC-e and SAT receipts, wide and narrow, of the documents the server builds; the SAT cancellation's. */
    @Test
    public void cuponsFiscaisDoXmlDoServidor() throws Exception {
        pedido(51, FATURADO, false);
        // Fiscal document settings of company 1, needed for the server to build the receipts.
        sql("update or insert into FILA_DOC_FISCAL_CONFIG (ID, FK_EMPRESA, DESCRICAO) values (1, 1, 'SAT loja')");
        PedidoVendaConsultaView a = tela();
        for (ReplicadorConfig.ReplicadorTipoPapel papel : ReplicadorConfig.ReplicadorTipoPapel.values()) {
            // A wide receipt fills 48 columns, a narrow one 32.
            int colunas = papel == LARGO ? 48 : 32;
            String nfce = imprimir(a, "NFC-e", papel, false);
            String chave = linha("select CHAVE from NOTA_FISCAL where FK_PEDIDO = 51 and MODELO = 1").getString("CHAVE");
            assertTrue(nfce, nfce.contains("DANFE NFC-e") && nfce.contains("001 CAN1 Caneta azul") && nfce.contains("Dinheiro")
                    && nfce.contains("Valor a pagar R$") && nfce.contains("22,00") && nfce.contains(chave.substring(0, 4) + " " + chave.substring(4, 8))
                    && nfce.contains("CONSUMIDOR 12345678909 Ana") && nfce.contains("HOMOLOGACAO"));
            assertEquals(colunas, largura(nfce));
            String sat = imprimir(a, "SAT", papel, false);
            assertTrue(sat, sat.contains("CUPOM FISCAL ELETRONICO - SAT") && sat.contains("Caneta azul") && sat.contains("Dinheiro"));
            assertEquals(colunas, largura(sat));
        }
        menu(a, CANCELAR_PEDIDO);
        ok();
        ByteArrayOutputStream bytes = impressora(true);
        // The printer is paired only now, so the stream set in `impressora` is the one the
        // cancellation receipt is written to.
        justificar("Cupom emitido em duplicidade");
        escolher(PedidoCancelamento.TipoImpressora.BLUETOOTH.toString());
        // After the reason, the printer kind is chosen, then the paper.
        escolher(ESTREITO.toString());
        String canc = impresso(bytes);
        String chave = linha("select CHAVE from NOTA_FISCAL where FK_PEDIDO = 51 and MODELO = 2").getString("CHAVE");
        // The cancellation receipt carries the end of the second invoice row's key, from character
        // 40 on.
        assertTrue(canc, canc.contains("CUPOM FISCAL ELETRONICO - SAT\nCANCELAMENTO") && canc.contains(chave.substring(40)));
        assertEquals(CANCELADO.ordinal(), statusLocal(51));
        String reimpresso = imprimir(a, "SAT", LARGO, true);
        // With reprint ticked, the SAT print shows the cancellation receipt's data at full width.
        assertTrue(reimpresso.contains("DADOS DO CUPOM FISCAL ELETRONICO DE CANCELAMENTO"));
        assertEquals(48, largura(reimpresso));
    }

    @Test
    public void impressoraEscolhidaETesteNasConfiguracoes() throws Exception {
        ByteArrayOutputStream bytes = impressora(true);
        // Starts with no printer chosen, so the name shown must come from the picker.
        p.setImpressoraBluetoothNome(null);
        ConfiguracaoImpressoraView cfg = Robolectric.buildActivity(ConfiguracaoImpressoraView.class).setup().get();
        idle();
        Getlookup escolhida = cfg.findViewById(br.com.syrotix.R.id.ConfiguracaoFrag_BtnImpressoraBluetooth);
        // Child 2 of the lookup field is the control that opens the picker.
        escolhida.getChildAt(2).performClick();
        // The picker is built from the intent the settings screen started.
        BluetoothPrinterActivity lista = Robolectric.buildActivity(BluetoothPrinterActivity.class, shadowOf(cfg).getNextStartedActivity()).setup().get();
        lista.<android.widget.ListView>findViewById(R.id.BluetoothPrinter_lvDispositivos).performItemClick(null, 0, 0);
        // Picking the first paired device finishes the picker, and its name appears in the
        // settings field.
        assertTrue(lista.isFinishing());
        assertEquals("MPT-II", escolhida.getAutoFitTextViewText());
        cfg.findViewById(br.com.syrotix.R.id.ConfiguracaoFrag_TestarImpressora).performClick();
        // The test print includes "Centralizado" and the name of the printer type at position 0.
        aguardar(() -> bytes.toString("US-ASCII").contains("Centralizado"));
        assertTrue(bytes.toString("US-ASCII").contains(genericFutura.bluetooth.BluetoothPrinterBuilder.BluetoothPrinterType.values()[0].toString()));
    }
}
