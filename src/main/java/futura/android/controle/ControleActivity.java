/*
 * Keeps one ActivityItem per screen class, made the first time getItem asks for that class. Each
 * item holds that screen's Status, which starts at NORMAL.
 */
package futura.android.controle;

import android.app.Activity;

import br.com.syrotix.controle.ControleActivityFuturaMobile.Status;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registry of the app's screens and of the edit status of each (the app's {@link Status}).
 */
public class ControleActivity {

    public static class ActivityItem {
        private final Class<? extends Activity> mActivityClass;
        private Status mStatus = Status.NORMAL;

        public ActivityItem(Class<? extends Activity> activityClass) {
            mActivityClass = activityClass;
        }

        public Class<? extends Activity> getActivityClass() {
            return mActivityClass;
        }

        public Status getStatus() {
            return mStatus;
        }

        public void setStatus(Status status) {
            mStatus = status;
        }
    }

    private final Map<Class<? extends Activity>, ActivityItem> mItems = new LinkedHashMap<>();

    /**
     * A subclass may override this to return its own kind of ActivityItem. getItem calls it only
     * once for each class.
     */
    protected ActivityItem createItem(Class<? extends Activity> activityClass) {
        return new ActivityItem(activityClass);
    }

    public ActivityItem getItem(Class<? extends Activity> activityClass) {
        ActivityItem item = mItems.get(activityClass);
        // A class asked for the first time gets a new item. Later calls return that same instance,
        // so a status set on it is kept.
        if (item == null) {
            item = createItem(activityClass);
            mItems.put(activityClass, item);
        }
        return item;
    }
}
