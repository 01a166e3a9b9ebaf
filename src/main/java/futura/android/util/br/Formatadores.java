package futura.android.util.br;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and number formatting shared by the screens. SQLite keeps dates as text
 * ("yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss"); the screens show them as "dd/MM/yyyy" and
 * "dd/MM/yyyy HH:mm:ss". Every formatter returned is a new instance, so callers may keep or change
 * it freely.
 */
public final class Formatadores {

    public static final String MASCARA_DATA = "dd/MM/yyyy";
    public static final String MASCARA_DATA_HORA = "dd/MM/yyyy HH:mm:ss";
    public static final String MASCARA_DATA_HORA_MINUTO = "dd/MM/yyyy HH:mm";
    public static final String MASCARA_MOEDA_PADRAO = "#,##0.00";

    private static final String[] MASCARAS_SQLITE = {
            "yyyy-MM-dd HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd'T'HH:mm",
            "yyyy-MM-dd"
    };

    private static Formatadores sInstance;

    private Formatadores() {
    }

    public static synchronized Formatadores getInstance() {
        if (sInstance == null)
            sInstance = new Formatadores();
        return sInstance;
    }

    private static Locale locale() {
        return FuncoesUteis.getLocale();
    }

    // ---------------------------------------------------------------------------------------------
    // Date formatters

    /** "dd/MM/yyyy". */
    public SimpleDateFormat formatadorData() {
        return new SimpleDateFormat(MASCARA_DATA, locale());
    }

    /** "dd/MM/yyyy HH:mm:ss". */
    public SimpleDateFormat formatadorDataHora() {
        return new SimpleDateFormat(MASCARA_DATA_HORA, locale());
    }

    /** "dd/MM/yyyy HH:mm". */
    public SimpleDateFormat formatadorDataHoraMinuto() {
        return new SimpleDateFormat(MASCARA_DATA_HORA_MINUTO, locale());
    }

    /** The SQLite date text read as a Date (any of the usual SQLite layouts), or null when it is empty or not a date. */
    public Date sqliteStringToDate(String value) {
        if (value == null)
            return null;
        String s = value.trim();
        if (s.isEmpty())
            return null;
        for (String mascara : MASCARAS_SQLITE) {
            SimpleDateFormat f = new SimpleDateFormat(mascara, Locale.US);
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(s, pos);
            if (d != null && pos.getIndex() == s.length())
                return d;
        }
        return null;
    }

    /** SQLite date ("2025-11-03" or with time) as "03/11/2025". Empty for null; the text unchanged when it is not a date. */
    public String formataDataSqliteStringToDate(String value) {
        if (value == null)
            return "";
        Date d = sqliteStringToDate(value);
        return d == null ? value : formatadorData().format(d);
    }

    /** SQLite date and time ("2025-11-03 16:30:12") as "03/11/2025 16:30:12". Empty for null; the text unchanged when it is not a date. */
    public String formataDataHoraSqliteStringToDate(String value) {
        if (value == null)
            return "";
        Date d = sqliteStringToDate(value);
        return d == null ? value : formatadorDataHora().format(d);
    }

    /** A Date as SQLite text "yyyy-MM-dd HH:mm:ss" (null stays null). */
    public String formataDateToSqliteString(Date date) {
        if (date == null)
            return null;
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    // ---------------------------------------------------------------------------------------------
    // Numbers

    /**
     * The number in the text ("12.5", or "12,5" with no dot), as a Float. Null, empty or unreadable
     * text gives 0.
     */
    public Float FloatValueOf(String value) {
        return FuncoesUteis.strToFloatDef(value, 0f);
    }

    /** The value formatted with the DecimalFormat mask (for example "#,##0.00") in pt-BR symbols ("1.234,50"). */
    public String formataMoeda(float value, String mascara) {
        String m = (mascara == null || mascara.isEmpty()) ? MASCARA_MOEDA_PADRAO : mascara;
        return new DecimalFormat(m, FuncoesUteis.getDecimalFormatSymbols()).format(value);
    }

    /** As {@link #formataMoeda(float, String)}; null counts as 0. */
    public String formataMoeda(Float value, String mascara) {
        return formataMoeda(value == null ? 0f : value.floatValue(), mascara);
    }

    /** The value with the default mask "#,##0.00" ("1.234,50"). */
    public String formataMoeda(float value) {
        return formataMoeda(value, MASCARA_MOEDA_PADRAO);
    }

    public String formataMoeda(Float value) {
        return formataMoeda(value, MASCARA_MOEDA_PADRAO);
    }

    /** A number written with pt-BR symbols ("1.234,50") read back; 0 when it cannot be read. */
    public Float FloatValueOfMascara(String value) {
        if (value == null || value.trim().isEmpty())
            return 0f;
        try {
            return new DecimalFormat(MASCARA_MOEDA_PADRAO, FuncoesUteis.getDecimalFormatSymbols())
                    .parse(value.trim()).floatValue();
        } catch (ParseException e) {
            return 0f;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Masked fields

    /**
     * True when the field holds something once its mask characters (dots, dashes, slashes,
     * brackets, spaces) are removed: only then is there a value worth validating.
     */
    public boolean CampoSemMascaraValido(String value) {
        return !removeMascara(value).isEmpty();
    }

    /** The text with only its letters and digits ("12.345.678/0001-90" gives "12345678000190"). */
    public String removeMascara(String value) {
        if (value == null)
            return "";
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isLetterOrDigit(c))
                sb.append(c);
        }
        return sb.toString();
    }
}
