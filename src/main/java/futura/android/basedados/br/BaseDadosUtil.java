package futura.android.basedados.br;

import java.util.ArrayList;

/**
 * Filter text for integer fields, for the SQL that is sent as text (the server queries). The values
 * are written as numbers, so no text from the user reaches the SQL.
 */
public final class BaseDadosUtil {

    public enum FiltroIntegerTipo {
        IGUAL(" = ");

        private final String mOperador;

        FiltroIntegerTipo(String operador) {
            mOperador = operador;
        }
    }

    private BaseDadosUtil() {
    }

    /** The filter so far (may be empty) and "campo = valor"; unchanged when the value is null. */
    public static String SetFiltroInteger(String campo, String filtro, Integer valor, FiltroIntegerTipo tipo) {
        if (valor == null)
            return filtro;
        return juntar(filtro, campo + tipo.mOperador + valor.intValue());
    }

    /** The filter so far (may be empty) and "campo in (1,2,3)"; an empty list matches nothing. */
    public static String SetFiltroIntegerIn(String campo, String filtro, ArrayList<?> valores) {
        StringBuilder lista = new StringBuilder();
        for (Object valor : valores) {
            if (valor == null)
                continue;
            if (lista.length() > 0)
                lista.append(',');
            lista.append(Integer.parseInt(valor.toString()));
        }
        return juntar(filtro, lista.length() == 0 ? "1 = 0" : campo + " in (" + lista + ")");
    }

    private static String juntar(String filtro, String condicao) {
        return (filtro == null || filtro.trim().isEmpty()) ? condicao : filtro + " and " + condicao;
    }
}
