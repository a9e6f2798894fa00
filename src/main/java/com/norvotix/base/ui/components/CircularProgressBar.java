/*
 * Draws a ring whose filled sweep is progress / max, clamped to between empty and full. Both
 * setters clamp negatives to 0 and call invalidate, and onDraw sizes everything from the smaller
 * padded side of the view.
 */
package com.norvotix.base.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top with progress / max. The inner layout type chooses what
 * is drawn inside the ring: nothing, the progress count, or the share in percent.
 */
public class CircularProgressBar extends View {

    /**
     * ILT_IMAGE_PROGRESS draws the percentage text; no image is drawn.
     */
    public enum InnerLayoutType {
        ILT_EMPTY,
        ILT_PROGRESS_TEXT,
        ILT_IMAGE_PROGRESS,
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private InnerLayoutType innerLayoutType = InnerLayoutType.ILT_EMPTY;
    private int max = 100;
    private int progress = 0;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(0xFFE0E0E0);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xFF43A047);
        textPaint.setColor(0xFF212121);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setInnerLayoutType(InnerLayoutType type) {
        innerLayoutType = type;
        invalidate();
    }

    public void setMax(int max) {
        this.max = Math.max(0, max);
        invalidate();
    }

    public void setProgress(int progress) {
        // Progress may exceed max; fraction() caps the sweep at a full ring.
        this.progress = Math.max(0, progress);
        invalidate();
    }

    // An empty maximum shows an empty ring.
    private float fraction() {
        // For example, progress 30 and max 120 give 0.25, which is a 90-degree arc and "25%".
        return max == 0 ? 0f : Math.min(1f, progress / (float) max);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, a 200 by 120 view without padding gives a size of 120.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0)
            return;
        float stroke = size / 10f;
        trackPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // With size 120 the stroke is 12 and the radius 54, so the stroke's outer edge (54 + 6)
        // reaches the bounds.
        float radius = (size - stroke) / 2f;
        ring.set(cx - radius, cy - radius, cx + radius, cy + radius);

        canvas.drawOval(ring, trackPaint);
        // -90 starts the arc at the top, and a positive sweep runs clockwise.
        canvas.drawArc(ring, -90f, 360f * fraction(), false, arcPaint);

        String text = null;
        if (innerLayoutType == InnerLayoutType.ILT_PROGRESS_TEXT)
            text = String.valueOf(progress);
        else if (innerLayoutType == InnerLayoutType.ILT_IMAGE_PROGRESS)
            text = Math.round(fraction() * 100) + "%";
        if (text != null) {
            textPaint.setTextSize(size / 4f);
            // The ascent is negative and the descent positive, so subtracting half their sum
            // centres the text vertically on cy.
            canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
        }
    }
}
