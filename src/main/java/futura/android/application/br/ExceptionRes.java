package futura.android.application.br;

import android.content.res.Resources;

/**
 * An exception whose message is a string resource. The text is resolved when it is asked for,
 * through the application ({@link MobileApp#getInstance()}), so it can be thrown anywhere without a
 * Context and still reach the user as a readable message.
 */
public class ExceptionRes extends Exception {

    private static final long serialVersionUID = 1L;

    private final int mResId;

    public ExceptionRes(int stringResId) {
        super();
        mResId = stringResId;
    }

    public ExceptionRes(int stringResId, Throwable cause) {
        super(cause);
        mResId = stringResId;
    }

    /** The string resource id this exception was built with. */
    public int getResId() {
        return mResId;
    }

    /** The resolved text of the resource, or a placeholder naming the id when it cannot be resolved. */
    @Override
    public String getMessage() {
        return resolve(mResId);
    }

    static String resolve(int resId) {
        MobileApp app = MobileApp.getInstance();
        if (app != null) {
            try {
                return app.getString(resId);
            } catch (Resources.NotFoundException e) {
                // falls through to the placeholder
            }
        }
        return "#" + resId;
    }
}
