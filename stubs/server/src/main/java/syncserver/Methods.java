/*
 * Maps a method name to a handler. Each handler reads the request's parameters by name, ignoring
 * case, and answers fail when a required one is missing. Otherwise it runs a single read-only or
 * read-write unit of work through Db. The print and share handlers build text by filling {COLUMN}
 * marks in header, item and footer templates from order or list rows, and the print handlers store
 * that text as a row in IMPRESSAO_FILA. A change that also writes a log row (LOG_ALTERACAO,
 * ESTOQUE_AJUSTE) runs in the same transaction as its log insert.
 */
package syncserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server methods. Each takes the request's named parameters and answers a JSON object whose
 * members match the connector's ...Returns fields: returnValue, pErros and the method's own ones.
 * A refused request answers returnValue false with the reason in pErros.
 */
final class Methods {

    // PedidoStatus ordinals the app compares with: DIGITACAO = 0, ABERTO = 1.
    private static final int STATUS_DIGITACAO = 0;
    private static final int STATUS_ABERTO = 1;

    private static final String LINHA = "----------------------------------------\n";
    private static final String CABECALHO_PADRAO = "{EMPRESA_FANTASIA}\nPEDIDO {ID}  {DATA_EMISSAO}\n"
            + "CLIENTE: {FK_CADASTRO} - {CLIENTE_NOME}\n" + LINHA;
    private static final String ITEM_PADRAO = "{SEQUENCIA} {PRODUTO_DESCRICAO} ({PRODUTO_REFERENCIA})\n"
            + "    {QUANTIDADE} x {VALOR_UNITARIO} = {VALOR_TOTAL}\n";
    private static final String RODAPE_PADRAO = LINHA + "TOTAL: {TOTAL_PEDIDO}\n";
    private static final Pattern MARCA = Pattern.compile("\\{([A-Za-z0-9_$]+)\\}");

    private final Db mDb;

    Methods(Db pDb) {
        mDb = pDb;
    }

    /** Runs the named method; null when there is no such method. */
    JsonObject call(String pMethod, JsonObject p, String pUser) throws Exception {
        switch (pMethod) {
            case "EchoString": return echoString(p);
            case "GetSQL": return getSQL(p);
            case "ExecuteSQL": return executeSQL(p);
            case "GetRegistros": return getRegistros(p);
            case "UpdateUserSession": return updateUserSession(p, pUser);
            case "EstoqueAjuste": return estoqueAjuste(p, pUser);
            case "SetLocalizacao": return setLocalizacao(p);
            case "AtualizacaoAutomatica": return atualizacaoAutomatica(p);
            case "Imprimir": return imprimirPedido("PEDIDO", intParam(p, "pPedidoId"), str(p, "pImpressora"), intParam(p, "pTipo"), 1, pUser);
            case "ImprimirNroVias": return imprimirPedido("PEDIDO", intParam(p, "pPedidoId"), str(p, "pImpressora"), intParam(p, "pTipo"), intParam(p, "pNroVias"), pUser);
            case "ImprimirDocAuxiliar": return imprimirPedido("DOC_AUXILIAR", intParam(p, "pPedidoId"), str(p, "pImpressora"), null, 1, pUser);
            case "ImprimirLista": return imprimirLista(p, pUser);
            case "ImprimirTextoByLayoutId": return imprimirTextoByLayoutId(p);
            case "CompartilharListaEscolar": return compartilharListaEscolar(p);
            case "ProdutoImagemCamera": return produtoImagemCamera(p, pUser);
            case "AbrirPedido": return abrirPedido(p);
            case "AbrirFichaDadosPadrao": return abrirFichaDadosPadrao(p);
            case "UpdateAgenda": return updateAgenda(p);
            default: return null;
        }
    }

    // ------------------------------------------------------------------ generic

    private JsonObject echoString(JsonObject p) throws Exception {
        String vValue = str(p, "pValue");
        JsonObject vRow = mDb.readOnly(c -> Db.first(c, "select cast(? as varchar(8000)) as V from RDB$DATABASE", vValue));
        JsonObject vAnswer = new JsonObject();
        vAnswer.add("returnValue", vRow.get("V"));
        return vAnswer;
    }

