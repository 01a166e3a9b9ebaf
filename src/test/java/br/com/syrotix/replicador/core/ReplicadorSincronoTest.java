/*
 * Runs the replicator's server jobs one at a time and checks what each leaves behind on both
 * sides. Uppercase tables are seeded through sql and read back through linha, while the device's
 * lowercase tables are read through BaseDados. Each job is set up with setters and run through
 * executar, which these tests expect to return null on success and an error text on failure; then
 * its getters or the rows it touched are checked. The dados method reseeds the shared company,
 * supplier, product, order 900 and item 9001 before every test. Several tests count the local
 * change table to see whether pending changes were sent or kept.
 */
package br.com.syrotix.replicador.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import br.com.syrotix.controle.ControlePedidoVendaFechado;
import br.com.syrotix.lib.tipo.TiposComum;
import br.com.syrotix.replicador.controle.ControleReplicacaoConsultaEstoque;
import br.com.syrotix.replicador.controle.ControleReplicacaoConsultaFornecedorPrincipal;
import br.com.syrotix.replicador.controle.ControleReplicacaoEnvioRegistro;
import br.com.syrotix.replicador.controle.ControleReplicacaoEstoque;
import br.com.syrotix.replicador.controle.ControleReplicacaoFicha;
import br.com.syrotix.replicador.controle.ControleReplicacaoImpressao;
import br.com.syrotix.replicador.controle.ControleReplicacaoImpressaoDocAuxiliar;
import br.com.syrotix.replicador.controle.ControleReplicacaoImpressaoTexto;
import br.com.syrotix.replicador.controle.ControleReplicacaoLocalEstoque;
import br.com.syrotix.replicador.controle.ControleReplicacaoPedido;
import br.com.syrotix.replicador.controle.ControleReplicacaoPreco;
import br.com.syrotix.replicador.controle.ControleReplicacaoProdutoCameraImagem;
import br.com.syrotix.teste.TesteBase;
import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.replicador.br.base.ReplicadorBaseCmd;
import futura.android.replicador.br.base.ReplicadorRegistro;
import futura.android.replicador.br.controle.ReplicadorConfig;
import genericFutura.bd.cadastro.ParametrosDB;
import genericFutura.geral.ControleConfiguracaoServidor;
import genericFutura.model.geral.Parametros;
import genericFutura.replicador.api.interactor.MinVersionInteractor;
import genericFutura.replicador.consulta.BaseConsultaServidor;
import genericFutura.replicador.controle.ControleReplicacaoGerarLink;
import genericFutura.replicador.controle.ControleReplicacaoGerarNota;
import genericFutura.replicador.controle.ControleReplicacaoGetImpressoras;
import genericFutura.replicador.controle.ControleReplicacaoGetNfeXml;
import genericFutura.replicador.controle.ControleReplicacaoGetRegistros;

/** Each server job of the app's replicator against the replacement server, and with the server down. */
public class ReplicadorSincronoTest extends TesteBase {

    @Before
    public void dados() throws Exception {
        // Seeds with update-or-insert matching ID, so running again rewrites the same rows instead
        // of failing on duplicate keys.
        sql("update or insert into EMPRESA (ID, FANTASIA) values (1, 'Loja') matching (ID)");
        sql("update or insert into CADASTRO (ID, RAZAO_SOCIAL) values (50, 'Fornecedor X') matching (ID)");
        sql("update or insert into PRODUTO (ID, DESCRICAO) values (1, 'Caderno') matching (ID)");
        // Order 900 with one item is the record that the order, print, link and invoice jobs below
        // refer to.
        sql("update or insert into PEDIDO (ID, FK_EMPRESA, STATUS, TOTAL_PEDIDO) values (900, 1, 1, 20) matching (ID)");
        sql("update or insert into PEDIDO_ITEM (ID, FK_PEDIDO, SEQUENCIA, FK_PRODUTO, QUANTIDADE, VALOR_TOTAL)"
                + " values (9001, 900, 1, 1, 2, 20) matching (ID)");
    }

