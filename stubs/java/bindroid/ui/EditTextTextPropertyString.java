// Replacement for the unserved bindroid library, written from its callers.
package bindroid.ui;

import android.widget.EditText;

/**
 * The text of an EditText as a String (null shows as empty). Edits are written on every change,
 * or on focus loss with OnBlinding.FOCUS. With {@code force} (used on the product code fields
 * bound to CarregarProdutoByType) every focus loss writes the text, even unedited and even when
 * the model already holds it, so the setter runs again (e.g. reloads the product).
 */
public class EditTextTextPropertyString extends TextProperty<String> {

    public EditTextTextPropertyString(EditText view) {
        this(view, null, false);
    }

    public EditTextTextPropertyString(EditText view, OnBlinding onBlinding) {
        this(view, onBlinding, false);
    }

    public EditTextTextPropertyString(EditText view, OnBlinding onBlinding, boolean force) {
        super(view, view, String.class, onBlinding, force);
    }

    @Override
    String parse(String text) {
        return text;
    }

    @Override
    String format(String value) {
        return value == null ? "" : value;
    }
}
