/*
 * A card view that draws a touch ripple over its own content and reports that ripple each frame.
 * init reads the corner radius and base colour from CardView attributes and the ripple settings
 * from the MaterialButton styleable. It then builds a RippleHelper that uses the card background
 * and calls back into this view. Touches, including those headed for child views, go to the
 * helper. After each draw, the current press or long-press ripple is passed to a weakly held
 * listener, and long-press callbacks are passed on to touchAnimListener.
 */
package com.norvotix.base.ui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;

import com.norvotix.base.R;

import java.lang.ref.WeakReference;

import unnamed.RippleHelper;
import unnamed.AppUtils;

public class RippleCardView extends ARCardView implements RippleHelper.RippleCallback {

	private float cornerRadius;
	private RectF bounds;
	private RippleHelper rippleHelper;
	/**
	 * Held weakly, so a listener that nothing else keeps can be collected, and after that it
	 * simply gets no more calls.
	 */
	private WeakReference<RippleListener> listenerRef;
	private RippleHelper.RippleCallback touchAnimListener;

	public interface RippleListener extends Animation.AnimationListener {
		void onRippleDrawn(int x, int y, int radius, int alpha);
	}
	public RippleCardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr);
	}

	public RippleCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public RippleCardView(Context context) {
		super(context);
		init(context, null, 0);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CardView, defStyle, R.style.CardView_Light);
		cornerRadius = a.getDimensionPixelSize(R.styleable.CardView_cardCornerRadius, getResources().getDimensionPixelSize(2131099741));
		// The card background colour, or a default colour resource, becomes the helper's base
		// colour.
		int touchColor = a.getColor(R.styleable.CardView_cardBackgroundColor, AppUtils.getColorCompat(context, 2131034207));
		a.recycle();
		// A second read, through the MaterialButton styleable, for the ripple colour resource and
		// the enable flag.
		a = context.obtainStyledAttributes(attrs, R.styleable.MaterialButton, defStyle, R.style.CardView_Light);
		int touchColorRes = a.getResourceId(R.styleable.MaterialButton_rippleColor, android.R.color.transparent);
		boolean enableTouchRipple = a.getBoolean(R.styleable.MaterialButton_rippleEnabled, false);
		a.recycle();

		AppUtils.setLayerTypeIfLegacy(this, true);
		// rippleHelper init
		rippleHelper = new RippleHelper(this, touchColor, touchColorRes, enableTouchRipple);
		rippleHelper.setUseCardBackground(true);
		rippleHelper.setCallback(this);
		// The helper is the long-click listener only when ripples are on.
		if (enableTouchRipple) setOnLongClickListener(rippleHelper);
	}

	public void startRipple(int physicalX, int physicalY, int radiusToBound, RippleCardView.RippleListener animListener, boolean endFromCurrentRadius) {
		// Replaces any listener from setTouchRippleListener; the same object also gets the
		// helper's animation callbacks.
		listenerRef = new WeakReference<RippleListener>(animListener);
		rippleHelper.startPressRipple(physicalX, physicalY, radiusToBound, animListener, endFromCurrentRadius);
	}

	public void setTouchAnimListener(RippleHelper.RippleCallback listener){
		touchAnimListener = listener;
	}

	public void setTouchColorRes(int id){
		rippleHelper.setColorResId(id);
	}
	public void setTouchRippleListener(RippleCardView.RippleListener listener) {
		listenerRef = new WeakReference<RippleListener>(listener);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Called before the ripple, so the ripple lies over what super.onDraw paints.
		super.onDraw(canvas);

		rippleHelper.draw(canvas);
		if (listenerRef != null && listenerRef.get() != null) {
			// A press ripple comes first; the long-press ripple is reported only when there is no
			// press ripple.
			if (rippleHelper.hasPressRipple()) {
				listenerRef.get().onRippleDrawn(rippleHelper.getPressRippleX(), rippleHelper.getPressRippleY(), rippleHelper.getPressRippleRadius(), rippleHelper.getPressRippleAlpha());
			} else if (rippleHelper.hasLongPressRipple()) {
				listenerRef.get().onRippleDrawn(rippleHelper.getLongPressRippleX(), rippleHelper.getLongPressRippleY(), rippleHelper.getLongPressRippleRadius(), rippleHelper.getLongPressRippleAlpha());
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (oldw == w && oldh == h)
			return;
		final Path path = new Path();
		// Kept inside the view padding: 300 by 200 with padding 10 gives a clip from (10,10) to
		// (290,190).
		bounds = new RectF(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
		path.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
		rippleHelper.setClipPath(path);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Lets the ripple follow touches that children will handle; whether the card intercepts is
		// still left to super.
		rippleHelper.onTouchEvent(event);
		return super.onInterceptTouchEvent(event);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		rippleHelper.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	public void onLongPressStarted() {
		if(touchAnimListener != null){
			touchAnimListener.onLongPressStarted();
		}
	}

	@Override
	public void onLongPressCancelled() {
		if(touchAnimListener != null){
			touchAnimListener.onLongPressCancelled();
		}
	}
}
