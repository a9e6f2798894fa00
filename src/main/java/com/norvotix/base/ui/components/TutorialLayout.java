/*
 * Covers its area with an overlay color and cuts a transparent hole over a highlighted element,
 * shaped as a rectangle, circle or rounded rectangle. An optional text view is placed just above
 * or below the hole. setActiveElement supplies the bounds and shape; the next layout pass starts a
 * HighlightAnimation that closes a large rectangle onto those bounds over 500 ms, feeding each
 * frame to applyHighlightRect and redrawing. The text view stays hidden during the animation and
 * is shown and positioned when it ends. Whether the animation has already run is saved with
 * instance state, so a restored view does not replay it.
 */
package com.norvotix.base.ui.components;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

import com.norvotix.base.R;
import unnamed.TutorialManager;
import unnamed.AppUtils;

public class TutorialLayout extends FrameLayout
{
	private TutorialManager.TutorialShape elementType;
	private int overlayColor;
	/**
	 * Set once the animation starts and cleared only by resetHighlight, so later layouts do not
	 * restart it.
	 */
	private boolean animationRunning;
	private Rect activeRect;
	private View textLayout;
	private Paint clearPaint, overlayPaint;
	private int cornerRadius, textMargin;
	/**
	 * Non-null only while an animation is pending or running; onAnimationEnd and resetHighlight
	 * clear it.
	 */
	private HighlightAnimation highlightAnimation;

	public TutorialLayout(Context context)
	{
		super(context);
		init(context, null, 0);
	}
	
