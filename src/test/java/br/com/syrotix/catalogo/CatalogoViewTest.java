/*
 * Exercises the catalogue and catalogue-sale screens under Robolectric, against local rows written
 * in dados and, in some tests, server rows written with sql. The helpers lay out a RecyclerView at
 * a fixed size and read its rows as text such as "Caneta azul x2". mostra then compares the whole
 * list against an expected string, polling until it matches. tocar, clicar, filtrar and sim drive
 * the screen by clicks, each followed by idling the main looper. estoque saves the stock policy,
 * so tests that switch policy close the screen and open a new one.
 */
package br.com.syrotix.catalogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.oned.EAN13Writer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.syrotix.R;
import br.com.syrotix.parcelable.PedidoItemParcelable;
import br.com.syrotix.teste.TesteBase;
import br.com.syrotix.view.CatalogoVendaView;
import br.com.syrotix.view.CatalogoView;
import br.com.syrotix.view.MainView;
import br.com.syrotix.view.PedidoVendaView;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseConsulta;
import futura.android.util.br.customizacoes.Getlookup;
import genericFutura.barcodereader.CameraDispositivo;
import genericFutura.bd.cadastro.ParametrosDB;
import genericFutura.geral.CatalogoWTF;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos.CalculoEstoqueVendaTipo;
import genericFutura.view.ProdutoBarcodeCaptureActivity;

/** The catalogue (CatalogoView) and the catalogue sale (CatalogoVendaView). */
public class CatalogoViewTest extends TesteBase {

    /**
     * The unfiltered list text with an empty cart, in the order the catalogue shows it.
     */
    private static final String TODOS = "Caneta azul,Caneta preta,Papel A4";

    @Before
    public void dados() throws Exception {
        local("INSERT INTO tabela_preco (_id, descricao) VALUES (81, 'Varejo')");
        // Company 81 (chk_empresa S) and client 82 (chk_cliente S) match the ids put into
        // Parametros below; the cart tests expect their names Loja and Maria.
        local("INSERT INTO cadastro (_id, fantasia, chk_empresa, chk_cliente) VALUES (81, 'Loja', 'S', 'N'), (82, 'Maria', 'N', 'S')");
        local("INSERT INTO produto_grupo (_id, descricao) VALUES (1, 'ESCRITORIO')");
        local("INSERT INTO produto_sub_grupo (_id, fk_produto_grupo, descricao) VALUES (10, 1, 'CANETAS'), (11, 1, 'PAPEIS')");
        // Only Caneta azul is registered today through date('now'), so it alone appears under
        // launches. The others carry an older date.
        local("INSERT INTO produto (_id, referencia, descricao, tipo, fk_produto_sub_grupo, data_cadastro) VALUES"
                + " (8101, 'CA', 'Caneta azul', 0, 10, date('now')), (8102, 'CP', 'Caneta preta', 0, 10, '2020-01-01'),"
                + " (8103, 'PA', 'Papel A4', 2, 11, '2020-01-01'), (8104, 'BO', 'Borracha', 0, 11, '2020-01-01')");
        // Borracha has no price in the table: never listed.
        local("INSERT INTO produto_preco (fk_produto, fk_tabela_preco, valor) VALUES (8101, 81, 2.5), (8102, 81, 3), (8103, 81, 20)");
        // 4006381333931 is Papel A4's code; it is the EAN the camera shows in
        // pesquisarPorTextoEPorCodigoLido.
        local("INSERT INTO produto_codigo_barra (_id, fk_produto, codigo_barra) VALUES (1, 8101, '7890000000011'),"
                + " (2, 8102, '7890000000022'), (3, 8103, '4006381333931')");
        // The promotion runs from yesterday to tomorrow, so it is current whatever day the test
        // runs. Its single item is Papel A4.
        local("INSERT INTO promocao (_id, descricao, fk_empresa, data_inicial, data_final) VALUES"
                + " (1, 'Volta às aulas', 81, date('now', '-1 day'), date('now', '+1 day'))");
        local("INSERT INTO promocao_item (_id, fk_promocao, fk_produto) VALUES (1, 1, 8103)");
        Parametros.getInstace().setEmpresaInteger(81);
        Parametros.getInstace().setClienteInteger(82);
        Parametros.getInstace().setTabelaPrecoPadraoInteger(81);
        // The default policy for every test; tests that need another policy call estoque again.
        estoque(CalculoEstoqueVendaTipo.NAO_VALIDA);
    }

