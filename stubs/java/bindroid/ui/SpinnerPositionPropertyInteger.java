// Replacement for the unserved bindroid library, written from its callers.
package bindroid.ui;

import android.widget.Spinner;

/** The selected position of a Spinner as an Integer (null leaves the selection as it is). */
public class SpinnerPositionPropertyInteger extends SpinnerProperty {

    public SpinnerPositionPropertyInteger(Spinner view) {
        super(view);
    }

    @Override
    Integer toInteger(int position) {
        return position;
    }

    @Override
    int toPosition(Integer value) {
        return value;
    }
}
