// Replacement for the unserved bindroid library, written from its callers.
package bindroid.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import bindroid.utils.Property;

/**
 * Shared part of the spinner properties: the selection as an Integer (how a position maps to the
 * Integer is up to the subclass). Selecting an item writes it.
 */
abstract class SpinnerProperty extends Property<Integer> {

    final Spinner view;

    SpinnerProperty(Spinner view) {
        super(view, Integer.class);
        this.view = view;
        final AdapterView.OnItemSelectedListener previous = view.getOnItemSelectedListener();
        view.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View item, int position, long id) {
                changed(false);
                if (previous != null) {
                    previous.onItemSelected(parent, item, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (previous != null) {
                    previous.onNothingSelected(parent);
                }
            }
        });
    }

    /** The Integer for the item at a valid position. */
    abstract Integer toInteger(int position);

    /** The position showing an Integer, or -1. */
    int toPosition(Integer value) {
        for (int i = 0; i < view.getCount(); i++) {
            if (value.equals(toInteger(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Integer getValue() {
        int position = view.getSelectedItemPosition();
        return position == AdapterView.INVALID_POSITION ? null : toInteger(position);
    }

    @Override
    protected void setValue(Integer value) {
        int position = value == null ? -1 : toPosition(value);
        if (position >= 0 && position < view.getCount() && position != view.getSelectedItemPosition()) {
            view.setSelection(position);
        }
    }

    /** An enum item stands for its ordinal, a Number item for its value; anything else for its position. */
    Integer itemInteger(int position) {
        Object item = view.getItemAtPosition(position);
        if (item instanceof Enum) {
            return ((Enum<?>) item).ordinal();
        }
        if (item instanceof Number) {
            return ((Number) item).intValue();
        }
        return position;
    }
}
