/*
 * Tests the client screens. It covers the search with its filters and the seller limit, the client
 * screen in read-only summary and edit modes, the actions started by its summary buttons, CPF/CNPJ
 * checks, delivery addresses, and saving a new client that is then sent to the server. Data is
 * seeded in the local database through local(), and input goes through helpers that copy user
 * gestures: focus changes, menu taps, list clicks and dialog buttons. Each helper idles the main
 * looper so posted work ends before the checks. Results are read from local tables, the change
 * table of pending sends, the next started Intent, or the latest dialog or toast.
 */
package br.com.syrotix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import br.com.syrotix.R;
import br.com.syrotix.consulta.online.view.ConsultaOnLineView;
import br.com.syrotix.teste.TesteBase;
import futura.android.basedados.br.BaseDados;
import futura.android.dialog.SubMenuDialog;
import futura.android.replicador.br.base.ReplicadorEnvio;
import futura.android.replicador.br.base.ReplicadorRegistro;
import futura.android.util.br.customizacoes.Getlookup;
import genericFutura.controleacesso.ControleAcesso;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;

/** The client search, the client screen and its actions, delivery addresses. */
public class ClientesTest extends TesteBase {

    /**
     * Runs everything posted to the main looper; most helpers end with it.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T abrir(Class<T> tela, Intent intent) {
        // setup() takes the activity through create, start and resume before idling.
        T a = Robolectric.buildActivity(tela, intent).setup().get();
        idle();
        return a;
    }

    /** Runs the toolbar's menu item as a tap would. */
    private static void menu(Activity a, int id) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    static <T extends View> T medir(T v) {
        // ListView and layout children exist only after a measure and layout pass, so list checks
        // first go through this fixed 1080x1920 size.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        return v;
    }

    /** Types into a field bound on focus loss, as the user does. */
    static void digitar(EditText ed, String texto) {
        // Without first taking focus, clearFocus would have no focus to drop and no focus-change
        // event would fire.
        ed.requestFocus();
        ed.setText(texto);
        ed.clearFocus();
        idle();
    }

    private static void digitar(Activity a, int id, String texto) {
        digitar((EditText) a.findViewById(id), texto);
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The open search list, with its filter set to filtro. */
    static ListView lista(String filtro) {
        // The filter text is set before measuring, so the rows laid out are the filtered ones.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (filtro != null) {
            ((EditText) d.findViewById(R.id.DinamicaConsulta_edFiltro)).setText(filtro);
        }
        return medir((ListView) d.findViewById(R.id.DinamicaConsulta_lista));
    }

    static void clicar(ListView l, int posicao) {
        // performItemClick needs the row's child view, so the list must have been measured first.
        l.performItemClick(l.getChildAt(posicao), posicao, l.getItemIdAtPosition(posicao));
        idle();
    }

