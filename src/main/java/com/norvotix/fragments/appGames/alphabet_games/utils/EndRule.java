/*
 * Draws the right bracket of a writing rule, mirroring BeginRule. The bracket is a vertical stroke
 * from the padding offset, a bottom-right quarter-circle corner, and a horizontal stroke running
 * left from the corner. setRuleSize turns an x position endPoint into length using measuredWidth,
 * so it must run after the view is measured; before that, measuredWidth is 0. It then sets the
 * height and a negative right margin, and invalidates.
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

public class EndRule extends View
{
    public Paint paint;
    public Path path;
    public final float strokeWidth = getResources().getInteger(R.integer.end_begin_rule_strokeWidth);
    public float measuredWidth = 0;
    public float measuredHeight = 0;
    /**
     * Starts at 0, so until setRuleSize runs, endX equals measuredWidth and the horizontal stroke
     * has no length to the left.
     */
    public float length = 0;
    public float cornerRadius, padding = 10;

    public EndRule(Context context, AttributeSet attrs)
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
        cornerRadius = 4 * strokeWidth;
    }

    public void setRuleSize(float padding, float endPoint, int characterTopSpace)
    {
        this.padding = padding;

        // For example, with measuredWidth 300, endPoint 220 and strokeWidth 3, length is 83 and
        // onDraw ends the stroke at x = 217, one stroke width left of endPoint.
        float endRuleLineWidth = measuredWidth - endPoint;
        length = endRuleLineWidth + strokeWidth;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // A negative right margin of two stroke widths pushes the view past its right bound.
        params.setMargins(0, 0, (int) -(strokeWidth * 2f), 0);
        params.height = characterTopSpace + (int)padding + (int)(strokeWidth * 1.5f);
        setLayoutParams(params);

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        float startX = measuredWidth - strokeWidth;
        float startY = padding;
        // Unlike BeginRule, the vertical stroke ends one corner radius above the bottom edge
        // itself, not above the inset baseline.
        float endY = measuredHeight - cornerRadius, endX = measuredWidth - length;
        float startX1 = measuredWidth - cornerRadius;
        float endY1 = measuredHeight - strokeWidth;

        path.moveTo(startX, startY);
        path.lineTo(startX, endY);

        RectF rectF = new RectF();
        rectF.set(measuredWidth - (cornerRadius * 2f), measuredHeight - (cornerRadius * 2f), measuredWidth - strokeWidth, measuredHeight - strokeWidth);
        // Starting at 0 (3 o'clock) and sweeping 90 clockwise traces the bottom-right quarter.
        path.addArc(rectF, 0, 90);
        path.moveTo(startX1, endY1);
        // The line is drawn from the corner toward x = measuredWidth - length, so it runs length
        // to the left from the right edge of the view.
        path.lineTo(endX, endY1);

        canvas.drawPath(path, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        // init replaces paint and path, so the path is empty at the next onDraw after a measure
        // pass.
        init();
    }
}