    @Test
    public void consultaEstoqueESaldosFlex() throws Exception {
        sql("update or insert into PRODUTO_ESTOQUE (FK_EMPRESA, FK_PRODUTO, FK_ARMAZEM, SALDO, LOCAL_ESTOQUE)"
                + " values (1, 1, 0, 7.5, 'A1') matching (FK_EMPRESA, FK_PRODUTO, FK_ARMAZEM)");
        // Clears old movements first, so the sums checked below depend only on the two rows
        // inserted here.
        sql("delete from FLEX_MOVIMENTO where FK_PRODUTO = 1");
        sql("insert into FLEX_MOVIMENTO (FK_PRODUTO, VALOR, PENDENTE) values (1, 2, 'N')");
        sql("insert into FLEX_MOVIMENTO (FK_PRODUTO, VALOR, PENDENTE) values (1, 3, 'S')");
        ControleReplicacaoConsultaEstoque vConsulta = new ControleReplicacaoConsultaEstoque();
        vConsulta.setEmpresa(1);
        vConsulta.setProduto(1);
        // A null result from executar means the job succeeded; the filled getters hold the
        // server's answer.
        assertNull(executar(vConsulta));
        assertEquals(7.5f, vConsulta.getEstoque(), 0.001f);
        assertEquals("A1", vConsulta.getLocalEstoque());
        // A null argument is enough for the flex queries, which take only the product id.
        ReplicadorSincrono vReplicador = new ReplicadorSincrono(null);
        // With one 'N' row of 2 and one 'S' row of 3, the plain balance is 2 and the pending
        // balance is 3, so the two queries split the rows by PENDENTE.
        assertEquals(2f, vReplicador.ConsultarSaldoFlex(1), 0.001f);
        assertEquals(3f, vReplicador.ConsultarSaldoPendenteFlex(1), 0.001f);
    }

    @Test
    public void ajustaEstoqueELocal() throws Exception {
        ControleReplicacaoEstoque vEstoque = new ControleReplicacaoEstoque();
        vEstoque.setEmpresa(1);
        vEstoque.setProduto(1);
        vEstoque.setEstoque(12f);
        assertNull(executar(vEstoque));
        ControleReplicacaoLocalEstoque vLocal = new ControleReplicacaoLocalEstoque();
        vLocal.setEmpresa(1);
        vLocal.setProduto(1);
        vLocal.setLocalEstoque("B2");
        assertNull(executar(vLocal));
        // Armazém 0 is the row the stock and location jobs write, so one select checks both
        // changes.
        String vSql = "select SALDO, LOCAL_ESTOQUE from PRODUTO_ESTOQUE where FK_EMPRESA = 1 and FK_PRODUTO = 1 and FK_ARMAZEM = 0";
        assertEquals(12, linha(vSql).getDouble("SALDO"), 0.001);
        assertEquals("B2", linha(vSql).getString("LOCAL_ESTOQUE"));
    }

    @Test
    public void fornecedorPrincipal() throws Exception {
        sql("delete from PRODUTO_FORNECEDOR where FK_PRODUTO = 1");
        // The principal flag is a lowercase 's' here, so the lookup has to accept that spelling.
        sql("insert into PRODUTO_FORNECEDOR (FK_PRODUTO, FK_FORNECEDOR, PRINCIPAL) values (1, 50, 's')");
        ControleReplicacaoConsultaFornecedorPrincipal vConsulta = new ControleReplicacaoConsultaFornecedorPrincipal();
        vConsulta.setProduto(1);
        assertNull(executar(vConsulta));
        // The supplier text is the id and the company name joined by " - ", which gives 50 and
        // Fornecedor X here.
        assertEquals("50 - Fornecedor X", vConsulta.getFornecedor());
    }

    @Test
    public void precoNoServidorEDepoisLocal() throws Exception {
        // The price row has to exist both on the server and locally, because the job updates the
        // server row and then copies the new value into the device row.
        sql("update or insert into PRODUTO_PRECO (ID, FK_PRODUTO, VALOR, LUCRO) values (10, 1, 5, 0) matching (ID)");
        local("INSERT INTO produto_preco (_id, fk_produto, fk_tabela_preco, valor, lucro) VALUES (10, 1, 1, 5, 0)");
        ControleReplicacaoPreco vPreco = new ControleReplicacaoPreco();
        vPreco.setProdutoPrecoID(10);
        vPreco.setValor(6.5f);
        vPreco.setPercentual(30f);
        vPreco.setUsuarioId(1);
        assertNull(executar(vPreco));
        assertEquals(6.5, linha("select VALOR from PRODUTO_PRECO where ID = 10").getDouble("VALOR"), 0.001);
        // getLoockup returns the local value as text, so 6.5f is read back as "6.5".
        assertEquals("6.5", BaseDados.getInstance().getLoockup("10", "produto_preco", "_id", "valor", null));
    }

