package futura.android.util.br.customizacoes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Date field: shows the date as text, with a calendar icon; a click (the screen's listener) opens the picker. */
public class GetlookupDate extends TextView {

    public GetlookupDate(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        setFocusable(false);
        setClickable(true);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_my_calendar, 0);
    }
}
