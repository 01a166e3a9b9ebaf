// Replacement for the unserved bindroid library, written from its callers.
package bindroid;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import bindroid.converters.ValueConverter;
import bindroid.trackable.TrackableField;
import bindroid.utils.Property;

/**
 * Connects a view {@link Property} to a model property found by name at run time: "X" reads
 * {@code getX()} (or {@code isX()}) and writes {@code setX(value)}; a dotted path such as "A.B"
 * reads {@code getA().getB()}.
 *
 * <p>Change tracking: while the binding reads its source it is the thread's {@link #current()}
 * binding, so every {@link TrackableField#get()} reached by the model getters registers it as a
 * tracker. {@link TrackableField#set(Object)} then calls {@link #onSourceChanged()}, which reads
 * the source again and updates the view, on the UI thread (posted to the main looper when the
 * change comes from another thread). The view is only touched when the shown value differs.
 *
 * <p>TWO_WAY: the property reports the user's edit through {@link #onTargetChanged(boolean)}; the
 * value is converted to the setter's parameter type and written unless the model already holds
 * it. Feedback loops are cut by {@link Property#update} (model values written into the view are
 * not reported as edits), by not showing model changes in the view whose edit is being written,
 * and by the committing/refreshing flags below.
 *
 * <p>Lifetime: the binding is kept by its view (one binding per view and property slot; binding
 * the same slot again, e.g. in a recycled list row, replaces the old binding), while tracked
 * fields only hold it weakly. So bindings end with the views of their activity or fragment.
 */
public class Binding {

    private static final String TAG = "bindroid";
    private static final ThreadLocal<Binding> CURRENT = new ThreadLocal<>();
    private static final Map<View, WeakReference<Holder>> HOLDERS = new WeakHashMap<>();
    private static Handler mainHandler;
    private static View editing; // view whose edit is being written to the model (UI thread)

    private final Property<Object> target;
    private final BindingMode mode;
    private final ValueConverter converter;
    private final AtomicBoolean posted = new AtomicBoolean();
    private volatile Object source;
    private volatile String path;
    private volatile boolean unbound;
    private boolean refreshing;
    private boolean again;
    private boolean committing;
    private boolean reformat;

    /** Used by UiBinder.bind: binds and shows the current model value at once. */
    @SuppressWarnings("unchecked")
    public Binding(Property<?> target, Object source, String path, BindingMode mode, ValueConverter converter) {
        this.target = (Property<Object>) target;
        this.source = source;
        this.path = path;
        this.mode = mode;
        this.converter = converter;
        if (target.getView() != null) {
            register(target.getView());
        }
        this.target.attach(this);
        refresh(true);
    }

    /** Points the binding at another model object and/or property, and shows its value. */
    public void SetSourceProperty(Object source, String path) {
        this.source = source;
        this.path = path;
        refresh(true);
    }

    /** The binding reading its source on this thread, or null. Used by TrackableField.get(). */
    public static Binding current() {
        return CURRENT.get();
    }

    /** A tracked field changed: read the source again and update the view, on the UI thread. */
    public void onSourceChanged() {
        if (unbound) {
            return;
        }
        if (isMainThread()) {
            if (!committing) { // a commit refreshes by itself when it ends
                refresh(true);
            }
        } else if (posted.compareAndSet(false, true)) {
            mainHandler().post(() -> {
                posted.set(false);
                refresh(true);
            });
        }
    }

    /** The user edited the view: for TWO_WAY, write the view's value to the model. */
    public void onTargetChanged(boolean force) {
        if (unbound || mode != BindingMode.TWO_WAY || refreshing || committing) {
            return;
        }
        Object shown;
        try {
            shown = target.getValue();
        } catch (RuntimeException e) {
            return; // text not valid (yet): the model keeps its value
        }
        View previous = editing;
        editing = target.getView();
        committing = true;
        try {
            write(shown, force);
        } finally {
            committing = false;
            editing = previous;
        }
        View view = target.getView();
        if (view == null || !view.hasFocus()) {
            reformat = true; // show the model value as the view formats it, or revert a refused edit
            try {
                refresh(true);
            } finally {
                reformat = false;
            }
        } else {
            refresh(false); // keep tracking, but leave the text being typed alone
        }
    }

