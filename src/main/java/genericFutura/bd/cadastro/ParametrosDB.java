package genericFutura.bd.cadastro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import genericFutura.model.geral.Parametros;

/**
 * Reads and writes {@link Parametros} in the local key-value tables {@code parametros} (company
 * settings, plus the settings of downloaded server configurations under keys
 * "cfg_mobile:&lt;id&gt;:&lt;key&gt;") and {@code parametros_dispositivo} (device settings).
 */
public class ParametrosDB {

    public static final String TABELA = "parametros";
    public static final String TABELA_DISPOSITIVO = "parametros_dispositivo";
    private static final String PREFIXO_CONFIGURACAO = "cfg_mobile:";
    private static final String TAG = "ParametrosDB";

    private static ParametrosDB instance;

    public static synchronized ParametrosDB getInstance() {
        if (instance == null) instance = new ParametrosDB();
        return instance;
    }

    /**
     * Loads the stored settings into a new Parametros, makes it {@link Parametros#getInstace()} and
     * returns it. Returns null, leaving the current instance, when no settings are stored (or the
     * database cannot be read).
     */
    public Parametros LoadParametros(Context context) {
        try {
            BaseDados bd = bd(context);
            Map<String, String> empresa = ler(bd, TABELA);
            if (empresa.isEmpty()) return null;
            Parametros parametros = new Parametros();
            parametros.carregarValores(empresa, ler(bd, TABELA_DISPOSITIVO));
            carregarConfiguracaoServidor(parametros);
            Parametros.setInstance(parametros);
            return parametros;
        } catch (Exception e) {
            Log.e(TAG, "LoadParametros", e);
            return null;
        }
    }

    /** Reloads the given settings in place (defaults for what is not stored). */
    public void LoadDB(Parametros parametros) throws Exception {
        BaseDados bd = bd(null);
        parametros.carregarValores(ler(bd, TABELA), ler(bd, TABELA_DISPOSITIVO));
        carregarConfiguracaoServidor(parametros);
    }

    /** Stores all settings (company and device) in one transaction. */
    public void save(Context context, Parametros parametros) throws Exception {
        BaseDados bd = bd(context);
        bd.StartTransaction();
        try {
            gravar(bd, TABELA, parametros.getValores());
            gravar(bd, TABELA_DISPOSITIVO, parametros.getValoresDispositivo());
            bd.CommitTransaction();
        } catch (Exception e) {
            bd.RollbackTransaction();
            throw e;
        }
    }

    /** Stores the device settings only. */
    public void saveDispositivo(Parametros parametros) throws Exception {
        BaseDados bd = bd(null);
        bd.StartTransaction();
        try {
            gravar(bd, TABELA_DISPOSITIVO, parametros.getValoresDispositivo());
            bd.CommitTransaction();
        } catch (Exception e) {
            bd.RollbackTransaction();
            throw e;
        }
    }

    /** The stored settings of server configuration id, by key. */
    public Map<String, String> LoadConfiguracaoServidor(Integer id) throws Exception {
        Map<String, String> valores = new HashMap<>();
        String prefixo = PREFIXO_CONFIGURACAO + id + ":";
        Cursor c = bd(null).select(TABELA, new String[]{"chave", "valor"}, "substr(chave, 1, ?) = ?",
                new String[]{String.valueOf(prefixo.length()), prefixo}, null, null, null);
        try {
            while (c.moveToNext()) valores.put(c.getString(0).substring(prefixo.length()), c.getString(1));
        } finally {
            c.close();
        }
        return valores;
    }

    /** Replaces the stored settings of server configuration id (keys as in Parametros). */
    public void SaveConfiguracaoServidor(Integer id, Map<String, String> valores) throws Exception {
        BaseDados bd = bd(null);
        String prefixo = PREFIXO_CONFIGURACAO + id + ":";
        bd.StartTransaction();
        try {
            bd.delete(TABELA, "substr(chave, 1, ?) = ?", new String[]{String.valueOf(prefixo.length()), prefixo});
            Map<String, String> comPrefixo = new HashMap<>();
            for (Map.Entry<String, String> e : valores.entrySet()) comPrefixo.put(prefixo + e.getKey(), e.getValue());
            gravar(bd, TABELA, comPrefixo);
            bd.CommitTransaction();
        } catch (Exception e) {
            bd.RollbackTransaction();
            throw e;
        }
    }

    /**
     * Description of a record for display (e.g. a company's trade name); null when there is no id,
     * no such record or the table cannot be read. Table and column are the caller's constants.
     */
    public String LoadDescricao(String tabela, String coluna, Integer id) {
        if (id == null || BaseDados.getInstance() == null) return null;
        Cursor c = null;
        try {
            c = BaseDados.getInstance().rawQuery("SELECT " + coluna + " FROM " + tabela + " WHERE _id = ?",
                    new String[]{String.valueOf(id)});
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (c != null) c.close();
        }
    }

    private void carregarConfiguracaoServidor(Parametros parametros) {
        Integer id = parametros.getInstanceDispositivo().getConfiguracaoMobileInteger();
        try {
            parametros.getInstanceServidor().LoadDB(parametros.getUsaConfigServidor() ? id : null);
        } catch (Exception e) {
            Log.e(TAG, "LoadConfiguracaoServidor", e);
        }
    }

    /** Company or device values of a table (server-configuration keys left out). */
    private static Map<String, String> ler(BaseDados bd, String tabela) {
        Map<String, String> valores = new HashMap<>();
        Cursor c = bd.select(tabela, new String[]{"chave", "valor"}, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                if (!c.getString(0).startsWith(PREFIXO_CONFIGURACAO)) valores.put(c.getString(0), c.getString(1));
            }
        } finally {
            c.close();
        }
        return valores;
    }

    private static void gravar(BaseDados bd, String tabela, Map<String, String> valores) {
        SQLiteDatabase db = bd.getBd();
        for (Map.Entry<String, String> e : valores.entrySet()) {
            ContentValues cv = new ContentValues();
            cv.put("chave", e.getKey());
            cv.put("valor", e.getValue());
            db.insertWithOnConflict(tabela, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    private static BaseDados bd(Context context) throws Exception {
        BaseDados bd = BaseDados.getInstance();
        if (bd == null && context != null && MobileApp.getInstance() != null)
            bd = BaseDados.getInstance(context, MobileApp.getInstance().getBaseDadosConstante());
        if (bd == null) throw new Exception("Base de dados não disponível.");
        return bd;
    }
}
