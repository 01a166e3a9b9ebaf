// Replacement for the unserved bindroid library, written from its callers.
package bindroid.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The Integer code typed in a lookup field (the app's futura...customizacoes.Getlookup, a compound
 * view that does not exist yet), as in EditTextTextPropertyInteger. The parameter is a plain View
 * so that any Getlookup design fits: a TextView (e.g. an AutofitTextView) is used itself;
 * otherwise the code field is the one returned by a public {@code getEditText()}, or else the
 * first EditText inside the view; the binding belongs to that code field (so the lookup's
 * description, bound by name as "AutoFitTextViewText", is a separate binding). Edits are written
 * on every change, or on focus loss with OnBlinding.FOCUS.
 */
public class AutofitTextViewTextPropertyInteger extends TextProperty<Integer> {

    public AutofitTextViewTextPropertyInteger(View lookup) {
        this(lookup, null);
    }

    public AutofitTextViewTextPropertyInteger(View lookup, OnBlinding onBlinding) {
        this(codeField(lookup), onBlinding);
    }

    private AutofitTextViewTextPropertyInteger(TextView codeField, OnBlinding onBlinding) {
        super(codeField, codeField, Integer.class, onBlinding, false);
    }

    @Override
    Integer parse(String text) {
        return parseInteger(text);
    }

    @Override
    String format(Integer value) {
        return formatInteger(value);
    }

    private static TextView codeField(View lookup) {
        if (lookup instanceof TextView) {
            return (TextView) lookup;
        }
        try {
            Object field = lookup.getClass().getMethod("getEditText").invoke(lookup);
            if (field instanceof TextView) {
                return (TextView) field;
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // no getEditText(): look for the field inside
        }
        TextView field = firstEditText(lookup);
        if (field == null) {
            throw new IllegalArgumentException("No code field in " + lookup);
        }
        return field;
    }

    private static TextView firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = firstEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
