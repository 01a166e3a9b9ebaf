/*
 * Robolectric tests that drive the sales order form through its own widgets and check what the
 * user would see and what is stored. Each test opens the form with intent extras, then types codes
 * and quantities, picks rows from lookup dialogs, answers confirmation dialogs and saves through
 * the options menu. It then checks the on-screen total, the activity's result intent and rows read
 * back with valor. After every action, idle runs the main looper so work posted by a click is done
 * before the next step. Where the form waits on the server, aguardar polls a condition instead of
 * asserting at once.
 */
package br.com.syrotix.view;

import br.com.syrotix.teste.TesteBase;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.oned.EAN13Writer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.syrotix.R;
import br.com.syrotix.barcodereader.ui.cameraNew.VendaBarcodeCaptureActivity;
import br.com.syrotix.fragment.movimentacao.PedidoVendaCadastroItensMod2Frag;
import futura.android.basedados.br.sistema.BaseConsulta;
import futura.android.dialog.SubMenuDialog.SubMenuTipo;
import futura.android.geral.Tipos;
import genericFutura.barcodereader.CameraDispositivo;
import genericFutura.geral.PedidoWTF;
import genericFutura.model.geral.CadastroEndereco;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;
import genericFutura.model.pedido.Pedido;
import genericFutura.view.ProdutoBarcodeCaptureActivity;

/** The order form opened as the order list, the client screen and the catalogue open it. */
public class PedidoVendaViewTest extends TesteBase {

    /**
     * Two EAN-13 codes. EAN is bound to product 100 for every test by dados; EAN2 is bound to a
     * product only inside the tests that insert it.
     */
    static final String EAN = "4006381333931", EAN2 = "5901234123457";
    /**
     * Shortcuts for the code field, quantity field, order total and item list, which most tests
     * read or write.
     */
    static final int COD = R.id.PedidoVendaCadastroItensFrag_edCodigoBarra, QTD = R.id.PedidoVendaCadastroItensFrag_edQuantidade,
            TOTAL = R.id.id_textview_valor_pedido, LISTA = R.id.PedidoVendaCadastroItensFrag_lsItens;

    /**
     * Seeds company 1 and client 10, whose price table is 2 and carrier is 30. It also seeds
     * product 100, sold in UN or CX with 12 UN to a CX, priced 5 on table 1 and 4 on table 2. With
     * company 1 and default table 1 set below, a new order prices product 100 at 5; for example, 3
     * units give 15,00.
     */
    @Before
    public void dados() {
        local("INSERT INTO cadastro (_id, fantasia, chk_empresa) VALUES (1, 'Loja', 'S')");
        local("INSERT INTO cadastro (_id, fantasia, razao_social, chk_cliente, fk_tabela_preco, fk_transportadora) VALUES (10, 'Ana', 'Ana Ltda', 'S', 2, 30)");
        local("INSERT INTO cadastro (_id, fantasia, chk_transportadora) VALUES (30, 'Frete', 'S')");
        local("INSERT INTO tabela_preco (_id, descricao) VALUES (1, 'Varejo'), (2, 'Atacado')");
        local("INSERT INTO tipo_pedido (_id, descricao) VALUES (1, 'Venda')");
        local("INSERT INTO produto (_id, referencia, descricao, unidade1, unidade2, fator_conversao) VALUES (100, 'CAN-1', 'Caneta', 'UN', 'CX', 12)");
        local("INSERT INTO produto_codigo_barra (_id, fk_produto, codigo_barra) VALUES (1, 100, '" + EAN + "')");
        local("INSERT INTO produto_preco (_id, fk_produto, fk_tabela_preco, valor) VALUES (1, 100, 1, 5), (2, 100, 2, 4)");
        Parametros.getInstace().setEmpresaInteger(1);
        Parametros.getInstace().setTabelaPrecoPadraoInteger(1);
    }

    @After
    public void camera() {
        // Clears the property named by CameraDispositivo.IMAGEM after each test, so a code image
        // fed to the camera in one test does not carry into the next.
        System.clearProperty(CameraDispositivo.IMAGEM);
    }

    /** The camera stand-in sees this EAN-13 code. */
    static void camera(String ean) throws Exception {
        // The reader type is set to BARCODE first, so the scanner buttons use the camera path. The
        // writer then encodes the code as a 300 × 100 bit matrix, which is handed to mostrar.
        Parametros.getInstace().setTipoLeitorCodigoBarras(Tipos.TipoLeitorCodigoBarras.BARCODE);
        mostrar(new EAN13Writer().encode(ean, BarcodeFormat.EAN_13, 300, 100));
    }