	public TutorialLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs, 0);
	}
	
	public TutorialLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public TutorialLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs, defStyleAttr);
	}
	
	private void init(Context context, AttributeSet attrs, int defStyle)
	{
		AppUtils.disableViewHWA(this);
		setWillNotDraw(false);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TutorialLayout, defStyle, 0);
		overlayColor = a.getColor(R.styleable.TutorialLayout_overlayColor, AppUtils.getColorCompat(context, 2131034289));
		a.recycle();
		
		cornerRadius = getResources().getDimensionPixelSize(2131099924);
		textMargin = getResources().getDimensionPixelSize(2131099832);
		
		overlayPaint = new Paint();
		overlayPaint.setColor(overlayColor);
		overlayPaint.setStyle(Paint.Style.FILL);
		
		clearPaint = new Paint();
		clearPaint.setColor(0x00000000);
		// CLEAR erases the overlay pixels under the shape, leaving a see-through hole.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		clearPaint.setAntiAlias(true);
		clearPaint.setStyle(Paint.Style.FILL);
		
		elementType = TutorialManager.TutorialShape.VS_NONE;
		textLayout = null;
		
		highlightAnimation = null;
		animationRunning = false;
	}
	
	public void setActiveElement(Rect element, TutorialManager.TutorialShape elementType, View inTextLayout)
	{
		// The rect is copied, so later changes to the caller's Rect do not move the hole.
		activeRect = new Rect(element);
		this.elementType = elementType;
		// The given view must carry FrameLayout.LayoutParams. It is sized and placed over the
		// element but not kept as textLayout, which only setTextLayout sets.
		if (inTextLayout != null && elementType != TutorialManager.TutorialShape.VS_NONE)
		{
			FrameLayout.LayoutParams params = (LayoutParams) inTextLayout.getLayoutParams();
			params.topMargin = activeRect.top;
			params.leftMargin = activeRect.left;
			params.width = activeRect.width();
			params.height = activeRect.height();
		}
	}
	
	/**
	 * Clearing both fields lets the next layout pass play the animation again.
	 */
	public void resetHighlight()
	{
		highlightAnimation = null;
		animationRunning = false;
	}
	
	public boolean isHighlightAnimating()
	{
		return highlightAnimation != null;
	}
	
	void applyHighlightRect(Rect newRect, boolean animationEnded)
	{
		// Keeps the animation's own Rect, which it changes on every frame, so each invalidate
		// draws the latest step.
		activeRect = newRect;
		if(textLayout != null)
		{
			// The text is hidden until the final frame, then placed beside the settled rect.
			textLayout.setVisibility(animationEnded ? VISIBLE : INVISIBLE);
			if(animationEnded)
			{
				positionTextLayout();
				if (textLayout != null) textLayout.requestLayout();
			}
		}
	}
	
	public void setTextLayout(View textLayout)
	{
		this.textLayout = textLayout;
		if(textLayout == null)
			return;
		positionTextLayout();
		this.textLayout.requestLayout();
	}
	
	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(overlayColor);
		if(activeRect == null)
			return;

		switch(elementType)
		{
			case VS_RECT:
				canvas.drawRect(activeRect, clearPaint);
				break;
			case VS_CIRCLE:
				// The radius is half the larger side, so the circle covers the whole element rect.
				canvas.drawCircle(activeRect.centerX(), activeRect.centerY(), Math.max(activeRect.width() / 2, activeRect.height() / 2), clearPaint);
				break;
			case VS_ROUND_RECT:
				RectF rf = new RectF(activeRect);
				canvas.drawRoundRect(rf, cornerRadius, cornerRadius, clearPaint);
				break;
		}
	}
	
	@Override
	@SuppressLint("DrawAllocation")
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// Posted so that the text view's own height is known when it is placed above the element; only
		// when the bounds changed, since placing the text lays this view out again.
		if (changed) new Handler().post(new Runnable()
		{
			public void run()
			{
				if (textLayout != null) textLayout.setVisibility(VISIBLE);
				positionTextLayout();
			}
		});
		// Starts only when a shape is set, no animation is pending and none has run since the last
		// reset or restore.
		if(!animationRunning && elementType != TutorialManager.TutorialShape.VS_NONE && highlightAnimation == null)
		{
			highlightAnimation = new HighlightAnimation(this, activeRect);
			startAnimation(highlightAnimation);
			animationRunning = true;
		}
	}
	
	@Override
	protected Parcelable onSaveInstanceState()
	{
		Parcelable superState = super.onSaveInstanceState();
		Bundle bs = new Bundle();
		// The keys hold the superclass state and the animation flag, and onRestoreInstanceState
		// reads the same keys.
		bs.putParcelable("si0", superState);
		bs.putBoolean("si1", animationRunning);
		return bs;
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		if(state instanceof Bundle)
		{
			Bundle bs = (Bundle) state;
			super.onRestoreInstanceState(bs.getParcelable("si0"));
			animationRunning = bs.getBoolean("si1", false);
		}
		else
			super.onRestoreInstanceState(state);
	}
	
	private void positionTextLayout()
	{
		// activeRect must already be set whenever the shape is not VS_NONE.
		if (elementType == TutorialManager.TutorialShape.VS_NONE || textLayout == null || getHeight() <= 0)
			return;
		// The text goes below when the element's top is in the upper half. Example: view height
		// 1000 and top 400 put the text at 400 plus the element height plus textMargin. A top of
		// 700 ends it textMargin above 700, using the text view's current height.
		boolean below = activeRect.top <= getHeight() / 2;
		
		FrameLayout.LayoutParams params = (LayoutParams) textLayout.getLayoutParams();
		if (below)
		{
			params.topMargin = activeRect.top + activeRect.height() + textMargin;
		}
		else
		{
			params.topMargin = activeRect.top - textMargin - textLayout.getHeight();
		}
		if (textLayout.getVisibility() == VISIBLE)
		{
			textLayout.requestLayout();
		}
	}
	
	@Override
	protected void onAnimationEnd()
	{
		super.onAnimationEnd();
		highlightAnimation = null;
	}
	
	static class HighlightAnimation extends Animation
	{
		Rect startRect, currentRect;
		/**
		 * Held weakly so a running animation does not keep the layout reachable; frames after it
		 * is collected do nothing.
		 */
		final WeakReference<TutorialLayout> layoutRef;
		
		public HighlightAnimation(TutorialLayout inLayout, Rect inRect)
		{
			layoutRef = new WeakReference<TutorialLayout>(inLayout);
			setDuration(500);
			setInterpolator(new DecelerateInterpolator());
			startRect = new Rect(inRect);
			currentRect = new Rect(inRect);
			currentRect.inset((currentRect.centerX() - currentRect.top) * 10, (currentRect.centerY() - currentRect.left) * 10);
		}
		
		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight)
		{
			super.initialize(width, height, parentWidth, parentHeight);
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t)
		{
			TutorialLayout cLayout = layoutRef.get();
			if(cLayout == null)
				return;
			currentRect.inset((currentRect.centerX() - currentRect.top) * 10, (currentRect.centerY() - currentRect.left) * 10);
			
			// Each edge sits 10 × (1 − t) start widths or heights outside the start rect. Example:
			// with start left 200 and right 300, the left edge is −800 at t 0, −300 at t 0.5 and
			// 200 at t 1.
			double diff = 1.0 - interpolatedTime;
			currentRect.left = (int)(startRect.left - startRect.width() * (10.0 * diff));
			currentRect.right = (int)(startRect.right + startRect.width() * (10.0 * diff));
			currentRect.top = (int)(startRect.top - startRect.height() * (10.0 * diff));
			currentRect.bottom = (int)(startRect.bottom + (10.0 * diff) * startRect.height());
			
			// The end flag is true only once the interpolated time is within 0.001 of 1.
			cLayout.applyHighlightRect(currentRect, diff < 0.001);
			cLayout.invalidate();
		}
	}
}
