/*
 * A toggle button with the same shadowed, rippled background handling as MaterialButton, but
 * without square measuring. initAttributes reads corner radius, elevation and ripple settings from
 * the MaterialButton styleable. It then makes a RoundRectShadowPainter on every API level and
 * wraps the current background in a ShadowInsetDrawable; setElevation is never called. Once ready
 * is set, each later background setter goes through wrapDrawable. Touch events and drawing go to a
 * RippleHelper, and each size change gives it a rounded clip path inside the shadow padding.
 */
package com.norvotix.base.ui.components;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;

import com.norvotix.base.R;

import unnamed.RippleHelper;
import unnamed.RoundRectShadowPainter;
import unnamed.ShadowInsetDrawable;
import unnamed.ShadowPainter;
import unnamed.AppUtils;

public class MaterialToggleButton extends AutoScaleToggleButton {

	private float cornerRadius;
	private int elevation;
	/**
	 * With no initializer it is false while the superclass constructor runs, so backgrounds set
	 * there stay unwrapped until initAttributes wraps the current one.
	 */
	private boolean ready;
	private RippleHelper rippleHelper;
	private ShadowPainter shadow;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MaterialToggleButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initAttributes(context, attrs, defStyleAttr);
	}

	public MaterialToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(context, attrs, defStyleAttr);
	}

	public MaterialToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs, 0);
	}

	public MaterialToggleButton(Context context) {
		super(context);
		initAttributes(context, null, 0);
	}

	private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
		ready = true;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialButton, defStyle, 2131689871);
		cornerRadius = a.getDimensionPixelSize(R.styleable.MaterialButton_cornerRadius, getResources().getDimensionPixelSize(2131099741));
		elevation = a.getDimensionPixelSize(R.styleable.MaterialButton_elevation, getResources().getDimensionPixelSize(2131099744));
		int rippleColor = a.getResourceId(R.styleable.MaterialButton_rippleColor, android.R.color.transparent);
		boolean enableRipple = a.getBoolean(R.styleable.MaterialButton_rippleEnabled, false);
		a.recycle();

		AppUtils.setLayerTypeIfLegacy(this, true);
		// Unlike MaterialButton, the shadow exists on every API level, so wrapDrawable always adds
		// a ShadowInsetDrawable.
		shadow = new RoundRectShadowPainter(getResources(), cornerRadius, elevation);
		// Wraps the background that was set during construction.
		setShadowBackground(getBackground());

		// rippleHelper init
		int rippleColor_default = AppUtils.getColorCompat(context, 2131034207);
		rippleHelper = new RippleHelper(this, rippleColor_default, rippleColor, enableRipple);
		// Set only when ripples are on, and it replaces any earlier long-click listener.
		if (enableRipple) setOnLongClickListener(rippleHelper);
	}

	public void startRipple(int physicalX, int physicalY, int radiusToBound, Animation.AnimationListener animListener, boolean endFromCurrentRadius) {
		rippleHelper.startPressRipple(physicalX, physicalY, radiusToBound, animListener, endFromCurrentRadius);
	}

	@Override
	@TargetApi(16)
	public void setBackground(Drawable background) {
		if (ready)
			super.setBackground(wrapDrawable(background));
		else
			super.setBackground(background);
	}

	@Override
	@Deprecated
	public void setBackgroundDrawable(Drawable background) {
		if (ready)
			super.setBackgroundDrawable(wrapDrawable(background));
		else
			super.setBackgroundDrawable(background);
	}

	@Override
	public void setBackgroundColor(int color) {
		// A ColorDrawable is built so the colour is wrapped like any other background.
		final Drawable bgDrawable = new ColorDrawable(color);
		if (ready)
			setShadowBackground(bgDrawable);
		else
			super.setBackgroundColor(color);
	}

	@Override
	public void setBackgroundResource(int resId) {
		Drawable drawable = AppUtils.getResourceDrawable(getResources(), resId);
		if (ready)
			setShadowBackground(drawable);
		else
			super.setBackgroundResource(resId);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Painted before super, so the button's text lands over the ripple.
		rippleHelper.draw(canvas);
		super.onDraw(canvas);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		// Disabled buttons skip the ripple; super still gets every event.
		if (isEnabled()) {
			rippleHelper.onTouchEvent(event);
		}

		return super.onTouchEvent(event);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Same size as before, so the current clip path still fits.
		if (oldw == w && oldh == h)
			return;

		final Path path = new Path();
		final Rect bounds = new Rect(0, 0, 0, 0);
		if (shadow != null)
			shadow.getPadding(bounds);
		// The path is inset by the shadow padding so the ripple is clipped to the rounded area
		// inside it; for example 120 by 48 with 6 on each side gives (6,6) to (114,42).
		path.addRoundRect(new RectF(bounds.left, bounds.top, w - bounds.right, h - bounds.bottom), cornerRadius, cornerRadius, Path.Direction.CW);
		rippleHelper.setClipPath(path);
	}

	@SuppressLint("NewApi")
	private void setShadowBackground(Drawable drawable) {
		// setBackground wraps again when ready; the instanceof check in wrapDrawable keeps it to
		// one layer.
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
			return background;
		}
		final Rect padding = new Rect();
		shadow.getPadding(padding);
		Drawable out = new ShadowInsetDrawable(background, shadow, padding);
		return out;
	}
}
