package futura.android.basedados.br.sistema;

import android.database.Cursor;

import futura.android.basedados.br.BaseDados;

/**
 * Base of the local queries: a subclass gives the SQL and its filter, grouping and order (null for
 * none) and the values of the filter's ? marks; Consulta() runs it on the local database.
 */
public abstract class BaseConsulta {

    private Cursor mCnsCursor;
    private int mLimit;
    private int mSkip;

    protected abstract String getSQL();

    protected abstract String getFiltro();

    protected String getGroupBy() {
        return null;
    }

    protected String getHaving() {
        return null;
    }

    protected abstract String getOrdem();

    public abstract void limpaFiltro();

    /** Values of the ? marks of getSQL() and getFiltro(), in order. */
    protected String[] getParametros() {
        return null;
    }

    /** Rows per page (0 = all) and rows skipped. */
    public void setLimit(int limit) {
        mLimit = limit;
    }

    public void setSkip(int skip) {
        mSkip = skip;
    }

    /** Runs the query. Returns null when nothing is found; otherwise the cursor stands on its first row. */
    public Cursor Consulta() {
        StringBuilder sql = new StringBuilder(getSQL());
        append(sql, " where ", getFiltro());
        append(sql, " group by ", getGroupBy());
        append(sql, " having ", getHaving());
        append(sql, " order by ", getOrdem());
        if (mLimit > 0) {
            sql.append(" limit ").append(mLimit).append(" offset ").append(mSkip);
        }
        if (mCnsCursor != null && !mCnsCursor.isClosed()) {
            mCnsCursor.close();
        }
        mCnsCursor = BaseDados.getInstance().rawQuery(sql.toString(), getParametros());
        if (!mCnsCursor.moveToFirst()) {
            mCnsCursor.close();
            mCnsCursor = null;
        }
        return mCnsCursor;
    }

    public Cursor getCnsCursor() {
        return mCnsCursor;
    }

    private static void append(StringBuilder sql, String clausula, String valor) {
        if (valor != null && !valor.trim().isEmpty()) {
            sql.append(clausula).append(valor);
        }
    }

    /** The first row of a query as text (null values stay null), or null when there is no row. */
    public static String[] primeiraLinha(String sql, String... args) {
        try (Cursor c = BaseDados.getInstance().rawQuery(sql, args)) {
            if (!c.moveToFirst()) {
                return null;
            }
            String[] linha = new String[c.getColumnCount()];
            for (int i = 0; i < linha.length; i++) {
                linha[i] = c.getString(i);
            }
            return linha;
        }
    }

    /** The first column of the first row of a query, or null. */
    public static String valor(String sql, String... args) {
        String[] linha = primeiraLinha(sql, args);
        return linha == null ? null : linha[0];
    }
}
