// Replacement for the unserved bindroid library, written from its callers.
package bindroid.ui;

import android.widget.EditText;

/**
 * The text of an EditText as an Integer: empty text is null, text that is not a whole number is
 * not written. Edits are written on every change, or on focus loss with OnBlinding.FOCUS.
 */
public class EditTextTextPropertyInteger extends TextProperty<Integer> {

    public EditTextTextPropertyInteger(EditText view) {
        this(view, null);
    }

    public EditTextTextPropertyInteger(EditText view, OnBlinding onBlinding) {
        super(view, view, Integer.class, onBlinding, false);
    }

    @Override
    Integer parse(String text) {
        return parseInteger(text);
    }

    @Override
    String format(Integer value) {
        return formatInteger(value);
    }
}
