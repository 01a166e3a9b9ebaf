/*
 * Drives the stock screen through Robolectric against both the local database and the server.
 * Setup seeds local companies, price tables, a product with barcode and prices, and a logged-in
 * user, and puts the same product with a price and per-company stock rows on the server. Each test
 * opens the screen from the home menu, types or scans a product code, waits for the stock the
 * server returns, then sends and reads the server rows back. Any parameter a test changes must be
 * set before abrir, which saves the parameters that the screen reads when it starts.
 */
package br.com.syrotix.estoque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import br.com.syrotix.R;
import br.com.syrotix.teste.TesteBase;
import br.com.syrotix.view.EstoqueView;
import br.com.syrotix.view.MainView;
import futura.android.util.br.customizacoes.Getlookup;
import genericFutura.bd.cadastro.ParametrosDB;
import genericFutura.controleacesso.ControleAcesso;
import genericFutura.model.geral.Parametros;
import genericFutura.view.ProdutoBarcodeCaptureActivity;

/** The stock screen, opened from the home menu, on a pt-BR device; its parameters tab and its adjustments on the server. */
@Config(qualifiers = "pt-rBR")
public class EstoqueViewTest extends TesteBase {

    /**
     * Server row of product 1300 in company 1; setup gives it a balance of 7 at location A1, and
     * linha returns it as a row object.
     */
    private static final String SALDO = "select SALDO, LOCAL_ESTOQUE from PRODUTO_ESTOQUE where FK_EMPRESA = 1 and FK_PRODUTO = 1300";

    /**
     * The screen under test, assigned by abrir; each call to abrir replaces it with a freshly
     * started screen.
     */
    private EstoqueView mTela;

    @Before
    public void dados() throws Exception {
        // Two companies and two price tables, so the multi-company case has a second company and
        // table to pick.
        local("INSERT INTO cadastro (_id, razao_social, fantasia, chk_empresa) VALUES (1, 'Loja SA', 'Loja', 'S'), (2, 'Filial SA', 'Filial', 'S')");
        local("INSERT INTO tabela_preco (_id, descricao) VALUES (1, 'Varejo'), (2, 'Atacado')");
        local("INSERT INTO produto (_id, descricao) VALUES (1300, 'Caderno')");
        local("INSERT INTO produto_codigo_barra (_id, fk_produto, codigo_barra) VALUES (1301, 1300, '7891300')");
        // Local prices are 5 on table 1 and 4.5 on table 2; the price field shows these, as the
        // 4,50 check for table 2 shows.
        local("INSERT INTO produto_preco (_id, fk_produto, fk_tabela_preco, custo, valor) VALUES (1310, 1300, 1, 4, 5), (1311, 1300, 2, 4, 4.5)");
        local("INSERT INTO sys_usuario (_id, nome, senha) VALUES (1, 'Ana', '1')");
        local("INSERT INTO sys_permissao (fk_usuario, modulo) VALUES (1, 6), (1, 8)");
        // The login must succeed, or the screen would run without a current user.
        assertTrue(ControleAcesso.getInstance().login(1, "1"));
        // Company 1 and table 1 become the defaults that the parameters tab shows when nothing is
        // picked.
        Parametros.getInstace().setEmpresaInteger(1);
        Parametros.getInstace().setTabelaPrecoPadraoInteger(1);
        sql("update or insert into PRODUTO (ID, DESCRICAO) values (1300, 'Caderno') matching (ID)");
        // The server price of 6 differs from the local 5, so a server value still at 6 after a
        // send shows that no price went out.
        sql("update or insert into PRODUTO_PRECO (ID, FK_PRODUTO, FK_TABELA_PRECO, CUSTO, VALOR, LUCRO) values (1310, 1300, 1, 4, 6, 0) matching (ID)");
        // The server keeps data between runs, so adjustments and stock from earlier runs are
        // removed before fresh rows go in.
        sql("delete from ESTOQUE_AJUSTE where FK_PRODUTO = 1300");
        sql("delete from PRODUTO_ESTOQUE where FK_PRODUTO = 1300");
        // Company 1 holds 7 at A1 and company 2 holds 3 at B7, so a result shows which company's
        // row the screen read.
        sql("insert into PRODUTO_ESTOQUE (FK_EMPRESA, FK_PRODUTO, SALDO, LOCAL_ESTOQUE) values (1, 1300, 7, 'A1')");
        sql("insert into PRODUTO_ESTOQUE (FK_EMPRESA, FK_PRODUTO, SALDO, LOCAL_ESTOQUE) values (2, 1300, 3, 'B7')");
    }

