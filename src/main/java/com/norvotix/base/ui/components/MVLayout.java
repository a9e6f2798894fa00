/*
 * Resizes the frame to an exact box, 1.91 times as wide as it is tall, that fits the space the
 * parent offers. computeSize works out that box from the measure specs, and onMeasure passes it on
 * as exact specs to the normal FrameLayout measuring.
 */
package com.norvotix.base.ui.components;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.AppUtils;

public class MVLayout extends FrameLayout {
    private boolean useWideRatio;
    private float aspectRatio;

    public MVLayout(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public MVLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public MVLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) 
    {
        // Read once when the view is built; it picks which side the box is first sized from.
        useWideRatio = AppUtils.isLandscape(context);
        aspectRatio = 1.91f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Point newMeasure = computeSize(widthMeasureSpec, heightMeasureSpec);
        if (newMeasure != null) {
            super.onMeasure(newMeasure.x, newMeasure.y);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    // Fits a box with the aspect ratio (wide or tall) into the measured bounds.
    private Point computeSize(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Starts from the smaller positive side of the measured space so that the box first fits
        // along that side.
        float smallerDimen = (widthSize > 0 && heightSize > 0)
                ? Math.min(widthSize, heightSize) : Math.max(widthSize, heightSize);

        // In wide mode the smaller side becomes the height and the width is 1.91 times it;
        // otherwise it becomes the width and the height is that divided by 1.91. Example, wide
        // mode with 1080 by 600 offered: 1146 by 600 at first, then the width check below scales
        // it to 1080 by about 565.
        float largerDimen = smallerDimen * (useWideRatio ? aspectRatio : 1);
        float smallerNewDimen = smallerDimen * (!useWideRatio ? (1 / aspectRatio) : 1);

        // A size of 0 sets no limit on that side, so it is not checked; if both sizes are 0 the
        // box is 0 by 0.
        if (heightSize > 0 && smallerNewDimen > heightSize) {
            largerDimen = largerDimen * (heightSize / smallerNewDimen);
            smallerNewDimen = heightSize;
        }

        if (widthSize > 0 && largerDimen > widthSize) {
            smallerNewDimen = smallerNewDimen * (widthSize / largerDimen);
            largerDimen = widthSize;
        }

        int newWidth = MeasureSpec.makeMeasureSpec(Math.round(largerDimen), MeasureSpec.EXACTLY);
        int newHeight = MeasureSpec.makeMeasureSpec(Math.round(smallerNewDimen), MeasureSpec.EXACTLY);
        return new Point(newWidth, newHeight);
    }
}
