/*
 * Keeps a checked flag on a card and exposes it through the drawable state, so selectors keyed on
 * state_checked restyle the card. setChecked and toggle change the flag only when it differs and
 * then call refreshDrawableState, which makes the framework rebuild the state array through
 * onCreateDrawableState.
 */
package futura.android.util.br.customizacoes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.cardview.widget.CardView;

/** A card that can be checked: its drawable state carries android:state_checked. */
public class CheckableCardView extends CardView implements Checkable {

    private static final int[] CHECKED = {android.R.attr.state_checked};
    private boolean mChecked;

    public CheckableCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so mergeDrawableStates has room to add state_checked.
        int[] estado = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(estado, CHECKED);
        }
        return estado;
    }
}