    /** The home menu's stock card opens the screen (which reads the settings as saved). */
    private void abrir() throws Exception {
        // Saves the current parameters first, so a change a test made just before, such as
        // multi-company or user control, is in place when the screen starts.
        ParametrosDB.getInstance().save(RuntimeEnvironment.getApplication(), Parametros.getInstace());
        MainView vMain = Robolectric.buildActivity(MainView.class).setup().get();
        idle();
        // Under Robolectric the click only records the intent; the test checks its target and then
        // builds the screen from that same intent.
        vMain.findViewById(R.id.menu_estoque).performClick();
        Intent vIntent = Shadows.shadowOf(vMain).getNextStartedActivity();
        assertEquals(EstoqueView.class.getName(), vIntent.getComponent().getClassName());
        // setup() runs create, start and resume; the idle that follows lets work posted during
        // startup finish.
        mTela = Robolectric.buildActivity(EstoqueView.class, vIntent).setup().get();
        idle();
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, so posted UI work is done before the
        // test asserts.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The generic return lets callers assign the view without a cast; the cast itself happens at
     * the assignment.
     */
    private <T extends View> T v(int id) {
        return mTela.findViewById(id);
    }

    private String texto(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    /**
     * requestFocus alone does not change what the shadow reports as the current focus, so both are
     * set for screen code that asks which view is focused.
     */
    private void focar(int id) {
        v(id).requestFocus();
        Shadows.shadowOf(mTela).setCurrentFocus(v(id));
    }

    /** Types into the field, then leaves it for the next one, as the user does. */
    private void digitar(int id, String texto, int proximo) {
        // Leaving the field after setting its text is what makes the screen act on the value, just
        // as focus-leave does on a device.
        focar(id);
        ((EditText) v(id)).setText(texto);
        focar(proximo);
        idle();
    }

    /** Types the product code; the screen shows it with its stock from the server. */
    private void produto(String estoque) throws Exception {
        // Leaving the barcode field for the unit price runs the product lookup.
        digitar(R.id.EstoquePrincipalFrag_edCodigoBarra, "7891300", R.id.EstoquePrincipalFrag_edValorUnit);
        // After the idle in digitar the name is already filled from local data, but the stock
        // comes from the server later, so it is polled for. It is formatted with three decimals
        // and a comma, so 7 shows as "7,000".
        assertEquals("Caderno", texto(R.id.EstoquePrincipalFrag_tvProduto));
        aguardar(() -> estoque.equals(texto(R.id.EstoquePrincipalFrag_edEstoque)));
    }

    /** OK sends; the screen clears when the chain ends. */
    private void enviar() throws Exception {
        // The send is asynchronous; a cleared product name is the sign that it has finished.
        v(R.id.EstoquePrincipalFrag_fbOk).performClick();
        aguardar(() -> texto(R.id.EstoquePrincipalFrag_tvProduto).isEmpty());
    }

    /** Picks the row at the position in the search the lookup opens. */
    private void escolher(int lookupId, int posicao) {
        ((ViewGroup) v(lookupId)).getChildAt(2).performClick();
        // Lets the search dialog that the lookup's third child opens finish showing before its
        // list is used.
        idle();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.DinamicaConsulta_lista)).performItemClick(null, posicao, 0);
        // Lets the lookup take in the picked row before its text is checked.
        idle();
    }

