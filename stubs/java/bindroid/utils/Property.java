// Replacement for the unserved bindroid library, written from its callers.
package bindroid.utils;

import android.view.View;

import bindroid.Binding;

/**
 * A value shown by a view, the target side of a {@link Binding}. Subclasses read and write the
 * view and call {@link #changed(boolean)} when the user edits it.
 */
public abstract class Property<T> {

    /** When an edit is written back to the model. FOCUS: when the view loses focus. */
    public enum OnBlinding {
        FOCUS
    }

    private final View view;
    private final Class<T> type;
    private Binding binding;
    private boolean updating;

    protected Property(View view, Class<T> type) {
        this.view = view;
        this.type = type;
    }

    /** The bound view; a new binding on the same view and {@link #slot()} replaces the old one. */
    public View getView() {
        return view;
    }

    /** Type of the values this property shows; model values are converted to it. */
    public Class<T> getType() {
        return type;
    }

    /** Identifies what of the view is bound (one binding per view and slot). */
    public String slot() {
        return getClass().getName();
    }

    /** The value the view shows now; throws IllegalArgumentException if its text is not valid. */
    public abstract T getValue();

    protected abstract void setValue(T value);

    /** Shows a model value without reporting it back as a user edit. Called by the binding. */
    public final void update(T value) {
        updating = true;
        try {
            setValue(value);
        } finally {
            updating = false;
        }
    }

    /** Connects this property to its binding (null detaches it). */
    public void attach(Binding binding) {
        this.binding = binding;
    }

    /** True while the binding is writing a model value into the view. */
    protected boolean isUpdating() {
        return updating;
    }

    /**
     * Reports a user edit. With force the binding writes it even when the model already holds
     * the same value.
     */
    protected void changed(boolean force) {
        if (!updating && binding != null) {
            binding.onTargetChanged(force);
        }
    }
}
