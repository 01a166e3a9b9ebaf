/*
 * Tests label, stock-count and smart-purchase product lists, replenishment requests, and the
 * clean-up screen over them, all under Robolectric. Setup seeds a company, a price table, two
 * products with barcodes and a logged-in user. Each test opens a search from the home menu,
 * presses new, types items, saves from the toolbar menu, and checks the stored rows and change-log
 * entries with SQL. mTela always tracks the latest started screen, because iniciar builds whatever
 * the previous screen started. The home screen's background replication is awaited before data is
 * inserted, and reopened searches skip the home screen, so pending records stay local.
 */
package br.com.syrotix.listas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import br.com.syrotix.R;
import br.com.syrotix.controle.ControleActivityFuturaMobile;
import br.com.syrotix.lixeira.controle.LixeiraControle;
import br.com.syrotix.model.produto.ProdutoLista;
import br.com.syrotix.teste.TesteBase;
import br.com.syrotix.view.ListaEtiquetaCadastroView;
import br.com.syrotix.view.LixeiraView;
import br.com.syrotix.view.MainView;
import br.com.syrotix.view.ProdutoListaBalancoCadastroView;
import br.com.syrotix.view.ProdutoListaEtiquetaConsultaView;
import br.com.syrotix.view.ReposicaoConsultaView;
import futura.android.application.br.MobileApp;
import futura.android.basedados.br.sistema.BaseConsulta;
import futura.android.controle.ControleActivity;
import futura.android.dialog.SubMenuDialog.SubMenuTipo;
import futura.android.replicador.br.controle.ReplicadorManager;
import futura.android.util.br.customizacoes.Getlookup;
import genericFutura.bd.cadastro.ParametrosDB;
import genericFutura.controleacesso.ControleAcesso;
import genericFutura.model.geral.Parametros;

/**
 * Product lists of each kind and replenishment requests, opened from the home menu, typed, saved and reopened;
 * and the clean-up screen over them.
 */
@Config(qualifiers = "pt-rBR")
public class ListasTest extends TesteBase {

    /**
     * Replaced by iniciar each time a screen is started; v, digitar and the other helpers always
     * act on it.
     */
    private Activity mTela;