    /**
     * Selects a tab by index and runs the looper so its page is shown. The tests use index 2 for
     * the other-info page and 3 for delivery.
     */
    static void aba(PedidoVendaView v, int aba) {
        ((TabLayout) v.findViewById(R.id.id_tabs)).getTabAt(aba).select();
        idle();
    }

    /** Stock of product 100 in the company, on the server. */
    void estoque(int empresa, int saldo) throws Exception {
        // The product row is written before its stock row. Because both statements use "update or
        // insert ... matching", calling this twice updates the rows instead of duplicating them;
        // the stock row uses warehouse 0.
        sql("update or insert into PRODUTO (ID, DESCRICAO) values (100, 'Caneta') matching (ID)");
        sql("update or insert into PRODUTO_ESTOQUE (FK_EMPRESA, FK_PRODUTO, FK_ARMAZEM, SALDO) values (?, 100, 0, ?)"
                + " matching (FK_EMPRESA, FK_PRODUTO, FK_ARMAZEM)", empresa, saldo);
    }

    /**
     * Runs every task queued on the main looper, so handlers, dialogs and list updates posted by
     * the last action exist before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the form with the operation and the extras (key, value, ...) its caller passes. */
    static PedidoVendaView abrir(SubMenuTipo operacao, Object... extras) {
        // The operation travels as its ordinal under "operacao". The extras are read in key/value
        // pairs: a Boolean value goes in as a boolean and any other value is cast to Integer. So
        // an odd count, or a value of another type, fails here. For example, novo passes ("id", 0,
        // "manutencao_venda", true).
        Intent it = new Intent(RuntimeEnvironment.getApplication(), PedidoVendaView.class).putExtra("operacao", operacao.ordinal());
        for (int i = 0; i < extras.length; i += 2)
            if (extras[i + 1] instanceof Boolean) it.putExtra((String) extras[i], (Boolean) extras[i + 1]);
            else it.putExtra((String) extras[i], (Integer) extras[i + 1]);
        // setup() takes the activity through create, start, resume and visible, and the looper is
        // then run so its fragments and loaded data are in place.
        PedidoVendaView v = Robolectric.buildActivity(PedidoVendaView.class, it).setup().get();
        idle();
        return v;
    }

    static PedidoVendaView novo() {
        // A new, empty order in sales-maintenance mode; id 0 points at no stored order.
        return abrir(SubMenuTipo.NOVO, "id", 0, "manutencao_venda", true);
    }

    /** The user taps the field and types (null: only taps); the field left writes its value. */
    static void digitar(Activity a, int id, String texto) {
        // The assertion fails the test if the field cannot take focus. The shadow is also told of
        // the focus, so code that asks the activity for its focused view finds this field.
        EditText ed = a.findViewById(id);
        assertTrue(ed.requestFocus());
        shadowOf(a).setCurrentFocus(ed);
        if (texto != null) ed.setText(texto);
        idle();
    }

    /**
     * Focusing the quantity field makes the code field lose focus, which is when the typed code is
     * looked up. Only then is the add button pressed, with the product and quantity both filled
     * in.
     */
    static void item(PedidoVendaView v, String codigo, String quantidade) {
        digitar(v, COD, codigo);
        digitar(v, QTD, quantidade);
        v.findViewById(R.id.PedidoVendaCadastroItensFrag_btnGravarItem).performClick();
        idle();
    }

    /** Opens the lookup's search list, narrows it and picks the first row. */
    static void escolher(Activity a, int lookup, String filtro) {
        ((ViewGroup) a.findViewById(lookup)).getChildAt(2).performClick();
        // The third child of the lookup is clicked to open the search list, which is then the
        // latest dialog. Row 0 is taken after the filter is set, so the filter must leave the
        // wanted row first.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.DinamicaConsulta_edFiltro)).setText(filtro);
        ((ListView) d.findViewById(R.id.DinamicaConsulta_lista)).performItemClick(null, 0, 0);
        idle();
    }