    private JsonObject getSQL(JsonObject p) throws Exception {
        String vSql = Db.statement(str(p, "pSQL"));
        JsonArray vParams = arr(p, "pParams");
        JsonArray vRows = mDb.readOnly(c -> Db.query(c, vSql, vParams));
        JsonObject vAnswer = ok();
        vAnswer.add("pResult", vRows);
        return vAnswer;
    }

    private JsonObject executeSQL(JsonObject p) throws Exception {
        String vSql = Db.statement(str(p, "pSQL"));
        JsonArray vParams = arr(p, "pParams");
        int vLinhas = mDb.inTransaction(c -> Db.update(c, vSql, vParams));
        JsonObject vAnswer = ok();
        vAnswer.addProperty("pLinhas", vLinhas);
        return vAnswer;
    }

    private JsonObject getRegistros(JsonObject p) throws Exception {
        String vTabela = Db.identifier(str(p, "pTabela"));
        String vEmpresa = str(p, "pEmpresaId");
        String vId = str(p, "pId");
        return mDb.readOnly(c -> {
            if (!Db.hasTable(c, vTabela)) return fail("Tabela " + vTabela + " não existe");
            StringBuilder vSql = new StringBuilder("select * from " + vTabela + " where 1 = 1");
            List<Object> vParams = new ArrayList<>();
            if (!isEmpty(vId)) {
                vSql.append(" and ID = ?");
                vParams.add(vId.trim());
            }
            if (!isEmpty(vEmpresa) && Db.hasColumn(c, vTabela, "FK_EMPRESA")) {
                vSql.append(" and FK_EMPRESA = ?");
                vParams.add(vEmpresa.trim());
            }
            vSql.append(" order by ID");
            JsonObject vAnswer = ok();
            vAnswer.add("pResult", Db.query(c, vSql.toString(), vParams.toArray()));
            return vAnswer;
        });
    }

    // ------------------------------------------------------------------ stock and prices

    private JsonObject updateUserSession(JsonObject p, String pUser) throws Exception {
        String vTabela = Db.identifier(str(p, "pTabela"));
        String vChave = Db.identifier(str(p, "pCampoChave"));
        String vValorChave = str(p, "pValorChave");
        JsonObject vValores = obj(p, "pValores");
        Integer vSessao = intParam(p, "pSessao");
        if (vValores == null || vValores.size() == 0) return fail("Nenhum valor para alterar");
        StringBuilder vSql = new StringBuilder("update " + vTabela + " set ");
        List<Object> vParams = new ArrayList<>();
        for (Map.Entry<String, JsonElement> vPar : vValores.entrySet()) {
            if (!vParams.isEmpty()) vSql.append(", ");
            vSql.append(Db.identifier(vPar.getKey())).append(" = ?");
            vParams.add(vPar.getValue());
        }
        vSql.append(" where ").append(vChave).append(" = ?");
        vParams.add(vValorChave);
        return mDb.inTransaction(c -> {
            int vLinhas = Db.update(c, vSql.toString(), vParams.toArray());
            if (vLinhas == 0) return fail("Registro não encontrado: " + vTabela + "." + vChave + " = " + vValorChave);
            Db.update(c, "insert into LOG_ALTERACAO (TABELA, CAMPO_CHAVE, VALOR_CHAVE, VALORES, SESSAO, USUARIO)"
                    + " values (?, ?, ?, ?, ?, ?)", vTabela, vChave, vValorChave, vValores.toString(), vSessao, pUser);
            return ok();
        });
    }

