package genericFutura.bluetooth.layout;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import futura.android.basedados.br.BaseDados;

/**
 * A text print layout of the local table layout (received from the server): a header and a footer
 * filled from the document's row and an item part repeated for each item row. A mark {COLUMN} is
 * replaced by that row's column value.
 */
public class Layout {

    /** What a layout prints; the ordinal is the column layout.tipo. */
    public enum LayoutTipo {
        FUTURA_MOBILE, LISTA_ESCOLAR, MOVIMENTACAO_CAIXA_MOBILE
    }

    private static final Pattern MARCA = Pattern.compile("\\{([A-Za-z0-9_]+)\\}");

    private String mCabecalho;
    private String mItem;
    private String mRodape;

    /** The layout of that id, or null when there is none. */
    public static Layout carregar(Integer id) {
        Cursor c = BaseDados.getInstance().rawQuery("select cabecalho, item, rodape from layout where _id = ?",
                new String[]{String.valueOf(id)});
        try {
            if (!c.moveToFirst())
                return null;
            Layout layout = new Layout();
            layout.mCabecalho = c.getString(0);
            layout.mItem = c.getString(1);
            layout.mRodape = c.getString(2);
            return layout;
        } finally {
            c.close();
        }
    }

    public String getCabecalho(Map<String, String> valores) {
        return preencher(mCabecalho, valores);
    }

    public String getItem(Map<String, String> valores) {
        return preencher(mItem, valores);
    }

    public String getRodape(Map<String, String> valores) {
        return preencher(mRodape, valores);
    }

    /** The text with each {COLUMN} replaced by the value of that column (upper case keys; "" when absent). */
    static String preencher(String modelo, Map<String, String> valores) {
        if (modelo == null)
            return "";
        Matcher m = MARCA.matcher(modelo);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String valor = valores.get(m.group(1).toUpperCase());
            m.appendReplacement(sb, Matcher.quoteReplacement(valor == null ? "" : valor));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** The cursor's current row as COLUMN -> text; decimals with the given number of places. */
    public static Map<String, String> valores(Cursor c, int casasDecimais) {
        Map<String, String> valores = new HashMap<>();
        for (int i = 0; i < c.getColumnCount(); i++) {
            String valor = c.getType(i) == Cursor.FIELD_TYPE_FLOAT
                    ? String.format(java.util.Locale.US, "%." + casasDecimais + "f", c.getDouble(i)).replace('.', ',')
                    : c.getString(i);
            valores.put(c.getColumnName(i).toUpperCase(), valor);
        }
        return valores;
    }
}
