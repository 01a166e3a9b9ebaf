package futura.android.application.br;

import android.content.Context;

/**
 * The application's context, for code that has no other at hand (enum labels read from resources).
 */
public class ApplicationContext {

    public static Context get() {
        return MobileApp.getInstance().getApplicationContext();
    }
}
