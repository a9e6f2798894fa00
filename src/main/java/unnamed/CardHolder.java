package unnamed;

import android.graphics.drawable.BitmapDrawable;
import android.view.animation.Animation;

import com.norvotix.base.R;
import com.norvotix.base.ui.components.RippleCardView;
import com.norvotix.base.ui.components.RippleImageView;

import java.lang.ref.WeakReference;

/**
 * One answer card of the card games. A pick runs a ripple in the answer's colour over the card and
 * its image, leaves the card in that colour, and tells the page when the ripple is over.
 */
final class CardHolder implements RippleCardView.RippleListener
{
    interface CardHolderListener
    {
        void onTimeout();
    }

    /**
     * Held weakly so a card does not keep its page alive; onAnimationEnd skips the call once the
     * page is gone.
     */
    private final WeakReference<CardHolderListener> listenerRef;
    private final RippleCardView cardView;
    private final RippleImageView imageView;
    private final boolean imageMode;

    CardHolder(CardHolderListener listener, RippleCardView cardView, RippleImageView imageView, boolean imageMode)
    {
        this.listenerRef = new WeakReference<>(listener);
        this.cardView = cardView;
        this.imageView = imageView;
        this.imageMode = imageMode;
    }

    int getViewId()
    {
        return cardView.getId();
    }

    /**
     * A pick made before the page was rebuilt: the card and image take the colour at once.
     */
    void applyResult(boolean positive, boolean imageMode)
    {
        cardView.setCardBackgroundColor(AppUtils.getColorCompat(cardView.getContext(), colorOf(positive)));
        // The imageMode parameter decides here, not the field; && keeps tint, which changes the
        // image view's ripple settings, from running when it is false.
        if (imageMode && tint(positive))
        {
            // The ripple is set to radius 0 and the area outside it is drawn at half alpha, so the
            // tint covers the image at once instead of growing.
            imageView.setRipplePos(0, 0, 0);
            imageView.setRippleOutAlpha(128);
        }
    }

    /**
     * Tints the image under the ripple that animateResult starts.
     */
    void showResult(boolean positive)
    {
        // With the outside alpha at 0, only the area inside the ripple is tinted, and
        // onRippleDrawn grows that area with the card's ripple.
        if (imageMode && tint(positive))
            imageView.setRippleOutAlpha(0);
    }

    void animateResult(boolean positive)
    {
        // This holder is passed as the listener, so it gets the draw callbacks and the end
        // callback of this ripple.
        cardView.startRipple(colorOf(positive), colorOf(positive), 500, this, false);
    }

    private static int colorOf(boolean positive)
    {
        return positive ? R.color.ripple_success : R.color.ripple_error;
    }

    /**
     * Only a loaded picture can be tinted; the image view draws it as a bitmap.
     */
    private boolean tint(boolean positive)
    {
        if (!(imageView.getDrawable() instanceof BitmapDrawable))
            return false;

        imageView.setRippleColorRes(colorOf(positive));
        imageView.setRippleInAlpha(128);
        imageView.setRippleMode(RippleImageView.RippleMode.RM_TRANSPARENT);
        return true;
    }

    @Override
    public void onRippleDrawn(int x, int y, int radius, int alpha)
    {
        if (imageMode)
        {
            // The card's ripple position and radius are copied to the image so both ripples grow
            // together.
            imageView.setRipplePos(x, y, radius);
            imageView.invalidate();
        }
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // Tells the page that the pick is over, unless the page has been collected.
        if (listenerRef.get() != null)
            listenerRef.get().onTimeout();
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
}