    /** The stock policy, saved as the screens read the settings again. */
    private static void estoque(CalculoEstoqueVendaTipo tipo) throws Exception {
        Parametros.getInstace().setCalculoEstoqueVenda(tipo);
        ParametrosDB.getInstance().save(RuntimeEnvironment.getApplication(), Parametros.getInstace());
    }

    private static void idle() {
        // Runs the tasks due on the main looper, so the work posted by a click finishes before the
        // next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<CatalogoView> abrir() {
        ActivityController<CatalogoView> c = Robolectric.buildActivity(CatalogoView.class).setup();
        idle();
        return c;
    }

    private static RecyclerView lista(Activity tela) {
        return tela.findViewById(R.id.CatalogoProdutoFrag_rvProdutos);
    }

    /** The rows of a list, laid out as on a screen. */
    private static List<View> linhas(RecyclerView rv) {
        // Exact 1080x8000 specs make the RecyclerView lay out every row that fits in 8000 px even
        // without a window. Its children can then be read in child order.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        List<View> l = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            l.add(rv.getChildAt(i));
        return l;
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The products listed, with their quantity when above 0 ("Caneta azul x2"), joined by commas. */
    private static String produtos(RecyclerView rv) {
        // While a query runs (behind its progress dialog) the list is not laid out: the cursor may be half swapped.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof ProgressDialog && d.isShowing())
                return "(carregando)";
        List<String> l = new ArrayList<>();
        for (View v : linhas(rv))
            if (v.findViewById(R.id.CatalogoProduto_tvDescricao) != null) {
                String qtd = texto(v, R.id.CatalogoProduto_tvQuantidade);
                // The pattern treats 0, 0.0, 0,00 and "0," as zero and adds nothing; a quantity of
                // "2" gives "Caneta azul x2".
                l.add(texto(v, R.id.CatalogoProduto_tvDescricao) + (qtd.matches("0([.,]0*)?") ? "" : " x" + qtd));
            }
        return String.join(",", l);
    }

    /** Waits for the list to show these products. */
    private static void mostra(RecyclerView rv, String esperado) throws Exception {
        try {
            // On timeout, aguardar's AssertionError is replaced by assertEquals, so the failure
            // shows both the expected and the actual list text.
            aguardar(() -> esperado.equals(produtos(rv)));
        } catch (AssertionError e) {
            assertEquals(esperado, produtos(rv));
        }
    }

    /** Taps + or - on the product's row. */
    private static void tocar(RecyclerView rv, String produto, int botao) {
        for (View v : linhas(rv))
            if (v.findViewById(R.id.CatalogoProduto_tvDescricao) != null && texto(v, R.id.CatalogoProduto_tvDescricao).equals(produto))
                v.findViewById(botao).performClick();
        idle();
    }

    /** Message of the latest dialog on screen (not a progress one), or null. */
    private static String mensagem() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null for no dialog, a dismissed one or a progress one. Waiting on mensagem() !=
        // null therefore skips loading dialogs.
        return d == null || !d.isShowing() || d instanceof ProgressDialog ? null
                : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static void sim() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The filter dialog from the menu, its fields set, then Filtrar. */
    private static void filtrar(CatalogoView tela, String pesquisa, boolean servidor) {
        shadowOf(tela).clickMenuItem(R.id.table_catalogo);
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.CatalogoFiltros_edPesquisa)).setText(pesquisa);
        ((CheckBox) d.findViewById(R.id.CatalogoFiltros_cbPaginacao)).setChecked(servidor);
        d.findViewById(R.id.FiltrosDialog_btnFiltrar).performClick();
        idle();
    }

    /** Drops the filter shown first over the products. */
    private static void tirarFiltro(CatalogoView tela) {
        ((ViewGroup) linhas(lista(tela)).get(0).findViewById(R.id.CatalogoProdutoFiltros_lyFiltros)).getChildAt(0).performClick();
        idle();
    }

    private static void clicar(Activity tela, int lista, int linha) {
        // linhas lays the list out first so the row exists before the click.
        linhas(tela.findViewById(lista)).get(linha).performClick();
        idle();
    }

    /** The products on the server, Caneta azul with 1 in stock. */
    private void produtosNoServidor() throws Exception {
        // Stock rows are cleared first so that only the row inserted below counts. Firebird's
        // UPDATE OR INSERT ... MATCHING lets reruns pass over rows that already exist; it writes
        // P8101 to P8103 at price 2 in table 81.
        sql("delete from PRODUTO_ESTOQUE where FK_PRODUTO between 8101 and 8104");
        sql("execute block as declare i int = 8101; begin while (i <= 8103) do begin"
                + " update or insert into PRODUTO (ID, DESCRICAO, STATUS, TIPO) values (:i, 'P' || :i, 0, 0) matching (ID);"
                + " update or insert into PRODUTO_PRECO (ID, FK_PRODUTO, FK_TABELA_PRECO, VALOR) values (:i, :i, 81, 2) matching (ID);"
                + " i = i + 1; end end");
        // Only Caneta azul (8101) has stock, 1 unit in company 81; the others have no stock row at
        // all.
        sql("insert into PRODUTO_ESTOQUE (FK_EMPRESA, FK_PRODUTO, SALDO) values (81, 8101, 1)");
    }

    @Test
    public void navegarPorGruposDestaquesEPromocoes() throws Exception {
        CatalogoView tela = abrir().get();
        mostra(lista(tela), TODOS);
        // Group row 0 (ESCRITORIO) opens its subgroups; the first is shown as "Canetas" although
        // it is stored as CANETAS.
        clicar(tela, R.id.CatalogoCategoriaPrincipal_rvGrupos, 0);
        assertEquals("Canetas", texto(linhas(tela.findViewById(R.id.CatalogoCategoriaSubGrupo_rvItens)).get(0), R.id.CatalogoListaCategoria_tvDescricao));
        // Subgroup row 1 (PAPEIS) filters to Papel A4; Borracha is also in PAPEIS but has no
        // price.
        clicar(tela, R.id.CatalogoCategoriaSubGrupo_rvItens, 1);
        mostra(lista(tela), "Papel A4");
        tirarFiltro(tela);
        mostra(lista(tela), TODOS);
        // Launches: registered in the last days.
        clicar(tela, R.id.CatalogoCategoriaPrincipal_rvDestaques, 0);
        mostra(lista(tela), "Caneta azul");
        tirarFiltro(tela);
        // Highlight row 1 opens the promotions: the current promotion first, then an "Outras
        // promoções" entry.
        clicar(tela, R.id.CatalogoCategoriaPrincipal_rvDestaques, 1);
        List<View> promocoes = linhas(tela.findViewById(R.id.CatalogoCategoriaPromocoes_rvPromocoes));
        assertEquals("Volta às aulas", texto(promocoes.get(0), R.id.CatalogoListaPromocao_tvDescricao));
        assertEquals("Outras promoções", texto(promocoes.get(1), R.id.CatalogoListaPromocao_tvDescricao));
        promocoes.get(0).findViewById(R.id.CatalogoListaPromocao_cvLayout).performClick();
        mostra(lista(tela), "Papel A4");
        // Display modes: the large cards, then the small list again.
        shadowOf(tela).clickMenuItem(R.id.action_mudar_exibicao_carrinho);
        // Row 1 is checked because row 0 is the filter header while the promotion filter is on.
        assertTrue(linhas(lista(tela)).get(1) instanceof CardView);
        shadowOf(tela).clickMenuItem(R.id.action_mudar_exibicao_carrinho);
        assertFalse(linhas(lista(tela)).get(1) instanceof CardView);
    }

    /** A promotion with no product says so once its query has ended; one with products does not. */
    @Test
    public void promocaoSemProdutoAvisa() throws Exception {
        // A second current promotion that has no promocao_item rows.
        local("INSERT INTO promocao (_id, descricao, fk_empresa, data_inicial, data_final) VALUES"
                + " (2, 'Sem itens', 81, date('now', '-1 day'), date('now', '+1 day'))");
        CatalogoView tela = abrir().get();
        mostra(lista(tela), TODOS);
        // Order matters: the toast count is cumulative, so it must be 0 after Volta às aulas and 1
        // after Sem itens.
        for (String promocao : new String[]{"Volta às aulas", "Sem itens"}) {
            clicar(tela, R.id.CatalogoCategoriaPrincipal_rvDestaques, 1);
            for (View v : linhas(tela.findViewById(R.id.CatalogoCategoriaPromocoes_rvPromocoes)))
                if (promocao.equals(texto(v, R.id.CatalogoListaPromocao_tvDescricao)))
                    v.findViewById(R.id.CatalogoListaPromocao_cvLayout).performClick();
            mostra(lista(tela), promocao.equals("Sem itens") ? "" : "Papel A4");
            assertEquals(promocao.equals("Sem itens") ? 1 : 0, ShadowToast.shownToastCount());
            // The empty promotion's filter is left on, since the loop ends there.
            if (!promocao.equals("Sem itens"))
                tirarFiltro(tela);
        }
        assertEquals(tela.getString(R.string.erro_promocao_sem_produto), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pesquisarPorTextoEPorCodigoLido() throws Exception {
        CatalogoView tela = abrir().get();
        filtrar(tela, "caneta", false);
        // The search matches regardless of case: "caneta" finds both pens.
        mostra(lista(tela), "Caneta azul,Caneta preta");
        filtrar(tela, "PA", false);
        mostra(lista(tela), "Papel A4");
        // The second filtrar replaced the first, so a single tirarFiltro brings back every
        // product.
        tirarFiltro(tela);
        mostra(lista(tela), TODOS);
        shadowOf(tela).clickMenuItem(R.id.codigo_barras_catalogo);
        mostrar(new EAN13Writer().encode("4006381333931", BarcodeFormat.EAN_13, 300, 100));
        // The menu starts ProdutoBarcodeCaptureActivity, whose intent is built into a screen here.
        // The EAN read is Papel A4's code, so the list narrows to it, and the capture screen
        // finishes in onSelectCodBarra.
        ActivityController<ProdutoBarcodeCaptureActivity> camera = Robolectric.buildActivity(ProdutoBarcodeCaptureActivity.class,
                shadowOf(tela).getNextStartedActivity()).setup();
        try {
            mostra(lista(tela), "Papel A4");
            assertTrue(camera.get().isFinishing());
        } finally {
            camera.pause();
            System.clearProperty(CameraDispositivo.IMAGEM);
        }
    }

    @Test
    public void produtosDoServidorEmPaginasSoComEstoque() throws Exception {
        // Deleted child rows first (stock, price, product), so a rerun can insert the same ids.
        sql("delete from PRODUTO_ESTOQUE where FK_PRODUTO between 9001 and 9052");
        sql("delete from PRODUTO_PRECO where FK_PRODUTO between 9001 and 9052");
        sql("delete from PRODUTO where ID between 9001 and 9052");
        // 52 products; only 1 to 30 and 52 have stock in the company.
        sql("execute block as declare i int = 1; begin while (i <= 52) do begin"
                + " insert into PRODUTO (ID, DESCRICAO, STATUS, TIPO) values (9000 + :i, 'Item ' || lpad(:i, 2, '0'), 0, 0);"
                + " insert into PRODUTO_PRECO (ID, FK_PRODUTO, FK_TABELA_PRECO, VALOR) values (9000 + :i, 9000 + :i, 81, 1);"
                + " if (i <= 30 or i = 52) then insert into PRODUTO_ESTOQUE (FK_EMPRESA, FK_PRODUTO, SALDO) values (81, 9000 + :i, 5);"
                + " i = i + 1; end end");
        CatalogoView tela = abrir().get();
        filtrar(tela, "item", true);
        // Items 1 to 30 and 52 have stock, 31 items in all; the first page brings 30 of them, and
        // items 31 to 51 never appear.
        aguardar(() -> tela.onGetCursor().getCount() == 30);
        View mais = tela.findViewById(R.id.CatalogoProdutoFrag_btnCarregarMais);
        assertEquals(View.VISIBLE, mais.getVisibility());
        // Load more brings the 31st row, Item 52, and the button then hides because there is
        // nothing left to load.
        mais.performClick();
        aguardar(() -> tela.onGetCursor().getCount() == 31);
        assertTrue(tela.onGetCursor().moveToLast());
        assertEquals("Item 52", tela.onGetCursor().getString(tela.onGetCursor().getColumnIndex("descricao")));
        idle();
        assertEquals(View.GONE, mais.getVisibility());
        // Among the stocked items only "Item 52" contains "item 5", since Item 50 and 51 have no
        // stock; hence a count of 1.
        filtrar(tela, "item 5", true);
        aguardar(() -> tela.onGetCursor().getCount() == 1);
    }

    @Test
    public void carrinhoSobreviveAoReinicioEMarcaAHome() throws Exception {
        ActivityController<CatalogoView> c = abrir();
        CatalogoView tela = c.get();
        mostra(lista(tela), TODOS);
        for (String p : new String[]{"Caneta azul", "Caneta azul", "Papel A4", "Caneta preta"})
            tocar(lista(tela), p, R.id.CatalogoProduto_btnMais);
        mostra(lista(tela), "Caneta azul x2,Caneta preta x1,Papel A4 x1");
        // 3 counts distinct products in the cart, not the 4 units.
        assertEquals("3", ((TextView) tela.findViewById(R.id.text_view_quantidade_produtos)).getText().toString());
        RecyclerView carrinho = tela.findViewById(R.id.CatalogoCarrinhoFrag_rvProdutos);
        // The cart lists products in the order they were first added, unlike the catalogue list.
        mostra(carrinho, "Caneta azul x2,Papel A4 x1,Caneta preta x1");
        tocar(carrinho, "Caneta azul", R.id.CatalogoProduto_btnMenos);
        tocar(carrinho, "Papel A4", R.id.CatalogoProduto_btnMenos);
        // - on Papel A4 at 1 removes it from the cart; Caneta azul goes from 2 to 1.
        mostra(carrinho, "Caneta azul x1,Caneta preta x1");
        // 1 x 2.50 + 1 x 3.00 = 5.50, shown with a comma decimal.
        assertEquals("5,50", ((TextView) tela.findViewById(R.id.CatalogoCarrinhoFrag_tvTotal)).getText().toString());
        assertEquals("Loja", ((Getlookup) tela.findViewById(R.id.CatalogoCarrinhoFrag_GetlookupEmpresa)).getAutoFitTextViewText());
        assertEquals("Maria", ((Getlookup) tela.findViewById(R.id.CatalogoCarrinhoFrag_GetlookupCadastro)).getAutoFitTextViewText());
        assertEquals("Varejo", ((Getlookup) tela.findViewById(R.id.CatalogoCarrinhoFrag_GetlookupTabelaPreco)).getAutoFitTextViewText());
        // With the catalogue destroyed, MainView still shows its in-use menu, since a cart was
        // left pending.
        c.pause().stop().destroy();
        assertNotNull(Robolectric.buildActivity(MainView.class).setup().get().findViewById(R.id.Main_lyMenuEmUso));
        tela = abrir().get();
        carrinho = tela.findViewById(R.id.CatalogoCarrinhoFrag_rvProdutos);
        mostra(carrinho, "Caneta azul x1,Caneta preta x1");
        shadowOf(tela).clickMenuItem(R.id.action_limpar_catalogo);
        idle();
        sim();
        mostra(carrinho, "");
        // After the confirmed clear, both the cart and the list quantities are empty, and no order
        // remains in entry.
        mostra(lista(tela), TODOS);
        assertFalse(CatalogoWTF.existePedidoEmDigitacao());
    }

    @Test
    public void estoqueDoServidorBloqueiaOuAvisaEPedidoGerado() throws Exception {
        produtosNoServidor();
        estoque(CalculoEstoqueVendaTipo.BLOQUEIA);
        ActivityController<CatalogoView> c = abrir();
        // The first pass taps from an empty cart; the second taps from x1, asking for 2 against a
        // stock of 1.
        for (int i = 0; i < 2; i++) {
            mostra(lista(c.get()), i == 0 ? TODOS : "Caneta azul x1,Caneta preta,Papel A4");
            tocar(lista(c.get()), "Caneta azul", R.id.CatalogoProduto_btnMais);
        }
        aguardar(() -> "A quantidade passa do estoque disponível.".equals(mensagem()));
        mostra(lista(c.get()), TODOS);
        // Closed before the policy changes, so the next screen reads the saved AVISA policy.
        c.pause().stop().destroy();
        estoque(CalculoEstoqueVendaTipo.AVISA);
        CatalogoView tela = abrir().get();
        for (int i = 0; i < 2; i++) {
            mostra(lista(tela), i == 0 ? TODOS : "Caneta azul x1,Caneta preta,Papel A4");
            tocar(lista(tela), "Caneta azul", R.id.CatalogoProduto_btnMais);
        }
        // Under AVISA the same excess asks to continue; yes keeps Caneta azul at 2.
        aguardar(() -> "A quantidade passa do estoque disponível. Deseja continuar?".equals(mensagem()));
        sim();
        mostra(lista(tela), "Caneta azul x2,Caneta preta,Papel A4");
        // Tapping the content generates the order and opens PedidoVendaView with its id; the
        // asserts then check the summed quantity 2 and client 82.
        tela.findViewById(R.id.viewLayoutContent).performClick();
        Intent pedido = shadowOf(tela).getNextStartedActivity();
        assertEquals(PedidoVendaView.class.getName(), pedido.getComponent().getClassName());
        String id = String.valueOf(pedido.getIntExtra("id", 0));
        assertEquals("2", BaseDados.getInstance().getLoockup(id, "pedido_item", "fk_pedido", "cast(sum(quantidade) as int)", ""));
        assertEquals("82", BaseDados.getInstance().getLoockup(id, "pedido", "_id", "fk_cadastro", ""));
        assertTrue(tela.isFinishing());
        assertFalse(CatalogoWTF.existePedidoEmDigitacao());
    }

    /** Under the warn policy a server that cannot be reached is reported and the screen stays open. */
    @Test
    public void estoqueSemServidorSoAvisa() throws Exception {
        apontarServidor(1);
        estoque(CalculoEstoqueVendaTipo.AVISA);
        CatalogoView tela = abrir().get();
        mostra(lista(tela), TODOS);
        tocar(lista(tela), "Caneta azul", R.id.CatalogoProduto_btnMais);
        // Only the start of the message is fixed; the rest may carry error detail.
        aguardar(() -> mensagem() != null);
        assertTrue(mensagem(), mensagem().startsWith("Erro ao consultar o estoque no servidor."));
        sim();
        assertNull(mensagem());
        assertFalse(tela.isFinishing());
    }

    /** Under the calculate-only policy a server that cannot be reached stops no sale: the item goes in, the order is generated after the notice. */
    @Test
    public void estoqueSemServidorSoCalculaNaoImpedeAVenda() throws Exception {
        apontarServidor(1);
        estoque(CalculoEstoqueVendaTipo.SOMENTE_CALCULA);
        CatalogoView catalogo = abrir().get();
        mostra(lista(catalogo), TODOS);
        tocar(lista(catalogo), "Caneta azul", R.id.CatalogoProduto_btnMais);
        // Under SOMENTE_CALCULA the item goes in even though the server cannot be reached.
        mostra(lista(catalogo), "Caneta azul x1,Caneta preta,Papel A4");
        CatalogoVendaView tela = venda().get();
        // The sale screen gets its items from venda's intent, not from this catalogue's cart.
        tela.findViewById(R.id.fab_carrinho).performClick();
        aguardar(() -> mensagem() != null);
        assertTrue(mensagem(), mensagem().startsWith(tela.getString(R.string.erro_validar_estoque)));
        sim();
        assertEquals(PedidoVendaView.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    /** The sale started with the cart (2 Caneta azul), the client and the price table. */
    private static ActivityController<CatalogoVendaView> venda() {
        // One Caneta azul at 2.50 with quantity 2, so the sale's total reads 5,00.
        PedidoItemParcelable azul = new PedidoItemParcelable();
        azul.setId(8101);
        azul.setDescricao("Caneta azul");
        azul.setCodBarra("7890000000011");
        azul.setValor(2.5f);
        azul.setQuantidade(2f);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogoVendaView.class)
                .putParcelableArrayListExtra("pedido_item_parcelable", new ArrayList<>(Arrays.asList(azul)))
                .putExtra(CatalogoVendaView.CADASTRO_ID, 82).putExtra(CatalogoVendaView.TABELA_PRECO, 81);
        ActivityController<CatalogoVendaView> c = Robolectric.buildActivity(CatalogoVendaView.class, intent).setup();
        idle();
        return c;
    }

    /** Re-created (turned), the sale keeps its two pages and its total. */
    @Test
    public void vendaRecriadaMantemAsAbas() throws Exception {
        ActivityController<CatalogoVendaView> c = venda();
        // recreate rebuilds the activity inside the same controller, so c.get() returns the new
        // instance.
        c.recreate();
        idle();
        CatalogoVendaView tela = c.get();
        assertEquals(2, ((ViewPager) tela.findViewById(R.id.container)).getAdapter().getCount());
        assertEquals("5,00", ((TextView) tela.findViewById(R.id.CatalogoVendaView_tvTotal)).getText().toString());
    }

    /** With the default data locked, the sale's salesperson and order type lookups take no click. */
    @Test
    public void vendaComDadosPadraoBloqueados() throws Exception {
        Parametros.getInstace().setBloquearDadosPadrao(true);
        // Saved so that the sale screen opened next reads the locked setting.
        ParametrosDB.getInstance().save(RuntimeEnvironment.getApplication(), Parametros.getInstace());
        CatalogoVendaView tela = venda().get();
        for (int id : new int[]{R.id.CatalogoVendaView_GetlookupVendedorInterno, R.id.CatalogoVendaView_GetlookupTipoPedido})
            assertFalse(tela.findViewById(id).isEnabled());
    }

    @Test
    public void vendaDoCatalogoComSugestoesEEstoque() throws Exception {
        produtosNoServidor();
        // Order 8201 and its items are removed first, so a rerun can insert them again.
        sql("delete from PEDIDO_ITEM where FK_PEDIDO = 8201");
        sql("delete from PEDIDO where ID = 8201");
        sql("update or insert into CADASTRO (ID, FANTASIA) values (82, 'Maria') matching (ID)");
        sql("insert into PEDIDO (ID, FK_EMPRESA, FK_CADASTRO) values (8201, 81, 82)");
        // Bought before by the client: Papel A4 twice, Caneta preta, and Caneta azul (already in the cart).
        sql("execute block as declare i int = 0; begin while (i < 4) do begin insert into PEDIDO_ITEM (ID, FK_PEDIDO, FK_PRODUTO)"
                + " values (8201 + :i, 8201, decode(:i, 0, 8103, 1, 8102, 2, 8103, 8101)); i = i + 1; end end");
        estoque(CalculoEstoqueVendaTipo.BLOQUEIA);
        ActivityController<CatalogoVendaView> c = venda();
        CatalogoVendaView tela = c.get();
        assertEquals("Maria", ((Getlookup) tela.findViewById(R.id.CatalogoVendaView_GetlookupCadastro)).getAutoFitTextViewText());
        assertEquals("5,00", ((TextView) tela.findViewById(R.id.CatalogoVendaView_tvTotal)).getText().toString());
        tela.findViewById(R.id.CatalogoVendaView_cvTotal).performClick();
        assertEquals("Caneta azul", texto(linhas(tela.findViewById(R.id.CatalogoVendaView_rvProdutos)).get(0), R.id.CatalogoVendaLista_tvDescricao));
        ((TabLayout) tela.findViewById(R.id.tabs)).getTabAt(1).select();
        // The suggestions tab lists Caneta preta and Papel A4; Caneta azul is left out because it
        // is already in the cart.
        mostra(lista(tela), "Caneta preta,Papel A4");
        // Caneta azul: 2 asked, 1 in stock.
        tela.findViewById(R.id.fab_carrinho).performClick();
        aguardar(() -> mensagem() != null);
        assertTrue(mensagem(), mensagem().startsWith("Produtos sem estoque suficiente:\n7890000000011 Caneta azul Estoque: 1"));
        assertNull(shadowOf(tela).getNextStartedActivity());
        c.pause().stop().destroy();
        estoque(CalculoEstoqueVendaTipo.AVISA);
        tela = venda().get();
        tela.findViewById(R.id.fab_carrinho).performClick();
        aguardar(() -> mensagem() != null && mensagem().endsWith("Deseja gerar o pedido assim mesmo?"));
        sim();
        Intent pedido = shadowOf(tela).getNextStartedActivity();
        assertEquals(PedidoVendaView.class.getName(), pedido.getComponent().getClassName());
        String id = String.valueOf(pedido.getIntExtra("id", 0));
        assertEquals("81", BaseDados.getInstance().getLoockup(id, "pedido", "_id", "fk_tabela_preco", ""));
        // The order has one item: getLoockup returns quantity 2 for fk_pedido, at price table 81.
        assertEquals("2", BaseDados.getInstance().getLoockup(id, "pedido_item", "fk_pedido", "cast(quantidade as int)", ""));
        assertTrue(tela.isFinishing());
    }

    /** The catalogue's menu opens the sale with the cart's items, client and price table; it generates the order. */
    @Test
    public void vendaPeloMenuDoCatalogo() throws Exception {
        CatalogoView catalogo = abrir().get();
        mostra(lista(catalogo), TODOS);
        tocar(lista(catalogo), "Caneta azul", R.id.CatalogoProduto_btnMais);
        tocar(lista(catalogo), "Papel A4", R.id.CatalogoProduto_btnMais);
        mostra(lista(catalogo), "Caneta azul x1,Caneta preta,Papel A4 x1");
        shadowOf(catalogo).clickMenuItem(R.id.action_venda_catalogo);
        CatalogoVendaView tela = Robolectric.buildActivity(CatalogoVendaView.class, shadowOf(catalogo).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("Maria", ((Getlookup) tela.findViewById(R.id.CatalogoVendaView_GetlookupCadastro)).getAutoFitTextViewText());
        // 2.50 for Caneta azul plus 20.00 for Papel A4.
        assertEquals("22,50", ((TextView) tela.findViewById(R.id.CatalogoVendaView_tvTotal)).getText().toString());
        tela.findViewById(R.id.fab_carrinho).performClick();
        Intent pedido = shadowOf(tela).getNextStartedActivity();
        assertEquals(PedidoVendaView.class.getName(), pedido.getComponent().getClassName());
        String id = String.valueOf(pedido.getIntExtra("id", 0));
        // Product ids are sorted before group_concat, so the expected text does not depend on
        // insertion order.
        assertEquals("8101,8103", BaseConsulta.valor("select group_concat(fk_produto) from (select fk_produto from pedido_item where fk_pedido = ? order by fk_produto)", id));
        assertEquals("82", BaseDados.getInstance().getLoockup(id, "pedido", "_id", "fk_cadastro", ""));
        assertEquals("81", BaseDados.getInstance().getLoockup(id, "pedido", "_id", "fk_tabela_preco", ""));
        assertTrue(tela.isFinishing());
    }

    /** Photos read from their files into the memory cache; without one, the placeholder. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagensPeloCache() throws Exception {
        Bitmap vermelho = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        vermelho.eraseColor(Color.RED);
        // A 60x60 red PNG; its path is used for both foto and foto_low.
        String foto = png(vermelho);
        local("INSERT INTO produto_imagem (_id, fk_produto, foto, foto_low) VALUES (1, 8101, '" + foto + "', '" + foto + "')");
        CatalogoView tela = abrir().get();
        mostra(lista(tela), TODOS);
        // The cache key is the path plus "_400".
        aguardar(() -> tela.onGetBitmapFromMemoryCache(foto + "_400") != null);
        idle();
        ImageView azul = linhas(lista(tela)).get(0).findViewById(R.id.CatalogoProduto_imgFoto);
        assertEquals(Color.RED, ((BitmapDrawable) azul.getDrawable()).getBitmap().getPixel(5, 5));
        // Caneta preta has no photo, so its placeholder is drawn at alpha 0.5.
        assertEquals(0.5f, ((ImageView) linhas(lista(tela)).get(1).findViewById(R.id.CatalogoProduto_imgFoto)).getAlpha(), 0f);
        // The file gone, the list rebuilt shows the photo from memory at once.
        assertTrue(new File(foto).delete());
        // Switching display mode rebuilds the rows. The file is deleted, so a red pixel can only
        // come from the memory cache.
        shadowOf(tela).clickMenuItem(R.id.action_mudar_exibicao_carrinho);
        azul = linhas(lista(tela)).get(0).findViewById(R.id.CatalogoProduto_imgFoto);
        assertEquals(Color.RED, ((BitmapDrawable) azul.getDrawable()).getBitmap().getPixel(5, 5));
    }
}