    /**
     * Returns null when no dialog exists, when the latest one is dismissed, or when it has no
     * standard message view, such as a list dialog. This lets tests tell a message dialog from any
     * other.
     */
    static String mensagem() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView tv = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return tv == null ? null : tv.getText().toString();
    }

    /**
     * Presses the positive button of the newest dialog. That dialog must be an appcompat
     * AlertDialog, or the cast fails.
     */
    static void sim() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps a row of the item list and the sub-menu option with that text. */
    static void menuItem(PedidoVendaView v, int linha, int opcao) {
        ((ListView) v.findViewById(LISTA)).performItemClick(null, linha, linha);
        // The row's sub-menu is the newest dialog. Its options are matched by their displayed text
        // against the string resource, so the test does not depend on the order of the options.
        ListView l = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < l.getCount(); i++)
            if (l.getItemAtPosition(i).toString().equals(v.getString(opcao))) l.performItemClick(null, i, i);
        idle();
    }

    /**
     * onCreateOptionsMenu returning false means the form offers no menu, as in view-only mode, so
     * nothing is saved. A true result only means the save action ran; the form may still refuse
     * with a message, which callers check with mensagem.
     */
    static boolean salvar(PedidoVendaView v) {
        MenuBuilder menu = new MenuBuilder(v);
        if (!v.onCreateOptionsMenu(menu)) return false;
        menu.performIdentifierAction(R.id.menu_cadastro_salvar, 0);
        idle();
        return true;
    }

    /**
     * Returns a single value as text. Tests compare it with null to assert that no row exists.
     */
    static String valor(String sql, String... args) {
        return BaseConsulta.valor(sql, args);
    }

    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void cabecalhoSegueClienteTabelaETipo() throws Exception {
        // Puts 7 units of product 100 in stock for company 1 on the server; the form is expected
        // to fetch this later.
        estoque(1, 7);
        PedidoVendaView v = novo();
        Pedido p = v.getPedido();
        // 2 units at table 1's price of 5 make 10,00 before the client is chosen.
        item(v, EAN, "2");
        // The client brings its carrier and price table; the items follow the table once confirmed.
        escolher(v, R.id.PedidoVendaCadastroGeralFrag_GetlookupCadastro, "Ana");
        assertEquals(Integer.valueOf(30), p.getTransportadoraInteger());
        assertEquals(Integer.valueOf(2), p.getTabelaPrecoInteger());
        assertEquals(v.getString(R.string.Alteracao_de_tabela_preco_de_venda), mensagem());
        sim();
        // After the repricing is confirmed, the same 2 units at table 2's price of 4 give 8,00.
        assertEquals("8,00", texto(v, TOTAL));
        // A new order type asks the server for the items' stock.
        escolher(v, R.id.PedidoVendaCadastroGeralFrag_GetlookupTipoPedido, "Venda");
        assertEquals("Venda", p.getTipoPedidoDescricao());
        // The stock arrives from the server asynchronously, so the value 7 from estoque is polled
        // for rather than asserted at once.
        aguardar(() -> p.getPedidoItem(0).getEstoque() == 7f);
    }

    @Test
    public void itemPorCodigoSalvoParaEnvio() throws Exception {
        // The client comes in as an extra, so the save below is not stopped by a missing client.
        PedidoVendaView v = abrir(SubMenuTipo.NOVO, "nova_venda_cliente_id", 10, "manutencao_venda", true);
        item(v, EAN, "3");
        assertEquals(1, ((ListView) v.findViewById(LISTA)).getCount());
        assertEquals("15,00", texto(v, TOTAL));
        // Adding an item is enough for a draft order to exist before any save.
        assertTrue(PedidoWTF.existePedidoEmDigitacao());
        assertTrue(salvar(v));
        // Saving finishes the form asynchronously, so its result intent is read only after
        // isFinishing turns true.
        aguardar(v::isFinishing);
        Intent r = shadowOf(v).getResultIntent();
        String id = String.valueOf(r.getIntExtra("id", 0));
        assertEquals(1, r.getIntExtra("empresa_id", 0));
        assertTrue(r.getBooleanExtra("manutencao_venda", false));
        // The total is stored as a real number, so 3 × 5 appears as 15.0 after concatenation.
        assertEquals("10|15.0", valor("select fk_cadastro || '|' || total_pedido from pedido where _id = ?", id));
        assertEquals("3", valor("select quantidade from pedido_item where fk_pedido = ? and fk_produto = 100 and valor_unitario = 5", id));
        // One pending change row for the order and one for its single item make the expected count
        // of 2.
        assertEquals("2", valor("select count(*) from change where (table_name = 'pedido' and pk_value = ?)"
                + " or (table_name = 'pedido_item' and pk_value in (select _id from pedido_item where fk_pedido = ?))", id, id));
        // A successful save removes the draft, so reopening a new order starts empty.
        assertFalse(PedidoWTF.existePedidoEmDigitacao());
    }

    @Test
    public void recusas() throws Exception {
        // A minimum value of 4.5 with the lock turned on, and the unit value made editable, lets
        // the test type a price below the minimum.
        local("UPDATE produto SET valor_minimo = 4.5 WHERE _id = 100");
        Parametros.getInstace().setTravaValorMinimoVendaInteger(1);
        Parametros.getInstace().setVendaValorDigita(true);
        PedidoVendaView v = novo();
        // The checks fire in order. With no client, the client message shows first; once client 10
        // is set, the empty-items message shows.
        salvar(v);
        assertEquals(v.getString(R.string.pedido_informe_cliente), mensagem());
        v.getPedido().setCadastroInteger(10);
        salvar(v);
        assertEquals(v.getString(R.string.pedido_sem_itens), mensagem());
        // Below the product's minimum value the item is not added.
        digitar(v, COD, EAN);
        digitar(v, R.id.PedidoVendaCadastroItensFrag_edValorUnit, "4");
        v.findViewById(R.id.PedidoVendaCadastroItensFrag_btnGravarItem).performClick();
        idle();
        // The message gives the product description and the minimum formatted as 4,50. The item
        // list stays empty.
        assertEquals(v.getString(R.string.trava_valor_minimo, "Caneta", "4,50"), mensagem());
        assertEquals(0, v.getPedido().getPedidoItens().size());
        // A code typed but not added holds the save.
        digitar(v, COD, EAN);
        salvar(v);
        assertEquals(v.getString(R.string.codigo_preenchido_salvar), mensagem());
        // None of the refused saves wrote an order row.
        assertNull(valor("select _id from pedido"));
    }

    @Test
    public void itemRepetidoEMenuDoItem() throws Exception {
        estoque(1, 7);
        PedidoVendaView v = novo();
        item(v, EAN, "1");
        item(v, EAN, "2");
        // Adding the same product again asks for confirmation, and the question names the product
        // as "100 - Caneta".
        assertTrue(mensagem().contains("100 - Caneta"));
        sim();
        assertEquals(2, v.getPedido().getPedidoItens().size());
        // Row 1 is the second item, with quantity 2. Raising it to 4 gives 1 × 5 + 4 × 5 = 25,00.
        menuItem(v, 1, R.string.util_submenu_editar);
        EditText qtd = ShadowDialog.getLatestDialog().findViewById(R.id.PedidoItemDialog_edQuantidade);
        assertEquals("2", qtd.getText().toString());
        qtd.setText("4");
        sim();
        assertEquals("25,00", texto(v, TOTAL));
        // Deleting row 0, the 1-unit item, leaves 4 × 5 = 20,00.
        menuItem(v, 0, R.string.util_submenu_excluir);
        sim();
        assertEquals(1, v.getPedido().getPedidoItens().size());
        assertEquals("20,00", texto(v, TOTAL));
        menuItem(v, 0, R.string.util_submenu_estoque);
        // The stock option shows its result as a toast built from the Estoque label and the server
        // stock of 7.
        aguardar(() -> (v.getString(R.string.Estoque) + ": 7").equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The form re-created (the device turned) asks about a repeated item on the screen now shown. */
    @Test
    public void itemRepetidoDepoisDeRecriada() throws Exception {
        // Built through a controller rather than abrir, so the same form can be recreated
        // mid-test.
        ActivityController<PedidoVendaView> c = Robolectric.buildActivity(PedidoVendaView.class, new Intent(RuntimeEnvironment.getApplication(),
                PedidoVendaView.class).putExtra("operacao", SubMenuTipo.NOVO.ordinal()).putExtra("manutencao_venda", true)).setup();
        item(c.get(), EAN, "1");
        c.recreate();
        idle();
        PedidoVendaView v = c.get();
        item(v, EAN, "2");
        // The dialog's context is unwrapped through ContextWrapper layers until an Activity is
        // reached. It must be the recreated form, not the destroyed one; a context that is neither
        // type would fail the cast.
        android.content.Context tela = ShadowDialog.getLatestDialog().getContext();
        while (!(tela instanceof Activity))
            tela = ((android.content.ContextWrapper) tela).getBaseContext();
        assertSame(v, tela);
        sim();
        assertEquals(2, v.getPedido().getPedidoItens().size());
    }

    @Test
    public void segundoModeloPorReferencia() throws Exception {
        // Model 2 uses the second items fragment. Reference codes let "CAN-1" find product 100
        // without a barcode.
        Parametros.getInstace().setVendaModeloDigitacao(ParametrosTipos.ModeloItensDigitacaoTipo.MODELO_2);
        Parametros.getInstace().setProdutoCodigoTipos(ParametrosTipos.ProdutoCodigoTipo.REFERENCIA);
        PedidoVendaView v = novo();
        assertTrue(v.getItensFrag() instanceof PedidoVendaCadastroItensMod2Frag);
        digitar(v, COD, "CAN-1");
        digitar(v, R.id.PedidoVendaCadastroItensFrag_edQuantidade2, "2");
        assertEquals("CAN-1", texto(v, COD));
        assertEquals("CX", texto(v, R.id.PedidoVendaCadastroItensFrag2_Unidade2));
        // The second-unit price is the base price times the conversion factor: 5 × 12 = 60.
        assertEquals(60f, v.getPedidoItem().getValorUnit2(), 0f);
        v.findViewById(R.id.PedidoVendaCadastroItensFrag_btnGravarItem).performClick();
        idle();
        // 2 CX at 12 UN each are stored as 24 base units, so the total is 24 × 5 = 120,00.
        assertEquals(24f, v.getPedido().getPedidoItem(0).getQuantidade(), 0f);
        assertEquals("120,00", texto(v, TOTAL));
    }

    static void pedidoGuardado() {
        // Stored order 5 for client 10 on table 1, with one item of 2 × 5 = 10. No change rows are
        // inserted for it.
        local("INSERT INTO pedido (_id, fk_empresa, fk_cadastro, fk_tabela_preco, status, total_pedido) VALUES (5, 1, 10, 1, 1, 10)");
        local("INSERT INTO pedido_item (_id, fk_pedido, sequencia, fk_produto, quantidade, valor_unitario, valor_total) VALUES (50, 5, 1, 100, 2, 5, 10)");
    }

    @Test
    public void editarEVisualizarPedidoDoDispositivo() throws Exception {
        pedidoGuardado();
        PedidoVendaView v = abrir(SubMenuTipo.VISUALIZAR, "id", 5, "manutencao_venda", true);
        // The client lookup shows the trade name and company name joined by " - ".
        assertEquals("Ana - Ana Ltda", ((futura.android.util.br.customizacoes.Getlookup)
                v.findViewById(R.id.PedidoVendaCadastroGeralFrag_GetlookupCadastro)).getAutoFitTextViewText());
        assertEquals("10,00", texto(v, TOTAL));
        // View mode hides the typing area, offers no save menu, and lets back close the form at
        // once.
        assertEquals(android.view.View.GONE, v.findViewById(R.id.PedidoVendaCadastroItensFrag_lyDigitacao).getVisibility());
        assertFalse(salvar(v));
        v.onBackPressed();
        assertTrue(v.isFinishing());

        v = abrir(SubMenuTipo.EDITAR, "id", 5, "manutencao_venda", true);
        // Adding product 100 again triggers the repeated-item question, which sim accepts.
        item(v, EAN, "1");
        sim();
        salvar(v);
        aguardar(v::isFinishing);
        assertEquals(5, shadowOf(v).getResultIntent().getIntExtra("id", 0));
        // The total becomes 10 + 5 = 15.0 over 2 items. The last count covers every change row in
        // the table, not only those of order 5.
        assertEquals("15.0|2|3", valor("select total_pedido || '|' || (select count(*) from pedido_item where fk_pedido = 5)"
                + " || '|' || (select count(*) from change) from pedido where _id = 5"));
    }

    @Test
    public void rascunhoRetomadoEDigitacaoCancelada() throws Exception {
        // The form is never saved or closed, so a draft with 2 × 5 is left behind.
        item(novo(), EAN, "2");
        assertTrue(PedidoWTF.existePedidoEmDigitacao());
        // The app stopped while typing; the draft comes back.
        PedidoVendaView v = abrir(SubMenuTipo.NOVO, PedidoVendaView.CONTINUAR_DIGITACAO_PEDIDO_EXTRA, true);
        // The resumed draft shows the same 10,00.
        assertEquals("10,00", texto(v, TOTAL));
        v.onBackPressed();
        idle();
        // Going back from a draft asks whether to cancel typing. Accepting closes the form,
        // discards the draft and writes no order.
        assertEquals(v.getString(R.string.Deseja_cancelar_a_digitacao), mensagem());
        sim();
        assertTrue(v.isFinishing());
        assertFalse(PedidoWTF.existePedidoEmDigitacao());
        assertNull(valor("select _id from pedido"));
    }

    /** With an order being typed, the order list's new-order button brings it back. */
    @Test
    public void novoPedidoDaListaRetomaORascunho() throws Exception {
        item(abrir(SubMenuTipo.NOVO, "nova_venda_cliente_id", 10, "manutencao_venda", true), EAN, "3");
        PedidoVendaConsultaView lista = Robolectric.buildActivity(PedidoVendaConsultaView.class).setup().get();
        lista.findViewById(R.id.FABNovoPedido).performClick();
        // The intent the list started is used to build the form, so the test follows the same path
        // as a user tapping the button.
        PedidoVendaView v = Robolectric.buildActivity(PedidoVendaView.class, shadowOf(lista).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("Ana - Ana Ltda", ((futura.android.util.br.customizacoes.Getlookup)
                v.findViewById(R.id.PedidoVendaCadastroGeralFrag_GetlookupCadastro)).getAutoFitTextViewText());
        assertEquals(1, ((ListView) v.findViewById(LISTA)).getCount());
        assertEquals("15,00", texto(v, TOTAL));
    }

    @Test
    public void localizarItemEDetalhesDoProduto() throws Exception {
        // Product 200 has no code or price; together with the unknown code "7891", it makes the
        // search and the camera lookup find the wanted item among several rows.
        local("INSERT INTO produto (_id, descricao) VALUES (200, 'Lápis')");
        PedidoVendaView v = novo();
        item(v, "7891", "1");
        item(v, EAN, "1");
        // A long press on the search button opens the product search, not the item lookup by code.
        v.findViewById(R.id.PedidoVendaCadastroItensFrag_btnConsulta).performLongClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.DinamicaConsulta_edFiltro)).setText("Caneta");
        ((ListView) d.findViewById(R.id.DinamicaConsulta_lista)).performItemClick(null, 0, 0);
        String achado = v.getString(R.string.produto_localizado_no_item, 1);
        assertEquals(achado, mensagem());
        // By the camera: a picture of the code.
        camera(EAN);
        // The scanner started by long press reads the fed image and finishes. The form then shows
        // the same located-item message as the search did.
        v.findViewById(R.id.PedidoVendaCadastroItensFrag_imgBtnScanner).performLongClick();
        Activity camera = Robolectric.buildActivity(ProdutoBarcodeCaptureActivity.class, shadowOf(v).getNextStartedActivity()).setup().get();
        aguardar(camera::isFinishing);
        aguardar(() -> achado.equals(mensagem()));
        // Long press on the product typed opens its details.
        digitar(v, COD, EAN);
        // Moving focus off the code field with no typing loads product 100, so the product label
        // has something to show details for.
        digitar(v, QTD, null);
        v.findViewById(R.id.PedidoVendaCadastroItensFrag_tvProduto).performLongClick();
        Activity info = Robolectric.buildActivity(ProdutoMaisInfoView.class, shadowOf(v).getNextStartedActivity()).setup().get();
        assertEquals("Caneta", texto(info, R.id.ProdutoMaisInfo_tvDescricao));
    }

    @Test
    public void linkDeAcompanhamentoDoServidor() throws Exception {
        pedidoGuardado();
        // The expected link is the server's URL_ACOMPANHAMENTO parameter followed by the order
        // token tk5.
        String link = "https://acompanhe.test/tk5";
        sql("update or insert into CADASTRO (ID, FANTASIA) values (10, 'Ana') matching (ID)");
        sql("update or insert into PEDIDO (ID, FK_EMPRESA, FK_CADASTRO, TOKEN) values (5, 1, 10, 'tk5') matching (ID)");
        sql("update or insert into PARAMETRO (CHAVE, VALOR) values ('URL_ACOMPANHAMENTO', 'https://acompanhe.test/') matching (CHAVE)");
        PedidoVendaView v = abrir(SubMenuTipo.EDITAR, "id", 5, "manutencao_venda", true);
        // Sharing is disabled until a link has been fetched from the server.
        assertFalse(v.findViewById(R.id.PedidoVendaCadastroGeralFrag_BtnCompartilhar).isEnabled());
        v.findViewById(R.id.PedidoVendaCadastroGeralFrag_BtnRegerar).performClick();
        aguardar(() -> link.equals(texto(v, R.id.PedidoVendaCadastroGeralFrag_Txt_linkacompanhamento)));
        v.findViewById(R.id.PedidoVendaCadastroGeralFrag_BtnCompartilhar).performClick();
        // The share button starts a chooser; the send intent it wraps carries the label and the
        // link separated by a space.
        Intent envio = shadowOf(v).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(v.getString(R.string.Acompanhe_pedido_link) + " " + link, envio.getStringExtra(Intent.EXTRA_TEXT));
        // A long press on the link copies it to the clipboard.
        v.findViewById(R.id.PedidoVendaCadastroGeralFrag_Txt_linkacompanhamento).performLongClick();
        assertEquals(link, ((ClipboardManager) v.getSystemService(Activity.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void abaDeEntrega() throws Exception {
        // Delivery address 7 belongs to client 10 and has the ENTREGA type, so the address lookup
        // can offer it.
        local("INSERT INTO cadastro_endereco (_id, fk_cadastro, tipo_endereco, descricao, endereco, numero, cidade) VALUES (7, 10, "
                + CadastroEndereco.CadastroEnderecoTipo.ENTREGA.ordinal() + ", 'Depósito', 'Rua A', '12', 'Lins')");
        local("INSERT INTO tipo_entrega (_id, descricao) VALUES (3, 'Motoboy')");
        PedidoVendaView v = novo();
        aba(v, 3);
        ((ViewGroup) v.findViewById(R.id.PedidoVendaCadastroEntrega_GetlookupEnderecoEntrega)).getChildAt(2).performClick();
        // The address search refuses to open until the order has a client.
        assertEquals("Selecione um cliente!", mensagem());
        v.getPedido().setCadastroInteger(10);
        escolher(v, R.id.PedidoVendaCadastroEntrega_GetlookupEnderecoEntrega, "Depósito");
        assertTrue(texto(v, R.id.PedidoVendaCadastroEntrega_edEnderecoEntregaCompleto).contains("Rua A"));
        escolher(v, R.id.PedidoVendaCadastroEntrega_GetlookupTipoEntrega, "Moto");
        digitar(v, R.id.PedidoVendaCadastroEntrega_edQtdvolume, "4");
        ((Spinner) v.findViewById(R.id.PedidoVendaCadastroEntrega_spPrioridade)).setSelection(2);
        item(v, EAN, "1");
        salvar(v);
        aguardar(v::isFinishing);
        // The stored priority 2 is the spinner position chosen above, saved together with the
        // address, delivery type and volume count.
        assertEquals("7|3|4|2", valor("select fk_endereco_entrega || '|' || fk_tipo_entrega || '|' || qtd_volume || '|' || prioridade from pedido"));
    }

    @Test
    public void rastreamentoDoPedidoEnviado() throws Exception {
        PedidoVendaView v = novo();
        aba(v, 2);
        // Tracking is refused for a new order and starts no screen.
        v.findViewById(R.id.PedidoVendaCadastroOutrasInfoFrag_BtnRastreamento).performClick();
        assertEquals(v.getString(R.string.somente_pedidos_enviados_rastrear), mensagem());
        assertNull(shadowOf(v).getNextStartedActivity());
        // Stored and sent (nothing waits in change): the log screen shows the server's log of the order.
        pedidoGuardado();
        sql("update or insert into CADASTRO (ID, FANTASIA) values (10, 'Ana') matching (ID)");
        sql("update or insert into PEDIDO (ID, FK_EMPRESA, FK_CADASTRO) values (5, 1, 10) matching (ID)");
        // The log row is deleted and then inserted, so the server holds exactly one row for order
        // 5, however many times the test runs.
        sql("delete from PEDIDO_LOG where FK_PEDIDO = 5");
        sql("insert into PEDIDO_LOG (FK_PEDIDO, TIPO, NOME) values (5, 0, 'Ana')");
        v = abrir(SubMenuTipo.VISUALIZAR, "id", 5, "manutencao_venda", true);
        aba(v, 2);
        v.findViewById(R.id.PedidoVendaCadastroOutrasInfoFrag_BtnRastreamento).performClick();
        Intent it = shadowOf(v).getNextStartedActivity();
        assertEquals(5, it.getIntExtra(PedidoVendaLogView.PEDIDO_ID, 0));
        Activity log = Robolectric.buildActivity(PedidoVendaLogView.class, it).setup().get();
        RecyclerView logs = log.findViewById(R.id.PedidoLog_rvLogs);
        // The log screen loads its rows asynchronously, so the one server row is polled for.
        aguardar(() -> logs.getAdapter().getItemCount() == 1);
    }

    /** Picks the first list of the screen the 'List' button opens. */
    static void lista(PedidoVendaView v, Class<? extends Activity> tela) {
        v.findViewById(R.id.PedidoVendaCadastroOutrasInfoFrag_BtnLista).performClick();
        idle();
        Intent it = shadowOf(v).getNextStartedActivity();
        // Asserts which list screen the button opened, then picks that screen's first row with its
        // item id, as a real click would.
        assertEquals(tela.getName(), it.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(tela, it).setup().get();
        ListView l = a.findViewById(R.id.ListaProdutos_lsListas);
        l.performItemClick(null, 0, l.getItemIdAtPosition(0));
    }

    @Test
    public void listasDeVendaEEscolar() throws Exception {
        local("INSERT INTO produto (_id, descricao) VALUES (200, 'Lápis')");
        local("INSERT INTO lista (_id, descricao, tipo, fk_empresa, percentual_desconto) VALUES (1, 'Volta às aulas', "
                + Tipos.TipoLista.LISTA_VENDA.ordinal() + ", 1, 10), (2, 'Escola A', " + Tipos.TipoLista.LISTA_ESCOLAR.ordinal() + ", 1, 0)");
        local("INSERT INTO lista_item (_id, fk_lista, fk_produto, quantidade, valor) VALUES (1, 1, 100, 2, 5), (2, 1, 200, 0, 3), (3, 2, 200, 3, 2)");
        PedidoVendaView v = novo();
        Pedido p = v.getPedido();
        aba(v, 2);
        // With no company on the order, the list button shows a message instead of opening a
        // screen.
        p.setEmpresaInteger(null);
        v.findViewById(R.id.PedidoVendaCadastroOutrasInfoFrag_BtnLista).performClick();
        assertEquals(v.getString(R.string.informe_empresa_pedido), mensagem());
        p.setEmpresaInteger(1);
        // The sales list: its products with quantity and value, and its discount on the order.
        lista(v, ListaDeVendasView.class);
        // Only the row with a quantity becomes an item. 2 × 5 = 10,00, less the list's 10%, gives
        // 9,00.
        aguardar(() -> p.getPedidoItens().size() == 1 && "9,00".equals(texto(v, TOTAL)));
        // The default list type decides which screen the button opens; the check in lista confirms
        // the school screen.
        Parametros.getInstace().setTipoListaPadrao(Tipos.TipoLista.LISTA_ESCOLAR);
        lista(v, ListaEscolarView.class);
        // The school list adds 3 × 2 = 6,00, bringing the total to 15,00.
        aguardar(() -> p.getPedidoItens().size() == 2 && "15,00".equals(texto(v, TOTAL)));
        assertEquals(3f, p.getPedidoItem(1).getQuantidade(), 0f);
    }

    @Test
    public void kitDigitadoEItensDeKitGuardados() throws Exception {
        // Kit 300 holds 2 of product 100 and is sold by EAN2 at 20. The stored item of order 5 is
        // marked kit = 1.
        Parametros.getInstace().setLancaItensKit(Tipos.LancaItensKit.SIM);
        local("INSERT INTO produto (_id, descricao) VALUES (300, 'Kit escolar')");
        local("INSERT INTO produto_codigo_barra (_id, fk_produto, codigo_barra) VALUES (3, 300, '" + EAN2 + "')");
        local("INSERT INTO produto_preco (_id, fk_produto, fk_tabela_preco, valor) VALUES (3, 300, 1, 20)");
        local("INSERT INTO produto_kit (_id, fk_produto) VALUES (1, 300)");
        local("INSERT INTO produto_kit_item (_id, fk_produto_kit, fk_produto, quantidade) VALUES (1, 1, 100, 2)");
        pedidoGuardado();
        local("UPDATE pedido_item SET kit = 1");
        // The catalogue launches kits as their components; the form takes a typed kit as one item and keeps the mark of components.
        PedidoVendaView v = abrir(SubMenuTipo.EDITAR, "id", 5, "manutencao_venda", true);
        item(v, EAN2, "1");
        salvar(v);
        aguardar(v::isFinishing);
        // Rows are ordered by product. Stored item 100 keeps its kit mark and value 10.0, while
        // the typed kit 300 is one unmarked item worth 20.0.
        assertEquals("100:1:10.0,300:0:20.0", valor("select group_concat(fk_produto || ':' || kit || ':' || valor_total) from"
                + " (select * from pedido_item where fk_pedido = 5 order by fk_produto)"));
    }

    @Test
    public void leituraEmLotePelaCamera() throws Exception {
        local("INSERT INTO produto (_id, descricao) VALUES (200, 'Lápis')");
        local("INSERT INTO produto_codigo_barra (_id, fk_produto, codigo_barra) VALUES (2, 200, '" + EAN2 + "')");
        local("INSERT INTO produto_preco (_id, fk_produto, fk_tabela_preco, valor) VALUES (3, 200, 1, 2)");
        PedidoVendaView v = novo();
        item(v, EAN, "1");
        camera(EAN2);
        // A short press opens the batch capture screen, unlike the long press used for a single
        // lookup.
        v.findViewById(R.id.PedidoVendaCadastroItensFrag_imgBtnScanner).performClick();
        ActivityController<VendaBarcodeCaptureActivity> c = Robolectric.buildActivity(VendaBarcodeCaptureActivity.class,
                shadowOf(v).getNextStartedActivity()).setup();
        RecyclerView lidos = c.get().findViewById(R.id.qrcode_lista_itens);
        // The capture list shows the order's existing item together with the code read from the
        // image, so it waits for 2 rows.
        aguardar(() -> lidos.getAdapter().getItemCount() == 2);
        c.get().findViewById(R.id.qrcode_lista_botao_concluir).performClick();
        // The capture screen is paused after finishing, and the looper is run, so the form has
        // handled the returned reading before the checks.
        c.pause();
        idle();
        // The order's own item stays as it was; the product read comes in priced by the order's table.
        assertEquals(2, v.getPedido().getPedidoItens().size());
        assertEquals(200, (int) v.getPedido().getPedidoItem(1).getProdutoInteger());
        // 1 × 5 for product 100 plus 1 × 2 for product 200 at table 1 gives 7,00.
        assertEquals("7,00", texto(v, TOTAL));
        assertEquals(2, ((ListView) v.findViewById(LISTA)).getCount());
    }
}