    @Before
    public void dados() throws Exception {
        local("INSERT INTO cadastro (_id, razao_social, fantasia, chk_empresa) VALUES (1, 'Loja SA', 'Loja', 'S')");
        local("INSERT INTO tabela_preco (_id, descricao) VALUES (1, 'Varejo')");
        local("INSERT INTO produto (_id, descricao) VALUES (1700, 'Caderno'), (1701, 'Lápis')");
        local("INSERT INTO produto_codigo_barra (_id, fk_produto, codigo_barra) VALUES (1, 1700, '7891700'), (2, 1701, '7891701')");
        local("INSERT INTO sys_usuario (_id, nome, senha) VALUES (1, 'Ana', '1')");
        assertTrue(ControleAcesso.getInstance().login(1, "1"));
        Parametros.getInstace().setEmpresaInteger(1);
        // No permissions are inserted for this user, and none of these tests turns on user
        // control.
        Parametros.getInstace().setTabelaPrecoPadraoInteger(1);
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home screen, once its background replication (which sends pending records) has ended. */
    private MainView inicio() throws Exception {
        // Saves the parameters first, so values a test set, such as a null company, reach the
        // screens started from here.
        ParametrosDB.getInstance().save(RuntimeEnvironment.getApplication(), Parametros.getInstace());
        // The replication status preference is read before the home screen starts. A change in it
        // afterwards means the background replication has run, so rows inserted later are not sent
        // by it.
        SharedPreferences vHistorico = RuntimeEnvironment.getApplication().getSharedPreferences(ReplicadorManager.PREFERENCIAS, 0);
        String vAntes = vHistorico.getString("status", "");
        MainView vMain = Robolectric.buildActivity(MainView.class).setup().get();
        aguardar(() -> !vHistorico.getString("status", "").equals(vAntes));
        return vMain;
    }

    /** The screen the home menu item opens. */
    private void menu(int itemId) throws Exception {
        menu(inicio(), itemId);
    }

    private void menu(MainView main, int itemId) {
        // Clicking the item only records the started intent; iniciar then builds the screen from
        // it.
        Shadows.shadowOf(main).clickMenuItem(itemId);
        iniciar(main);
    }

    /** The screen that the current one started becomes the current one. */
    private void iniciar(Activity de) {
        // getNextStartedActivity takes each recorded intent once, so each start can be followed
        // only once.
        iniciar(Shadows.shadowOf(de).getNextStartedActivity());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void iniciar(Intent intent) {
        try {
            // The target class is resolved by name from the intent's component, so any screen can
            // be built with the intent's extras. The raw Class is needed for buildActivity's
            // generic bound.
            mTela = (Activity) Robolectric.buildActivity((Class) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // An unknown class name becomes a test failure rather than a checked exception.
            throw new AssertionError(e);
        }
        idle();
    }

    /** Opens the search again as its menu item does (without the home screen, whose replication would send the record). */
    private void pesquisa(Class<? extends Activity> tela) {
        // Builds the search directly, so the home screen's replication cannot send the record that
        // was just saved.
        iniciar(new Intent(RuntimeEnvironment.getApplication(), tela));
    }

    /** The search's "new" button opens the record's screen. */
    private void novo() {
        // The search screen is kept before mTela is replaced, because the new record screen was
        // started from the search.
        Activity vConsulta = mTela;
        v(R.id.CadastroConsulta_fabNovo).performClick();
        iniciar(vConsulta);
    }

    /** A search row's menu option (0 view, 1 edit) opens the record's screen. */
    private void abrirLinha(int linha, int opcao) {
        Activity vConsulta = mTela;
        // The result list is the first child of the content layout.
        ListView vLista = (ListView) ((ViewGroup) v(R.id.CadastroConsulta_lyConteudo)).getChildAt(0);
        // The adapter's own item id is passed, as a real tap would pass it, because the screen may
        // read the id rather than the position.
        vLista.performItemClick(null, linha, vLista.getAdapter().getItemId(linha));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, opcao, 0);
        iniciar(vConsulta);
    }

    private <T extends View> T v(int id) {
        return mTela.findViewById(id);
    }

    private void digitar(int id, String texto, int proximo) {
        // Focus goes through both the view and the shadow, so screen code that asks for the
        // current focus sees the field.
        v(id).requestFocus();
        Shadows.shadowOf(mTela).setCurrentFocus(v(id));
        ((EditText) v(id)).setText(texto);
        v(proximo).requestFocus();
        Shadows.shadowOf(mTela).setCurrentFocus(v(proximo));
        idle();
    }

    /** Types a product code and quantity on the list's items tab and saves the item. */
    private void item(String codigo, String quantidade) {
        // Leaving the code field runs the product lookup. Leaving the quantity back to the code
        // field readies the next item before the item is saved.
        digitar(R.id.ListaEtiquetaCadastroItensFrag_edCodigoBarra, codigo, R.id.ListaEtiquetaCadastroItensFrag_edQuantidade);
        digitar(R.id.ListaEtiquetaCadastroItensFrag_edQuantidade, quantidade, R.id.ListaEtiquetaCadastroItensFrag_edCodigoBarra);
        v(R.id.ListaEtiquetaCadastroItensFrag_btnGravarItem).performClick();
        idle();
    }

    /** The rows of an items list, as "description quantity". */
    private String itens(int listaId) {
        StringBuilder vTexto = new StringBuilder();
        ListView vLista = v(listaId);
        for (int i = 0; i < vLista.getAdapter().getCount(); i++) {
            // Each adapter item is a map with "descricao" and "quantidade" keys; two rows read as
            // "Caderno 5, Lápis 1".
            Map<?, ?> vLinha = (Map<?, ?>) vLista.getAdapter().getItem(i);
            vTexto.append(i == 0 ? "" : ", ").append(vLinha.get("descricao")).append(' ').append(vLinha.get("quantidade"));
        }
        return vTexto.toString();
    }

    /** The save menu; false when the screen offers none. */
    private boolean salvar() {
        // The save item is looked up before performIdentifierAction, which does nothing when the
        // item is absent. That is how a screen opened to view can be asserted to offer no save.
        android.view.Menu vMenu = ((Toolbar) v(R.id.toolbar)).getMenu();
        boolean vExiste = vMenu.findItem(R.id.menu_cadastro_salvar) != null;
        vMenu.performIdentifierAction(R.id.menu_cadastro_salvar, 0);
        idle();
        return vExiste;
    }

    private void salvo() throws Exception {
        // Saving finishes the screen asynchronously with RESULT_OK, so the test waits for
        // isFinishing before reading the result.
        assertTrue(salvar());
        aguardar(mTela::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(mTela).getResultCode());
    }

    private static String valor(String sql) {
        return BaseConsulta.valor(sql);
    }

    private static String mensagem() {
        Dialog vDialog = ShadowDialog.getLatestDialog();
        // Null when there is no dialog or it has been dismissed, so an old dialog is never read as
        // a new message.
        TextView vTexto = vDialog == null || !vDialog.isShowing() ? null : vDialog.findViewById(android.R.id.message);
        return vTexto == null ? null : vTexto.getText().toString();
    }

    private static void sim() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void etiquetaComDescricaoTabelaEItemRepetido() throws Exception {
        // The search's title tells which list kind the menu item opened.
        menu(R.id.menu_produto_lista_etiqueta);
        assertEquals("Etiquetas", mTela.getTitle().toString());
        novo();
        // A new label list takes the default price table and the logged-in user.
        assertEquals("Varejo", ((Getlookup) v(R.id.ListaEtiquetaCadastroGeralFrag_getlookupTabelaPreco)).getAutoFitTextViewText());
        assertEquals("Ana", ((Getlookup) v(R.id.ListaEtiquetaCadastroGeralFrag_getlookupUsuario)).getAutoFitTextViewText());
        // Focus moves from the description to the items tab's code field, which runs the
        // description's leave handling.
        digitar(R.id.ListaEtiquetaCadastroGeralFrag_edDescricao, "GONDOLA 3", R.id.ListaEtiquetaCadastroItensFrag_edCodigoBarra);
        item("7891700", "2");
        item("7891701", "1");
        // A label list always asks before adding to a product already listed.
        item("7891700", "3");
        assertEquals(mTela.getString(R.string.produto_inserido_listaimpressao_confirmacao, "Caderno"), mensagem());
        sim();
        assertEquals("Caderno 5, Lápis 1", itens(R.id.ListaEtiquetaCadastroItensFrag_lsItens));
        salvo();
        int vId = Shadows.shadowOf(mTela).getResultIntent().getIntExtra("id", 0);
        // Type 0 for labels, with company, user and table all 1 from setup.
        assertEquals("0|GONDOLA 3|1|1|1", valor("select tipo || '|' || descricao || '|' || fk_empresa || '|' || fk_usuario || '|'"
                + " || fk_tabela_preco from produto_lista where _id = " + vId));
        // Three change rows: the list and its two items. The repeated product was merged into one
        // item row.
        assertEquals("3", valor("select count(*) from change where table_name in ('produto_lista', 'produto_lista_item')"));
        pesquisa(ProdutoListaEtiquetaConsultaView.class);
        // Option 0 opens the saved list for viewing, and a viewing screen offers no save.
        abrirLinha(0, 0);
        assertEquals("GONDOLA 3", ((EditText) v(R.id.ListaEtiquetaCadastroGeralFrag_edDescricao)).getText().toString());
        assertEquals("Caderno 5, Lápis 1", itens(R.id.ListaEtiquetaCadastroItensFrag_lsItens));
        assertFalse(salvar());
    }

    @Test
    public void balancoSomaRepetidoSemPerguntar() throws Exception {
        // With the repeat warning off, a stock count merges a repeated product without any dialog.
        Parametros.getInstace().setAvisaItemRepetidoBalanco(false);
        menu(R.id.menu_produto_lista_balanco);
        novo();
        // A stock count hides the description field; the stored description is filled in without
        // it, as the query below shows.
        assertEquals(View.GONE, v(R.id.ListaEtiquetaCadastroGeralFrag_lyDescricao).getVisibility());
        item("7891700", "4");
        // The quantity is typed with a decimal comma; 4 + 1,5 gives 5,5 on one line.
        item("7891700", "1,5");
        assertEquals("Caderno 5,5", itens(R.id.ListaEtiquetaCadastroItensFrag_lsItens));
        salvo();
        // Type 1 for a stock count; the 5,5 typed on screen is stored as 5.5.
        assertEquals("1|EXEMPLO APP - Balanço|5.5", valor("select l.tipo || '|' || l.descricao || '|' || i.quantidade"
                + " from produto_lista l join produto_lista_item i on i.fk_produto_lista = l._id"));
    }

    /** A box code typed for a product already listed adds its units, as for a new line. */
    @Test
    public void caixaDeProdutoJaListadoSomaUnidades() throws Exception {
        // Box code 17891700 points at barcode row 1 (7891700) with a conversion factor of 12.
        local("INSERT INTO produto_codigo_caixa (_id, fk_produto, codigo_barra, fk_produto_codigo_barra, operacao, fator_conversao)"
                + " VALUES (1, 1700, '17891700', 1, 0, 12)");
        Parametros.getInstace().setUtilizaProdutoCodigoCaixa(true);
        Parametros.getInstace().setAvisaItemRepetidoBalanco(true);
        // One home screen serves both menu items, so replication is awaited only once.
        MainView vMain = inicio();
        for (int vMenu : new int[]{R.id.menu_produto_lista_etiqueta, R.id.menu_produto_lista_balanco}) {
            menu(vMain, vMenu);
            novo();
            // The box adds 1 × 12 units to the 2 already listed, giving 14. sim answers the repeat
            // question that both kinds ask: labels always ask, and stock counts ask here because
            // the warning is on.
            item("7891700", "2");
            item("17891700", "1");
            sim();
            assertEquals("Caderno 14", itens(R.id.ListaEtiquetaCadastroItensFrag_lsItens));
        }
    }

    @Test
    public void compraInteligenteComEstoqueEFornecedorDoServidor() throws Exception {
        // Server data for product 1700: supplier 1750 marked as main, and stock of 12 in company
        // 1.
        sql("update or insert into PRODUTO (ID, DESCRICAO) values (1700, 'Caderno') matching (ID)");
        sql("update or insert into CADASTRO (ID, RAZAO_SOCIAL) values (1750, 'Papelaria Central') matching (ID)");
        sql("delete from PRODUTO_FORNECEDOR where FK_PRODUTO = 1700");
        sql("insert into PRODUTO_FORNECEDOR (FK_PRODUTO, FK_FORNECEDOR, PRINCIPAL) values (1700, 1750, 's')");
        sql("delete from PRODUTO_ESTOQUE where FK_PRODUTO = 1700");
        sql("insert into PRODUTO_ESTOQUE (FK_EMPRESA, FK_PRODUTO, SALDO) values (1, 1700, 12)");
        menu(R.id.menu_produto_lista_compra_inteligente);
        novo();
        // Only this list kind is expected to show the stock button on the items tab.
        assertEquals(View.VISIBLE, v(R.id.ListaEtiquetaCadastroItensFrag_btnEstoqueItem).getVisibility());
        digitar(R.id.ListaEtiquetaCadastroItensFrag_edCodigoBarra, "7891700", R.id.ListaEtiquetaCadastroItensFrag_edQuantidade);
        // The stock button fetches stock and supplier from the server asynchronously; a non-null
        // supplier marks the end of that fetch.
        v(R.id.ListaEtiquetaCadastroItensFrag_btnEstoqueItem).performClick();
        ListaEtiquetaCadastroView vTela = (ListaEtiquetaCadastroView) mTela;
        aguardar(() -> vTela.getProdutoListaItem().getFornecedor() != null);
        // The supplier is shown as id, " - ", then name.
        assertEquals("1750 - Papelaria Central", vTela.getProdutoListaItem().getFornecedor());
        item("7891700", "6");
        salvo();
        // Type 2. The stored item keeps the quantity 6, the server stock of 12 and the supplier
        // text.
        assertEquals("2|6.0|12.0|1750 - Papelaria Central", valor("select l.tipo || '|' || i.quantidade || '|' || i.estoque"
                + " || '|' || i.fornecedor from produto_lista l join produto_lista_item i on i.fk_produto_lista = l._id"));
    }

    @Test
    public void reposicaoSalvaEReaberta() throws Exception {
        menu(R.id.menu_reposicao);
        novo();
        // A new request takes the parameter's company and the logged-in user as requester.
        assertEquals("Loja", ((Getlookup) v(R.id.ReposicaoCadastroGeralFrag_getlookupEmpresa)).getAutoFitTextViewText());
        assertEquals("Ana", ((Getlookup) v(R.id.ReposicaoCadastroGeralFrag_getlookupCadastro)).getAutoFitTextViewText());
        for (String[] vItem : new String[][]{{"7891700", "2"}, {"7891701", "5"}}) {
            digitar(R.id.ReposicaoCadastroItensFrag_edCodigoBarra, vItem[0], R.id.ReposicaoCadastroItensFrag_edQuantidade);
            digitar(R.id.ReposicaoCadastroItensFrag_edQuantidade, vItem[1], R.id.ReposicaoCadastroItensFrag_edCodigoBarra);
            v(R.id.ReposicaoCadastroItensFrag_btnGravarItem).performClick();
            idle();
        }
        // The last item typed shows first.
        assertEquals("Lápis 5, Caderno 2", itens(R.id.ReposicaoCadastroItensFrag_lsItens));
        salvo();
        Intent vResultado = Shadows.shadowOf(mTela).getResultIntent();
        // The result carries the company id as well as the record id.
        assertEquals(1, vResultado.getIntExtra("empresa_id", 0));
        // group_concat of both items confirms quantities 2 and 5 stored against the right
        // products.
        assertEquals("1|1|1700:2 1701:5", valor("select r.fk_empresa || '|' || r.fk_solicitador || '|' || group_concat(i.fk_produto"
                + " || ':' || i.quantidade, ' ') from reposicao r join reposicao_item i on i.fk_reposicao = r._id where r._id = "
                + vResultado.getIntExtra("id", 0)));
        pesquisa(ReposicaoConsultaView.class);
        abrirLinha(0, 0);
        assertEquals("Lápis 5, Caderno 2", itens(R.id.ReposicaoCadastroItensFrag_lsItens));
        // Reopened from the search for viewing, the request keeps the newest-first order and
        // offers no save.
        assertFalse(salvar());
    }

    @Test
    public void pesquisaMostraSituacaoDeEnvioEAbreParaEditar() throws Exception {
        // The home screen starts first, so its replication has ended before these rows exist and
        // cannot send them.
        MainView vMain = inicio();
        // List 13 is of type 0 (labels), so the stock-count search does not show it; list 14 has
        // no change row.
        local("INSERT INTO produto_lista (_id, tipo, fk_empresa, data_hora) VALUES (10, 1, 1, '2025-03-01 08:00:00'),"
                + " (11, 1, 1, '2025-03-02 08:00:00'), (12, 1, 1, '2025-03-03 08:00:00'), (13, 0, 1, null), (14, 1, 1, '2025-03-04 08:00:00')");
        local("INSERT INTO produto_lista_item (_id, fk_produto_lista, fk_produto, quantidade) VALUES (100, 10, 1700, 1),"
                + " (101, 11, 1700, 1), (102, 12, 1700, 1), (104, 14, 1701, 7)");
        // The change rows are: list 10 with operation 0, list 11 with operation 1, and only an
        // item of list 12.
        local("INSERT INTO change (type_operation, pk_value, table_name) VALUES (0, '10', 'produto_lista'),"
                + " (1, '11', 'produto_lista'), (0, '102', 'produto_lista_item')");
        menu(vMain, R.id.menu_produto_lista_balanco);
        ListView vLista = v(R.id.ProdutoListaConsultaResultadoFrag_listaProduto);
        StringBuilder vTexto = new StringBuilder();
        for (int i = 0; i < vLista.getAdapter().getCount(); i++) {
            // getView builds each row the way the list would draw it.
            View vLinha = vLista.getAdapter().getView(i, null, vLista);
            vTexto.append(((TextView) vLinha.findViewById(R.id.ListaProdutoLista_tvID)).getText()).append(" / ")
                    .append(((TextView) vLinha.findViewById(R.id.ListaProdutoListaBalanco_tvDataHora)).getText()).append("; ");
        }
        // Rows run from newest to oldest date. The status column shows the id when nothing is
        // pending (14), item changes when only an item is pending (12), operation 1 as data
        // changes (11), and operation 0 as awaiting send (10).
        assertEquals("14 / 04/03/2025 08:00:00; Itens pendentes de envio / 03/03/2025 08:00:00; "
                + "Dados pendentes de envio / 02/03/2025 08:00:00; Aguardando envio / 01/03/2025 08:00:00; ", vTexto.toString());
        Activity vConsulta = mTela;
        // Row 0 is list 14, and its id is passed as the item id.
        vLista.performItemClick(null, 0, 14);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0);
        // peek leaves the intent in place for iniciar to consume.
        Intent vIntent = Shadows.shadowOf(vConsulta).peekNextStartedActivity();
        // Option 1 starts the record screen with the EDITAR operation in its "operacao" extra.
        assertEquals(SubMenuTipo.EDITAR.ordinal(), vIntent.getIntExtra("operacao", -1));
        iniciar(vConsulta);
        assertEquals("Lápis 7", itens(R.id.ListaEtiquetaCadastroItensFrag_lsItens));
        // The activity controller marks the opened record screen as being edited.
        assertEquals("EDICAO", MobileApp.getInstance().getControleActivity().getItem(ProdutoListaBalancoCadastroView.class)
                .getStatus().toString());
        assertEquals(ProdutoLista.ProdutoListaTipo.BALANCO.toString(), mTela.getTitle().toString());
    }

    @Test
    public void recusaSalvarSemItensOuSemEmpresa() throws Exception {
        menu(R.id.menu_produto_lista_balanco);
        novo();
        // Saving an empty stock count shows a message and keeps the screen open.
        salvar();
        assertEquals(mTela.getString(R.string.lista_sem_itens), mensagem());
        assertFalse(mTela.isFinishing());
        // Clearing the company takes effect when menu reopens the home screen, which saves the
        // parameters.
        Parametros.getInstace().setEmpresaInteger(null);
        menu(R.id.menu_reposicao);
        novo();
        // An item goes in so that the missing company, not an empty list, is what stops the save.
        digitar(R.id.ReposicaoCadastroItensFrag_edCodigoBarra, "7891700", R.id.ReposicaoCadastroItensFrag_edQuantidade);
        v(R.id.ReposicaoCadastroItensFrag_btnGravarItem).performClick();
        idle();
        salvar();
        assertEquals(mTela.getString(R.string.digite_a_empresa), mensagem());
        // Neither refusal stored anything: no lists, no requests and no change rows.
        assertEquals("0", valor("select (select count(*) from produto_lista) + (select count(*) from reposicao) + (select count(*) from change)"));
    }

    // The clean-up screen.

    /** Local records of the four kinds; only the stock count (20) has changes not yet sent. */
    private void lixeira() throws Exception {
        // The default company is cleared before the home screen saves the parameters.
        Parametros.getInstace().setEmpresaInteger(null);
        // The home screen opens before the inserts, so its finished replication leaves these
        // change rows pending.
        MainView vMain = inicio();
        local("INSERT INTO cadastro (_id, razao_social, fantasia, chk_empresa) VALUES (2, 'Filial SA', 'Filial', 'S')");
        // The lists are: 20 a stock count in company 1, 21 a smart purchase in company 2, and 22
        // labels with a description.
        local("INSERT INTO produto_lista (_id, tipo, descricao, fk_empresa, fk_usuario, data_hora) VALUES"
                + " (20, 1, null, 1, 1, '2025-03-01 08:00:00'), (21, 2, null, 2, 1, '2025-03-02 08:00:00'),"
                + " (22, 0, 'GONDOLA', 1, 1, '2025-03-03 08:00:00')");
        local("INSERT INTO produto_lista_item (_id, fk_produto_lista, fk_produto, quantidade) VALUES (200, 20, 1700, 1),"
                + " (201, 21, 1700, 2), (202, 22, 1701, 3)");
        local("INSERT INTO reposicao (_id, fk_empresa, fk_solicitador, data_hora) VALUES (30, 1, 1, '2025-03-05 09:00:00')");
        local("INSERT INTO reposicao_item (_id, fk_reposicao, fk_produto, quantidade) VALUES (300, 30, 1700, 4)");
        // Only list 20 and its item 200 have pending changes.
        local("INSERT INTO change (type_operation, pk_value, table_name) VALUES (0, '20', 'produto_lista'), (0, '200', 'produto_lista_item')");
        menu(vMain, R.id.menu_lixeira);
    }

    /** The rows of the clean-up list (as its adapter shows them). */
    private RecyclerView.ViewHolder linha(int posicao) {
        RecyclerView vLista = v(R.id.rlv_view_lista);
        // A fresh holder is created and bound for each position, so rows can be read whether or
        // not the RecyclerView has laid them out; view type 0 is used for every row.
        RecyclerView.ViewHolder vLinha = vLista.getAdapter().createViewHolder(vLista, 0);
        vLista.getAdapter().bindViewHolder(vLinha, posicao);
        return vLinha;
    }

    private String linhas() {
        StringBuilder vTexto = new StringBuilder();
        for (int i = 0; i < ((RecyclerView) v(R.id.rlv_view_lista)).getAdapter().getItemCount(); i++) {
            // Rows are joined with " | ", and each row's trailing space is trimmed.
            vTexto.append(i == 0 ? "" : " | ").append(textos(linha(i).itemView).trim());
        }
        return vTexto.toString();
    }

    private static String textos(View view) {
        // Hidden views and their subtrees add nothing, so a row only shows the fields its kind
        // displays.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Each text is followed by a space, and children are walked depth-first in order.
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder vTexto = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            vTexto.append(textos(((ViewGroup) view).getChildAt(i)));
        }
        return vTexto.toString();
    }

