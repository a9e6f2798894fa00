/*
 * Draws a thin stroked separator along the bottom of the view, either a straight line or a line
 * with a triangular peak at its center. The path is rebuilt from the current width and height on
 * every size or type change, and onDraw only strokes it with a paint whose color and width come
 * from resources. The default type is the triangle.
 */
package com.norvotix.base.ui.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import unnamed.AppUtils;

public class ItemSeparator extends View {

    public enum SeparatorType {
        ST_LINE, ST_TRIANGLE
    }

    private Paint paint;
    private SeparatorType separatorType;
    private Path path;
    private boolean reversed;

    public ItemSeparator(Context context) {
        super(context);
        initPaint(context);
    }

    public ItemSeparator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public ItemSeparator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ItemSeparator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint(context);
    }

    public void setSeparatorType(SeparatorType type) {
        separatorType = type;
        // Uses the current size, which is 0 by 0 before the first layout; onSizeChanged rebuilds
        // the path once a real size arrives.
        buildPath(getWidth(), getHeight());
        invalidate();
    }

    private void initPaint(Context context) {
        setWillNotDraw(false);
        separatorType = SeparatorType.ST_TRIANGLE;
        reversed = false;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(AppUtils.getColorCompat(context, 2131034261));
        paint.setStrokeWidth(context.getResources().getDimensionPixelSize(2131099894));
        paint.setStyle(Paint.Style.STROKE);
        // Round caps soften the line ends, while miter joins keep the peak pointed.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.MITER);

        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Returns early for calls that report the same size, so the path is rebuilt only on a real
        // change.
        if (w == oldw && h == oldh) {
            return;
        }

        buildPath(w, h);
    }

    private void buildPath(int width, int height) {
        float halfW = (float)width / 2f;
        // Raised by half the stroke width so the lower half of the stroke stays inside the view;
        // the cast truncates to whole pixels.
        int bottomY = (int)((float)height - paint.getStrokeWidth() / 2f);
        float startPos;
        float endPos;
        // unless reversed, the line is inset by a tenth of the width on each side
        if (!reversed) {
            endPos = 0.9f * width;
            startPos = width - endPos;
        } else {
            endPos = width;
            startPos = 0f;
        }

        path.reset();
        path.moveTo(startPos, bottomY);

        switch (separatorType) {
            case ST_LINE:
                path.lineTo(endPos, bottomY);
                break;
            case ST_TRIANGLE:
                // The peak's half-width equals its height bottomY, so both sides slope at 45
                // degrees. Example: width 300, height 20 and stroke 4 give bottomY 18, a line from
                // 30 to 270, and a peak that rises from 132 to (150, 0) and falls back at 168.
                path.lineTo(halfW - bottomY, bottomY);
                path.lineTo(halfW, 0f);
                path.lineTo(halfW + bottomY, bottomY);
                path.lineTo(endPos, bottomY);
                break;
            default:
                break;
        }
    }
}
