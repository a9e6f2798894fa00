package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;

/**
 * Animates a ripple circle and a fading background on a view; the view draws it by calling draw()
 * with the values this animation updates each frame.
 */
class RippleAnimation extends Animation {

    /**
     * Paint for the circle ripple effect.
     */
    private final Paint circlePaint = new Paint();

    /**
     * Paint for the flat background behind the circle.
     */
    private final Paint backgroundPaint = new Paint();

    /**
     * Rounded rect path built around the ripple bounds.
     */
    private final Path circlePath = new Path();

    /**
     * The clip path to snap to the view bounds.
     */
    private final Path clipPath = new Path();

    /**
     * The view on which this animation is operating.
     */
    private final WeakReference<View> viewRef;

    /**
     * The center x dimension of the circle.
     */
    private final float centerX;

    /**
     * The center y dimension of the circle.
     */
    private final float centerY;

    /**
     * The maximum value for the radius.
     */
    private final float maxRadius;

    /**
     * The maximum alpha for the ripple.
     */
    private final int maxAlpha = 255;

    /**
     * The value of the corner radius.
     */
    private final int cornerRadius;

    /**
     * Controls the fade in and out animation of the ripple.
     */
    private final boolean fadeInOut;

    /**
     * The current radius of the ripple.
     */
    private float currentRadius;

    /**
     * The current alpha of the ripple and background mask.
     */
    private int alpha = 0;

    /**
     * Track if fading Out.
     */
    private boolean fadingOut;

    /**
     * Calculate and return the max radius for a ripple of a given view.
     *
     * @param startX center X of the ripple when it starts
     * @param startY center Y of the ripple when it starts
     * @param width width of the view
     * @param height height of the view
     * @return max radius of the ripple
     */
    private static float computeMaxRadius(final float startX, final float startY,
            final float width, final float height) {
        // Spans from the touch point to the farther edge on each axis, e.g. startX 20 in width 100
        // gives left 20, right 100, width 80.
        RectF r = new RectF();
        r.left = startX < width / 2 ? startX : 0;
        r.right = startX < width / 2 ? width : startX;
        r.top = startY < height / 2 ? startY : 0;
        r.bottom = startY < height / 2 ? height : startY;

        // The larger span times 1.3, so a touch at (20, 10) on 100x40 gives max(80, 30) * 1.3 =
        // 104.
        return (float) ((r.width() > r.height() ? r.width() : r.height()) * 1.3);
    }

    /**
     * Builds a ripple on a view.
     *
     * @param view view in which to build the animation
     * @param centerX center X of the ripple as it starts
     * @param centerY center Y of the ripple as it starts
     * @param color the color of the ripple
     * @param cornerRadius radius of the corners used to round the view
     * @param fadeInOut if the ripple should be immediately drawn full, or slowly faded in, and out
     */
    public RippleAnimation(final View view, final float centerX, final float centerY, int color, int cornerRadius, boolean fadeInOut) {

        // Held weakly so a running animation does not keep a detached view alive.
        this.viewRef = new WeakReference<>(view);
        this.centerX = centerX;
        this.centerY = centerY;
        setColor(color);
        this.cornerRadius = cornerRadius;
        // Uses the view's size at construction; a view not yet laid out gives 0 width and height
        // and so a radius of 0.
        this.maxRadius = computeMaxRadius(centerX, centerY, view.getWidth(), view.getHeight());
        this.fadeInOut = fadeInOut;
        this.fadingOut = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(final int width, final int height, final int parentWidth,
            final int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    /**
     * @return center as {@link Integer}
     */
    public int getCenterX() {
        return (int)Math.ceil(centerX);
    }

    /**
     * @return center as {@link Integer}
     */
    public int getCenterY() {
        return (int)Math.ceil(centerY);
    }

    /**
     * @return the current radius as {@link Integer}
     */
    public int getRadius() {
        return (int)Math.ceil(currentRadius);
    }

    /**
     * @return the current alpha value as {@link Integer}
     */
    public int getAlpha() {
        return alpha;
    }

    public boolean isFadingOut() {
        return fadingOut;
    }

    private void setColor(final int color) {
        backgroundPaint.setAlpha(alpha);
        circlePaint.setAlpha(maxAlpha);
        backgroundPaint.setColor(color);
        circlePaint.setColor(color);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void applyTransformation(final float interpolatedTime, final Transformation t) {
        final View view = viewRef.get();
        if (view == null) {
            return;
        }

        if (fadeInOut) {
            // The radius grows to 1.5 times maxRadius at the end, so it passes maxRadius at
            // interpolatedTime 2/3.
            currentRadius = maxRadius * (interpolatedTime + (0.5f * interpolatedTime));
            if (interpolatedTime < 0.5f) {// Fade In
                // Alpha rises toward about 127 at the halfway point.
                alpha = (int)(maxAlpha * interpolatedTime);
                fadingOut = false;
            } else { // Fade Out
                // Alpha falls from 255 at 0.5 to 0 at 1.0, so it jumps from about 127 to 255 at
                // the halfway point.
                alpha = (int)((maxAlpha * (1 - (interpolatedTime - 0.5f)/0.5f)));
                fadingOut = true;
            }
        } else {
            currentRadius = maxRadius * interpolatedTime;
            alpha = (int)((maxAlpha * interpolatedTime));
        }

        // Triggers a redraw so the owning view calls draw() with the new radius and alpha.
        view.invalidate();
    }

    public void draw(Canvas canvas, RectF clipRect) {
        final View view = viewRef.get();
        if (view == null) {
            return;
        }

        // With no clip rect given, the whole view area is used.
        if (clipRect == null) {
            clipRect = new RectF(0, 0, view.getWidth(), view.getHeight());
        }

        // The circle is drawn only while it is smaller than maxRadius; past that, only the
        // background shows.
        if (this.currentRadius < maxRadius) {
            circlePath.reset();
            circlePaint.setAlpha(maxAlpha);
            // The rounded path is rebuilt each frame, but nothing here draws it or clips to it.
            circlePath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.drawCircle(centerX, centerY, currentRadius, circlePaint);
        }

        clipPath.reset();
        // The background alpha follows the animation, while the circle always stays fully opaque.
        backgroundPaint.setAlpha(alpha);
        canvas.drawRoundRect(clipRect, cornerRadius, cornerRadius, backgroundPaint);
    }
}
