package futura.android.application.br;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Application base: registers itself as the {@link MobileApp} instance before the app's own start-up runs.
 */
public abstract class BaseApplication extends MobileApp {

    @Override
    public void onCreate() {
        super.onCreate();
        setInstance(this);
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE);
    }
}