    /**
     * Text of the latest dialog, or null when there is no dialog or it is no longer showing, so a
     * dismissed earlier dialog does not count as a message.
     */
    private static String mensagem() {
        Dialog vDialog = ShadowDialog.getLatestDialog();
        TextView vTexto = vDialog == null || !vDialog.isShowing() ? null : vDialog.findViewById(android.R.id.message);
        return vTexto == null ? null : vTexto.getText().toString();
    }

    @Test
    public void parametrosEmpresaETabelaPreco() throws Exception {
        // With one company, the company comes from the parameters and its field is not editable.
        abrir();
        Getlookup vEmpresa = v(R.id.EstoqueParametrosFrag_GetlookupEmpresa);
        assertEquals("Loja", vEmpresa.getAutoFitTextViewText());
        assertEquals("Varejo", ((Getlookup) v(R.id.EstoqueParametrosFrag_GetlookupTabelaPreco)).getAutoFitTextViewText());
        assertFalse(vEmpresa.getEditText().isEnabled());
        // Several companies: the company is chosen too, and the product takes that company's stock and table's price.
        Parametros.getInstace().setMultiEmpresa(true);
        // Reopens so the saved multi-company parameter applies.
        abrir();
        // Position 0 in each search holds the second company and the second table, as the
        // assertions below confirm.
        escolher(R.id.EstoqueParametrosFrag_GetlookupEmpresa, 0);
        escolher(R.id.EstoqueParametrosFrag_GetlookupTabelaPreco, 0);
        assertEquals("Filial", ((Getlookup) v(R.id.EstoqueParametrosFrag_GetlookupEmpresa)).getAutoFitTextViewText());
        assertEquals("Atacado", ((Getlookup) v(R.id.EstoqueParametrosFrag_GetlookupTabelaPreco)).getAutoFitTextViewText());
        // Stock 3 and location B7 come from company 2's server row, and the price of 4,50 from
        // table 2's local price.
        produto("3,000");
        assertEquals("4,50", texto(R.id.EstoquePrincipalFrag_edValorUnit));
        assertEquals("B7", texto(R.id.EstoquePrincipalFrag_edLocalEstoque));
    }

    @Test
    public void ajustaEstoqueLocalEPrecoNoServidor() throws Exception {
        abrir();
        // Stock 7 and location A1 come from company 1's server row.
        produto("7,000");
        assertEquals("A1", texto(R.id.EstoquePrincipalFrag_edLocalEstoque));
        // The stock is typed with a decimal comma; leaving the field after the change shows the
        // stock button.
        digitar(R.id.EstoquePrincipalFrag_edEstoque, "10,5", R.id.EstoquePrincipalFrag_edLocalEstoque);
        assertEquals(View.VISIBLE, v(R.id.EstoquePrincipalFrag_btnEstoque).getVisibility());
        ((EditText) v(R.id.EstoquePrincipalFrag_edLocalEstoque)).setText("B2");
        // Sends both the changed stock and the changed location.
        enviar();
        assertEquals(10.5, linha(SALDO).getDouble("SALDO"), 0.001);
        assertEquals("B2", linha(SALDO).getString("LOCAL_ESTOQUE"));
        // The unchanged price was not sent.
        assertEquals(6, linha("select VALOR from PRODUTO_PRECO where ID = 1310").getDouble("VALOR"), 0.001);
        // After the send the screen resets, which hides the stock button and empties the code
        // field.
        assertEquals(View.GONE, v(R.id.EstoquePrincipalFrag_btnEstoque).getVisibility());
        assertEquals("", texto(R.id.EstoquePrincipalFrag_edCodigoBarra));
        // Only the price this time, of the product the camera reads (handed back as the capture screen does).
        v(R.id.EstoquePrincipalFrag_imgBtnScanner).performClick();
        // The capture screen is not actually run, so the barcode is handed back directly through
        // onCapture, as that screen does.
        assertEquals(ProdutoBarcodeCaptureActivity.class.getName(), Shadows.shadowOf(mTela).getNextStartedActivity().getComponent().getClassName());
        mTela.onCapture("7891300");
        // The server now holds 10.5, shown as "10,500".
        aguardar(() -> "10,500".equals(texto(R.id.EstoquePrincipalFrag_edEstoque)));
        digitar(R.id.EstoquePrincipalFrag_edValorUnit, "6,25", R.id.EstoquePrincipalFrag_edEstoque); // margin over the cost of 4
        enviar();
        assertEquals(6.25, linha("select VALOR from PRODUTO_PRECO where ID = 1310").getDouble("VALOR"), 0.001);
        // The margin is derived from cost and price: (6.25 - 4) / 4 × 100 = 56.25.
        assertEquals(56.25, linha("select LUCRO from PRODUTO_PRECO where ID = 1310").getDouble("LUCRO"), 0.001);
        // Only the first send changed the stock, so the price-only send adds no second adjustment
        // row.
        assertEquals(1, (int) linha("select count(*) N from ESTOQUE_AJUSTE where FK_PRODUTO = 1300").getInt("N"));
    }

