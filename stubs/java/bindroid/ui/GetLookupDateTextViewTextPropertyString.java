// Replacement for the unserved bindroid library, written from its callers.
package bindroid.ui;

import android.widget.TextView;

/**
 * The text of a date lookup field as a String (usually given by a ToStringConverter with a date
 * format). Callers pass the app's futura...customizacoes.GetlookupDate, which does not exist yet;
 * the parameter is a plain TextView, so GetlookupDate is to extend TextView. Edits (TWO_WAY) are
 * written on every change, or on focus loss with OnBlinding.FOCUS.
 */
public class GetLookupDateTextViewTextPropertyString extends TextProperty<String> {

    public GetLookupDateTextViewTextPropertyString(TextView view, OnBlinding onBlinding) {
        super(view, view, String.class, onBlinding, false);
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
