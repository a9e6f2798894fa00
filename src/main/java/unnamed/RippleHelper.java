package unnamed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Region;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import java.lang.ref.WeakReference;

/**
 * Runs press and long-press ripples on a view, tracks touch points for their centers, and swaps in
 * a pending background as the press ripple fades out.
 */
public class RippleHelper implements View.OnLongClickListener, Animation.AnimationListener {

    /**
     * Cardview base view.
     */
    private final View view;

    private final boolean enabled;

    private WeakReference<RippleCallback> callbackRef;

    /**
     * Ripple animations.
     */
    private RippleAnimation pressRipple, longPressRipple;

    /**
     * Touch slop to cancel long press.
     */
    private final float touchSlop;

    /**
     * A path used in the clip region if set.
     */
    private Path clipPath;

    /**
     * Points relative to the view that signal the down and press ripple touch points.
     */
    private Point downPoint, pressPoint;

    /**
     * Tint Color
     */
    private final int tintColor;

    /**
     * Color resource id for long press ripple effect.
     */
    private int colorResId;

    private int pendingBackgroundRes;

    private WeakReference<Animation.AnimationListener> listenerRef;

    private boolean useCardBackground = false;

    public RippleHelper(final View view, int tintColor, int colorResId, boolean enabled) {
        this.view = view;
        this.enabled = enabled;
        this.tintColor = tintColor;
        this.clipPath = null;
        this.colorResId = colorResId;
        touchSlop = ViewConfiguration.get(this.view.getContext()).getScaledTouchSlop();
        // On API 17 and older, parents are set not to clip children so the ripple can draw past
        // the view's own bounds.
        if (Build.VERSION.SDK_INT <= 17) {
            AppUtils.setClipChildrenOnParents(view, false);
        }
    }

    public void setUseCardBackground(boolean useCardBackground) {
        this.useCardBackground = useCardBackground;
    }

    public void setCallback(RippleCallback callback) {
        this.callbackRef = new WeakReference<>(callback);
    }

    public void startPressRipple(int colorRes, int backgroundRes, int duration, Animation.AnimationListener listener, boolean fadeInOut) {
        // When no up or move point was recorded, the ripple starts from the last down point.
        if (pressPoint == null) { // if the point is still null set to the "down" point
            pressPoint = downPoint;
        }

        float x, y;
        if (pressPoint != null) {
            x = pressPoint.x;
            y = pressPoint.y;
            // The point is used once; the next ripple needs a new touch.
            pressPoint = null;
        } else {
            // With no touch recorded, the ripple starts from the view's center.
            x = view.getWidth() / 2;
            y = view.getHeight() / 2;
        }

        startRipple(colorRes, backgroundRes, duration, listener, fadeInOut, x, y);
    }

    public boolean hasPressRipple() {
        return pressRipple != null;
    }

    public boolean hasLongPressRipple() {
        return longPressRipple != null;
    }

    public int getPressRippleX() {
        if (pressRipple != null) {
            return pressRipple.getCenterX();
        }
        return 0;
    }

    public int getPressRippleY() {
        if (pressRipple != null) {
            return pressRipple.getCenterY();
        }
        return 0;
    }

    public int getPressRippleRadius() {
        if (pressRipple != null) {
            return pressRipple.getRadius();
        }
        return 0;
    }

    public int getPressRippleAlpha() {
        if (pressRipple != null) {
            return pressRipple.getAlpha();
        }
        // With no ripple, alpha reads as fully opaque (255), not 0.
        return 255;
    }

    public int getLongPressRippleX() {
        if (longPressRipple != null) {
            return longPressRipple.getCenterX();
        }
        return 0;
    }

    public int getLongPressRippleY() {
        if (longPressRipple != null) {
            return longPressRipple.getCenterY();
        }
        return 0;
    }

    public int getLongPressRippleRadius() {
        if (longPressRipple != null) {
            return longPressRipple.getRadius();
        }
        return 0;
    }

    public int getLongPressRippleAlpha() {
        if (longPressRipple != null) {
            return longPressRipple.getAlpha();
        }
        return 255;
    }

    public void setColorResId(int colorResId) {
        this.colorResId = colorResId;
    }

    /**
     * Start a ripple animation on the view.
     *
     * @param duration Duration of the ripple animation in milliseconds.
     * @param fadeInOut mode of the animation
     */
    private void startRipple(int colorRes, final int backgroundRes, final int duration, final Animation.AnimationListener listener, final boolean fadeInOut,
        final float posX, final float posY) {
        // cancel any existing long press ripple
        longPressRipple = null;

        final Resources resources = view.getResources();
        int color = AppUtils.getResourceColor(resources, colorRes);

        // Colors that are not fully opaque are blended with the tint color.
        if (Color.alpha(color) < 255) {
            color = AppUtils.blendColors(tintColor, color);
        }

        // Stored so restoreBackground() can apply it while fading out or once the animation ends.
        this.pendingBackgroundRes = backgroundRes;
        this.listenerRef = new WeakReference<>(listener);

        pressRipple = new RippleAnimation(view, posX, posY, color, 0, fadeInOut);
        // This helper is the listener; it forwards events to the caller's listener and clears its
        // own state when done.
        pressRipple.setAnimationListener(this);
        pressRipple.setInterpolator(new DecelerateInterpolator(1.5f));
        pressRipple.setDuration(duration);
        view.startAnimation(pressRipple);
    }

