// Replacement for the unserved bindroid library, written from its callers.
package bindroid.ui;

import android.widget.Switch;

import bindroid.utils.Property;

/** The checked state of a Switch as a Boolean (null shows unchecked); toggling writes it. */
public class SwitchCheckedPropertyBoolean extends Property<Boolean> {

    private final Switch view;

    public SwitchCheckedPropertyBoolean(Switch view) {
        super(view, Boolean.class);
        this.view = view;
        view.setOnCheckedChangeListener((button, checked) -> changed(false));
    }

    @Override
    public Boolean getValue() {
        return view.isChecked();
    }

    @Override
    protected void setValue(Boolean value) {
        view.setChecked(value != null && value);
    }
}
