// Replacement for the unserved bindroid library, written from its callers.
package bindroid.trackable;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import bindroid.Binding;

/**
 * A model value that announces its changes. A binding that reads {@link #get()} while it
 * evaluates its source (see {@link Binding#current()}) becomes a tracker of this field, and every
 * {@link #set(Object)} makes the trackers read their source again. Trackers are held weakly, so a
 * long-lived model does not keep the views of a closed screen alive.
 */
public class TrackableField<T> {

    private volatile T value;
    private final Set<Binding> trackers = Collections.newSetFromMap(new WeakHashMap<Binding, Boolean>());

    public TrackableField() {
    }

    public TrackableField(T value) {
        this.value = value;
    }

    public T get() {
        Binding reader = Binding.current();
        if (reader != null) {
            synchronized (trackers) {
                trackers.add(reader);
            }
        }
        return value;
    }

    /**
     * Always notifies, even when the value is equal: models also re-set a mutated object to
     * announce it. Bindings only touch their view when the shown value really changes.
     */
    public void set(T value) {
        this.value = value;
        Binding[] copy;
        synchronized (trackers) {
            copy = trackers.toArray(new Binding[0]);
        }
        for (Binding binding : copy) {
            binding.onSourceChanged();
        }
    }

    /** Forgets every binding that tracks this field; they no longer follow its changes. */
    public void clearTrackers() {
        synchronized (trackers) {
            trackers.clear();
        }
    }
}
