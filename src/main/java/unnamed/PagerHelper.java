/*
 * Swaps a ViewPager's private mScroller field, through reflection, for this Scroller, which uses a
 * decelerate interpolator and stretches page scrolls to at least 600 ms. Reflection failures are
 * swallowed and leave the pager with its own scroller.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class PagerHelper extends Scroller {

    public static PagerHelper install(ViewPager pager) {
        PagerHelper smoothScroller = null;
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);

            // init smooth scroller
            Interpolator interpolator = new DecelerateInterpolator(1.0f);
            smoothScroller = new PagerHelper(pager.getContext(), interpolator);

            scroller.set(pager, smoothScroller);
        }
        catch(NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {}

        return smoothScroller;
    }

    private PagerHelper(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    private static final int MIN_DURATION = 250;
    private static final int MAX_DURATION = 600;

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        double factor = 1.0f;

        // factor is 1, so the requested duration is kept but raised to at least MAX_DURATION: 250
        // becomes 600, and 800 stays 800.
        int nd = Math.max((int) (duration / factor), MAX_DURATION);
        super.startScroll(startX, startY, dx, dy, nd);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Math.max of the two constants always gives 600 ms.
        super.startScroll(startX, startY, dx, dy, Math.max(MIN_DURATION, MAX_DURATION));
    }
}
