package futura.android.replicador.br.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.DSRESTException;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.embarcadero.javaandroid.TJSONString;
import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.br.R;
import futura.android.replicador.br.controle.ReplicadorConfig;
import futura.android.replicador.br.controle.ReplicadorStatus;
import futura.android.util.br.FuncoesUteis;
import genericFutura.model.geral.Parametros;

/**
 * The exchange with the company's server: the connection (host, port, user and password from
 * {@link Parametros}), the generic server calls, the sending of local records (rows of the
 * {@code change} table) and the writing of server rows into local tables. Errors are recorded with
 * {@link #SetErro} and read back with {@link #getMensagemErro()}.
 */
public class ReplicadorEnvio {

    /** A local record to send: its table, its {@code _id} and its pending operation (null = none pending). */
    public static class Registro {
        private final String mTabela;
        private final String mPk;
        private final Integer mOperacao;

        public Registro(String pTabela, String pPk, Integer pOperacao) {
            mTabela = pTabela;
            mPk = pPk;
            mOperacao = pOperacao;
        }

        public String getTabela() {
            return mTabela;
        }

        public String getPk() {
            return mPk;
        }

        public Integer getOperacao() {
            return mOperacao;
        }
    }

    private static final int TIMEOUT_CONEXAO = 10000;
    private static final int TIMEOUT_COMUNICACAO = 60000;

    public DSProxy.TfOtr_ServerMethodsUnit RestMethods;
    public BaseDados bd;
    /** Whether a client may be sent without CNPJ/CPF. */
    protected Boolean mCnpjCpfEmBranco = false;

    private final Handler mProgressHandler;
    private final ArrayList<ReplicadorStatus> mErros = new ArrayList<>();
    private final ArrayList<Registro> mEnviados = new ArrayList<>();
    private final Map<String, Set<String>> mCamposServidor = new HashMap<>();

    /** pProgressHandler (may be null) gets a message whose obj is the text of each step. */
    public ReplicadorEnvio(Handler pProgressHandler) {
        mProgressHandler = pProgressHandler;
        bd = BaseDados.getInstance();
    }

    // ------------------------------------------------------------------ connection