    @Test
    public void ajusteRecusadoSemModuloDeAcesso() throws Exception {
        // With user control on, the logged-in user's modules decide whether the adjustment is
        // allowed.
        Parametros.getInstace().setControla_usuario(true);
        abrir();
        produto("7,000");
        digitar(R.id.EstoquePrincipalFrag_edEstoque, "9", R.id.EstoquePrincipalFrag_edLocalEstoque);
        ((EditText) v(R.id.EstoquePrincipalFrag_edLocalEstoque)).setText("C3");
        // Clicked without enviar, because a refused send does not clear the screen and enviar
        // would wait forever.
        v(R.id.EstoquePrincipalFrag_fbOk).performClick();
        idle();
        // The refusal shows as a dialog, and nothing changes on the server: stock stays at 7,
        // location at A1, and no adjustment is written.
        assertEquals(mTela.getString(R.string.acesso_negado_ajuste_estoque), mensagem());
        assertEquals(7, linha(SALDO).getDouble("SALDO"), 0.001);
        assertEquals("A1", linha(SALDO).getString("LOCAL_ESTOQUE"));
        assertNull(linha("select ID from ESTOQUE_AJUSTE where FK_PRODUTO = 1300"));
    }

    /** A product read while the previous one's stock query still runs shows its own stock, not the previous one's. */
    @Test
    public void produtoLidoDuranteConsultaMostraOProprioEstoque() throws Exception {
        // A second product with its own local barcode and price, and server stock of 2 at C9.
        local("INSERT INTO produto (_id, descricao) VALUES (1400, 'Lapis')");
        local("INSERT INTO produto_codigo_barra (_id, fk_produto, codigo_barra) VALUES (1401, 1400, '7891400')");
        local("INSERT INTO produto_preco (_id, fk_produto, fk_tabela_preco, custo, valor) VALUES (1410, 1400, 1, 1, 2)");
        sql("update or insert into PRODUTO (ID, DESCRICAO) values (1400, 'Lapis') matching (ID)");
        sql("delete from PRODUTO_ESTOQUE where FK_PRODUTO = 1400");
        sql("insert into PRODUTO_ESTOQUE (FK_EMPRESA, FK_PRODUTO, SALDO, LOCAL_ESTOQUE) values (1, 1400, 2, 'C9')");
        abrir();
        // This starts product 1300's stock query; the capture of 1400 follows before that query
        // has returned.
        digitar(R.id.EstoquePrincipalFrag_edCodigoBarra, "7891300", R.id.EstoquePrincipalFrag_edValorUnit);
        mTela.onCapture("7891400");
        // Waits for any stock value. The value must then be the one for 1400 (2,000 at C9), not
        // 1300's 7,000, even though 1300's query started first.
        aguardar(() -> !texto(R.id.EstoquePrincipalFrag_edEstoque).isEmpty());
        assertEquals("Lapis", texto(R.id.EstoquePrincipalFrag_tvProduto));
        assertEquals("2,000", texto(R.id.EstoquePrincipalFrag_edEstoque));
        assertEquals("C9", texto(R.id.EstoquePrincipalFrag_edLocalEstoque));
    }
}
