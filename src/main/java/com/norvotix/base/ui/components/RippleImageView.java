/*
 * An image view that can show its picture through a circle in one of three modes. setRipplePos
 * stores the circle's centre and radius and, unless the mode is RM_NONE, rebuilds clipPath from
 * them. In RM_CLIP, onDraw clips the canvas to that circle before the normal image drawing. In
 * RM_TRANSPARENT it skips normal drawing and paints the bitmap itself twice, tinted by inPaint
 * inside the circle and by outPaint outside it. RM_NONE draws normally. The tints come from
 * rippleColor and two alpha values set through the setters.
 */
package com.norvotix.base.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;

import unnamed.AppUtils;

public class RippleImageView extends AppCompatImageView
{
    public enum RippleMode
    {
        RM_CLIP, RM_TRANSPARENT, RM_NONE
    }

    private Path clipPath;
    private Paint inPaint, outPaint;
    private Rect clipBounds;

    private RippleMode rippleMode;
    private Point center;
    /**
     * A radius of 0 means no circle yet; center is only made by setRipplePos, so a radius above 0
     * means center is set.
     */
    private int radius = 0, padding, rippleColor, inAlpha, outAlpha;

    public RippleImageView(Context context)
    {
        super(context);
        init(context);
    }

    public RippleImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public RippleImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context)
    {
        if (Build.VERSION.SDK_INT <= 17)
        {
            AppUtils.setLayerTypeIfLegacy(this, true);
        }

        inAlpha = 255;
        outAlpha = 255;

        rippleMode = RippleMode.RM_NONE;

        // Read from a dimension resource; updateClipPath subtracts it from the circle centre.
        padding = context.getResources().getDimensionPixelSize(2131099816);

        inPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        outPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    public void setRippleMode(RippleMode mode)
    {
        rippleMode = mode;
        invalidate();
    }

    public void setRipplePos(int x, int y, int r)
    {
        if (center == null)
        {
            center = new Point();
        }

        center.x = x;
        center.y = y;
        radius = r;

        if (rippleMode != RippleMode.RM_NONE)
        {
            updateClipPath();
        }
        else
        {
            // In RM_NONE the path is dropped, so RM_CLIP then draws the whole image until
            // setRipplePos is called again.
            clipPath = null;
        }
    }


    public void setRippleColorRes(int resId)
    {
        rippleColor = AppUtils.getColorCompat(getContext(), resId);

        // The paint filters are rebuilt with the new colour.
        setRippleInAlpha(inAlpha);
        // The order matters: the out tint is scaled by inAlpha, so the in alpha must be updated
        // first.
        setRippleOutAlpha(outAlpha);
    }

    public void setRippleInAlpha(int alpha)
    {
        // Clamped to 0..255, so 300 becomes 255. outPaint keeps its old scaled tint until
        // setRippleOutAlpha runs again.
        inAlpha = Math.max(0, Math.min(255, alpha));
        if (inPaint == null)
        {
            return;
        }
        int tone = Color.argb(inAlpha, Color.red(rippleColor), Color.green(rippleColor), Color.blue(rippleColor));
        // SRC_ATOP lays the tone only over the bitmap's non-transparent pixels, so the image keeps
        // its shape.
        inPaint.setColorFilter(new PorterDuffColorFilter(tone, PorterDuff.Mode.SRC_ATOP));
    }

    public void setRippleOutAlpha(int alpha)
    {
        outAlpha = Math.max(0, Math.min(255, alpha));
        // The out alpha is relative to the in alpha: in 128 with out 255 gives 128, and in 128
        // with out 64 gives 32.
        int scaledOutAlpha = Math.round(outAlpha * inAlpha / 255f);
        if (outPaint == null)
        {
            return;
        }

        int tone = Color.argb(scaledOutAlpha, Color.red(rippleColor), Color.green(rippleColor), Color.blue(rippleColor));
        outPaint.setColorFilter(new PorterDuffColorFilter(tone, PorterDuff.Mode.SRC_ATOP));
    }

    public void reset()
    {

    }

    /**************************************************************************************************************************************
     * INTERNAL LOGIC
     **************************************************************************************************************************************/

    private void updateClipPath()
    {
        if (clipPath == null)
        {
            clipPath = new Path();
        }
        else
        {
            clipPath.reset();
        }
        // Turns the coordinates given to setRipplePos into this view's own, using getLeft, getTop
        // and padding at the time of the call; left 50, padding 8 and x 100 give a centre x of 42.
        int translateX = -getLeft() - padding;
        int translateY = -getTop() - padding;
        clipPath.addCircle(translateX + center.x, translateY + center.y, radius, Path.Direction.CW);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w == oldw && h == oldh)
            return;
        clipBounds = new Rect(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        switch (rippleMode)
        {
            case RM_CLIP:
                // With no path, RM_CLIP draws the whole image.
                if (clipPath != null)
                {
                    try
                    {
                        canvas.clipPath(clipPath);
                    }
                    catch (UnsupportedOperationException e)
                    {
                        // clipping unsupported here; draw without it
                    }
                }
                else
                {
                    Log.i("riv", "test");
                }
                break;

            case RM_TRANSPARENT:
                drawTransparent(canvas);
                // Returns so super.onDraw does not draw the image a third time without the clip.
                return;

            case RM_NONE:
                break;
        }

        super.onDraw(canvas);
    }

    private void drawTransparent(Canvas canvas)
    {
        // With no circle, the whole image gets the out tint.
        if (radius <= 0)
        {
            drawBitmapWith(canvas, outPaint);
        }
        else
        {
            // clipPath is null if setRipplePos ran while the mode was RM_NONE, so it is built here.
            if (clipPath == null)
            {
                updateClipPath();
            }
            // save and restore keep the circle clip to the inner draw, so the second clip starts
            // again from the full canvas.
            canvas.save();
            try
            {
                canvas.clipPath(clipPath);
                drawBitmapWith(canvas, inPaint);
            }
            catch (UnsupportedOperationException e)
            {
                // clipping unsupported here; skip the inner part
            }
            canvas.restore();
            // Clipping out the circle leaves the area outside it for the second draw.
            canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
            drawBitmapWith(canvas, outPaint);
        }
    }

    private void drawBitmapWith(Canvas canvas, Paint paint)
    {
        // Drawables that are not BitmapDrawable are skipped, like a null drawable.
        final BitmapDrawable drawable = getDrawable() instanceof BitmapDrawable ? (BitmapDrawable) getDrawable() : null;
        if (drawable == null)
        {
            return;
        }

        Bitmap srcBitmap = drawable.getBitmap();

        final RectF dstRect = new RectF(0, 0, getWidth(), getHeight());
        final RectF bmpRect = new RectF(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
        final Matrix m = new Matrix();
        // Scales the bitmap to fit the view, keeping its aspect ratio, and centres it; a 200 by
        // 100 bitmap in a 400 by 400 view is drawn at 400 by 200 with its top at y 100. The
        // ImageView's own scale type and padding are not applied.
        m.setRectToRect(bmpRect, dstRect, Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(srcBitmap, m, paint);
    }
}