    @Test
    public void impressoesNoServidor() throws Exception {
        ControleReplicacaoImpressao vImpressao = new ControleReplicacaoImpressao();
        vImpressao.setPedido(900);
        vImpressao.setImpressora("IMP1");
        vImpressao.setNroVias(2);
        vImpressao.setImpressaoTipo(ReplicadorConfig.ReplicadorTipoImpressao.SERVIDOR);
        assertNull(executar(vImpressao));
        // Each print job adds a row to the queue, so the newest row by ID belongs to the job that
        // just ran.
        String vUltimo = "select first 1 DOCUMENTO, NRO_VIAS, TEXTO from IMPRESSAO_FILA order by ID desc";
        assertEquals(2, (int) linha(vUltimo).getInt("NRO_VIAS"));
        ControleReplicacaoImpressaoDocAuxiliar vAuxiliar = new ControleReplicacaoImpressaoDocAuxiliar();
        vAuxiliar.setPedido(900);
        vAuxiliar.setImpressora("IMP1");
        assertNull(executar(vAuxiliar));
        assertEquals("DOC_AUXILIAR", linha(vUltimo).getString("DOCUMENTO"));
        ControleReplicacaoImpressaoTexto vTexto = new ControleReplicacaoImpressaoTexto();
        vTexto.setPedido(900);
        vTexto.setLayoutID(0);
        // This job runs directly through executarSincrono and produces a file instead of a queue
        // row.
        assertNull(vTexto.executarSincrono());
        byte[] vInicio = new byte[4];
        new FileInputStream(vTexto.getArquivo()).read(vInicio);
        // The first four bytes of a PDF file are the ASCII text %PDF, which shows that the file is
        // a rendered document.
        assertEquals("%PDF", new String(vInicio, "US-ASCII"));
    }

    @Test
    public void listaImpressaECompartilhadaEAgenda() throws Exception {
        sql("update or insert into PRODUTO_LISTA (ID, DESCRICAO) values (30, 'Lista escolar') matching (ID)");
        sql("delete from PRODUTO_LISTA_ITEM where FK_PRODUTO_LISTA = 30");
        sql("insert into PRODUTO_LISTA_ITEM (FK_PRODUTO_LISTA, FK_PRODUTO, QUANTIDADE) values (30, 1, 3)");
        // OBSERVACAO starts null so the later check can only pass if UpdateAgenda wrote it.
        sql("update or insert into AGENDA (ID, OBSERVACAO) values (40, null) matching (ID)");
        ReplicadorSincrono vReplicador = new ReplicadorSincrono(null);
        vReplicador.ImprimirLista(30, ReplicadorConfig.ReplicadorTipoImpressao.SERVIDOR, "IMP1", 1);
        assertEquals("LISTA", linha("select first 1 DOCUMENTO from IMPRESSAO_FILA order by ID desc").getString("DOCUMENTO"));
        // The shared text lists the list's items by description, so the seeded product name must
        // appear in it.
        assertTrue(vReplicador.CompartilharListaRepl(30, 0).getString("texto").contains("Caderno"));
        assertNotNull(vReplicador.UpdateAgenda(40, "OBSERVACAO", "visitado", 0));
        assertEquals("visitado", linha("select OBSERVACAO from AGENDA where ID = 40").getString("OBSERVACAO"));
        // The methods called directly on ReplicadorSincrono report failures through
        // getMensagemErro instead of throwing, so null here means none of the three calls failed.
        assertNull(vReplicador.getMensagemErro());
    }

