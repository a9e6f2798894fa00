/*
 * Draws the left bracket of a writing rule. The bracket is a vertical stroke starting at the
 * padding offset, a quarter-circle corner at the bottom left, and a horizontal stroke running
 * right to length + strokeWidth. setRuleSize stores padding and length, sets the view's height,
 * shifts it left with a negative margin and invalidates, so onDraw repaints with the new values.
 * onMeasure stores the size that onDraw uses and re-runs init. The parent must be a
 * RelativeLayout, because setRuleSize casts the layout params.
 */
package com.norvotix.fragments.appGames.alphabet_games.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvotix.italian.R;

public class BeginRule extends View
{
    public Paint paint;
    public Path path;
    /**
     * Read once at construction from an integer resource. It sets the line width, the inset from
     * the view's edges and, through init, the corner radius.
     */
    public final float strokeWidth = getResources().getInteger(R.integer.end_begin_rule_strokeWidth);
    public float measuredWidth = 0;
    public float measuredHeight = 0;
    public float length = 100;
    public float cornerRadius, padding = 10;

    public BeginRule(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public final void init()
    {
        paint = new Paint();
        paint.setColor(getContext().getColor(R.color.rule_line_color));
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        path = new Path();
        // For example, strokeWidth 3 gives cornerRadius 12 and a 24-wide arc box.
        cornerRadius = 4 * strokeWidth;
    }

    public void setRuleSize(float padding, float length, int characterTopSpace)
    {
        this.padding = padding;
        this.length = length;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // A negative left margin of two stroke widths pulls the view left of its laid-out
        // position.
        params.setMargins((int) -(strokeWidth * 2f), 0, 0, 0);
        // For example, characterTopSpace 40, padding 10 and strokeWidth 3 give 40 + 10 + (int)4.5
        // = 54.
        params.height = characterTopSpace + (int)padding + (int)(strokeWidth * 1.5f);
        setLayoutParams(params);

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        float startX = strokeWidth, startY = padding;
        // The vertical stroke stops one corner radius above the baseline. The baseline endY1 sits
        // one stroke width above the bottom edge, keeping the stroke inside the view.
        float startY1 = measuredHeight - (cornerRadius + startX), endX1 = startX + cornerRadius, endY1 = measuredHeight - startX;
        float startX2 = endX1, endX2 = length + startX;

        path.moveTo(startX, startY);
        path.lineTo(startX, startY1);

        RectF rectF = new RectF();
        rectF.set(startX, measuredHeight - (cornerRadius * 2f), endX1 + cornerRadius, endY1);
        // Android angles run clockwise from 3 o'clock, so starting at 90 and sweeping 90 traces
        // the bottom-left quarter joining the two straight strokes.
        path.addArc(rectF, 90, 90);
        // The path moves to the arc's bottom end before the horizontal stroke, so the horizontal
        // stroke begins where the curve ends.
        path.moveTo(startX2, endY1);
        path.lineTo(endX2, endY1);

        canvas.drawPath(path, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        // init here replaces paint and path with new objects, so the path is empty for the next
        // onDraw after a measure pass.
        init();
    }
}
