/*
 * Draws a bitmap over a ProgressBar and slides it horizontally so that its position follows the
 * progress value. The bitmap is decoded and scaled to fit the view whenever the size changes, and
 * updateImageOffset turns progress into an x offset through computeOffset. setProgress either
 * applies the new offset at once or hands the old and new values to ProgressAnimation, which
 * recomputes the offset on every frame for half a second. In right-to-left layouts the offset is
 * measured from the right edge.
 */
package com.norvotix.base.ui.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

import unnamed.AppUtils;

public class GProgressBar extends ProgressBar {

    private Bitmap progressImage;
    /**
     * Any negative value means no image.
     */
    private int progressImageResId;
    private Rect imageBounds;
    /**
     * Pixel distance of the bitmap from the start edge, recomputed on progress and size changes.
     */
    private int imageOffset;
    private boolean mirrored;
    private ProgressAnimation progressAnimation;

    public GProgressBar(Context context) {
        super(context);
        init();
    }

    public GProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        progressImage = null;
        progressImageResId = 2131165471;
        imageBounds = null;
        imageOffset = 0;

        progressAnimation = new ProgressAnimation(this);
        mirrored = AppUtils.isRtl(this);
    }

    /**
     * Before the first size change imageBounds is null, so the image is cleared here;
     * onSizeChanged later loads it from the stored id.
     */
    public void setProgressImageResId(int resId) {
        progressImageResId = resId;
        if (imageBounds != null && progressImageResId >= 0) {
            loadScaledImage(imageBounds, progressImageResId);
        } else {
            progressImage = null;
        }
    }

    private void setImageOffset(int from, float diff) {
        updateImageOffset(from, diff);
    }

    @Override
    public synchronized void setProgress(int progress) {
        int from = getProgress();
        super.setProgress(progress);

        // progressAnimation is null until init runs, so any call made before then takes the
        // immediate path. An unchanged value also stops a running animation and redraws in place.
        if (progressAnimation == null || from == progress) {
            clearAnimation();
            updateImageOffset(progress, 0f);
            invalidate();
        } else {
            // Animates from the value shown before super.setProgress to the new one.
            progressAnimation.setRange(from, progress);
            startAnimation(progressAnimation);
        }
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (progressImage != null) {
            if (mirrored) {
                // Mirrors the left-to-right position: the bitmap's right edge sits imageOffset
                // pixels from the view's right edge.
                canvas.drawBitmap(progressImage, getWidth() - imageOffset - progressImage.getWidth(),
                        0, null);
            } else {
                canvas.drawBitmap(progressImage, imageOffset, 0, null);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A zero or negative size keeps the previous bitmap and offset.
        if (w <= 0 || h <= 0) {
            return;
        }

        if (w != oldw || h != oldh) {
            imageBounds = new Rect(0, 0, w, h);
            if (progressImageResId >= 0) {
                loadScaledImage(imageBounds, progressImageResId);
            } else {
                progressImage = null;
            }

            // The offset depends on the view width and the bitmap width, and either may have just
            // changed.
            updateImageOffset(getProgress(), 0f);
        }
    }

    /**
     * Scales uniformly so the whole bitmap fits inside the view. Example: a 600x40 bar and an
     * 80x80 image give ratios 7.5 and 0.5, so the image becomes 40x40. Filtering is turned off in
     * createScaledBitmap.
     */
    private void loadScaledImage(Rect bounds, int resId) {
        Bitmap imageBmp = BitmapFactory.decodeResource(getResources(), resId);

        // compute the scale ratio
        float ratioX = (float)bounds.width() / (float)imageBmp.getWidth();
        float ratioY = (float)bounds.height() / (float)imageBmp.getHeight();
        float ratio = Math.min(ratioX, ratioY);

        Rect scaledRect = new Rect(0, 0, Math.round(ratio * imageBmp.getWidth()),
                Math.round(ratio * imageBmp.getHeight()));
        progressImage = Bitmap.createScaledBitmap(imageBmp, scaledRect.width(),
                scaledRect.height(), false);
    }

    private void updateImageOffset(int percentage, float diff) {
        int max = getMax();
        float percentInterval;
        int imageWidth;

        // A max of 0 or 1 would make computeOffset divide by zero or by a negative number, and an
        // unmeasured view has no width to move across, so both cases pin the image to the start.
        if (max <= 1 || getWidth() <= 0) {
            imageOffset = 0;
        } else {
            // diff carries the partial step from ProgressAnimation and is 0 for direct updates.
            percentInterval = (float)percentage + diff;
            imageWidth = (progressImage != null ? progressImage.getWidth() : 0);

            imageOffset = computeOffset(percentInterval, (float)max, getWidth(), imageWidth);
        }
    }

    /**
     * Works out to progress * (viewWidth - imageWidth) / (max - 1), so the image starts at 0 and
     * its right edge reaches the view's edge at progress max - 1. Example: max 101, width 500,
     * image 100 and progress 50 give 250 - 50 = 200.
     */
    private static int computeOffset(float progress, float max, float viewWidth, float imageWidth) {
        float maxWidth = max - 1;
        float interpolant = progress / maxWidth;
        float imageRatio = imageWidth / maxWidth;

        return Math.round(interpolant * viewWidth - progress * imageRatio);
    }

    /**
     * Animation class to handle the animated change in progress value.
     */
    static class ProgressAnimation extends Animation {

        /**
         * Weak so that a pending animation does not keep the bar reachable; once the bar is gone,
         * frames do nothing.
         */
        final WeakReference<GProgressBar> barRef;
        int fromProgress;
        int toProgress;

        public ProgressAnimation(GProgressBar bar) {
            barRef = new WeakReference<>(bar);
            setDuration(500);
            setInterpolator(new AccelerateDecelerateInterpolator());
            fromProgress = 0;
            toProgress = 0;
        }

        public void setRange(int from, int to) {
            fromProgress = from;
            toProgress = to;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            GProgressBar bar = barRef.get();
            if (bar == null) {
                return;
            }

            // Interpolates in progress units: going from 20 to 60, eased time 0.25 gives the
            // offset for progress 30.
            bar.setImageOffset(fromProgress, interpolatedTime * (toProgress - fromProgress));
            bar.invalidate();
        }
    }
}
