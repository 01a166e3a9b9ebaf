// Replacement for the unserved bindroid library, written from its callers.
package bindroid.ui;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Method;

import bindroid.Binding;
import bindroid.BindingMode;
import bindroid.converters.ValueConverter;
import bindroid.utils.Property;

/**
 * Binds views to model properties. The model property is a name (or dotted path) resolved at run
 * time to getX()/setX(...), see {@link Binding}. A view found by id is bound through a view
 * property name, also by reflection: "Text" (setText/getText of a TextView), "Adapter"
 * (setAdapter of a ListView) or a custom one such as "AutoFitTextViewText"
 * (setAutoFitTextViewText/getAutoFitTextViewText). TWO_WAY on a view property follows the text
 * of a TextView ("Text").
 */
public final class UiBinder {

    private UiBinder() {
    }

    public static Binding bind(Activity activity, int viewId, String viewProperty, Object source,
                               String sourceProperty, BindingMode mode) {
        return bind(activity, viewId, viewProperty, source, sourceProperty, mode, null);
    }

    public static Binding bind(Activity activity, int viewId, String viewProperty, Object source,
                               String sourceProperty, BindingMode mode, ValueConverter converter) {
        return bind(ViewProperty.of(activity.findViewById(viewId), viewId, viewProperty),
                source, sourceProperty, mode, converter);
    }

    @SuppressWarnings("deprecation")
    public static Binding bind(android.app.Fragment fragment, int viewId, String viewProperty, Object source,
                               String sourceProperty, BindingMode mode) {
        return bind(fragment, viewId, viewProperty, source, sourceProperty, mode, null);
    }

    @SuppressWarnings("deprecation")
    public static Binding bind(android.app.Fragment fragment, int viewId, String viewProperty, Object source,
                               String sourceProperty, BindingMode mode, ValueConverter converter) {
        View root = fragment.getView();
        return bind(ViewProperty.of(root == null ? null : root.findViewById(viewId), viewId, viewProperty),
                source, sourceProperty, mode, converter);
    }

    public static Binding bind(View root, int viewId, String viewProperty, Object source,
                               String sourceProperty, BindingMode mode) {
        return bind(root, viewId, viewProperty, source, sourceProperty, mode, null);
    }

    public static Binding bind(View root, int viewId, String viewProperty, Object source,
                               String sourceProperty, BindingMode mode, ValueConverter converter) {
        return bind(ViewProperty.of(root.findViewById(viewId), viewId, viewProperty),
                source, sourceProperty, mode, converter);
    }

    public static Binding bind(Property<?> target, Object source, String sourceProperty, BindingMode mode) {
        return bind(target, source, sourceProperty, mode, null);
    }

    public static Binding bind(Property<?> target, Object source, String sourceProperty, BindingMode mode,
                               ValueConverter converter) {
        return new Binding(target, source, sourceProperty, mode, converter);
    }

    /** A view property reached by name through its setX/getX methods. */
    private static final class ViewProperty extends Property<Object> {

        private static final Object UNREADABLE = new Object();

        private final String name;
        private final Method setter;
        private final Method getter;

        @SuppressWarnings("unchecked")
        private ViewProperty(View view, String name, Method setter, Method getter) {
            super(view, (Class<Object>) setter.getParameterTypes()[0]);
            this.name = name;
            this.setter = setter;
            this.getter = getter;
            if (view instanceof TextView && "Text".equals(name)) {
                ((TextView) view).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        changed(false);
                    }
                });
            }
        }

        static ViewProperty of(View view, int viewId, String name) {
            if (view == null) {
                throw new IllegalArgumentException("No view with id 0x" + Integer.toHexString(viewId));
            }
            Method setter = null;
            for (Method m : view.getClass().getMethods()) {
                if (m.getName().equals("set" + name) && m.getParameterTypes().length == 1 && !m.isBridge()) {
                    Class<?> type = m.getParameterTypes()[0];
                    if (setter == null || type == CharSequence.class || type == String.class) {
                        setter = m; // prefer setText(CharSequence) over setText(int resId)
                    }
                }
            }
            if (setter == null) {
                throw new IllegalArgumentException(view.getClass().getName() + " has no set" + name + "(...)");
            }
            Method getter = null;
            try {
                getter = view.getClass().getMethod("get" + name);
            } catch (NoSuchMethodException e) {
                // write-only view property: the view is always updated
            }
            return new ViewProperty(view, name, setter, getter);
        }

        @Override
        public String slot() {
            return "view:" + name;
        }

        @Override
        public Object getValue() {
            if (getter == null) {
                return UNREADABLE;
            }
            try {
                Object value = getter.invoke(getView());
                return value instanceof CharSequence ? value.toString() : value;
            } catch (ReflectiveOperationException e) {
                return UNREADABLE;
            }
        }

        @Override
        protected void setValue(Object value) {
            Object current = getValue();
            if (current != UNREADABLE && java.util.Objects.equals(current, value instanceof CharSequence ? value.toString() : value)) {
                return;
            }
            try {
                setter.invoke(getView(), value);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("set" + name + " failed", e);
            }
        }
    }
}
