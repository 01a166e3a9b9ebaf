package futura.android.basedados.br;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import futura.android.basedados.br.createdb.BaseDadosConstantes;

/**
 * The app's local SQLite database, opened once from the {@link BaseDadosConstantes} the Application gives.
 */
public class BaseDados extends SQLiteOpenHelper {

    private static BaseDados instance;
    private final BaseDadosConstantes mConstantes;

    private BaseDados(Context context, BaseDadosConstantes constantes) {
        super(context.getApplicationContext(), constantes.getBdNome(), null, constantes.getVersao());
        mConstantes = constantes;
    }

    public static synchronized BaseDados getInstance(Context context, BaseDadosConstantes constantes) {
        // The Application registers a new set of constants each time it creates the database: it replaces the last.
        if (instance == null || instance.mConstantes != constantes) {
            if (instance != null) {
                instance.close();
            }
            instance = new BaseDados(context, constantes);
        }
        return instance;
    }

    public static BaseDados getInstance() {
        return instance;
    }

    public BaseDadosConstantes getDbConstante() {
        return mConstantes;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : mConstantes.getCreateTables()) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getBd() {
        return getWritableDatabase();
    }

    public Cursor select(String table, String[] columns, String selection, String[] args, String groupBy,
                         String having, String orderBy) {
        return getBd().query(table, columns, selection, args, groupBy, having, orderBy);
    }

    /** Runs a query: the cursor stands on its first row, or null when there is none. */
    public Cursor select(String sql, String[] args) {
        Cursor cursor = getBd().rawQuery(sql, args);
        if (cursor.moveToFirst()) {
            return cursor;
        }
        cursor.close();
        return null;
    }

    public Cursor rawQuery(String sql, String[] args) {
        return getBd().rawQuery(sql, args);
    }

    public long insert(String table, ContentValues values) {
        return getBd().insertOrThrow(table, null, values);
    }

    public int update(String table, ContentValues values, String where, String[] args) {
        return getBd().update(table, values, where, args);
    }

    public int delete(String table, String where, String[] args) {
        return getBd().delete(table, where, args);
    }

    /**
     * The returnField of the first row of table whose keyField equals value (and that meets extraWhere, when given),
     * or null when there is no such row. table may be a join and returnField an expression.
     */
    public String getLoockup(String value, String table, String keyField, String returnField, String extraWhere) {
        String[] valores = getLoockup(value, table, keyField, new String[]{returnField}, extraWhere);
        return valores == null ? null : valores[0];
    }

    /** As above, for several fields of the same row, in the order asked. */
    public String[] getLoockup(String value, String table, String keyField, String[] returnFields, String extraWhere) {
        if (value == null) {
            return null;
        }
        String sql = "SELECT " + TextUtils.join(", ", returnFields) + " FROM " + table + " WHERE " + keyField + " = ?"
                + (TextUtils.isEmpty(extraWhere) ? "" : " AND (" + extraWhere + ")") + " LIMIT 1";
        try (Cursor c = rawQuery(sql, new String[]{value})) {
            if (!c.moveToFirst()) {
                return null;
            }
            String[] valores = new String[returnFields.length];
            for (int i = 0; i < valores.length; i++) {
                valores[i] = c.getString(i);
            }
            return valores;
        }
    }

    public void execRawSQL(String sql) {
        getBd().execSQL(sql);
    }

    public void StartTransaction() {
        getBd().beginTransaction();
    }

    public void CommitTransaction() {
        getBd().setTransactionSuccessful();
        getBd().endTransaction();
    }

    public void RollbackTransaction() {
        if (getBd().inTransaction()) {
            getBd().endTransaction();
        }
    }
}