    private JsonObject estoqueAjuste(JsonObject p, String pUser) throws Exception {
        Integer vEmpresa = intParam(p, "pEmpresaId");
        Integer vProduto = intParam(p, "pProdutoId");
        Integer vArmazemParam = intParam(p, "pArmazemId");
        int vArmazem = vArmazemParam == null ? 0 : vArmazemParam;
        BigDecimal vQuantidade = dec(p, "pQuantidade");
        if (vEmpresa == null || vProduto == null || vQuantidade == null) return fail("Empresa, produto e quantidade são obrigatórios");
        return mDb.inTransaction(c -> {
            if (!Db.exists(c, "select 1 from PRODUTO where ID = ?", vProduto)) return fail("Produto " + vProduto + " não encontrado");
            JsonObject vAtual = Db.first(c, "select SALDO from PRODUTO_ESTOQUE where FK_EMPRESA = ? and FK_PRODUTO = ? and FK_ARMAZEM = ?",
                    vEmpresa, vProduto, vArmazem);
            BigDecimal vAnterior = vAtual == null ? BigDecimal.ZERO : vAtual.get("SALDO").getAsBigDecimal();
            Db.update(c, "update or insert into PRODUTO_ESTOQUE (FK_EMPRESA, FK_PRODUTO, FK_ARMAZEM, SALDO) values (?, ?, ?, ?)"
                    + " matching (FK_EMPRESA, FK_PRODUTO, FK_ARMAZEM)", vEmpresa, vProduto, vArmazem, vQuantidade);
            Db.update(c, "insert into ESTOQUE_AJUSTE (FK_EMPRESA, FK_PRODUTO, FK_ARMAZEM, SALDO_ANTERIOR, SALDO_NOVO, USUARIO)"
                    + " values (?, ?, ?, ?, ?, ?)", vEmpresa, vProduto, vArmazem, vAnterior, vQuantidade, pUser);
            JsonObject vAnswer = ok();
            vAnswer.addProperty("pSaldoAnterior", vAnterior);
            return vAnswer;
        });
    }

    private JsonObject setLocalizacao(JsonObject p) throws Exception {
        JsonObject vLocal = obj(p, "pLocalizacao");
        if (vLocal == null) return fail("Localização não informada");
        Integer vEmpresa = intOf(member(vLocal, "FK_EMPRESA"));
        Integer vProduto = intOf(member(vLocal, "FK_PRODUTO"));
        Integer vArmazem = intOf(member(vLocal, "FK_ARMAZEM"));
        JsonElement vLocalElement = member(vLocal, "LOCAL_ESTOQUE");
        String vLocalEstoque = vLocalElement == null ? null : vLocalElement.getAsString();
        if (vEmpresa == null || vProduto == null) return fail("FK_EMPRESA e FK_PRODUTO são obrigatórios");
        return mDb.inTransaction(c -> {
            if (vArmazem != null) {
                Db.update(c, "update or insert into PRODUTO_ESTOQUE (FK_EMPRESA, FK_PRODUTO, FK_ARMAZEM, LOCAL_ESTOQUE)"
                        + " values (?, ?, ?, ?) matching (FK_EMPRESA, FK_PRODUTO, FK_ARMAZEM)", vEmpresa, vProduto, vArmazem, vLocalEstoque);
            } else if (Db.update(c, "update PRODUTO_ESTOQUE set LOCAL_ESTOQUE = ? where FK_EMPRESA = ? and FK_PRODUTO = ?",
                    vLocalEstoque, vEmpresa, vProduto) == 0) {
                Db.update(c, "insert into PRODUTO_ESTOQUE (FK_EMPRESA, FK_PRODUTO, FK_ARMAZEM, LOCAL_ESTOQUE) values (?, ?, 0, ?)",
                        vEmpresa, vProduto, vLocalEstoque);
            }
            return ok();
        });
    }

    private JsonObject atualizacaoAutomatica(JsonObject p) throws Exception {
        Integer vSistema = intParam(p, "pSistemaId");
        boolean vDesenvolvimento = bool(p, "pDesenvolvimento");
        String vSql = "select first 1 VERSAO, VERSAO_CODIGO, URL, OBRIGATORIA from VERSAO_APP where SISTEMA_ID = ?"
                + (vDesenvolvimento ? "" : " and DESENVOLVIMENTO <> 'S'") + " order by VERSAO_CODIGO desc, ID desc";
        JsonObject vRow = mDb.readOnly(c -> Db.first(c, vSql, vSistema));
        JsonObject vAnswer = ok();
        if (vRow != null) {
            vAnswer.add("pVersao", vRow.get("VERSAO"));
            vAnswer.add("pVersaoCodigo", vRow.get("VERSAO_CODIGO"));
            vAnswer.add("pUrl", vRow.get("URL"));
            vAnswer.addProperty("pObrigatoria", "S".equals(text(vRow.get("OBRIGATORIA"))));
        }
        return vAnswer;
    }

    // ------------------------------------------------------------------ printing and texts

