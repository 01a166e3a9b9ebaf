// Replacement for the unserved bindroid library, written from its callers.
package bindroid.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import bindroid.utils.Property;

/**
 * Shared part of the text properties: shows a value as the text of a TextView and reports edits,
 * on every change or, with OnBlinding.FOCUS, when the view loses focus after being edited.
 */
abstract class TextProperty<T> extends Property<T> {

    final TextView text;
    private final boolean onFocus;
    private final boolean force;
    private boolean edited;

    TextProperty(View view, TextView text, Class<T> type, OnBlinding onBlinding, boolean force) {
        super(view, type);
        this.text = text;
        this.onFocus = onBlinding == OnBlinding.FOCUS;
        this.force = force;
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isUpdating()) {
                    return;
                }
                if (onFocus) {
                    edited = true;
                } else {
                    changed(TextProperty.this.force);
                }
            }
        });
        if (onFocus) {
            // Chains the listener already there; app code may in turn wrap this one.
            final View.OnFocusChangeListener previous = text.getOnFocusChangeListener();
            text.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus && (edited || this.force)) {
                    edited = false;
                    changed(this.force);
                }
                if (previous != null) {
                    previous.onFocusChange(v, hasFocus);
                }
            });
        }
    }

    abstract T parse(String text);

    abstract String format(T value);

    @Override
    public T getValue() {
        return parse(text.getText().toString());
    }

    @Override
    protected void setValue(T value) {
        if (edited && text.hasFocus()) {
            return; // another value of the model changed: what the user is typing stays, written when the field is left
        }
        edited = false;
        String shown = format(value);
        if (!shown.contentEquals(text.getText())) {
            text.setText(shown);
            if (text instanceof EditText && text.hasFocus()) {
                ((EditText) text).setSelection(shown.length());
            }
        }
    }

    /** Integer text: empty is null; anything else must be a whole number. */
    static Integer parseInteger(String text) {
        String t = text.trim();
        return t.isEmpty() ? null : Integer.valueOf(t);
    }

    static String formatInteger(Integer value) {
        return value == null ? "" : value.toString();
    }
}