    private void startLongPressRipple(int colorRes, final int duration, final float posX, final float posY) {
        // A running press ripple takes priority, so no long press ripple starts.
        if (pressRipple != null) {
            return;
        }
        // Stops any view animation first so the new one replaces it.
        view.clearAnimation();
        final Resources resources = view.getResources();
        int color = AppUtils.getResourceColor(resources, colorRes);

        if(Color.alpha(color) < 255) {
            color = AppUtils.blendColors(tintColor, color);
        }

        longPressRipple = new RippleAnimation(view, posX, posY, color, 0, false);
        longPressRipple.setInterpolator(new DecelerateInterpolator(1.5f));
        longPressRipple.setDuration(duration);
        view.startAnimation(longPressRipple);
    }

    /**
     * Draw the ripple onto the canvas if one is running.
     *
     * @param canvas {@link Canvas} from the view.
     */
    public void draw(final Canvas canvas) {
        if (pressRipple != null || longPressRipple != null) {
            if (clipPath != null) {
                try {
                    // The path is intersected with any clip already set on the canvas.
                    canvas.clipPath(clipPath);
                } catch (UnsupportedOperationException ignore) {
                    // clipping is not supported on this canvas
                }
            }

            if (pressRipple != null) {
                pressRipple.draw(canvas, null);
                // The background is swapped once the ripple starts fading out; restoreBackground()
                // then sets it to -1 so it runs only once.
                if (pendingBackgroundRes != -1 && pressRipple.isFadingOut()) {
                    restoreBackground();
                }
            }
            else if (enabled) {
                // A long press ripple is drawn only when the helper is enabled; a press ripple is
                // drawn either way.
                longPressRipple.draw(canvas, null);
            }
        }
    }

    /**
     * Handle touch event for long press ripple effect.
     *
     * @param event {@link MotionEvent}
     * @return whether the ripple is enabled.
     */
    public boolean onTouchEvent(final MotionEvent event) {

        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downPoint = new Point((int)event.getX(), (int)event.getY());
            pressPoint = null;
            break;
        case MotionEvent.ACTION_CANCEL:
            cancelLongPressRipple();
            pressPoint = null;
            break;
        case MotionEvent.ACTION_UP:
            cancelLongPressRipple();

            if(pressPoint == null) {
                // An up event counts as a press point only when it lands inside the view.
                if (event.getX() >= 0 && event.getX() < view.getWidth()
                        && event.getY() >= 0 && event.getY() < view.getHeight()) {
                    pressPoint = new Point((int)event.getX(), (int)event.getY());
                }
            }
            break;
        case MotionEvent.ACTION_MOVE: // Finger moves
            // Moves within the slop margin keep updating the touch point; moving farther away
            // cancels the long press.
            if (isWithinSlop(event.getX(), event.getY(), touchSlop)) {
                pressPoint = new Point((int)event.getX(), (int)event.getY());
                downPoint = pressPoint;
            } else {
                cancelLongPressRipple();
            }
            break;
        }

        // Returns whether touches are consumed, which depends only on the enabled flag.
        return enabled;
    }

    /**
     * Detects long press.
     *
     * @param v the clicked view
     * @return always false, the long click is not consumed
     */
    @Override
    public boolean onLongClick(final View v) {
        // Falls back to the view's center when no down event was seen.
        Point point = downPoint != null ? downPoint
                : new Point(view.getWidth() / 2, view.getHeight() / 2);
        if (enabled) {
            if (longPressRipple == null && view.isEnabled()) {
                // A long press ripple lasts 2500 ms.
                startLongPressRipple(colorResId, 2500, point.x, point.y);
                if (this.callbackRef != null && this.callbackRef.get() != null) {
                    this.callbackRef.get().onLongPressStarted();
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Is the touch point within the slop region?
     *
     * @param x the x location of finger/cursor.
     * @param y the y location of finger/cursor.
     * @param slop the slop in pixels.
     * @return boolean
     */
    private boolean isWithinSlop(final float x, final float y, final float slop) {
        // The slop widens the view bounds on every side, e.g. width 100 and slop 8 accepts x from
        // -8 up to 108.
        return x >= -slop && y >= -slop && x < (view.getWidth() + slop)
                && y < (view.getHeight() + slop);
    }

    /**
     * Cancel any running long press ripple animation.
     */
    private void cancelLongPressRipple() {
        if (longPressRipple != null) {
            view.clearAnimation();
            longPressRipple = null;
            view.invalidate();
            if (this.callbackRef != null && this.callbackRef.get() != null) {
                this.callbackRef.get().onLongPressCancelled();
            }
        }
    }

    public interface RippleCallback {
        public void onLongPressStarted();

        public void onLongPressCancelled();
    }

    /**
     * Sets the path used to clip the canvas.
     *
     * @param path {@link Path} to clip with
     */
    public void setClipPath(Path path) {
        clipPath = path;
    }

    private void restoreBackground() {
        // Values of zero or less, including -1, mean there is nothing to apply.
        if (pendingBackgroundRes > 0) {
            if (!useCardBackground) {
                this.view.setBackgroundResource(pendingBackgroundRes);
            } else {
                // Only valid when the view is a CardView; setUseCardBackground(true) on another
                // view type throws here.
                final CardView cardView = (CardView) this.view;
                cardView.setCardBackgroundColor(AppUtils.getResourceColor(cardView.getResources(), pendingBackgroundRes));
            }
            pendingBackgroundRes = -1;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (listenerRef != null && listenerRef.get() != null && pressRipple != null) {
            listenerRef.get().onAnimationStart(animation);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        restoreBackground();
        // The press ripple is cleared whether or not the caller's listener is still alive.
        longPressRipple = null;
        final boolean hadPressRipple = pressRipple != null;
        pressRipple = null;
        if (listenerRef != null && listenerRef.get() != null && hadPressRipple) {
            listenerRef.get().onAnimationEnd(animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        if (listenerRef != null && listenerRef.get() != null && pressRipple != null) {
            listenerRef.get().onAnimationRepeat(animation);
        }
    }
}
