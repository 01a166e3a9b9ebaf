package futura.android.firebase;

import com.google.firebase.analytics.FirebaseAnalytics;

import futura.android.application.br.MobileApp;

/**
 * The app's usage analytics (turned off, for instance, on a device switched to the development version).
 */
public class FirebaseAnalyticsController {

    private static final FirebaseAnalyticsController INSTANCE = new FirebaseAnalyticsController();

    public static FirebaseAnalyticsController getInstance() {
        return INSTANCE;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        FirebaseAnalytics.getInstance(MobileApp.getInstance()).setAnalyticsCollectionEnabled(enabled);
    }
}
