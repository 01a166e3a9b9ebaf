package br.com.syrotix.MapsAPI;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands an address to the device's maps app.
 */
public class GoogleMapsUtils {

    /** Opens the route to the address in the maps app. */
    public static void comoChegar(Activity activity, String endereco) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + Uri.encode(endereco))));
    }
}