    /** Sets the filter dialog's company code and send status, and filters. */
    private void filtrar(String empresa, int status) {
        // The filter menu opens a dialog with a company code field and a send-status spinner.
        Shadows.shadowOf(mTela).clickMenuItem(R.id.action_filtro);
        idle();
        Dialog vDialog = ShadowDialog.getLatestDialog();
        ((EditText) vDialog.findViewById(R.id.LixeiraConsultaFiltro_edEmpresa)).setText(empresa);
        ((Spinner) vDialog.findViewById(R.id.LixeiraConsultaFiltro_spEnvioTipo)).setSelection(status);
        vDialog.findViewById(R.id.FiltrosDialog_btnFiltrar).performClick();
        idle();
    }

    @Test
    public void lixeiraListaOsQuatroTiposEFiltra() throws Exception {
        lixeira();
        // Each row shows its kind, id, user, description when present, date, company when present,
        // and send status; only list 20 is still awaiting send.
        assertEquals("Balanço 20 Ana 01/03/2025 08:00:00 Loja Aguardando envio"
                + " | Compra Inteligente 21 Ana 02/03/2025 08:00:00 Filial Enviado"
                + " | Etiquetas 22 Ana GONDOLA 03/03/2025 08:00:00 Enviado"
                + " | Reposição 30 Ana Loja 05/03/2025 09:00:00 Enviado", linhas());
        // The company filter leaves the label lists, which have no company filter.
        filtrar("2", 0);
        // Company 2 keeps list 21, while the label list stays because it has no company filter.
        assertEquals("Compra Inteligente 21 Ana 02/03/2025 08:00:00 Filial Enviado"
                + " | Etiquetas 22 Ana GONDOLA 03/03/2025 08:00:00 Enviado", linhas());
        // An empty company with the pending status keeps only list 20, the one with change rows.
        filtrar("", LixeiraControle.StatusEnvioFiltro.PENDENTE.ordinal());
        assertEquals("Balanço 20 Ana 01/03/2025 08:00:00 Loja Aguardando envio", linhas());
    }

