/*
 * Subscribes to push topics only when init gets an Application that implements
 * FirebaseCloudMessagingApp. That application is kept in a static field so the token and client
 * methods can add topics later, each prefixed with the app topic. With any other application the
 * field stays null, and later token or client subscriptions do nothing.
 */
package futura.android.firebase;

import android.app.Application;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Subscribes the app to its push-message topics: the app's own, the global one, the client's token and the
 * client's id.
 */
public class FirebaseCloudMessagingController {

    public static final String TOPIC_GLOBAL = "global";

    public interface FirebaseCloudMessagingApp {
        String onGetAppTopic();

        String onGetToken();

        int onGetClienteId();

        boolean shouldSubscribeToGlobalTopic();
    }

    private static FirebaseCloudMessagingApp app;

    public static void init(Application application) {
        if (!(application instanceof FirebaseCloudMessagingApp)) {
            return;
        }
        app = (FirebaseCloudMessagingApp) application;
        FirebaseMessaging.getInstance().subscribeToTopic(app.onGetAppTopic());
        if (app.shouldSubscribeToGlobalTopic()) {
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_GLOBAL);
        }
        subscribeToTopicToken(app.onGetToken());
        subscribeToTopicCliente(app.onGetClienteId());
    }

    public static void subscribeToTopicToken(String token) {
        if (app != null && token != null && !token.isEmpty()) {
            // The topic is the app topic, then "-token-", then the token. A null or empty token
            // subscribes to nothing.
            FirebaseMessaging.getInstance().subscribeToTopic(app.onGetAppTopic() + "-token-" + token);
        }
    }

    public static void subscribeToTopicCliente(int idCliente) {
        // A client id of 0 counts as no client and is skipped.
        if (app != null && idCliente != 0) {
            FirebaseMessaging.getInstance().subscribeToTopic(app.onGetAppTopic() + "-cliente-" + idCliente);
        }
    }
}
