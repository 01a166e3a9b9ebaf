package futura.android.basedados.br.createdb;

/**
 * The local SQLite database of an app: its file name and the statements that create its tables.
 */
public abstract class BaseDadosConstantes {

    private String mBdSufix = "";

    protected abstract String getBdNomeBase();

    public abstract int getVersao();

    /** CREATE statements, run in order on a new database. */
    public abstract String[] getCreateTables();

    public void setBdSufix(String sufix) {
        mBdSufix = sufix == null ? "" : sufix;
    }

    public String getDbSufix() {
        return mBdSufix;
    }

    public String getBdNome() {
        return getBdNomeBase() + mBdSufix + ".db";
    }
}
