/*
 * Draws a ShadowPainter's shadow beneath a drawable inset by the given padding. Bounds changes go
 * to both the inset logic and the painter, and state changes go to the inner drawable.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

public class ShadowInsetDrawable extends InsetDrawable {

    private final ShadowPainter shadowPainter;
    private final Drawable drawable;

    public ShadowInsetDrawable(Drawable drawable, ShadowPainter shadowPainter, Rect padding) {
        super(drawable, padding.left, padding.top, padding.right, padding.bottom);
        this.shadowPainter = shadowPainter;
        this.drawable = drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        // The shadow is painted first so the inset drawable covers it.
        shadowPainter.draw(canvas);
        super.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The inset parent updates the inner drawable before the painter sees the new outer
        // bounds.
        super.onBoundsChange(bounds);
        shadowPainter.onBoundsChanged(bounds);
    }

    @Override
    public int getOpacity() {
        return super.getOpacity();
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        super.setColorFilter(colorFilter);
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Forwards state to the inner drawable and redraws only when that changes its appearance;
        // without one, the parent's handling applies.
        if (drawable != null) {
            boolean superRet = drawable.setState(state);
            if (superRet) {
                invalidateSelf();
            }
            return superRet;
        }
        return super.onStateChange(state);
    }
}