    /** Queues an order print job (there is no printer: the job and its text stay in IMPRESSAO_FILA). */
    private JsonObject imprimirPedido(String pDocumento, Integer pPedidoId, String pImpressora, Integer pTipo,
                                      Integer pNroVias, String pUser) throws Exception {
        if (pPedidoId == null) return fail("Pedido não informado");
        if (isEmpty(pImpressora)) return fail("Impressora não informada");
        int vVias = pNroVias == null || pNroVias < 1 ? 1 : pNroVias;
        return mDb.inTransaction(c -> {
            String vTexto = textoPedido(c, pPedidoId, CABECALHO_PADRAO, ITEM_PADRAO, RODAPE_PADRAO);
            if (vTexto == null) return fail("Pedido " + pPedidoId + " não encontrado");
            if (pDocumento.equals("DOC_AUXILIAR")) vTexto = "DOCUMENTO AUXILIAR DE VENDA\n" + vTexto;
            return filaImpressao(c, pDocumento, pPedidoId, pImpressora, pTipo, vVias, vTexto, pUser);
        });
    }

    private JsonObject imprimirLista(JsonObject p, String pUser) throws Exception {
        Integer vLista = intParam(p, "pListaId");
        String vImpressora = str(p, "pImpressora");
        Integer vTipo = intParam(p, "pTipo");
        Integer vNroVias = intParam(p, "pNroVias");
        if (vLista == null) return fail("Lista não informada");
        if (isEmpty(vImpressora)) return fail("Impressora não informada");
        int vVias = vNroVias == null || vNroVias < 1 ? 1 : vNroVias;
        return mDb.inTransaction(c -> {
            String vTexto = textoLista(c, vLista);
            if (vTexto == null) return fail("Lista " + vLista + " não encontrada");
            return filaImpressao(c, "LISTA", vLista, vImpressora, vTipo, vVias, vTexto, pUser);
        });
    }

    private static JsonObject filaImpressao(Connection c, String pDocumento, int pId, String pImpressora, Integer pTipo,
                                            int pVias, String pTexto, String pUser) throws SQLException {
        int vJob = Db.insertReturningId(c, "insert into IMPRESSAO_FILA (DOCUMENTO, FK_DOCUMENTO, IMPRESSORA, TIPO, NRO_VIAS, TEXTO, USUARIO)"
                + " values (?, ?, ?, ?, ?, ?, ?) returning ID", pDocumento, pId, pImpressora, pTipo, pVias, pTexto, pUser);
        JsonObject vAnswer = ok();
        vAnswer.addProperty("pImpressaoId", vJob);
        return vAnswer;
    }

    private JsonObject imprimirTextoByLayoutId(JsonObject p) throws Exception {
        Integer vLayout = intParam(p, "pLayoutId");
        Integer vPedido = intParam(p, "pPedidoId");
        if (vLayout == null || vPedido == null) return fail("Layout e pedido são obrigatórios");
        return mDb.readOnly(c -> {
            // Layout 0 is the default one (the templates below).
            JsonObject vRow = vLayout == 0 ? new JsonObject() : Db.first(c, "select CABECALHO, ITEM, RODAPE from LAYOUT where ID = ?", vLayout);
            if (vRow == null) return fail("Layout " + vLayout + " não encontrado");
            String vTexto = textoPedido(c, vPedido, orDefault(vRow.get("CABECALHO"), CABECALHO_PADRAO),
                    orDefault(vRow.get("ITEM"), ITEM_PADRAO), orDefault(vRow.get("RODAPE"), RODAPE_PADRAO));
            if (vTexto == null) return fail("Pedido " + vPedido + " não encontrado");
            JsonObject vText = new JsonObject();
            vText.addProperty("texto", vTexto);
            vText.addProperty("layoutId", vLayout);
            vText.addProperty("pedidoId", vPedido);
            JsonObject vAnswer = ok();
            vAnswer.add("pText", vText);
            return vAnswer;
        });
    }

    private JsonObject compartilharListaEscolar(JsonObject p) throws Exception {
        Integer vLista = intParam(p, "pListaId");
        if (vLista == null) return fail("Lista não informada");
        return mDb.readOnly(c -> {
            String vTexto = textoLista(c, vLista);
            if (vTexto == null) return fail("Lista " + vLista + " não encontrada");
            JsonObject vText = new JsonObject();
            vText.addProperty("texto", vTexto);
            vText.addProperty("listaId", vLista);
            JsonObject vAnswer = ok();
            vAnswer.add("pText", vText);
            return vAnswer;
        });
    }

