/*
 * Exercises the lookup widgets of a new sales order: the client Getlookup, the product search by
 * barcode, and the date and time pickers. Each test seeds the local database with local(), opens
 * PedidoVendaView in NOVO mode and reaches the widgets by view id or child index. The helpers
 * abrir, clicar, digitar and lista come from ClientesTest, so the list dialogs are driven the same
 * way as there.
 */
package br.com.syrotix.view;

import static br.com.syrotix.view.ClientesTest.abrir;
import static br.com.syrotix.view.ClientesTest.clicar;
import static br.com.syrotix.view.ClientesTest.digitar;
import static br.com.syrotix.view.ClientesTest.lista;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.syrotix.R;
import br.com.syrotix.teste.TesteBase;
import futura.android.consulta.dinamica.br.HoraConsultaView;
import futura.android.dialog.SubMenuDialog;
import futura.android.util.br.customizacoes.Getlookup;

/** Lookup fields, search lists and pickers, through the order screen, the first that uses each kind. */
public class LookupTest extends TesteBase {

    /**
     * Both fields are set by novaVenda(), which every test calls first.
     */
    private PedidoVendaView venda;
    private Getlookup cliente;

    private void novaVenda() {
        // Four cadastro rows: two active clients, one client with status 1, and one carrier that
        // is not a client, so only rows 1 and 2 may be offered or accepted as the client.
        local("INSERT INTO cadastro (_id, razao_social, fantasia, chk_cliente, chk_transportadora, status) VALUES (1, 'Mercado Alfa Ltda', 'Alfa', 'S', 'N', 0),"
                + " (2, 'Padaria Beta', 'Beta', 'S', 'N', 0), (3, 'Alfa Inativo', 'AlfaI', 'S', 'N', 1), (4, 'Alfa Transportes', 'AlfaT', 'N', 'S', 0)");
        // The operacao extra carries the ordinal of NOVO, which opens the order empty.
        venda = abrir(PedidoVendaView.class, new Intent().putExtra("operacao", SubMenuDialog.SubMenuTipo.NOVO.ordinal()));
        cliente = venda.findViewById(R.id.PedidoVendaCadastroGeralFrag_GetlookupCadastro);
    }

    @Test
    public void listaFiltraEDevolveOEscolhido() {
        novaVenda();
        // A long press on the empty field has no client to open.
        cliente.getChildAt(2).performLongClick();
        assertNull(shadowOf(venda).getNextStartedActivity());
        cliente.getChildAt(2).performClick();
        // With no filter the list holds 2 rows; the inactive client and the carrier are left out.
        assertEquals(2, lista(null).getCount());
        // "alf" matches only "Mercado Alfa Ltda" of the two remaining rows, so the match ignores
        // case.
        assertEquals(1, lista("alf").getCount());
        clicar(lista(null), 0);
        // The edit text holds the id 1, and the label joins fantasia and razao social with " - ".
        assertEquals("1 Alfa - Mercado Alfa Ltda", cliente.getEditTextText() + " " + cliente.getAutoFitTextViewText());
        // Now it opens the chosen client's screen.
        cliente.getChildAt(2).performLongClick();
        Intent it = shadowOf(venda).getNextStartedActivity();
        assertEquals(ClientesCadastroView.class.getName(), it.getComponent().getClassName());
        // The chosen client's id goes under the extra key cliente_id_open.
        assertEquals(1, it.getIntExtra("cliente_id_open", 0));
    }

    @Test
    public void codigoDigitadoEncontradoOuRecusado() {
        novaVenda();
        digitar(cliente.getEditText(), "2");
        assertEquals("Beta - Padaria Beta", cliente.getAutoFitTextViewText());
        // An inactive client, a carrier and an unknown code: refused, the field keeps the client.
        for (String codigo : new String[]{"3", "4", "99"}) {
            // The reset makes each pass check the toast of its own code and not one left over from
            // the pass before.
            ShadowToast.reset();
            digitar(cliente.getEditText(), codigo);
            assertEquals(venda.getString(R.string.cliente_nao_encontrado), ShadowToast.getTextOfLatestToast());
            assertEquals("2 Beta - Padaria Beta", cliente.getEditTextText() + " " + cliente.getAutoFitTextViewText());
        }
    }

    @Test
    public void produtoPeloCodigoDeBarras() {
        // Product 11 has status 1, so the search lists only products 10 and 12.
        local("INSERT INTO produto (_id, descricao, unidade1, status) VALUES (10, 'Caderno', 'UN', 0), (11, 'Caneta', 'UN', 1), (12, 'Cola', 'UN', 0)");
        local("INSERT INTO produto_codigo_barra (fk_produto, codigo_barra) VALUES (10, '7891000100103'), (11, '7891000100110'), (12, '7891000100127')");
        novaVenda();
        venda.findViewById(R.id.PedidoVendaCadastroItensFrag_btnConsulta).performClick();
        assertEquals(2, lista(null).getCount());
        // The fragment "0127" occurs only in product 12's barcode.
        assertEquals(1, lista("0127").getCount());
        clicar(lista(null), 0);
        assertEquals("Cola", ((TextView) venda.findViewById(R.id.PedidoVendaCadastroItensFrag_tvProduto)).getText().toString());
    }

    @Test
    public void dataEHoraEscolhidas() {
        novaVenda();
        TextView emissao = venda.findViewById(R.id.PedidoVendaCadastroOutrasInfoFrag_getlookupDateDataEmissao);
        emissao.performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date picker opens on today's day of the month.
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH), d.getDatePicker().getDayOfMonth());
        // DatePickerDialog months are zero-based, so month 1 is February and is shown as 02 in the
        // dd/MM/yyyy text below.
        d.updateDate(2025, 1, 14);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle runs the posted work that writes the chosen date into the field.
        ClientesTest.idle();
        assertEquals("14/02/2025", emissao.getText().toString());
        // The time picker's only caller is the delivery screen: used as it uses it.
        int[] hora = {0, 0};
        new HoraConsultaView().Show(venda, 9, 5, (h, m) -> { hora[0] = h; hora[1] = m; });
        TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
        t.updateTime(17, 45);
        t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Hour and minute are joined without padding, so a time such as 9:05 would compare as
        // "9:5"; the chosen 17:45 needs none.
        assertEquals("17:45", hora[0] + ":" + hora[1]);
    }
}
