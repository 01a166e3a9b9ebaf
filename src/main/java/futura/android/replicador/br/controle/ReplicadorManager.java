/*
 * Runs one replication at a time on a background thread: it checks the server connection, sends
 * the pending local records, then pulls the server's REPLICACAO entries after the last one applied
 * into the local tables. The position reached is kept in the shared preferences under ULTIMO_ID
 * and moves forward entry by entry, so a run that fails resumes at the entry that failed. Each run
 * that finishes or throws an Exception adds one status entry to the front of the history kept in
 * the same preferences, trimmed to HISTORICO entries.
 */
package futura.android.replicador.br.controle;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Locale;

import futura.android.basedados.br.BaseDados;
import futura.android.br.R;
import futura.android.replicador.br.base.ReplicadorEnvio;
import futura.android.replicador.br.base.ReplicadorRegistro;
import futura.android.util.br.FuncoesUteis;
import genericFutura.replicador.controle.ControleReplicacaoEnvioRegistro;

/**
 * Background replication: sends the pending local records, then receives the server's changes
 * (rows of its REPLICACAO table after the last one received) into the local tables of the same
 * names, and records the outcome in the receive history (shared preferences
 * "receber_status_preferences", key "status": a Gson list of {@link ReplicadorStatus}, newest
 * first).
 */
public class ReplicadorManager {

    public static final String PREFERENCIAS = "receber_status_preferences";
    private static final String STATUS = "status";
    private static final String ULTIMO_ID = "ultimo_id";
    /**
     * Length of the history kept by registrar: adding a 51st entry drops the oldest one.
     */
    private static final int HISTORICO = 50;

    private static ReplicadorManager instance;

    private Context mContext;
    private Thread mThread;

    private ReplicadorManager(Context pContext) {
        mContext = pContext.getApplicationContext();
    }

    public static synchronized ReplicadorManager getInstance(Context pContext) {
        if (instance == null) instance = new ReplicadorManager(pContext);
        // The context is replaced on every call with its application context, so the singleton
        // holds no activity context.
        instance.mContext = pContext.getApplicationContext();
        return instance;
    }

    /** Starts a replication in the background, unless one is running. */
    public synchronized void startReplication() {
        // A call made while a run is alive is dropped, not queued; the check and the new thread
        // are under the instance lock, so two calls cannot start two runs.
        if (mThread != null && mThread.isAlive()) return;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                replicar();
            }
        }, "ReplicadorManager");
        mThread.start();
    }

    private void replicar() {
        ReplicadorStatus vStatus;
        try {
            ReplicadorEnvio vReplicador = new ReplicadorEnvio(null);
            vReplicador.verificarConexao();
            ControleReplicacaoEnvioRegistro vEnvio = new ControleReplicacaoEnvioRegistro();
            // vErro is the error text of the send, or null; when nothing is pending the send is
            // skipped and vErro stays null.
            String vErro = vEnvio.BuscaRegistroPendente() ? vEnvio.executarSincrono() : null;
            // Receiving still runs after a send error, but its count is only reported when the
            // send had no error.
            int vRecebidos = receber(vReplicador);
            vStatus = vErro != null ? new ReplicadorStatus(0, ReplicadorStatus.ReplicadorStatusTipos.ERRO, vErro)
                    : new ReplicadorStatus(0, ReplicadorStatus.ReplicadorStatusTipos.SUCESSO,
                    mContext.getString(R.string.replicador_recebidos, vEnvio.getResultado().size(), vRecebidos));
        } catch (Exception e) {
            // Any exception, including verificarConexao finding no server, becomes an ERRO entry,
            // so failed runs are recorded too.
            vStatus = new ReplicadorStatus(0, ReplicadorStatus.ReplicadorStatusTipos.ERRO, FuncoesUteis.getExceptionMessage(e));
        }
        registrar(vStatus);
    }

    /**
     * Applies the server's changes to the local tables that exist on the device, leaving alone the
     * records still waiting to be sent; answers how many were applied.
     */
    private int receber(ReplicadorEnvio pReplicador) throws Exception {
        SharedPreferences vPreferencias = preferencias();
        // ULTIMO_ID defaults to 0, so the first run reads the whole REPLICACAO table; ordering by
        // ID lets the saved position move forward in step.
        TJSONArray vAlteracoes = pReplicador.GetSQL("select ID, TABELA, PK, OPERACAO from REPLICACAO where ID > ? order by ID",
                vPreferencias.getLong(ULTIMO_ID, 0));
        int vAplicadas = 0;
        for (int i = 0; i < vAlteracoes.size(); i++) {
            TJSONObject vAlteracao = vAlteracoes.getJSONObject(i);
            String vTabela = vAlteracao.getString("TABELA").trim().toLowerCase(Locale.ROOT);
            String vPk = vAlteracao.getString("PK").trim();
            // An entry is skipped when its table is not on the device or the record still has a
            // pending row in change, so a local edit is not overwritten before it is sent.
            if (existe("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ? COLLATE NOCASE", vTabela)
                    && !existe("SELECT 1 FROM change WHERE table_name = ? AND pk_value = ?", vTabela, vPk)) {
                // Only the DELETE ordinal (2) removes the local row; any other OPERACAO value
                // reloads the current server row.
                if (vAlteracao.getInt("OPERACAO") == ReplicadorRegistro.TipoOperacao.DELETE.ordinal()) {
                    pReplicador.bd.delete(vTabela, "_id = ?", new String[]{vPk});
                } else {
                    // The row is fetched by id with an empty company id; an empty result writes
                    // nothing but still counts as applied.
                    DSProxy.TfOtr_ServerMethodsUnit.GetRegistrosReturns vRegistro = pReplicador.GetRegistros(vTabela, "", vPk);
                    if (!vRegistro.returnValue) throw new Exception(vRegistro.pErros);
                    if (vRegistro.pResult.size() > 0) pReplicador.gravarLocal(vTabela, vRegistro.pResult.getJSONObject(0));
                }
                vAplicadas++;
            }
            // Saved after each entry, applied or skipped, so skipped entries are never read again,
            // while an exception stops before the failing entry is saved and the next run reads it
            // again.
            vPreferencias.edit().putLong(ULTIMO_ID, vAlteracao.getLong("ID")).apply();
        }
        return vAplicadas;
    }

    /**
     * True when the query returns at least one row; the cursor is closed on every path.
     */
    private static boolean existe(String pSQL, String... pArgs) {
        Cursor vCursor = BaseDados.getInstance().rawQuery(pSQL, pArgs);
        try {
            return vCursor.moveToFirst();
        } finally {
            vCursor.close();
        }
    }

    /** Adds the entry to the front of the history, which keeps the latest ones. */
    private synchronized void registrar(ReplicadorStatus pStatus) {
        SharedPreferences vPreferencias = preferencias();
        Gson vGson = new Gson();
        // Before the first entry is saved getString gives null, Gson then gives null, and the next
        // line starts an empty list.
        ArrayList<ReplicadorStatus> vLista = vGson.fromJson(vPreferencias.getString(STATUS, null),
                new TypeToken<ArrayList<ReplicadorStatus>>() {}.getType());
        if (vLista == null) vLista = new ArrayList<>();
        vLista.add(0, pStatus);
        while (vLista.size() > HISTORICO) vLista.remove(vLista.size() - 1);
        vPreferencias.edit().putString(STATUS, vGson.toJson(vLista)).apply();
    }

    private SharedPreferences preferencias() {
        return mContext.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
    }
}