    @Test
    public void fotoRecebeIdDoServidor() throws Exception {
        // A real 8x8 JPEG is written because the image job sends the file found at the path stored
        // in foto.
        File vArquivo = File.createTempFile("foto", ".jpg");
        FileOutputStream vSaida = new FileOutputStream(vArquivo);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, vSaida);
        vSaida.close();
        local("INSERT INTO produto_imagem (_id, fk_produto, foto) VALUES (70001, 1, '" + vArquivo.getPath() + "')");
        // Registering the insert puts the local row in the change table, which is how the job
        // finds the photo to send.
        ReplicadorRegistro.registrar("produto_imagem", 70001, ReplicadorRegistro.TipoOperacao.INSERT);
        ControleReplicacaoProdutoCameraImagem vFotos = new ControleReplicacaoProdutoCameraImagem();
        vFotos.setProdutoId(1);
        assertNull(executar(vFotos));
        String vId = BaseDados.getInstance().getLoockup("1", "produto_imagem", "fk_produto", "_id", null);
        // After sending, the local row takes the id the server assigned, so the temporary id 70001
        // must be gone.
        assertFalse("70001".equals(vId));
        assertNotNull(linha("select ID from PRODUTO_IMAGEM where ID = ?", vId));
        // The change entry is cleared once the server has accepted the photo.
        assertEquals(0, contar("change"));
    }

    @Test
    public void baixaPedidoEFicha() throws Exception {
        ControleReplicacaoPedido vPedido = new ControleReplicacaoPedido();
        vPedido.setPedidoID(900);
        assertNull(executar(vPedido));
        // The downloaded order starts at the initial process step, whatever its status was on the
        // server.
        assertEquals(TiposComum.ProcessoPedidoStatus.PROCESSO_INICIAL, vPedido.getProcessoAtual());
        assertEquals("900", BaseDados.getInstance().getLoockup("9001", "pedido_item", "_id", "fk_pedido", null));
        // Child rows are deleted before the orders that own them, so the delete of PEDIDO is not
        // blocked by items or invoices that still refer to it.
        sql("delete from PEDIDO_ITEM where FK_PEDIDO in (select ID from PEDIDO where NRO_FICHA = 77)");
        sql("delete from NOTA_FISCAL where FK_PEDIDO in (select ID from PEDIDO where NRO_FICHA = 77)");
        sql("delete from PEDIDO where NRO_FICHA = 77");
        ControleReplicacaoFicha vFicha = new ControleReplicacaoFicha();
        vFicha.setEmpresa(1);
        vFicha.setFicha("77");
        vFicha.setVendedor(5);
        // The ficha job creates a new order for ficha 77 and vendedor 5, and getPedidoID returns
        // the id it received.
        assertNull(executar(vFicha));
        String vId = String.valueOf(vFicha.getPedidoID());
        assertEquals("77", BaseDados.getInstance().getLoockup(vId, "pedido", "_id", "nro_ficha", null));
        assertEquals("5", BaseDados.getInstance().getLoockup(vId, "pedido", "_id", "fk_vendedor", null));
        // Creating the order leaves one local change entry still pending.
        assertEquals(1, contar("change"));
    }

    @Test
    public void recusaPedidoFechadoNoServidor() throws Exception {
        // On the server the order has status 3 while the local copy says 1, so sending the local
        // update should be refused.
        sql("update or insert into PEDIDO (ID, FK_EMPRESA, STATUS) values (901, 1, 3) matching (ID)");
        local("INSERT INTO pedido (_id, fk_empresa, status, situacao) VALUES (901, 1, 1, 0)");
        ReplicadorRegistro.registrar("pedido", 901, ReplicadorRegistro.TipoOperacao.UPDATE);
        ControleReplicacaoEnvioRegistro vEnvio = new ControleReplicacaoEnvioRegistro();
        vEnvio.BuscaPedidos(901);
        String vErro = executar(vEnvio);
        assertTrue(vErro, vErro.contains(ControlePedidoVendaFechado.getMensagem()));
        // When the job is refused, no record counts as sent and the change entry stays pending.
        assertEquals(0, vEnvio.getResultado().size());
        assertEquals(1, contar("change"));
        // excluirPedido takes the error text and the order id, and drops both the pending change
        // and the local order.
        ControlePedidoVendaFechado.excluirPedido(vErro, 901);
        assertEquals(0, contar("change"));
        assertNull(BaseDados.getInstance().getLoockup("901", "pedido", "_id", "_id", null));
    }

    @Test
    public void atualizacaoEVersaoMinima() throws Exception {
        sql("delete from VERSAO_APP where SISTEMA_ID = 3201");
        // Seeds a required version with a higher code for the system id that getAtualizacao reads,
        // so the check below has an update to report.
        sql("insert into VERSAO_APP (SISTEMA_ID, VERSAO, VERSAO_CODIGO, OBRIGATORIA) values (3201, '2026.1', 99, 'S')");
        assertEquals("2026.1", new ReplicadorSincrono(null).getAtualizacao().pVersao);
        MinVersionInteractor vVersao = MinVersionInteractor.Companion.getInstance();
        vVersao.validateMinVersion();
        // validateMinVersion reports its result later through getSimpleErrorMessage, so the test
        // polls with aguardar until a value arrives.
        aguardar(() -> vVersao.getSimpleErrorMessage().getValue() != null);
        assertTrue(vVersao.getSimpleErrorMessage().getValue().contains("2026.1"));
    }

    @Test
    public void configuracaoDoServidor() throws Exception {
        sql("update or insert into CONFIGURACAO_MOBILE (ID, DESCRICAO) values (5, 'Lojas') matching (ID)");
        sql("delete from CONFIGURACAO_MOBILE_PARAMETRO where FK_CONFIGURACAO_MOBILE = 5");
        sql("insert into CONFIGURACAO_MOBILE_PARAMETRO (FK_CONFIGURACAO_MOBILE, CHAVE, VALOR) values (5, 'casas_decimais', '4')");
        Parametros.Dispositivo vDispositivo = Parametros.getInstace().getInstanceDispositivo();
        vDispositivo.setUsaConfigServidor(true);
        vDispositivo.setConfiguracaoMobileInteger(5);
        // A one-slot array lets the anonymous listener store its outcome in a local variable that
        // must stay effectively final.
        final String[] vResultado = {null};
        // Each callback writes a different value, so the assertion can tell success from cancel or
        // from an error message.
        ControleConfiguracaoServidor.execute(null, vDispositivo, false, new ControleConfiguracaoServidor.Listener() {
            @Override public void onSucesso() { vResultado[0] = "ok"; }
            @Override public void onCancel() { vResultado[0] = "cancel"; }
            @Override public void onErro(Exception pException) { vResultado[0] = pException.getMessage(); }
        });
        aguardar(() -> vResultado[0] != null);
        assertEquals("ok", vResultado[0]);
        // The server's parameters for configuration 5 are stored locally and can be read back by
        // key.
        assertEquals("4", ParametrosDB.getInstance().LoadConfiguracaoServidor(5).get("casas_decimais"));
        // The configuration's description is copied onto the device settings as well.
        assertEquals("Lojas", vDispositivo.getConfiguracaoMobileDescricao());
    }

    @Test
    public void consultasGenericasDoServidor() throws Exception {
        sql("update or insert into PARAMETRO (CHAVE, VALOR) values ('URL_ACOMPANHAMENTO', 'http://loja/p/') matching (CHAVE)");
        // Removing any invoice for order 900 lets the note job below issue a new one instead of
        // finding an old one.
        sql("delete from NOTA_FISCAL where FK_PEDIDO = 900");
        sql("update or insert into IMPRESSORA (ID, NOME) values (1, 'IMP1') matching (ID)");
        ControleReplicacaoGetRegistros vRegistros = new ControleReplicacaoGetRegistros();
        // Generic queries send raw SQL; a stored procedure that returns one balance row yields
        // exactly one result.
        vRegistros.setSQL("select saldo from SP_GET_PRODUTO_SALDO(1, 1)");
        assertNull(executar(vRegistros));
        assertEquals(1, vRegistros.getResult().size());
        BaseConsultaServidor vConsulta = new BaseConsultaServidor() {
            @Override
            protected String getSQL() {
                // addCampo is called while the query text is built, so ID is formatted as an
                // integer in every result row.
                addCampo("ID", ReplicadorBaseCmd.FormatTipo.INTEGER);
                return "select ID, TOTAL_PEDIDO from PEDIDO";
            }

            @Override
            protected String getFiltro() {
                return "ID >= 900";
            }

            @Override
            protected String getOrdem() {
                return "ID";
            }
        };
        // Matching rows are filtered by ID >= 900 and sorted by ID, so with a limit of 1 the
        // single row is order 900, even when order 901 exists.
        vConsulta.setLimit(1);
        assertNull(executar(vConsulta));
        ArrayList<HashMap<String, String>> vResultado = vConsulta.getResultado();
        assertEquals(1, vResultado.size());
        assertEquals("900", vResultado.get(0).get("ID"));
        ControleReplicacaoGerarLink vLink = new ControleReplicacaoGerarLink();
        vLink.SetPedidoID(900);
        assertNull(executar(vLink));
        // The link is the stored tracking prefix followed by the order id.
        assertEquals("http://loja/p/900", vLink.getLink());
        ControleReplicacaoGerarNota vNota = new ControleReplicacaoGerarNota();
        vNota.setPedidoID(900);
        vNota.setModelo(TiposComum.NotaFiscalModelo.CUPOM_FISCAL_ELETRONICO);
        assertNull(executar(vNota));
        // Issuing the note moves the order's status to FATURADO, stored as the enum's ordinal.
        assertEquals(TiposComum.PedidoStatus.FATURADO.ordinal(), (int) linha("select STATUS from PEDIDO where ID = 900").getInt("STATUS"));
        assertTrue(vNota.getNotaXml().startsWith("<CFe><infCFe Id=\"CFe"));
        // A cancellation XML is written straight to the invoice so the cancelled type has
        // something to return.
        sql("update NOTA_FISCAL set XML_CANCELAMENTO = '<cancelamento/>' where FK_PEDIDO = 900");
        ControleReplicacaoGetNfeXml vXml = new ControleReplicacaoGetNfeXml();
        vXml.setPedidoId(900);
        vXml.setNfeXmlTipo(TiposComum.NfeXmlTipo.SAT_EMISSAO_PROPRIA_CANCELADO);
        assertNull(executar(vXml));
        // Asking for the cancelled type returns the XML_CANCELAMENTO column, not the issued note.
        assertEquals("<cancelamento/>", vXml.getNotaXml());
        ControleReplicacaoGetImpressoras vImpressoras = new ControleReplicacaoGetImpressoras();
        assertNull(executar(vImpressoras));
        assertTrue(vImpressoras.getImpressoras().contains("IMP1"));
    }

    @Test
    public void servidorForaDoAr() throws Exception {
        // The local price is 5 before the call, so the last check shows that a failed job leaves
        // it unchanged.
        local("INSERT INTO produto_preco (_id, fk_produto, fk_tabela_preco, valor, lucro) VALUES (10, 1, 1, 5, 0)");
        // apontarServidor(1) changes the address the following jobs connect to, and this test
        // expects every call after it to fail to connect.
        apontarServidor(1);
        // Builds the expected connection error text the same way the jobs report it, so the checks
        // below compare against the same message.
        String vErroConexao = new ExceptionRes(2131821861).getMessage();
        ControleReplicacaoConsultaEstoque vConsulta = new ControleReplicacaoConsultaEstoque();
        vConsulta.setEmpresa(1);
        vConsulta.setProduto(1);
        assertTrue(executar(vConsulta).contains(vErroConexao));
        ControleReplicacaoPreco vPreco = new ControleReplicacaoPreco();
        vPreco.setProdutoPrecoID(10);
        vPreco.setValor(9f);
        vPreco.setPercentual(1f);
        assertTrue(executar(vPreco).contains(vErroConexao));
        // The local value stays at 5 instead of 9 because the server update failed before anything
        // was copied locally.
        assertEquals(5, Double.parseDouble(BaseDados.getInstance().getLoockup("10", "produto_preco", "_id", "valor", null)), 0.001);
    }

    /**
     * Counts the rows of a local table by name, using the device database through BaseDados.
     */
    private static int contar(String pTabela) {
        // COUNT(*) always returns exactly one row, so moving to the first row and reading column 0
        // is enough, even when the table is empty.
        Cursor vCursor = BaseDados.getInstance().rawQuery("SELECT COUNT(*) FROM " + pTabela, null);
        try {
            vCursor.moveToFirst();
            return vCursor.getInt(0);
        } finally {
            vCursor.close();
        }
    }
}