    @Test
    public void lixeiraExcluiSoOsMarcadosComSeusItens() throws Exception {
        lixeira();
        // With nothing marked, delete opens no dialog, so the latest dialog stays the same object.
        Dialog vAntes = ShadowDialog.getLatestDialog();
        v(R.id.frag_excluir).performClick();
        idle();
        assertEquals(vAntes, ShadowDialog.getLatestDialog());
        // Tapping row 1 (list 21) marks it and switches the screen to edit state.
        linha(1).itemView.performClick();
        idle();
        ControleActivity.ActivityItem vItem = MobileApp.getInstance().getControleActivity().getItem(LixeiraView.class);
        assertEquals(ControleActivityFuturaMobile.Status.EDICAO, vItem.getStatus());
        v(R.id.frag_excluir).performClick();
        idle();
        assertEquals(mTela.getString(R.string.msg_excluir_selecionados), mensagem());
        sim();
        // The deletion runs asynchronously; three remaining rows mark its end, and the screen
        // returns to its normal state.
        aguardar(() -> ((RecyclerView) v(R.id.rlv_view_lista)).getAdapter().getItemCount() == 3);
        assertEquals(ControleActivityFuturaMobile.Status.NORMAL, vItem.getStatus());
        // List 21 and its item 201 are gone, and everything else is kept. The change log still
        // holds only 20 and 200, so the deletion wrote no change rows.
        assertEquals("20,22|200,202|30|300|20,200", valor("select (select group_concat(_id) from produto_lista) || '|'"
                + " || (select group_concat(_id) from produto_lista_item) || '|' || (select group_concat(_id) from reposicao)"
                + " || '|' || (select group_concat(_id) from reposicao_item) || '|' || (select group_concat(pk_value) from change)"));
    }
}