    private static String valor(String sql) {
        // Answers the first column of the first row, or null for no rows; try-with-resources
        // closes the cursor.
        try (Cursor c = BaseDados.getInstance().rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static String mensagem() {
        // Answers null when no dialog is showing.
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static void clientes() {
        // Record 3 also contains "Alfa" but has chk_cliente 'N', so a search for "alfa" must find
        // only client 1; client 2's CPF is stored masked.
        local("INSERT INTO cadastro (_id, razao_social, fantasia, cnpj_cpf, chk_cliente) VALUES (1, 'Mercado Alfa Ltda', 'Alfa', '11.222.333/0001-81', 'S'),"
                + " (2, 'Padaria Beta', 'Beta', '529.982.247-25', 'S'), (3, 'Alfa Transportes', 'AlfaT', NULL, 'N')");
        // Address 10 gives client 1 a phone and a mobile number, while client 2's address 11 has
        // none.
        local("INSERT INTO cadastro_endereco (_id, fk_cadastro, tipo_endereco, cidade, fone, celular) VALUES (10, 1, 0, 'Curitiba', '4133334444', '41999998888'),"
                + " (11, 2, 0, 'Londrina', NULL, NULL)");
    }

    private static void vendedor() {
        // The user's fk_funcionario 7 is the seller number the tests match with fk_representante
        // and the server orders' FK_VENDEDOR.
        local("INSERT INTO sys_usuario (_id, nome, senha, fk_funcionario) VALUES (1, 'Ana', '1', 7)");
        ControleAcesso.getInstance().login(1, "1");
    }

    @Test
    public void pesquisaFiltraEAbreCliente() {
        clientes();
        MainView home = abrir(MainView.class, null);
        home.findViewById(R.id.menu_cliente).performClick();
        ClientesConsultaView a = abrir(ClientesConsultaView.class, shadowOf(home).getNextStartedActivity());
        ((EditText) a.findViewById(R.id.ClientesConsultaFiltrosFrag_edNomeRazaoSocial)).setText("alfa");
        menu(a, R.id.menu_clientes_consulta_consultar);
        ListView lista = medir((ListView) a.findViewById(R.id.ClientesConsultaResultadoFrag_listaClientes));
        // One match: record 3 is left out because it is not flagged as a client.
        assertEquals(1, lista.getCount());
        // Client 1 has no pending change, so its waiting-to-send marker is hidden.
        assertEquals(View.GONE, lista.getChildAt(0).findViewById(R.id.ListaCadastro_tvCadastroEnvio).getVisibility());
        clicar(lista, 0);
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("cliente_id_open", 0));
        // CPF/CNPJ without its mask; city.
        ((EditText) a.findViewById(R.id.ClientesConsultaFiltrosFrag_edNomeRazaoSocial)).setText("");
        ((EditText) a.findViewById(R.id.ClientesConsultaFiltrosFrag_edCpfCnpj)).setText("52998224725");
        menu(a, R.id.menu_clientes_consulta_consultar);
        assertEquals(2L, lista.getItemIdAtPosition(0));
        ((EditText) a.findViewById(R.id.ClientesConsultaFiltrosFrag_edCpfCnpj)).setText("");
        ((EditText) a.findViewById(R.id.ClientesConsultaFiltrosFrag_edCidade)).setText("curi");
        menu(a, R.id.menu_clientes_consulta_consultar);
        assertEquals(1L, lista.getItemIdAtPosition(0));
        // A seller who sees only his own clients; the one changed here is flagged as waiting to be sent.
        local("UPDATE cadastro SET fk_representante = 7 WHERE _id = 2");
        vendedor();
        Parametros.getInstace().setControla_usuario(true);
        Parametros.getInstace().setVendedorVisualizaClientes(ParametrosTipos.VisualizacaoVendedorTipo.VENDEDOR);
        // Registering the update puts client 2 in the change table, which drives its marker in the
        // list.
        ReplicadorRegistro.registrar("cadastro", 2, ReplicadorRegistro.TipoOperacao.UPDATE);
        ((EditText) a.findViewById(R.id.ClientesConsultaFiltrosFrag_edCidade)).setText("");
        menu(a, R.id.menu_clientes_consulta_consultar);
        // With user control on and the seller-only view, only client 2 remains: its
        // fk_representante 7 equals the logged user's fk_funcionario 7.
        assertEquals(1, lista.getCount());
        assertEquals(2L, lista.getItemIdAtPosition(0));
        // The list is measured again because the new query replaced its rows.
        assertEquals(View.VISIBLE, medir(lista).getChildAt(0).findViewById(R.id.ListaCadastro_tvCadastroEnvio).getVisibility());
    }

    @Test
    public void resumoEdicaoComercialESalvar() {
        clientes();
        local("INSERT INTO tabela_preco (_id, descricao) VALUES (4, 'Atacado')");
        ClientesCadastroView a = abrir(ClientesCadastroView.class, new Intent().putExtra("cliente_id_open", 1));
        assertEquals("11.222.333/0001-81 Alfa", texto(a, R.id.ClientesCadastroFrag_edCnpjCPF) + " " + texto(a, R.id.ClientesCadastroFrag_edFantasia));
        // In summary mode the save item is absent and the fields are disabled until Editar is
        // tapped.
        assertNull(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_cadastro_salvar));
        assertFalse(a.findViewById(R.id.ClientesCadastroGeral_edFantasia).isEnabled());
        a.findViewById(R.id.ClientesResumo_Editar).performClick();
        digitar(a, R.id.ClientesCadastroGeral_edFantasia, "Alfa Centro");
        digitar(a, R.id.ClientesCadastroGeral_edCidade, "Colombo");
        ((Getlookup) a.findViewById(R.id.ClientesCadastroOutrasInfo_getLookupTabelaDePreco)).getChildAt(2).performClick();
        // The first row is price table 4, the only one seeded.
        clicar(lista(null), 0);
        menu(a, R.id.menu_cadastro_salvar);
        // Worked case: fantasia "Alfa Centro", fk_tabela_preco 4 and cidade "Colombo" join to the
        // expected string.
        assertEquals("Alfa Centro 4 Colombo", valor("SELECT fantasia || ' ' || fk_tabela_preco || ' ' || cidade FROM cadastro c, cadastro_endereco e WHERE c._id = 1 AND e._id = 10"));
        // Saving logs both the client and its address with type_operation 1, whereas the new
        // client below is logged with 0.
        assertEquals("cadastro 1 1, cadastro_endereco 10 1", valor("SELECT group_concat(table_name || ' ' || pk_value || ' ' || type_operation, ', ') FROM change"));
        // Saving returns the screen to read-only.
        assertFalse(a.findViewById(R.id.ClientesCadastroGeral_edFantasia).isEnabled());
    }

    @Test
    public void novoClienteDoMenuChegaAoServidor() throws Exception {
        MainView home = abrir(MainView.class, null);
        home.findViewById(R.id.menu_Pessoa_novocliente).performClick();
        ClientesCadastroView a = abrir(ClientesCadastroView.class, shadowOf(home).getNextStartedActivity());
        // New sale stays disabled until the new client is saved.
        assertFalse(a.findViewById(R.id.ClientesResumo_NovaVenda).isEnabled());
        digitar(a, R.id.ClientesCadastroGeral_edRazaoSocial, "Casa Gama");
        digitar(a, R.id.ClientesCadastroGeral_edCnpjCpf, "529.982.247-25");
        digitar(a, R.id.ClientesCadastroGeral_edCidade, "Maringá");
        menu(a, R.id.menu_cadastro_salvar);
        String id = valor("SELECT _id FROM cadastro WHERE razao_social = 'Casa Gama' AND chk_cliente = 'S' AND status = 0");
        // Worked case: the client gets the queried id and its first address takes _id 1, both
        // logged with type_operation 0.
        assertEquals("cadastro " + id + " 0, cadastro_endereco 1 0", valor("SELECT group_concat(table_name || ' ' || pk_value || ' ' || type_operation, ', ') FROM change"));
        assertTrue(a.findViewById(R.id.ClientesResumo_NovaVenda).isEnabled());
        // Server address 1 is deleted first so that sending local address 1 does not hit a
        // leftover row.
        sql("delete from CADASTRO_ENDERECO where ID = 1");
        servidor.Execute(ReplicadorEnvio.buscarPendentes(null), new ArrayList<>());
        // An empty error list means every pending row was accepted.
        assertEquals("[]", servidor.getErros().toString());
        assertEquals("529.982.247-25 S", linha("select CNPJ_CPF || ' ' || CHK_CLIENTE C from CADASTRO where ID = " + id).getString("C"));
        // The address reached the server linked to the new client's id.
        assertEquals(id + " Maringá", linha("select FK_CADASTRO || ' ' || CIDADE C from CADASTRO_ENDERECO where ID = 1").getString("C"));
    }

    private static void responder(boolean sim) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(sim ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    @Test
    public void cpfCnpjInvalidoOuRepetidoRecusado() {
        clientes();
        ClientesCadastroView a = abrir(ClientesCadastroView.class, new Intent());
        digitar(a, R.id.ClientesCadastroGeral_edRazaoSocial, "Casa Gama");
        digitar(a, R.id.ClientesCadastroGeral_edCnpjCpf, "529.982.247-26");
        // A CPF the screen rejects is cleared from the field and explained in a toast.
        assertEquals("", texto(a, R.id.ClientesCadastroGeral_edCnpjCpf));
        assertEquals(a.getString(R.string.cnpj_cpf_invalido), ShadowToast.getTextOfLatestToast());
        // Another client's number, unmasked: declining to load that client clears the field; accepting loads it.
        digitar(a, R.id.ClientesCadastroGeral_edCnpjCpf, "52998224725");
        // Client 2's number typed without its mask still triggers the question about loading that
        // client.
        responder(false);
        assertEquals("", texto(a, R.id.ClientesCadastroGeral_edCnpjCpf));
        digitar(a, R.id.ClientesCadastroGeral_edCnpjCpf, "11222333000181");
        responder(true);
        assertEquals("Mercado Alfa Ltda", texto(a, R.id.ClientesCadastroGeral_edRazaoSocial));
        menu(a, R.id.menu_cadastro_salvar);
        // The count stays at 3, so saving updated the loaded client 1 instead of adding a copy.
        assertEquals("3", valor("SELECT count(*) FROM cadastro"));
    }

    /** A number no other client has passes; a later change to another client's number is still checked, and asked once. */
    @Test
    public void cpfCnpjConferidoDeNovo() {
        clientes();
        ClientesCadastroView a = abrir(ClientesCadastroView.class, new Intent());
        // Counting the dialogs shown so far gives a baseline, so the checks below see exactly how
        // many new ones appear.
        int dialogos = ShadowDialog.getShownDialogs().size();
        digitar(a, R.id.ClientesCadastroGeral_edCnpjCpf, "111.444.777-35");
        assertEquals(dialogos, ShadowDialog.getShownDialogs().size());
        digitar(a, R.id.ClientesCadastroGeral_edCnpjCpf, "52998224725");
        assertEquals(dialogos + 1, ShadowDialog.getShownDialogs().size());
        responder(true);
        assertEquals("Padaria Beta", texto(a, R.id.ClientesCadastroGeral_edRazaoSocial));
    }

    /** Taps the action and answers the screen it starts. */
    private static Intent acao(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
        // Answers null when the tap starts no activity directly.
        return shadowOf(a).getNextStartedActivity();
    }

    private static String telefones() {
        // Joins each item of the pick list with ';', then taps the last one, which in these cases
        // is the mobile number.
        ListView l = ShadowAlertDialog.getLatestAlertDialog().getListView();
        String t = "";
        for (int i = 0; i < l.getCount(); i++) {
            t += l.getItemAtPosition(i) + ";";
        }
        shadowOf(l).performItemClick(l.getCount() - 1);
        return t;
    }

    @Test
    public void acoesDoCliente() {
        clientes();
        ClientesCadastroView a = abrir(ClientesCadastroView.class, new Intent().putExtra("cliente_id_open", 1));
        Intent it = acao(a, R.id.ClientesResumo_NovaVenda);
        // New sale passes the NOVO operation and the chosen client.
        assertEquals(SubMenuDialog.SubMenuTipo.NOVO.ordinal(), it.getIntExtra("operacao", -1));
        // The sale screen shows the client as fantasia, then " - ", then razao social.
        assertEquals("Alfa - Mercado Alfa Ltda", ((Getlookup) abrir(PedidoVendaView.class, it)
                .findViewById(R.id.PedidoVendaCadastroGeralFrag_GetlookupCadastro)).getAutoFitTextViewText());
        it = acao(a, R.id.ClientesResumo_UltimasVendas);
        assertEquals(ConsultaOnLineView.ConsultaOnlineTipo.VENDAS, it.getSerializableExtra(ConsultaOnLineView.EXTRA_TIPO));
        assertEquals(1, it.getIntExtra(ConsultaOnLineView.EXTRA_CLIENTE, 0));
        // Dividing the elapsed milliseconds by 86400000 gives days, and the start date must lie
        // about six months back (180 to 184 days).
        long dias = (System.currentTimeMillis() - it.getLongExtra(ConsultaOnLineView.EXTRA_DATA, 0)) / 86400000;
        assertTrue(dias >= 180 && dias <= 184);
        it = acao(a, R.id.ClientesResumo_PendenciasFinanceiras);
        assertEquals(ConsultaOnLineView.ConsultaOnlineTipo.CONTAS_RECEBER, it.getSerializableExtra(ConsultaOnLineView.EXTRA_TIPO));
        assertEquals(1, it.getIntExtra(ConsultaOnLineView.EXTRA_CLIENTE, 0));
        // Call: the numbers of the addresses; the one picked goes to the dialer.
        assertNull(acao(a, R.id.ClientesResumo_Ligar));
        assertEquals("4133334444;41999998888;", telefones());
        // The number picked in telefones reaches the dialer as a tel: URI.
        assertEquals("tel:41999998888", shadowOf(a).getNextStartedActivity().getDataString());
        // WhatsApp: refused while the app is missing; then mobile numbers only, with the country code.
        assertNull(acao(a, R.id.ClientesResumo_WhatsApp));
        assertEquals(a.getString(R.string.app_whatsapp_nao_instalado), mensagem());
        PackageInfo whats = new PackageInfo();
        whats.packageName = "com.whatsapp";
        // Adding the package to the shadow PackageManager makes the screen treat the app as
        // installed.
        shadowOf(a.getPackageManager()).installPackage(whats);
        acao(a, R.id.ClientesResumo_WhatsApp);
        // Only the mobile number of address 10 is offered.
        assertEquals("41999998888;", telefones());
        it = shadowOf(a).getNextStartedActivity();
        // Worked case: 41999998888 becomes 5541999998888 in the jid, and the intent targets the
        // app's package.
        assertEquals("com.whatsapp 5541999998888@s.whatsapp.net", it.getComponent().getPackageName() + " " + it.getStringExtra("jid"));
        it = acao(a, R.id.ClientesResumo_ComoChegar);
        // Directions open a view intent whose data includes the client's city.
        assertTrue(it.getDataString(), Intent.ACTION_VIEW.equals(it.getAction()) && it.getDataString().contains("Curitiba"));
        // Approval required and the client rejected: the rejection is shown and no sale starts.
        local("UPDATE cadastro SET status_aprovacao = 2, usuario_aprovacao = 'Gerente' WHERE _id = 1");
        Parametros.getInstace().setAprovacaoClientes(ParametrosTipos.AprovacaoClientesTipo.SIM);
        // The screen is opened again so it reads the new approval state and setting.
        a = abrir(ClientesCadastroView.class, new Intent().putExtra("cliente_id_open", 1));
        assertEquals("Gerente", texto(a, R.id.ClientesCadastroFrag_edReprovacaoUsuario));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ClientesCadastroFrag_lyReprovacao).getVisibility());
        assertNull(acao(a, R.id.ClientesResumo_NovaVenda));
        assertEquals(a.getString(R.string.acesso_negado_venda_cliente_reprovado), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void salvaNosContatos() throws Exception {
        clientes();
        local("INSERT INTO cadastro (_id, fantasia, chk_empresa) VALUES (5, 'Minha Loja', 'S')");
        // Registering under the contacts authority sends the screen's inserts to Contatos, which
        // records them in dados.
        Robolectric.setupContentProvider(Contatos.class, ContactsContract.AUTHORITY);
        ClientesCadastroView a = abrir(ClientesCadastroView.class, new Intent().putExtra("cliente_id_open", 1));
        a.findViewById(R.id.ClientesResumo_Sincronizar).performClick();
        aguardar(() -> a.getString(R.string.sincronizado).equals(texto(a, R.id.ClientesResumo_SincronizarTxt)));
        String dados = Contatos.dados.toString();
        // The saved values include the client's label with its id, its mobile number and the
        // fantasia of record 5, the company record.
        assertTrue(dados, dados.contains("Alfa - ID:1") && dados.contains("41999998888") && dados.contains("Minha Loja"));
        a.findViewById(R.id.ClientesResumo_Sincronizar).performClick();
        idle();
        // A second tap on the same client does not save again; it only reports that the contact is
        // already synced.
        assertEquals(a.getString(R.string.contato_ja_sincronizado), mensagem());
    }

    @Test
    public void ultimaVendaAbertaDoServidor() throws Exception {
        clientes();
        vendedor();
        // The upsert makes sure client 1 exists on the server before orders are added for it.
        sql("update or insert into CADASTRO (ID, RAZAO_SOCIAL) values (1, 'Mercado Alfa Ltda') matching (ID)");
        // Items are deleted before their orders, so only the three orders below exist for client
        // 1.
        sql("delete from PEDIDO_ITEM where FK_PEDIDO in (select ID from PEDIDO where FK_CADASTRO = 1)");
        sql("delete from PEDIDO where FK_CADASTRO = 1");
        sql("insert into PEDIDO (ID, FK_EMPRESA, FK_CADASTRO, FK_VENDEDOR, STATUS) values (960, 1, 1, 7, 1)");
        sql("insert into PEDIDO (ID, FK_EMPRESA, FK_CADASTRO, FK_VENDEDOR, STATUS) values (961, 1, 1, 8, 1)");
        // Only 960 has FK_VENDEDOR 7, the logged user's number, with STATUS 1; 961 belongs to
        // seller 8, and 959 names 7 only as external seller with STATUS 2.
        sql("insert into PEDIDO (ID, FK_EMPRESA, FK_CADASTRO, FK_VENDEDOR_EXTERNO, STATUS) values (959, 1, 1, 7, 2)");
        ClientesCadastroView a = abrir(ClientesCadastroView.class, new Intent().putExtra("cliente_id_open", 1));
        a.findViewById(R.id.ClientesResumo_UltimaVenda).performClick();
        Intent[] it = {null};
        // The order is fetched in the background, so the lambda polls and keeps the started Intent
        // in the array.
        aguardar(() -> (it[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(PedidoVendaView.class.getName(), it[0].getComponent().getClassName());
        assertEquals(960, it[0].getIntExtra("id", 0));
        assertEquals(SubMenuDialog.SubMenuTipo.EDITAR.ordinal(), it[0].getIntExtra("operacao", -1));
        assertTrue(it[0].getBooleanExtra("abrir_pedido_servidor", false));
        // Opening the order copied it into the local database, linked to client 1.
        assertEquals("1", valor("SELECT fk_cadastro FROM pedido WHERE _id = 960"));
    }

    /** Opens the delivery address screen the tap starts, types into it and saves; answers whether it closed. */
    private static boolean entrega(ActivityController<ClientesCadastroView> cliente, View toque, String descricao) {
        toque.performClick();
        // Pausing and then resuming the client screen repeats leaving it and coming back, so its
        // resume handling runs after the address screen saves.
        cliente.pause();
        ClientesCadastroEnderecoEntregaView e = abrir(ClientesCadastroEnderecoEntregaView.class, shadowOf(cliente.get()).getNextStartedActivity());
        digitar(e, R.id.ClientesCadastroEnderecoEntrega_edDescricao, descricao);
        digitar(e, R.id.ClientesCadastroEnderecoEntrega_edEndereco, "Rua C");
        menu(e, R.id.menu_cadastro_salvar);
        cliente.resume();
        idle();
        // The address screen finishes only when saving is accepted.
        return e.isFinishing();
    }

    @Test
    public void enderecosDeEntrega() {
        clientes();
        // Client 1 starts with delivery address 12, which the edit below renames.
        local("INSERT INTO cadastro_endereco (_id, fk_cadastro, tipo_endereco, descricao, endereco) VALUES (12, 1, 2, 'Depósito', 'Rua A')");
        ActivityController<ClientesCadastroView> c = Robolectric.buildActivity(ClientesCadastroView.class,
                new Intent().putExtra("cliente_id_open", 1)).setup();
        ClientesCadastroView a = c.get();
        a.findViewById(R.id.ClientesResumo_Editar).performClick();
        ViewGroup lista = a.findViewById(R.id.ClientesCadastroGeral_lyEntregas);
        View novo = a.findViewById(R.id.ClientesCadastroGeral_btnAddEntrega);
        // An empty description is refused: the screen stays open and shows the required-field
        // message.
        assertFalse(entrega(c, novo, ""));
        assertEquals(a.getString(R.string.endereco_descricao_obrigatoria), mensagem());
        assertTrue(entrega(c, novo, "Loja 2"));
        // Child 0 of the entry list is the existing address 12, so this edits it rather than
        // adding one.
        assertTrue(entrega(c, lista.getChildAt(0), "Depósito Sul"));
        assertEquals(2, lista.getChildCount());
        assertTrue(((TextView) lista.getChildAt(0)).getText().toString().startsWith("Depósito Sul\nRua C"));
        menu(a, R.id.menu_cadastro_salvar);
        // Worked case: 12 keeps its id, the new address gets 13, and both now have endereco "Rua
        // C" and tipo_endereco 2.
        assertEquals("12 Depósito Sul 2, 13 Loja 2 2", valor("SELECT group_concat(_id || ' ' || descricao || ' ' || tipo_endereco, ', ') FROM cadastro_endereco WHERE fk_cadastro = 1 AND endereco = 'Rua C'"));
        // pk_value > 10 leaves out seeded address 10; the edited 12 is logged with 1 and the new
        // 13 with 0.
        assertEquals("cadastro_endereco 12 1, cadastro_endereco 13 0", valor("SELECT group_concat(table_name || ' ' || pk_value || ' ' || type_operation, ', ') FROM change WHERE table_name = 'cadastro_endereco' AND pk_value > 10"));
    }

    /** The device's contacts, as far as saving one goes. */
    public static class Contatos extends ContentProvider {
        /**
         * The list is static so the test can read what the provider instance Robolectric created
         * received.
         */
        static final List<ContentValues> dados = new ArrayList<>();

        /**
         * Creating the provider clears the list, so it holds only this test's inserts.
         */
        @Override public boolean onCreate() { dados.clear(); return true; }
        /**
         * Each insert is recorded and answered with a row URI carrying a fixed id.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { dados.add(v); return ContentUris.withAppendedId(uri, 77); }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
