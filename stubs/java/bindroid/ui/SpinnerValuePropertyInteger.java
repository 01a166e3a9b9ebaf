// Replacement for the unserved bindroid library, written from its callers.
package bindroid.ui;

import android.widget.Spinner;

/**
 * The value of the selected Spinner item as an Integer: an item with a public no-argument
 * {@code getValue()} returning a number (e.g. an enum with stored codes such as 0, 1, 2, 9) is
 * that number; otherwise as SpinnerObjectPropertyInteger (enum ordinal, Number item, position).
 */
public class SpinnerValuePropertyInteger extends SpinnerProperty {

    public SpinnerValuePropertyInteger(Spinner view) {
        super(view);
    }

    @Override
    Integer toInteger(int position) {
        Object item = view.getItemAtPosition(position);
        if (item != null) {
            try {
                java.lang.reflect.Method getValue = item.getClass().getMethod("getValue");
                getValue.setAccessible(true);
                Object value = getValue.invoke(item);
                if (value instanceof Number) {
                    return ((Number) value).intValue();
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                // no getValue(): fall back to the item itself
            }
        }
        return itemInteger(position);
    }
}
