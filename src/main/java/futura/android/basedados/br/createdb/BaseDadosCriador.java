/*
 * Deletes a local database file by name, returning Android's success flag.
 */
package futura.android.basedados.br.createdb;

import android.content.Context;

public class BaseDadosCriador {

    public static boolean DeleteDatabase(Context context, String bdNome) {
        return context.deleteDatabase(bdNome);
    }
}