    /** True when connected and the server answers. */
    public boolean TestConexao() {
        if (RestMethods == null) return false;
        try {
            RestMethods.EchoString("1");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Connects to the preferred server of the settings (local or remote address) and, unless it is
     * the only one allowed, to the other one when the first does not answer.
     */
    public boolean Conectar() {
        Parametros vParametros = Parametros.getInstace();
        Parametros.ParametrosConfigReplicacao vLocal = Parametros.getParametrosConfigReplicacao();
        ReplicadorConfig.ServidorPreferencial vPreferencial = vParametros.getServidor_Preferencial();
        boolean vLocalPrimeiro = vPreferencial == ReplicadorConfig.ServidorPreferencial.LOCAL
                || vPreferencial == ReplicadorConfig.ServidorPreferencial.SOMENTE_LOCAL;
        boolean vSomente = vPreferencial == ReplicadorConfig.ServidorPreferencial.SOMENTE_LOCAL
                || vPreferencial == ReplicadorConfig.ServidorPreferencial.SOMENTE_REMOTO;
        for (int i = 0; i < (vSomente ? 1 : 2); i++) {
            boolean vUsaLocal = (i == 0) == vLocalPrimeiro;
            boolean vConectou = vUsaLocal
                    ? conectar(vLocal.IPLocal, vLocal.PortaLocal, vLocal.Usuario, vLocal.Senha)
                    : conectar(vParametros.getServidor_ip(), vParametros.getServidor_porta(),
                    vParametros.getServidor_user(), vParametros.getServidor_password());
            if (vConectou) return true;
        }
        return false;
    }

    private boolean conectar(String pHost, Integer pPorta, String pUsuario, String pSenha) {
        if (pHost == null || pHost.trim().isEmpty() || pPorta == null || pPorta <= 0) return false;
        DSRESTConnection vConexao = new DSRESTConnection();
        vConexao.setHost(pHost.trim());
        vConexao.setPort(pPorta);
        vConexao.setUserName(pUsuario);
        vConexao.setPassword(pSenha);
        vConexao.setConnectionTimeout(TIMEOUT_CONEXAO);
        vConexao.setCommunicationTimeout(TIMEOUT_COMUNICACAO);
        RestMethods = new DSProxy.TfOtr_ServerMethodsUnit(vConexao);
        if (TestConexao()) return true;
        RestMethods = null;
        return false;
    }

    public void Desconectar() {
        RestMethods = null;
    }

    /** Connects when needed; throws the connection error (2131821861) when no server answers. */
    public void verificarConexao() throws ExceptionRes {
        if (!TestConexao() && !Conectar()) {
            Desconectar();
            throw new ExceptionRes(2131821861);
        }
    }

    // ------------------------------------------------------------------ errors and progress

    public void SetErro(int pId, String pMensagem, ReplicadorStatus.ReplicadorStatusTipos pTipo) {
        mErros.add(new ReplicadorStatus(pId, pTipo, pMensagem));
    }

    public void SetErro(int pId, int pMensagemRes, ReplicadorStatus.ReplicadorStatusTipos pTipo) {
        SetErro(pId, FuncoesUteis.getString(pMensagemRes), pTipo);
    }

    public ArrayList<ReplicadorStatus> getErros() {
        return mErros;
    }

    /** The messages of the recorded errors (ERRO entries when there are any), one a line; null when none. */
    public String getMensagemErro() {
        StringBuilder vTexto = new StringBuilder();
        for (int vPassada = 0; vPassada < 2 && vTexto.length() == 0; vPassada++) {
            for (ReplicadorStatus vErro : mErros) {
                if (vPassada == 1 || vErro.getStatus() == ReplicadorStatus.ReplicadorStatusTipos.ERRO) {
                    vTexto.append(vTexto.length() == 0 ? "" : "\n").append(vErro.getMensagem());
                }
            }
        }
        return mErros.isEmpty() ? null : vTexto.toString();
    }

    protected void progresso(String pTexto) {
        if (mProgressHandler != null) mProgressHandler.obtainMessage(0, pTexto).sendToTarget();
    }

    // ------------------------------------------------------------------ generic server calls

    /** Rows of a SELECT run on the server, with values for its '?' markers. */
    public TJSONArray GetSQL(String pSQL, Object... pParametros) throws Exception {
        DSProxy.TfOtr_ServerMethodsUnit.GetSQLReturns vRetorno = RestMethods.GetSQL(pSQL, parametros(pParametros));
        if (!vRetorno.returnValue) throw new Exception(vRetorno.pErros);
        return vRetorno.pResult == null ? new TJSONArray() : vRetorno.pResult;
    }

    /** Runs an INSERT/UPDATE/DELETE/EXECUTE PROCEDURE on the server; answers the rows changed. */
    public int ExecuteSQL(String pSQL, Object... pParametros) throws Exception {
        DSProxy.TfOtr_ServerMethodsUnit.ExecuteSQLReturns vRetorno = RestMethods.ExecuteSQL(pSQL, parametros(pParametros));
        if (!vRetorno.returnValue) throw new Exception(vRetorno.pErros);
        return vRetorno.pLinhas;
    }

    /** The first row of a server SELECT, or null. */
    public TJSONObject ReceberGetItem(String pSQL) throws Exception {
        TJSONArray vLinhas = GetSQL(pSQL);
        return vLinhas.size() == 0 ? null : vLinhas.getJSONObject(0);
    }

    public DSProxy.TfOtr_ServerMethodsUnit.GetRegistrosReturns GetRegistros(String pTabela, String pEmpresaId, String pId)
            throws Exception {
        return RestMethods.GetRegistros(pTabela, pEmpresaId, pId);
    }

    public DSProxy.TfOtr_ServerMethodsUnit.AbrirFichaDadosPadraoReturns AbrirNroFicha(Integer pAgendaId, Integer pClienteId,
            Integer pEmpresaId, Integer pFilialId, Integer pTabelaPrecoId, Integer pUnidadeNegocioId, String pToken)
            throws Exception {
        DSProxy.TfOtr_ServerMethodsUnit.AbrirFichaDadosPadraoReturns vRetorno = RestMethods.AbrirFichaDadosPadrao(
                pAgendaId, pClienteId, pEmpresaId, pFilialId, pTabelaPrecoId, pUnidadeNegocioId, pToken);
        if (!vRetorno.returnValue) throw new Exception(vRetorno.pErros);
        return vRetorno;
    }

    public DSProxy.TfOtr_ServerMethodsUnit.AbrirPedidoReturns AbrirPedido(Integer pPedidoId) throws Exception {
        DSProxy.TfOtr_ServerMethodsUnit.AbrirPedidoReturns vRetorno = RestMethods.AbrirPedido(pPedidoId);
        if (!vRetorno.returnValue) throw new Exception(vRetorno.pErros);
        return vRetorno;
    }

    public DSProxy.TfOtr_ServerMethodsUnit.UpdateAgendaReturns ExecuteUpdateAgenda(int pAgendaId, String pCampos,
            String pValores, int pAgenda) throws Exception {
        DSProxy.TfOtr_ServerMethodsUnit.UpdateAgendaReturns vRetorno = RestMethods.UpdateAgenda(pAgendaId, pCampos, pValores, pAgenda);
        if (!vRetorno.returnValue) throw new Exception(vRetorno.pErros);
        return vRetorno;
    }

    private static TJSONArray parametros(Object... pValores) {
        if (pValores == null || pValores.length == 0) return null;
        TJSONArray vArray = new TJSONArray();
        for (Object vValor : pValores) {
            if (vValor instanceof Number) vArray.add((Number) vValor);
            else vArray.add(vValor == null ? null : new TJSONString(String.valueOf(vValor)));
        }
        return vArray;
    }

    // ------------------------------------------------------------------ sending

    /**
     * The records pending in {@code change} (pFiltro: an optional condition on it), one per table
     * and id, in the order they were first changed. Each carries INSERT when it was created on the
     * device, else its latest operation.
     */
    public static ArrayList<Registro> buscarPendentes(String pFiltro, String... pArgs) {
        ArrayList<Registro> vRegistros = new ArrayList<>();
        Cursor vCursor = BaseDados.getInstance().rawQuery("SELECT table_name, pk_value, MIN(type_operation),"
                + " (SELECT type_operation FROM change d WHERE d.table_name = c.table_name AND d.pk_value = c.pk_value"
                + " ORDER BY d._id DESC LIMIT 1) FROM change c" + (pFiltro == null ? "" : " WHERE " + pFiltro)
                + " GROUP BY table_name, pk_value ORDER BY MIN(_id)", pArgs);
        try {
            while (vCursor.moveToNext()) {
                int vOperacao = vCursor.getInt(2) == ReplicadorRegistro.TipoOperacao.INSERT.ordinal() ? vCursor.getInt(2) : vCursor.getInt(3);
                vRegistros.add(new Registro(vCursor.getString(0), vCursor.getString(1), vOperacao));
            }
        } finally {
            vCursor.close();
        }
        return vRegistros;
    }

    /** The records the last {@link #Execute} sent. */
    public ArrayList<Registro> getEnviados() {
        return mEnviados;
    }

    /**
     * Sends the records (each is written to the server table of the same name, or deleted there,
     * and leaves {@code change}), then has the server total again the orders of pRecalculo. A
     * refused record is recorded as an error and the others still go; a lost connection stops it.
     */
    public void Execute(ArrayList<Registro> pRegistros, ArrayList<Integer> pRecalculo) {
        try {
            verificarConexao();
            for (Registro vRegistro : pRegistros) {
                progresso(vRegistro.getTabela() + " " + vRegistro.getPk());
                try {
                    enviar(vRegistro);
                    mEnviados.add(vRegistro);
                } catch (DSRESTException e) {
                    throw e;
                } catch (Exception e) {
                    SetErro(inteiro(vRegistro.getPk()), FuncoesUteis.getExceptionMessage(e), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
                }
            }
            // As Pedido.Calcular on a stored order: the items' total, less the discount and plus the surcharge (their
            // percentages of it, to the cent), plus freight, insurance, IPI, ST and FCP-ST.
            for (Integer vPedido : pRecalculo) {
                ExecuteSQL("update PEDIDO set TOTAL_PEDIDO = (select round(t.PRODUTO"
                        + " - round(t.PRODUTO * coalesce(TOTAL_DESCONTO_PERCENTUAL, 0), 0) / 100"
                        + " + round(t.PRODUTO * coalesce(TOTAL_ACRESCIMO_PERCENTUAL, 0), 0) / 100 + coalesce(TOTAL_FRETE, 0)"
                        + " + coalesce(TOTAL_SEGURO, 0) + coalesce(TOTAL_IPI, 0) + coalesce(TOTAL_ST, 0) + coalesce(TOTAL_FCP_ST, 0), 2)"
                        + " from (select round(coalesce(sum(VALOR_TOTAL), 0), 2) PRODUTO from PEDIDO_ITEM where FK_PEDIDO = ?) t)"
                        + " where ID = ?", vPedido, vPedido);
            }
        } catch (Exception e) {
            Desconectar();
            SetErro(0, FuncoesUteis.getExceptionMessage(e), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
        }
    }

    private void enviar(Registro pRegistro) throws Exception {
        String vTabela = nome(pRegistro.getTabela());
        Integer vOperacao = pRegistro.getOperacao();
        Cursor vLinha = bd.rawQuery("SELECT * FROM " + vTabela + " WHERE _id = ?", new String[]{pRegistro.getPk()});
        try {
            if (vLinha.moveToFirst()) {
                boolean vNovo = vOperacao != null && vOperacao == ReplicadorRegistro.TipoOperacao.INSERT.ordinal();
                CasosEspeciaisEnvioBefore(vOperacao, vTabela, valor(vLinha, "fk_empresa"), vNovo ? "0" : pRegistro.getPk(),
                        valor(vLinha, "cnpj_cpf"), valor(vLinha, "fk_cadastro"), valor(vLinha, "status"));
                Set<String> vCampos = camposServidor(vTabela);
                StringBuilder vColunas = new StringBuilder();
                StringBuilder vMarcas = new StringBuilder();
                ArrayList<Object> vValores = new ArrayList<>();
                for (int i = 0; i < vLinha.getColumnCount(); i++) {
                    String vColuna = vLinha.getColumnName(i).equalsIgnoreCase("_id") ? "ID" : vLinha.getColumnName(i).toUpperCase(Locale.ROOT);
                    int vTipo = vLinha.getType(i);
                    if (!vCampos.contains(vColuna) || vTipo == Cursor.FIELD_TYPE_BLOB) continue;
                    vColunas.append(vValores.isEmpty() ? "" : ", ").append(vColuna);
                    vMarcas.append(vValores.isEmpty() ? "?" : ", ?");
                    vValores.add(vTipo == Cursor.FIELD_TYPE_INTEGER ? (Object) vLinha.getLong(i)
                            : vTipo == Cursor.FIELD_TYPE_FLOAT ? (Object) vLinha.getDouble(i) : vLinha.getString(i));
                }
                ExecuteSQL("UPDATE OR INSERT INTO " + vTabela + " (" + vColunas + ") VALUES (" + vMarcas + ") MATCHING (ID)",
                        vValores.toArray());
            } else if (vOperacao != null && vOperacao != ReplicadorRegistro.TipoOperacao.INSERT.ordinal()) {
                ExecuteSQL("DELETE FROM " + vTabela + " WHERE ID = ?", pRegistro.getPk());
            }
        } finally {
            vLinha.close();
        }
        bd.delete("change", "table_name = ? AND pk_value = ?", new String[]{pRegistro.getTabela(), pRegistro.getPk()});
    }

    /**
     * Checks before a record is sent: pTabela, the record's company, its id ("0" for a record new on
     * the device), CNPJ/CPF, client and status. A client without CNPJ/CPF is refused unless the
     * settings allow it.
     */
    protected void CasosEspeciaisEnvioBefore(Integer pOperacao, String pTabela, String pEmpresaId, String pId,
                                             String pCnpjCpf, String pCadastroId, String pStatus) throws Exception {
        if (pTabela.trim().equalsIgnoreCase("cadastro") && (pCnpjCpf == null || pCnpjCpf.trim().isEmpty())
                && !Boolean.TRUE.equals(mCnpjCpfEmBranco)) {
            throw new ExceptionRes(R.string.replicador_cnpj_cpf_obrigatorio);
        }
    }

    /** The column names of a server table (upper case). */
    private Set<String> camposServidor(String pTabela) throws Exception {
        String vTabela = pTabela.toUpperCase(Locale.ROOT);
        Set<String> vCampos = mCamposServidor.get(vTabela);
        if (vCampos == null) {
            vCampos = new HashSet<>();
            TJSONArray vLinhas = GetSQL("select trim(RDB$FIELD_NAME) CAMPO from RDB$RELATION_FIELDS where RDB$RELATION_NAME = ?", vTabela);
            for (int i = 0; i < vLinhas.size(); i++) vCampos.add(vLinhas.getJSONObject(i).getString("CAMPO"));
            if (vCampos.isEmpty()) throw new Exception(FuncoesUteis.getString(R.string.replicador_tabela_servidor) + " " + vTabela);
            mCamposServidor.put(vTabela, vCampos);
        }
        return vCampos;
    }

    // ------------------------------------------------------------------ receiving

    /**
     * Writes a server row into the local table of that name (replacing the row with the same id):
     * ID goes to {@code _id}, the other columns to the local columns of the same name.
     */
    public void gravarLocal(String pTabela, TJSONObject pLinha) {
        String vTabela = nome(pTabela);
        Set<String> vColunas = new HashSet<>();
        Cursor vInfo = bd.rawQuery("PRAGMA table_info(" + vTabela + ")", null);
        try {
            while (vInfo.moveToNext()) vColunas.add(vInfo.getString(1).toLowerCase(Locale.ROOT));
        } finally {
            vInfo.close();
        }
        ContentValues vValores = new ContentValues();
        for (Map.Entry<String, JsonElement> vPar : pLinha.asJsonObject().entrySet()) {
            String vColuna = vPar.getKey().equalsIgnoreCase("ID") ? "_id" : vPar.getKey().toLowerCase(Locale.ROOT);
            if (!vColunas.contains(vColuna)) continue;
            JsonElement vValor = vPar.getValue();
            if (vValor == null || vValor.isJsonNull()) {
                vValores.putNull(vColuna);
            } else if (vValor.isJsonPrimitive() && vValor.getAsJsonPrimitive().isNumber()) {
                BigDecimal vNumero = vValor.getAsBigDecimal();
                if (vNumero.signum() == 0 || vNumero.stripTrailingZeros().scale() <= 0) vValores.put(vColuna, vNumero.longValue());
                else vValores.put(vColuna, vNumero.doubleValue());
            } else {
                vValores.put(vColuna, vValor.isJsonPrimitive() ? vValor.getAsString() : vValor.toString());
            }
        }
        bd.getBd().insertWithOnConflict(vTabela, null, vValores, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ------------------------------------------------------------------ helpers

    /** A table name as it may go into SQL text. */
    protected static String nome(String pTabela) {
        String vNome = pTabela == null ? "" : pTabela.trim();
        if (!vNome.matches("[A-Za-z_][A-Za-z0-9_]*")) throw new IllegalArgumentException("Tabela inválida: " + pTabela);
        return vNome;
    }

    private static String valor(Cursor pLinha, String pColuna) {
        int vIndice = pLinha.getColumnIndex(pColuna);
        return vIndice < 0 ? null : pLinha.getString(vIndice);
    }

    private static int inteiro(String pTexto) {
        try {
            return Integer.parseInt(pTexto.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
