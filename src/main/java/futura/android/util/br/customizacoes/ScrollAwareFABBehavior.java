package futura.android.util.br.customizacoes;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

/**
 * Hides the floating button (shrinks it, then makes it invisible) while the list scrolls down and
 * shows it again when it scrolls up. Set on the button in the layout (app:layout_behavior) or in code.
 */
public class ScrollAwareFABBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int axes) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // Only a button at full size starts hiding, so the events of one gesture do not restart it.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE && child.getScaleX() == 1)
            setVisible(child, false);
        else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE)
            setVisible(child, true);
    }

    /** Shows the view (visible, growing to full size) or hides it (shrinking to 0, then invisible). */
    public static void setVisible(final View view, boolean visible) {
        view.animate().cancel();
        if (visible) {
            view.setVisibility(View.VISIBLE);
            view.animate().scaleX(1f).scaleY(1f).setListener(null).start();
        } else {
            view.animate().scaleX(0f).scaleY(0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.INVISIBLE);
                }
            }).start();
        }
    }
}
