package futura.android.util.br.customizacoes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.cardview.widget.CardView;

/** A card that is checked or not; a checked card is shown activated. */
public class CheckableCardView extends CardView implements Checkable {

    private boolean mChecked;

    public CheckableCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        setActivated(checked);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}
