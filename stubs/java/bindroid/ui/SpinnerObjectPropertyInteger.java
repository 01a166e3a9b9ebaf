// Replacement for the unserved bindroid library, written from its callers.
package bindroid.ui;

import android.widget.Spinner;

/**
 * The selected item of a Spinner as an Integer, independent of the item's position: an enum item
 * is its ordinal, a Number item its value (other items fall back to their position).
 */
public class SpinnerObjectPropertyInteger extends SpinnerProperty {

    public SpinnerObjectPropertyInteger(Spinner view) {
        super(view);
    }

    @Override
    Integer toInteger(int position) {
        return itemInteger(position);
    }
}
