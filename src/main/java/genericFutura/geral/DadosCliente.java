/*
 * Stores and reads the client's activation token and numeric id in the application's
 * SharedPreferences, writing asynchronously with apply().
 */
package genericFutura.geral;

import android.content.SharedPreferences;

import futura.android.application.br.BaseApplication;
import futura.android.application.br.MobileApp;

/**
 * The client's activation token and id, kept in the app's shared preferences.
 */
public class DadosCliente {

    private static final String KEY_TOKEN = "dados_cliente_token";
    private static final String KEY_ID_CLIENTE = "dados_cliente_id";

    private static SharedPreferences prefs() {
        return ((BaseApplication) MobileApp.getInstance()).getSharedPreferences();
    }

    public static void setToken(String token) {
        prefs().edit().putString(KEY_TOKEN, token).apply();
    }

    public static String getToken() {
        // Null until a token has been set.
        return prefs().getString(KEY_TOKEN, null);
    }

    public static void setIdCliente(int idCliente) {
        prefs().edit().putInt(KEY_ID_CLIENTE, idCliente).apply();
    }

    public static int getIdCliente() {
        // Returns 0 when no id was stored, so a stored 0 cannot be told apart from an unset id.
        return prefs().getInt(KEY_ID_CLIENTE, 0);
    }
}