    private void write(Object shown, boolean force) {
        String[] names = names();
        if (names.length == 0) {
            return;
        }
        String name = names[names.length - 1];
        try {
            Object holder = source;
            for (int i = 0; i < names.length - 1 && holder != null; i++) {
                Method getter = getter(holder.getClass(), names[i]);
                holder = getter == null ? null : getter.invoke(holder);
            }
            if (holder == null) {
                return;
            }
            Method setter = setter(holder.getClass(), name);
            if (setter == null) {
                Log.e(TAG, "No set" + name + "(...) in " + holder.getClass().getName());
                return;
            }
            Class<?> type = setter.getParameterTypes()[0];
            Object value = coerce(converter != null ? converter.convertToSource(shown, type) : shown, type);
            if (!force && sameAsModel(holder, name, type, value)) {
                return;
            }
            setter.invoke(holder, value);
        } catch (InvocationTargetException e) {
            report(e.getCause());
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Value of " + path + " not written: " + e.getMessage());
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.e(TAG, "Writing " + path + " failed", e);
        }
    }

    private static boolean sameAsModel(Object holder, String name, Class<?> type, Object value) {
        try {
            Method getter = getter(holder.getClass(), name);
            return getter != null && Objects.equals(coerce(getter.invoke(holder), type), value);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }

    private void report(Throwable error) {
        Log.e(TAG, "Setting " + path + " failed", error);
        View view = target.getView();
        String message = error == null ? null : error.getMessage();
        if (view != null && message != null && isMainThread()) {
            Toast.makeText(view.getContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    private void refresh(boolean push) {
        if (unbound) {
            return;
        }
        if (refreshing) {
            again = true; // changed while being shown: read once more
            return;
        }
        refreshing = true;
        try {
            int rounds = 0;
            do {
                again = false;
                Object value = read();
                if (push) {
                    show(value);
                }
            } while (again && ++rounds < 10);
        } finally {
            refreshing = false;
        }
    }

    private Object read() {
        Binding outer = CURRENT.get();
        CURRENT.set(this);
        try {
            Object value = source;
            for (String name : names()) {
                if (value == null) {
                    return null;
                }
                Method getter = getter(value.getClass(), name);
                if (getter == null) {
                    Log.w(TAG, "No get" + name + "() in " + value.getClass().getName());
                    return null;
                }
                value = getter.invoke(value);
            }
            return value;
        } catch (InvocationTargetException e) {
            Log.w(TAG, "Reading " + path + " failed", e.getCause());
            return null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w(TAG, "Reading " + path + " failed", e);
            return null;
        } finally {
            if (outer == null) {
                CURRENT.remove();
            } else {
                CURRENT.set(outer);
            }
        }
    }

    private void show(Object value) {
        if (editing != null && target.getView() == editing) {
            return; // another binding of the view being edited: don't write over the user's edit
        }
        Object shown;
        try {
            shown = converter != null ? converter.convertToTarget(value, target.getType()) : coerce(value, target.getType());
        } catch (RuntimeException e) {
            Log.w(TAG, "Cannot show " + path + ": " + e.getMessage());
            shown = null;
        }
        Object current;
        try {
            current = target.getValue();
        } catch (RuntimeException e) {
            current = e; // the view holds no valid value: never equal
        }
        if (reformat || !Objects.equals(current, shown)) {
            try {
                target.update(shown);
            } catch (RuntimeException e) {
                Log.e(TAG, "Cannot show " + path, e);
            }
        }
    }

    private String[] names() {
        String p = path;
        return p == null || p.trim().isEmpty() ? new String[0] : p.trim().split("\\.");
    }

    private void register(View view) {
        synchronized (HOLDERS) {
            WeakReference<Holder> ref = HOLDERS.get(view);
            Holder holder = ref == null ? null : ref.get();
            if (holder == null) {
                holder = new Holder();
                view.addOnAttachStateChangeListener(holder); // the view keeps its bindings alive
                HOLDERS.put(view, new WeakReference<>(holder));
            }
            Binding old = holder.bindings.put(target.slot(), this);
            if (old != null && old != this) {
                old.unbound = true;
                old.target.attach(null);
            }
        }
    }

    /** Holds a view's bindings; attached to the view so it lives exactly as long as the view. */
    private static final class Holder implements View.OnAttachStateChangeListener {
        final Map<String, Binding> bindings = new HashMap<>();

        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
        }
    }

    private static boolean isMainThread() {
        Looper main = Looper.getMainLooper();
        return main == null || main.getThread() == Thread.currentThread();
    }

    private static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static Method getter(Class<?> type, String name) {
        Method loose = null;
        for (Method m : type.getMethods()) {
            if (m.getParameterTypes().length != 0 || m.getReturnType() == void.class) {
                continue;
            }
            String n = m.getName();
            if (n.equals("get" + name) || n.equals("is" + name)) {
                return accessible(m);
            }
            if (loose == null && (n.equalsIgnoreCase("get" + name) || n.equalsIgnoreCase("is" + name))) {
                loose = m;
            }
        }
        return loose == null ? null : accessible(loose);
    }

    private static Method setter(Class<?> type, String name) {
        Method loose = null;
        for (Method m : type.getMethods()) {
            if (m.getParameterTypes().length != 1 || m.isBridge()) {
                continue;
            }
            if (m.getName().equals("set" + name)) {
                return accessible(m);
            }
            if (loose == null && m.getName().equalsIgnoreCase("set" + name)) {
                loose = m;
            }
        }
        return loose == null ? null : accessible(loose);
    }

    private static Method accessible(Method m) {
        try {
            m.setAccessible(true); // public methods of non-public model classes
        } catch (RuntimeException ignored) {
            // keep the plain method
        }
        return m;
    }

    /** Converts a value to the given type (boxing, numbers, text); IllegalArgumentException if not possible. */
    private static Object coerce(Object value, Class<?> type) {
        if (type == null || type == Object.class) {
            return value;
        }
        Class<?> boxed = box(type);
        if (value == null) {
            if (!type.isPrimitive()) {
                return null;
            }
            return boxed == Boolean.class ? Boolean.FALSE : boxed == Character.class ? Character.valueOf('\0') : coerce(0, type);
        }
        if (boxed.isInstance(value)) {
            return value;
        }
        if (boxed == String.class || boxed == CharSequence.class) {
            return value.toString();
        }
        if (value instanceof CharSequence) {
            String text = value.toString().trim();
            if (text.isEmpty()) {
                return coerce(null, type);
            }
            if (boxed == Boolean.class) {
                return Boolean.valueOf(text);
            }
            if (Number.class.isAssignableFrom(boxed)) {
                try {
                    value = new BigDecimal(text);
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("\"" + text + "\" is not a number");
                }
            }
        }
        if (value instanceof Boolean && Number.class.isAssignableFrom(boxed)) {
            value = (Boolean) value ? 1 : 0;
        }
        if (value instanceof Number && boxed == Boolean.class) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (boxed == Integer.class) return n.intValue();
            if (boxed == Long.class) return n.longValue();
            if (boxed == Float.class) return n.floatValue();
            if (boxed == Double.class) return n.doubleValue();
            if (boxed == Short.class) return n.shortValue();
            if (boxed == Byte.class) return n.byteValue();
            if (boxed == BigDecimal.class) return new BigDecimal(n.toString());
        }
        throw new IllegalArgumentException(value.getClass().getName() + " is not a " + type.getName());
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == boolean.class) return Boolean.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return type;
    }
}
