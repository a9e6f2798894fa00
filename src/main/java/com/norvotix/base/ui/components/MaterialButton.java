/*
 * A button that can draw a rounded-rect shadow behind its background and a touch ripple under its
 * text, and can measure itself as a square. initAttributes reads corner radius, elevation, ripple
 * colour and flags from the MaterialButton styleable. Below API 21 it makes a ShadowPainter and
 * wraps each later background in a ShadowInsetDrawable; from API 21 it uses the platform elevation
 * instead. Touch events and drawing go to a RippleHelper, and each size change gives it a rounded
 * clip path inside the shadow padding.
 */
package com.norvotix.base.ui.components;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;

import com.norvotix.base.R;

import unnamed.RippleHelper;
import unnamed.ShadowInsetDrawable;
import unnamed.RoundRectShadowPainter;
import unnamed.ShadowPainter;
import unnamed.AppUtils;

public class MaterialButton extends AppCompatButton {

    // Variables
    private float cornerRadius;
    private int elevation;
    private RippleHelper rippleHelper;
    private ShadowPainter shadow;
    private boolean isSquare;
    /**
     * False while the superclass constructor runs, so backgrounds set from XML there pass through
     * unwrapped; initAttributes sets it and then wraps the current background itself.
     */
    private boolean ready = false;

    public MaterialButton(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public MaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public MaterialButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        ready = true;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialButton, defStyle, 2131689871);
        cornerRadius = a.getDimensionPixelSize(R.styleable.MaterialButton_cornerRadius, getResources().getDimensionPixelSize(2131099741));
        elevation = a.getDimensionPixelSize(R.styleable.MaterialButton_elevation, getResources().getDimensionPixelSize(2131099744));
        int rippleColor = a.getResourceId(R.styleable.MaterialButton_rippleColor, android.R.color.transparent);
        boolean enableRipple = a.getBoolean(R.styleable.MaterialButton_rippleEnabled, false);
        isSquare = a.getBoolean(R.styleable.MaterialButton_squareShape, false);
        a.recycle();

        AppUtils.setLayerTypeIfLegacy(this, true);
        // Only below API 21 is a shadow painter kept; from 21 on, shadow is null, so wrapDrawable
        // returns backgrounds unchanged and setElevation supplies the shadow.
        if (Build.VERSION.SDK_INT < 21) {
            shadow = new RoundRectShadowPainter(getResources(), cornerRadius, elevation);
            // Wraps again the background set during construction, now that the shadow exists.
            setShadowBackground(getBackground());
        } else {
            setElevation(elevation);
        }

        // rippleHelper init
        int rippleColor_default = AppUtils.getColorCompat(context, 2131034207);
        rippleHelper = new RippleHelper(this, rippleColor_default, rippleColor, enableRipple);

        // The helper becomes the long-click listener only when ripples are on, and it replaces any
        // listener set before.
        if (enableRipple) {
            setOnLongClickListener(rippleHelper);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // Public Methods
    /////////////////////////////////////////////////////////////////////////////////////////////
    public void startRipple(int physicalX, int physicalY, int radiusToBound, Animation.AnimationListener animListener) {
        // Same as the five-argument form with endFromCurrentRadius false.
        startRipple(physicalX, physicalY, radiusToBound, animListener, false);
    }

    public void startRipple(int physicalX, int physicalY, int radiusToBound, Animation.AnimationListener animListener, boolean endFromCurrentRadius) {
        rippleHelper.startPressRipple(physicalX, physicalY, radiusToBound, animListener, endFromCurrentRadius);
    }

    public void setIsSquare(boolean isSquare) {
        // Takes effect at the next measure pass.
        this.isSquare = isSquare;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // Override Methods
    /////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    @TargetApi(16)
    public void setBackground(Drawable background) {
        if (ready)
            super.setBackground(wrapDrawable(background));
        else
            super.setBackground(background);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (ready)
            super.setBackgroundDrawable(wrapDrawable(background));
        else
            super.setBackgroundDrawable(background);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Made into a drawable so the colour goes through the same shadow wrapping as other
        // backgrounds.
        final Drawable bgDrawable = new ColorDrawable(color);
        if (ready)
            setShadowBackground(bgDrawable);
        else
            super.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundResource(int resId) {
        // The drawable is loaded first so it can be wrapped; before ready the plain resource path
        // is used instead.
        Drawable drawable = AppUtils.getResourceDrawable(getResources(), resId);
        if (ready)
            setShadowBackground(drawable);
        else
            super.setBackgroundResource(resId);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The ripple is painted first, so the text that super draws appears on top of it.
        rippleHelper.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled button shows no ripple, but super still gets every event, so click handling
        // is unchanged.
        if (isEnabled()) {
            rippleHelper.onTouchEvent(event);
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!isSquare) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            Point newMeasure = measureSquare(widthMeasureSpec, heightMeasureSpec);
            if (newMeasure != null) {
                super.onMeasure(newMeasure.x, newMeasure.y);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Same size as before, so the current clip path still fits.
        if (oldw == w && oldh == h)
            return;

        final Path path = new Path();
        final Rect bounds = new Rect(0, 0, 0, 0);
        // Without a shadow the padding stays zero and the path covers the whole view; for example
        // 200 by 80 with padding 4 on each side gives a rounded rect from (4,4) to (196,76).
        if (shadow != null)
            shadow.getPadding(bounds);
        path.addRoundRect(new RectF(bounds.left, bounds.top, w - bounds.right, h - bounds.bottom), cornerRadius, cornerRadius, Path.Direction.CW);
        rippleHelper.setClipPath(path);
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
    }

    @SuppressLint("NewApi")
    private void setShadowBackground(Drawable drawable) {
        // The result goes to setBackground, which wraps again when ready; the ShadowInsetDrawable
        // check in wrapDrawable stops a second layer.
        Drawable bg = wrapDrawable(drawable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            setBackground(bg);
        else
            setBackgroundDrawable(bg);
    }

    private Drawable wrapDrawable(Drawable background) {
        if (shadow == null) {
            return background;
        } else if (background instanceof ShadowInsetDrawable) {
            // Backgrounds that are already wrapped are returned as they are, so repeated calls
            // never nest insets.
            return background;
        }
        final Rect padding = new Rect();
        shadow.getPadding(padding);
        Drawable out = new ShadowInsetDrawable(background, shadow, padding);
        return out;
    }


    /////////////////////////////////////////////////////////////////////////////////////////////
    // Static Methods
    /////////////////////////////////////////////////////////////////////////////////////////////
    private static Point measureSquare(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // For example, specs of 300 and 200 give an exact 200 by 200; a size of 0 in either spec
        // gives 0 by 0.
        int smallerDimen = Math.min(widthSize, heightSize);
        int newWidth = MeasureSpec.makeMeasureSpec(smallerDimen, MeasureSpec.EXACTLY);
        int newHeight = MeasureSpec.makeMeasureSpec(smallerDimen, MeasureSpec.EXACTLY);
        return new Point(newWidth, newHeight);
    }
}
