package futura.android.util.br;

import android.content.Context;
import android.provider.Settings;

/**
 * Identification of this device: the id sent with the server user name, and the serial number shown
 * to register the device with the company.
 */
public class InfoUtility {

    private final Context mContext;

    public InfoUtility(Context context) {
        mContext = context;
    }

    /** The device's Android id ("" when the system gives none). */
    public String getDeviceID() {
        String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The device id in capitals, as the company registers it. */
    public String getDeviceSerieNumber() {
        return getDeviceID().toUpperCase(FuncoesUteis.getLocale());
    }
}
