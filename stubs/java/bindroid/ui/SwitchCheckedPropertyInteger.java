// Replacement for the unserved bindroid library, written from its callers.
package bindroid.ui;

import android.widget.Switch;

import bindroid.utils.Property;

/**
 * The checked state of a Switch as an Integer: checked is 1, unchecked 0; a model value shows
 * checked when it is not null and not 0. Toggling writes it.
 */
public class SwitchCheckedPropertyInteger extends Property<Integer> {

    private final Switch view;

    public SwitchCheckedPropertyInteger(Switch view) {
        super(view, Integer.class);
        this.view = view;
        view.setOnCheckedChangeListener((button, checked) -> changed(false));
    }

    @Override
    public Integer getValue() {
        return view.isChecked() ? 1 : 0;
    }

    @Override
    protected void setValue(Integer value) {
        view.setChecked(value != null && value != 0);
    }
}
