package futura.android.util.br;

import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.SimpleCursorAdapter;

/**
 * Cursor list binder that stripes the rows (every other row shaded) and lets the screen show a column itself:
 * onSetZebrado returns true when it did, false to let the adapter set the text.
 */
public abstract class ViewBinderZebrado implements SimpleCursorAdapter.ViewBinder {

    public abstract boolean onSetZebrado(View view, Cursor cursor, int columnIndex);

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        if (view.getParent() instanceof View) {
            ((View) view.getParent()).setBackgroundColor(cursor.getPosition() % 2 == 0 ? Color.TRANSPARENT : 0x14000000);
        }
        return onSetZebrado(view, cursor, columnIndex);
    }
}