    /** The order header with the company and client names; null when there is no such order. */
    private static JsonObject pedido(Connection c, int pPedidoId) throws SQLException {
        return Db.first(c, "select p.*, e.FANTASIA as EMPRESA_FANTASIA, c.RAZAO_SOCIAL as CLIENTE_RAZAO_SOCIAL,"
                + " coalesce(c.FANTASIA, c.RAZAO_SOCIAL) as CLIENTE_NOME from PEDIDO p"
                + " left join EMPRESA e on e.ID = p.FK_EMPRESA left join CADASTRO c on c.ID = p.FK_CADASTRO"
                + " where p.ID = ?", pPedidoId);
    }

    private static JsonArray pedidoItens(Connection c, int pPedidoId) throws SQLException {
        return Db.query(c, "select i.*, pr.DESCRICAO as PRODUTO_DESCRICAO, pr.REFERENCIA as PRODUTO_REFERENCIA,"
                + " pr.UNIDADE1 as PRODUTO_UNIDADE from PEDIDO_ITEM i left join PRODUTO pr on pr.ID = i.FK_PRODUTO"
                + " where i.FK_PEDIDO = ? order by i.SEQUENCIA, i.ID", pPedidoId);
    }

    /** The order laid out with the three templates; null when there is no such order. */
    private static String textoPedido(Connection c, int pPedidoId, String pCabecalho, String pItem, String pRodape)
            throws SQLException {
        JsonObject vPedido = pedido(c, pPedidoId);
        if (vPedido == null) return null;
        StringBuilder vTexto = new StringBuilder(preencher(pCabecalho, vPedido));
        for (JsonElement vItem : pedidoItens(c, pPedidoId)) vTexto.append(preencher(pItem, vItem.getAsJsonObject()));
        vTexto.append(preencher(pRodape, vPedido));
        return vTexto.toString();
    }

    /** The product list as text; null when there is no such list. */
    private static String textoLista(Connection c, int pListaId) throws SQLException {
        JsonObject vLista = Db.first(c, "select ID, DESCRICAO from PRODUTO_LISTA where ID = ?", pListaId);
        if (vLista == null) return null;
        JsonArray vItens = Db.query(c, "select li.QUANTIDADE, pr.ID, pr.REFERENCIA, pr.DESCRICAO from PRODUTO_LISTA_ITEM li"
                + " join PRODUTO pr on pr.ID = li.FK_PRODUTO where li.FK_PRODUTO_LISTA = ? order by li.ID", pListaId);
        StringBuilder vTexto = new StringBuilder(preencher("LISTA {ID} - {DESCRICAO}\n", vLista)).append(LINHA);
        for (JsonElement vItem : vItens) vTexto.append(preencher("{QUANTIDADE} x {DESCRICAO} (ref. {REFERENCIA})\n", vItem.getAsJsonObject()));
        vTexto.append(LINHA).append(vItens.size()).append(" itens\n");
        return vTexto.toString();
    }

    /** Replaces each {COLUMN} mark with the row's value (ignoring case); unknown marks stay as they are. */
    private static String preencher(String pTemplate, JsonObject pRow) {
        Matcher vMatcher = MARCA.matcher(pTemplate);
        StringBuilder vOut = new StringBuilder();
        while (vMatcher.find()) {
            JsonElement vValue = member(pRow, vMatcher.group(1));
            String vText = vMatcher.group();
            if (vValue != null) vText = text(vValue);
            else if (hasMember(pRow, vMatcher.group(1))) vText = "";
            vMatcher.appendReplacement(vOut, Matcher.quoteReplacement(vText));
        }
        vMatcher.appendTail(vOut);
        return vOut.toString();
    }

    // ------------------------------------------------------------------ images, orders, agenda

