/*
 * Draws its text turned a quarter turn by rotating the canvas before drawing the text layout, and
 * swaps width and height during measuring so the view's box fits the turned text. Bottom vertical
 * gravity selects a counter-clockwise turn, read bottom to top; any other gravity turns the text
 * clockwise.
 */
package com.norvotix.widgets.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

import android.support.v7.widget.AppCompatTextView;

public class VerticalTextView extends AppCompatTextView {
    /**
     * Chosen once in the constructor from the XML gravity and not updated if the gravity changes
     * later.
     */
    public final boolean rotateClockwise;

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final int gravity = getGravity();

        if (Gravity.isVertical(gravity)) {
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
                setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK)
						| Gravity.TOP);
                rotateClockwise = false;
            } else {
                rotateClockwise = true;
            }
        } else {
            rotateClockwise = true;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Color and drawable state are set here because the layout is drawn directly rather than
        // through the superclass's onDraw.
        final TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();

        canvas.save();
        if (rotateClockwise) {
            // Shifting by the width and then rotating 90 degrees places the text origin at the top
            // right, so lines read top to bottom; the other branch starts at the bottom left and
            // reads bottom to top.
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
        } else {
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
        }

        // Applied after the rotation, so the padding offsets are measured in the turned frame.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());

        if (getLayout() != null)
            getLayout().draw(canvas);
        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped, so the text is laid out using the available height as
        // its width; a 200 by 40 result is then stored as 40 by 200.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }
}
