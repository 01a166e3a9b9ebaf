package genericFutura.replicador.consulta;

import android.app.Activity;

import com.embarcadero.javaandroid.TJSONArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import futura.android.replicador.br.base.ReplicadorBaseCmd;
import futura.android.replicador.br.base.ReplicadorEnvio;
import genericFutura.replicador.controle.ControleReplicacaoBase;

/**
 * A list query run on the server: "getSQL() where getFiltro() group by getGroupBy() having
 * getHaving() order by getOrdem()" (the empty parts left out), optionally paged with
 * {@link #setLimit}/{@link #setSkip}. Each result row maps the server's column labels to text;
 * the columns named with {@link #addCampo} are formatted by their type.
 */
public abstract class BaseConsultaServidor extends ControleReplicacaoBase {

    private final Map<String, ReplicadorBaseCmd.FormatTipo> mCampos = new HashMap<>();
    private ArrayList<HashMap<String, String>> mResultado = new ArrayList<>();
    private Activity mActivity;
    private int mLimit;
    private int mSkip;

    protected abstract String getSQL();

    protected String getFiltro() {
        return null;
    }

    protected String getOrdem() {
        return null;
    }

    protected String getGroupBy() {
        return null;
    }

    protected String getHaving() {
        return null;
    }

    public void limparFiltro() {
    }

    /** The values of the query's "?" placeholders, in order (read after the filter is built). */
    protected List<Object> getParametros() {
        return null;
    }

    protected void addCampo(String pCampo, ReplicadorBaseCmd.FormatTipo pTipo) {
        mCampos.put(pCampo.toUpperCase(Locale.ROOT), pTipo);
    }

    public void setActivity(Activity pActivity) {
        mActivity = pActivity;
    }

    /** Rows per page (0 = all). */
    public void setLimit(int pLimit) {
        mLimit = pLimit;
    }

    /** Rows skipped before the page. */
    public void setSkip(int pSkip) {
        mSkip = pSkip;
    }

    /** Runs the query in the background; the result is read in OnSucesso. */
    public void consultar() {
        execute(mActivity);
    }

    /** The rows of the last query, each a map of column label to text. */
    @SuppressWarnings("unchecked")
    public <T> ArrayList<T> getResultado() {
        return (ArrayList<T>) mResultado;
    }

    @Override
    public void executar(ReplicadorEnvio pReplicador) throws Exception {
        mCampos.clear();
        String vSql = getSQL() + parte(" WHERE ", getFiltro()) + parte(" GROUP BY ", getGroupBy())
                + parte(" HAVING ", getHaving()) + parte(" ORDER BY ", getOrdem());
        if (mLimit > 0 || mSkip > 0) {
            vSql = "SELECT" + (mLimit > 0 ? " FIRST " + mLimit : "") + (mSkip > 0 ? " SKIP " + mSkip : "") + " * FROM (" + vSql + ")";
        }
        TJSONArray vLinhas = pReplicador.GetSQL(vSql, getParametros() == null ? new Object[0] : getParametros().toArray());
        ArrayList<HashMap<String, String>> vResultado = new ArrayList<>();
        for (int i = 0; i < vLinhas.size(); i++) {
            HashMap<String, String> vLinha = new HashMap<>();
            for (Map.Entry<String, JsonElement> vPar : vLinhas.getJSONObject(i).asJsonObject().entrySet()) {
                vLinha.put(vPar.getKey(), texto(vPar.getValue(), mCampos.get(vPar.getKey().toUpperCase(Locale.ROOT))));
            }
            vResultado.add(vLinha);
        }
        mResultado = vResultado;
    }

    private static String parte(String pPalavra, String pTexto) {
        return pTexto == null || pTexto.trim().isEmpty() ? "" : pPalavra + pTexto;
    }

    private static String texto(JsonElement pValor, ReplicadorBaseCmd.FormatTipo pTipo) {
        if (pValor == null || pValor.isJsonNull()) return null;
        if (pTipo == ReplicadorBaseCmd.FormatTipo.INTEGER) return pValor.getAsBigDecimal().toBigInteger().toString();
        if (pTipo == ReplicadorBaseCmd.FormatTipo.FLOAT) return pValor.getAsBigDecimal().stripTrailingZeros().toPlainString();
        return pValor.isJsonPrimitive() ? pValor.getAsString() : pValor.toString();
    }
}
