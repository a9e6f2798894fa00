/*
 * Shows its bitmap scrolled sideways with wrap-around, so the part pushed off one edge comes back
 * in at the other. A BitmapDrawable passed to any setImage method is kept as the source, and an
 * offscreen bitmap of the same pixel size is made with a canvas over it. scrollBy and snapToGrid
 * move a pixel offset. redraw then paints the source twice into the offscreen bitmap at that
 * offset and shows the result as the image.
 */
package com.norvotix.base.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class LoopImageView extends AppCompatImageView
{
    private Bitmap loopBitmap;
    private Canvas loopCanvas;
    private BitmapDrawable sourceDrawable;
    private int offset;
    /**
     * Set only while redraw shows loopBitmap, because setImageBitmap leads back into
     * captureDrawable; the flag makes that call return early so the original stays the source.
     */
    private boolean updatingBitmap;

    public LoopImageView(Context context)
    {
        super(context);
        init();
    }

    public LoopImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public LoopImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        offset = 0;
        setWillNotDraw(false);
        updatingBitmap = false;
    }

    public void scrollBy(int pixels)
    {
        if (pixels != 0)
        {
            offset += pixels;
            redraw();
            invalidate();
        }
    }

    /**
     * Rounds offset to the nearest multiple of width / cells: with width 400 and cells 4,
     * cellWidth is 100, so offset 130 (remainder 30 < 50) becomes 100 and offset 160 becomes 200.
     * cells must be between 1 and the width so cellWidth is not zero. A negative offset has a
     * negative remainder and moves toward zero.
     */
    public void snapToGrid(int cells, boolean redraw)
    {
        int width = getWidth();
        if (width == 0)
        {
            // Before layout there is no width to snap to, so the offset starts over at zero.
            offset = 0;
        }
        else
        {
            int cellWidth = width / cells;
            int remainder = offset % cellWidth;
            if (remainder >= cellWidth / 2)
            {
                offset += (cellWidth - remainder);
            }
            else
            {
                offset -= remainder;
            }
        }

        if (redraw)
        {
            redraw();
            invalidate();
        }
    }

    @Override
    public void setImageResource(int resId)
    {
        super.setImageResource(resId);
        captureDrawable();
    }

    @Override
    public void setImageURI(Uri uri)
    {
        super.setImageURI(uri);
        captureDrawable();
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        captureDrawable();
    }

    @Override
    public void setImageBitmap(Bitmap bm)
    {
        super.setImageBitmap(bm);
        captureDrawable();
    }

    private void redraw()
    {
        if (sourceDrawable == null)
        {
            return;
        }

        int width = getWidth();
        if (width <= 0)
        {
            return;
        }

        // Wraps the offset into [0, width): with width 400, offset 500 becomes 100, and offset
        // -100 stays -100 after % and then becomes 300.
        offset %= width;
        if (offset < 0)
        {
            offset += width;
        }

        Bitmap bitmap = sourceDrawable.getBitmap();
        int bitmapWidth = bitmap.getWidth();
        // The offset is in view pixels but the copies are placed in bitmap pixels: offset 100 of
        // width 400 is 0.25, so on an 800-pixel bitmap the copies land at x 200 and x -600.
        float normalizedOffset = offset / (float) getWidth();
        // Clears the last frame so transparent source pixels do not show old content.
        loopCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        loopCanvas.drawBitmap(bitmap, normalizedOffset * bitmapWidth, 0, null);
        loopCanvas.drawBitmap(bitmap, normalizedOffset * bitmapWidth - bitmapWidth, 0, null);

        updatingBitmap = true;
        setImageBitmap(loopBitmap);
        updatingBitmap = false;
    }

    private void captureDrawable()
    {
        if (updatingBitmap)
        {
            return;
        }

        Drawable drawable = getDrawable();
        // Only bitmap drawables can be shifted; for any other drawable the previous source and
        // offscreen bitmap are kept.
        if (drawable == null || !(drawable instanceof BitmapDrawable))
        {
            return;
        }
        sourceDrawable = (BitmapDrawable) drawable;

        // By now super has already replaced the shown drawable, so the old offscreen bitmap is
        // released before one sized to the new source is made.
        if (loopBitmap != null)
        {
            loopBitmap.recycle();
        }

        loopBitmap = Bitmap.createBitmap(sourceDrawable.getBitmap().getWidth(), sourceDrawable.getBitmap().getHeight(), Bitmap.Config.ARGB_8888);
        loopCanvas = new Canvas(loopBitmap);
    }
}