    private JsonObject produtoImagemCamera(JsonObject p, String pUser) throws Exception {
        Integer vProduto = intParam(p, "pProdutoId");
        JsonObject vImagem = obj(p, "pImagem");
        JsonElement vBase64 = vImagem == null ? null : member(vImagem, "image");
        if (vProduto == null) return fail("Produto não informado");
        if (vBase64 == null || vBase64.getAsString().trim().isEmpty()) return fail("Imagem não informada");
        byte[] vBytes;
        try {
            vBytes = Base64.getMimeDecoder().decode(vBase64.getAsString());  // line breaks allowed
        } catch (IllegalArgumentException e) {
            return fail("Imagem inválida (Base64): " + e.getMessage());
        }
        if (vBytes.length == 0) return fail("Imagem vazia");
        return mDb.inTransaction(c -> {
            if (!Db.exists(c, "select 1 from PRODUTO where ID = ?", vProduto)) return fail("Produto " + vProduto + " não encontrado");
            int vId = Db.insertReturningId(c, "insert into PRODUTO_IMAGEM (FK_PRODUTO, FOTO, USUARIO) values (?, ?, ?) returning ID",
                    vProduto, vBytes, pUser);
            JsonObject vAnswer = ok();
            vAnswer.addProperty("pImagemId", vId);
            return vAnswer;
        });
    }

    private JsonObject abrirPedido(JsonObject p) throws Exception {
        Integer vPedido = intParam(p, "pPedidoId");
        if (vPedido == null) return fail("Pedido não informado");
        return mDb.readOnly(c -> {
            JsonObject vRow = pedido(c, vPedido);
            if (vRow == null) return fail("Pedido " + vPedido + " não encontrado");
            JsonObject vAnswer = ok();
            vAnswer.add("pPedido", vRow);
            vAnswer.add("pItens", pedidoItens(c, vPedido));
            return vAnswer;
        });
    }

    /** Opens the order of a ficha (PEDIDO.NRO_FICHA) in a company, creating it with the given data if missing. */
    private JsonObject abrirFichaDadosPadrao(JsonObject p) throws Exception {
        Integer vFicha = intParam(p, "pAgendaId");
        Integer vCliente = intParam(p, "pClienteId");
        Integer vEmpresa = intParam(p, "pEmpresaId");
        Integer vFilial = intParam(p, "pFilialId");
        Integer vTabela = intParam(p, "pTabelaPrecoId");
        Integer vUnidade = intParam(p, "pUnidadeNegocioId");
        String vToken = str(p, "pToken");
        if (vFicha == null || vEmpresa == null) return fail("Ficha e empresa são obrigatórias");
        return mDb.inTransaction(c -> {
            JsonObject vExistente = Db.first(c, "select first 1 ID, STATUS from PEDIDO where NRO_FICHA = ? and FK_EMPRESA = ?"
                    + " order by ID desc", vFicha, vEmpresa);
            int vPedido;
            if (vExistente != null) {
                vPedido = vExistente.get("ID").getAsInt();
                int vStatus = vExistente.get("STATUS").getAsInt();
                if (vStatus != STATUS_DIGITACAO && vStatus != STATUS_ABERTO) {
                    return fail("Ficha " + vFicha + " já fechada (pedido " + vPedido + ")");
                }
            } else {
                // The client defaults to the one on the appointment with the same number, if any.
                vPedido = Db.insertReturningId(c, "insert into PEDIDO (FK_EMPRESA, FK_FILIAL, NRO_FICHA, FK_CADASTRO,"
                        + " FK_TABELA_PRECO, FK_UNIDADE_NEGOCIO, TOKEN, STATUS, SITUACAO)"
                        + " values (?, ?, ?, coalesce(cast(? as integer), (select FK_CADASTRO from AGENDA where ID = ?)), ?, ?, ?, ?, 0)"
                        + " returning ID", vEmpresa, vFilial, vFicha, vCliente, vFicha, vTabela, vUnidade, vToken, STATUS_DIGITACAO);
            }
            JsonObject vAnswer = ok();
            vAnswer.add("pPedido", pedido(c, vPedido));
            vAnswer.add("pItens", pedidoItens(c, vPedido));
            vAnswer.addProperty("pNovo", vExistente == null);
            return vAnswer;
        });
    }

