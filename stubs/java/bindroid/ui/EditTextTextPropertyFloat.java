// Replacement for the unserved bindroid library, written from its callers.
package bindroid.ui;

import android.widget.EditText;

import java.text.NumberFormat;

/**
 * The text of an EditText as a Float shown with {@code decimals} places in the default locale,
 * without grouping (e.g. "1234,50" in pt-BR). Edits are written when the field loses focus (the
 * callers rely on the focus listener this installs). Parsing accepts ',' or '.' as the decimal
 * separator (the last one is the decimal, others are grouping); empty text is 0.
 */
public class EditTextTextPropertyFloat extends TextProperty<Float> {

    private final int decimals;

    public EditTextTextPropertyFloat(EditText view, int decimals) {
        super(view, view, Float.class, OnBlinding.FOCUS, false);
        this.decimals = decimals;
    }

    @Override
    Float parse(String text) {
        String t = text.trim();
        if (t.isEmpty()) {
            return 0f;
        }
        int decimal = Math.max(t.lastIndexOf(','), t.lastIndexOf('.'));
        if (decimal >= 0) {
            if (t.indexOf(t.charAt(decimal)) != decimal) {
                t = t.replace(".", "").replace(",", ""); // only grouping, e.g. "1.234.567"
            } else {
                t = t.substring(0, decimal).replace(".", "").replace(",", "") + "." + t.substring(decimal + 1);
            }
        }
        return Float.valueOf(t);
    }

    @Override
    String format(Float value) {
        if (value == null) {
            return "";
        }
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setGroupingUsed(false);
        format.setMinimumFractionDigits(decimals);
        format.setMaximumFractionDigits(decimals);
        return format.format(value);
    }
}
