// Stand-in for the server-generated DataSnap proxy. Each method posts its named parameters to the
// stand-in sync server (stubs/server) and copies the answer's members into the public fields of
// its ...Returns object by name. A failed call (no connection, HTTP error) throws DSRESTException;
// an error the server reports comes back as returnValue == false with the text in pErros.
package com.embarcadero.javaandroid;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class DSProxy {

    public static class TfOtr_ServerMethodsUnit {

        private final DSRESTConnection mConnection;

        public TfOtr_ServerMethodsUnit(DSRESTConnection pConnection) {
            mConnection = pConnection;
        }

        public DSRESTConnection getConnection() {
            return mConnection;
        }

        // ---------------------------------------------------------------- Returns types

        /** Fields every answer carries. */
        public static class BaseReturns {
            public boolean returnValue;
            public String pErros;
        }

        /** Rows of a SELECT, each a TJSONObject keyed by column label. */
        public static class GetSQLReturns extends BaseReturns {
            public TJSONArray pResult;
        }

        public static class ExecuteSQLReturns extends BaseReturns {
            /** Rows changed. */
            public int pLinhas;
        }

        public static class GetRegistrosReturns extends BaseReturns {
            public TJSONArray pResult;
        }

        public static class UpdateUserSessionReturns extends BaseReturns {
        }

        public static class EstoqueAjusteReturns extends BaseReturns {
            public Double pSaldoAnterior;
        }

        public static class SetLocalizacaoReturns extends BaseReturns {
        }

        public static class AtualizacaoAutomaticaReturns extends BaseReturns {
            /** Latest version for the system, or null/0 when none is registered. */
            public String pVersao;
            public int pVersaoCodigo;
            public String pUrl;
            public boolean pObrigatoria;
        }

        public static class ImprimirNroViasReturns extends BaseReturns {
            /** Id of the queued print job. */
            public int pImpressaoId;
        }

        /** A subclass of ImprimirNroViasReturns, so it may be read through that type too. */
        public static class ImprimirReturns extends ImprimirNroViasReturns {
        }

        public static class ImprimirDocAuxiliarReturns extends BaseReturns {
            public int pImpressaoId;
        }

        public static class ImprimirListaReturns extends BaseReturns {
            public int pImpressaoId;
        }

        /** pText = {"texto": ..., "layoutId": n, "pedidoId": n}. */
        public static class ImprimirTextoByLayoutIdReturns extends BaseReturns {
            public TJSONObject pText;
        }

        /** pText = {"texto": ..., "listaId": n}. */
        public static class CompartilharListaReturns extends BaseReturns {
            public TJSONObject pText;
        }

        public static class ProdutoImagemCameraReturns extends BaseReturns {
            public int pImagemId;
        }

        /** pPedido = the PEDIDO row, pItens = its PEDIDO_ITEM rows. */
        public static class AbrirPedidoReturns extends BaseReturns {
            public TJSONObject pPedido;
            public TJSONArray pItens;
        }

        /** Same as AbrirPedidoReturns; pNovo tells whether the order was created by this call. */
        public static class AbrirFichaDadosPadraoReturns extends BaseReturns {
            public TJSONObject pPedido;
            public TJSONArray pItens;
            public boolean pNovo;
        }

        public static class UpdateAgendaReturns extends BaseReturns {
        }

        // ---------------------------------------------------------------- generic methods

        /** Answers the value back after a round trip to the database; throws when unreachable. */
        public String EchoString(String pValue) throws DSRESTException {
            JsonElement vValue = call("EchoString", "pValue", pValue).get("returnValue");
            return vValue == null || vValue.isJsonNull() ? null : vValue.getAsString();
        }

        /** Runs a SELECT (Firebird SQL, read-only transaction). A trailing ';' is allowed. */
        public GetSQLReturns GetSQL(String pSQL) throws DSRESTException {
            return GetSQL(pSQL, null);
        }

        /** Same, with values for the '?' markers. */
        public GetSQLReturns GetSQL(String pSQL, TJSONArray pParams) throws DSRESTException {
            return fill(call("GetSQL", "pSQL", pSQL, "pParams", pParams), new GetSQLReturns());
        }

        /** Runs one INSERT/UPDATE/DELETE/EXECUTE PROCEDURE in its own committed transaction. */
        public ExecuteSQLReturns ExecuteSQL(String pSQL) throws DSRESTException {
            return ExecuteSQL(pSQL, null);
        }

        public ExecuteSQLReturns ExecuteSQL(String pSQL, TJSONArray pParams) throws DSRESTException {
            return fill(call("ExecuteSQL", "pSQL", pSQL, "pParams", pParams), new ExecuteSQLReturns());
        }

        /**
         * Rows of the table with ID = pId (all rows when pId is empty), also filtered by
         * FK_EMPRESA = pEmpresaId when given and the table has that column.
         */
        public GetRegistrosReturns GetRegistros(String pTabela, String pEmpresaId, String pId) throws DSRESTException {
            return fill(call("GetRegistros", "pTabela", pTabela, "pEmpresaId", pEmpresaId, "pId", pId),
                    new GetRegistrosReturns());
        }

        // ---------------------------------------------------------------- business methods

        /** UPDATE pTabela SET <pValores names> WHERE pCampoChave = pValorChave, logged under pSessao. */
        public UpdateUserSessionReturns UpdateUserSession(String pTabela, String pCampoChave, String pValorChave,
                                                          TJSONObject pValores, Integer pSessao) throws DSRESTException {
            return fill(call("UpdateUserSession", "pTabela", pTabela, "pCampoChave", pCampoChave,
                    "pValorChave", pValorChave, "pValores", pValores, "pSessao", pSessao), new UpdateUserSessionReturns());
        }

        /**
         * Sets the product's stock balance in the company (and warehouse, null = 0) to pQuantidade;
         * the app's pProdutoFilialId is taken as the product id.
         */
        public EstoqueAjusteReturns EstoqueAjuste(Integer pEmpresaId, Integer pProdutoId, Integer pArmazemId,
                                                  float pQuantidade) throws DSRESTException {
            return fill(call("EstoqueAjuste", "pEmpresaId", pEmpresaId, "pProdutoId", pProdutoId,
                    "pArmazemId", pArmazemId, "pQuantidade", pQuantidade), new EstoqueAjusteReturns());
        }

        /** pLocalizacao = {"FK_EMPRESA": n, "FK_PRODUTO": n, "LOCAL_ESTOQUE": "...", optional "FK_ARMAZEM": n}. */
        public SetLocalizacaoReturns SetLocalizacao(TJSONObject pLocalizacao) throws DSRESTException {
            return fill(call("SetLocalizacao", "pLocalizacao", pLocalizacao), new SetLocalizacaoReturns());
        }

        public AtualizacaoAutomaticaReturns AtualizacaoAutomatica(int pSistemaId, boolean pDesenvolvimento)
                throws DSRESTException {
            return fill(call("AtualizacaoAutomatica", "pSistemaId", pSistemaId, "pDesenvolvimento", pDesenvolvimento),
                    new AtualizacaoAutomaticaReturns());
        }

        /** Queues one copy of the order for the printer. */
        public ImprimirReturns Imprimir(Integer pPedidoId, String pImpressora, int pTipo) throws DSRESTException {
            return fill(call("Imprimir", "pPedidoId", pPedidoId, "pImpressora", pImpressora, "pTipo", pTipo),
                    new ImprimirReturns());
        }

        public ImprimirNroViasReturns ImprimirNroVias(Integer pPedidoId, String pImpressora, int pTipo,
                                                      Integer pNroVias) throws DSRESTException {
            return fill(call("ImprimirNroVias", "pPedidoId", pPedidoId, "pImpressora", pImpressora, "pTipo", pTipo,
                    "pNroVias", pNroVias), new ImprimirNroViasReturns());
        }

        public ImprimirDocAuxiliarReturns ImprimirDocAuxiliar(Integer pPedidoId, String pImpressora)
                throws DSRESTException {
            return fill(call("ImprimirDocAuxiliar", "pPedidoId", pPedidoId, "pImpressora", pImpressora),
                    new ImprimirDocAuxiliarReturns());
        }

        public ImprimirListaReturns ImprimirLista(Integer pListaId, String pImpressora, int pTipo, Integer pNroVias)
                throws DSRESTException {
            return fill(call("ImprimirLista", "pListaId", pListaId, "pImpressora", pImpressora, "pTipo", pTipo,
                    "pNroVias", pNroVias), new ImprimirListaReturns());
        }

        /** The order laid out with the LAYOUT row's templates, as text. */
        public ImprimirTextoByLayoutIdReturns ImprimirTextoByLayoutId(Integer pLayoutId, Integer pPedidoId)
                throws DSRESTException {
            return fill(call("ImprimirTextoByLayoutId", "pLayoutId", pLayoutId, "pPedidoId", pPedidoId),
                    new ImprimirTextoByLayoutIdReturns());
        }

        /** The product list (PRODUTO_LISTA) as text to share. */
        public CompartilharListaReturns CompartilharListaEscolar(Integer pListaId) throws DSRESTException {
            return fill(call("CompartilharListaEscolar", "pListaId", pListaId), new CompartilharListaReturns());
        }

        /** pImagem = {"image": Base64 JPEG}; stores it for the product and answers the new image id. */
        public ProdutoImagemCameraReturns ProdutoImagemCamera(Integer pProdutoId, TJSONObject pImagem)
                throws DSRESTException {
            return fill(call("ProdutoImagemCamera", "pProdutoId", pProdutoId, "pImagem", pImagem),
                    new ProdutoImagemCameraReturns());
        }

        public AbrirPedidoReturns AbrirPedido(Integer pPedidoId) throws DSRESTException {
            return fill(call("AbrirPedido", "pPedidoId", pPedidoId), new AbrirPedidoReturns());
        }

        /**
         * Opens the order of ficha pAgendaId in company pEmpresaId, creating it with these default
         * data when there is none yet. Fails when that order is no longer DIGITACAO/ABERTO.
         */
        public AbrirFichaDadosPadraoReturns AbrirFichaDadosPadrao(Integer pAgendaId, Integer pClienteId,
                                                                  Integer pEmpresaId, Integer pFilialId,
                                                                  Integer pTabelaPrecoId, Integer pUnidadeNegocioId,
                                                                  String pToken) throws DSRESTException {
            return fill(call("AbrirFichaDadosPadrao", "pAgendaId", pAgendaId, "pClienteId", pClienteId,
                    "pEmpresaId", pEmpresaId, "pFilialId", pFilialId, "pTabelaPrecoId", pTabelaPrecoId,
                    "pUnidadeNegocioId", pUnidadeNegocioId, "pToken", pToken), new AbrirFichaDadosPadraoReturns());
        }

        /**
         * UPDATE AGENDA row pAgendaId: pCampos is a list of column names separated by ',' or ';',
         * pValores the values separated by ';', one per name (an empty value is stored as null).
         * pAgenda is sent along but the stand-in server does not use it.
         */
        public UpdateAgendaReturns UpdateAgenda(int pAgendaId, String pCampos, String pValores, int pAgenda)
                throws DSRESTException {
            return fill(call("UpdateAgenda", "pAgendaId", pAgendaId, "pCampos", pCampos, "pValores", pValores,
                    "pAgenda", pAgenda), new UpdateAgendaReturns());
        }

        // ---------------------------------------------------------------- plumbing

        /** Posts name/value pairs to the method. */
        private JsonObject call(String pMethod, Object... pNamesAndValues) throws DSRESTException {
            JsonObject vParams = new JsonObject();
            for (int i = 0; i < pNamesAndValues.length; i += 2) {
                vParams.add((String) pNamesAndValues[i], toJson(pNamesAndValues[i + 1]));
            }
            return mConnection.execute(pMethod, vParams);
        }

        private static JsonElement toJson(Object pValue) {
            if (pValue == null) return JsonNull.INSTANCE;
            if (pValue instanceof TJSONValue) return ((TJSONValue) pValue).asJsonElement();
            if (pValue instanceof Number) return new JsonPrimitive((Number) pValue);
            if (pValue instanceof Boolean) return new JsonPrimitive((Boolean) pValue);
            return new JsonPrimitive(pValue.toString());
        }

        /** Copies answer members into the public fields with the same names. */
        private static <T> T fill(JsonObject pAnswer, T pTarget) throws DSRESTException {
            for (Field vField : pTarget.getClass().getFields()) {
                if (Modifier.isStatic(vField.getModifiers())) continue;
                JsonElement vValue = pAnswer.get(vField.getName());
                if (vValue == null || vValue.isJsonNull()) continue;
                Class<?> vType = vField.getType();
                try {
                    if (vType == boolean.class || vType == Boolean.class) vField.set(pTarget, vValue.getAsBoolean());
                    else if (vType == int.class || vType == Integer.class) vField.set(pTarget, vValue.getAsInt());
                    else if (vType == long.class || vType == Long.class) vField.set(pTarget, vValue.getAsLong());
                    else if (vType == double.class || vType == Double.class) vField.set(pTarget, vValue.getAsDouble());
                    else if (vType == float.class || vType == Float.class) vField.set(pTarget, vValue.getAsFloat());
                    else if (vType == String.class) vField.set(pTarget, vValue.isJsonPrimitive() ? vValue.getAsString() : vValue.toString());
                    else if (vType == TJSONObject.class) vField.set(pTarget, new TJSONObject(vValue.getAsJsonObject()));
                    else if (vType == TJSONArray.class) vField.set(pTarget, new TJSONArray(vValue.getAsJsonArray()));
                    else if (vType == TJSONValue.class) vField.set(pTarget, TJSONValue.wrap(vValue));
                } catch (IllegalAccessException | RuntimeException e) {
                    throw new DSRESTException("bad answer member " + vField.getName() + ": " + e, -1, e);
                }
            }
            return pTarget;
        }
    }
}