    /** Sets AGENDA columns: pCampos "A,B" (or "A;B"), pValores "a;b"; an empty value is stored as null. */
    private JsonObject updateAgenda(JsonObject p) throws Exception {
        Integer vAgenda = intParam(p, "pAgendaId");
        String vCampos = str(p, "pCampos");
        String vValores = str(p, "pValores");
        if (vAgenda == null || isEmpty(vCampos)) return fail("Agenda e campos são obrigatórios");
        String[] vNomes = vCampos.split("[,;]");
        String[] vTextos = (vValores == null ? "" : vValores).split(";", -1);
        if (vNomes.length != vTextos.length) {
            return fail("Quantidade de campos (" + vNomes.length + ") e de valores (" + vTextos.length + ") não confere");
        }
        StringBuilder vSql = new StringBuilder("update AGENDA set ");
        List<Object> vParams = new ArrayList<>();
        for (int i = 0; i < vNomes.length; i++) {
            vSql.append(i == 0 ? "" : ", ").append(Db.identifier(vNomes[i])).append(" = ?");
            vParams.add(vTextos[i].isEmpty() ? null : vTextos[i]);
        }
        vSql.append(" where ID = ?");
        vParams.add(vAgenda);
        return mDb.inTransaction(c -> Db.update(c, vSql.toString(), vParams.toArray()) == 0
                ? fail("Agenda " + vAgenda + " não encontrada") : ok());
    }

    // ------------------------------------------------------------------ helpers

    static JsonObject ok() {
        JsonObject vAnswer = new JsonObject();
        vAnswer.addProperty("returnValue", true);
        vAnswer.addProperty("pErros", "");
        return vAnswer;
    }

    static JsonObject fail(String pErro) {
        JsonObject vAnswer = new JsonObject();
        vAnswer.addProperty("returnValue", false);
        vAnswer.addProperty("pErros", pErro == null ? "erro" : pErro);
        return vAnswer;
    }

    private static boolean isEmpty(String pText) {
        return pText == null || pText.trim().isEmpty();
    }

    /** A member by name, exact or ignoring case; null when missing or JSON null. */
    private static JsonElement member(JsonObject pObject, String pName) {
        JsonElement vValue = pObject.get(pName);
        if (vValue == null) {
            for (Map.Entry<String, JsonElement> vEntry : pObject.entrySet()) {
                if (vEntry.getKey().equalsIgnoreCase(pName)) vValue = vEntry.getValue();
            }
        }
        return vValue == null || vValue.isJsonNull() ? null : vValue;
    }

    private static boolean hasMember(JsonObject pObject, String pName) {
        for (String vKey : pObject.keySet()) if (vKey.equalsIgnoreCase(pName)) return true;
        return false;
    }

    /** A value as text; numbers without trailing zeros (2.5000 -> 2.5). */
    private static String text(JsonElement pValue) {
        if (pValue == null || pValue.isJsonNull()) return "";
        if (pValue.isJsonPrimitive() && pValue.getAsJsonPrimitive().isNumber()) {
            return pValue.getAsBigDecimal().stripTrailingZeros().toPlainString();
        }
        return pValue.isJsonPrimitive() ? pValue.getAsString() : pValue.toString();
    }

    private static String orDefault(JsonElement pValue, String pDefault) {
        return pValue == null || pValue.isJsonNull() || pValue.getAsString().isEmpty() ? pDefault : pValue.getAsString();
    }

    private static Integer intOf(JsonElement pValue) {
        if (pValue == null) return null;
        String vText = pValue.getAsString().trim();
        return vText.isEmpty() ? null : new BigDecimal(vText).intValueExact();
    }

    private static Integer intParam(JsonObject p, String pName) {
        return intOf(member(p, pName));
    }

    private static String str(JsonObject p, String pName) {
        JsonElement vValue = member(p, pName);
        return vValue == null ? null : vValue.isJsonPrimitive() ? vValue.getAsString() : vValue.toString();
    }

    private static boolean bool(JsonObject p, String pName) {
        JsonElement vValue = member(p, pName);
        if (vValue == null) return false;
        JsonPrimitive vPrimitive = vValue.getAsJsonPrimitive();
        return vPrimitive.isBoolean() ? vPrimitive.getAsBoolean() : "true".equalsIgnoreCase(vPrimitive.getAsString())
                || "1".equals(vPrimitive.getAsString());
    }

    private static BigDecimal dec(JsonObject p, String pName) {
        JsonElement vValue = member(p, pName);
        return vValue == null ? null : new BigDecimal(vValue.getAsString().trim());
    }

    private static JsonObject obj(JsonObject p, String pName) {
        JsonElement vValue = member(p, pName);
        return vValue == null ? null : vValue.getAsJsonObject();
    }

    /** Values for '?' markers; an empty array when none were sent. */
    private static JsonArray arr(JsonObject p, String pName) {
        JsonElement vValue = member(p, pName);
        return vValue == null ? new JsonArray() : vValue.getAsJsonArray();
    }
}
