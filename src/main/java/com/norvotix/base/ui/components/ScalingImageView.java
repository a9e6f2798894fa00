/*
 * Shows an image whose background can carry a drop shadow and whose measured size follows one of
 * three rules. When the styled shadow size is positive, a RectShadowPainter is created, and every
 * background set after initialization is wrapped once in a ShadowInsetDrawable padded by that
 * painter. onMeasure dispatches on scaleMode to a method that either keeps the drawable's aspect
 * ratio or makes the content square by width or by height. This happens when a drawable is present
 * and adjustViewBounds is on; otherwise the parent's specs go to ImageView unchanged. The
 * overridden setters keep the bound and limit values these methods read.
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
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.norvotix.base.R;
import unnamed.ShadowInsetDrawable;
import unnamed.RectShadowPainter;
import unnamed.AppUtils;

public class ScalingImageView extends AppCompatImageView
{
	/**
	 * Non-null only when shadowSize is positive; while null, wrapBackground leaves backgrounds
	 * unchanged and updateClipPath does nothing.
	 */
	private RectShadowPainter shadowHelper;
	private int shadowSize;
	/**
	 * Picks the measuring path: 0 fits both sides to the drawable's ratio, 1 squares the content
	 * by its height, 2 squares it by its width.
	 */
	private int scaleMode;
	/**
	 * Copies of the superclass's bounds setting and size limits, kept by the overridden setters
	 * because measuring here computes sizes itself. These fields have no initializer, so a value
	 * stored while the superclass constructor runs is kept.
	 */
	private boolean adjustBounds;
	private int maxHeight, maxWidth;
	/**
	 * Set at the start of initAttributes; until then the background setters hand drawables to the
	 * superclass unwrapped.
	 */
	private boolean initialized = false;
	
	public ScalingImageView(Context context)
	{
		super(context);
		initAttributes(context, null, 0);
	}
	
	public ScalingImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initAttributes(context, attrs, 0);
	}
	
	public ScalingImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initAttributes(context, attrs, defStyle);
	}
	
	private void initAttributes(Context context, AttributeSet attrs, int defStyle)
	{
		initialized = true;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScalingImageView, defStyle, 0);
		// Zero or less from this attribute or its default means no shadow at all.
		shadowSize = a.getDimensionPixelSize(R.styleable.ScalingImageView_shadowSize,
				getResources().getDimensionPixelSize(2131099744));
		scaleMode = a.getInteger(R.styleable.ScalingImageView_scaleMode, 0);
		a.recycle();
		
		// Without a shadow the current background is applied again, and because shadowHelper is
		// null it passes through unwrapped.
		if (shadowSize <= 0)
		{
			applyBackground(getBackground());
			return;
		}
		
		if (Build.VERSION.SDK_INT <= 17)
			AppUtils.disableViewHWA(this);
		
		shadowHelper = new RectShadowPainter(getResources(), shadowSize);
		Drawable cBackground = getBackground();
		// A shadow always needs a background to wrap. A transparent color stands in when there is
		// no background.
		if (cBackground == null)
		{
			cBackground = new ColorDrawable(AppUtils.getColorCompat(getContext(), android.R.color.transparent));
		}
		// The background, real or transparent, is wrapped in a ShadowInsetDrawable inset by the
		// painter's padding.
		applyBackground(cBackground);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	public void setAdjustViewBounds(boolean adjustViewBounds)
	{
		super.setAdjustViewBounds(adjustViewBounds);
		this.adjustBounds = adjustViewBounds;
	}
	
	@Override
	public void setMaxWidth(int maxWidth)
	{
		super.setMaxWidth(maxWidth);
		this.maxWidth = maxWidth;
	}
	
	@Override
	public void setMaxHeight(int maxHeight)
	{
		super.setMaxHeight(maxHeight);
		this.maxHeight = maxHeight;
	}
	
	private Path clipPath;
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		Point size = null;
		// Each measure method either returns measure specs packed in a Point's x and y for
		// ImageView's own measuring, or returns null after setting the measured size itself.
		switch (scaleMode)
		{
			case 0:
				size = measureBothFit(widthMeasureSpec, heightMeasureSpec);
				break;
			case 1:
				size = measureByHeight(widthMeasureSpec, heightMeasureSpec);
				break;
			case 2:
				size = measureByWidth(widthMeasureSpec, heightMeasureSpec);
				break;
		}
		if (size != null)
		{
			
			super.onMeasure(size.x, size.y);
		}
	}
	
	/**
	 * Rebuilds one reused path as a rectangle inside the shadow padding, one pixel in from the
	 * left, top and right edges. Example: padding 8 on every side and a 100 by 100 size give the
	 * rectangle 9, 9, 91, 92.
	 */
	private void updateClipPath(int inWidth, int inHeight)
	{
		if (shadowHelper == null)
		{
			return;
		}
		if (clipPath==null) {
			clipPath = new Path();
		} else {
			clipPath.reset();
		}
		Rect cPadding = new Rect();
		shadowHelper.getPadding(cPadding);
		RectF tempRect = new RectF(cPadding.left+1, cPadding.top+1, inWidth - cPadding.right-1, inHeight-cPadding.bottom);
		clipPath.addRect(tempRect, Path.Direction.CW);
	}
	
	/**
	 * Like View.resolveSize but also capped by inMax, except under EXACTLY, where the parent's
	 * size wins. Example: wanted 200 and max 150 give 150 under AT_MOST 300 or UNSPECIFIED, and
	 * 300 under EXACTLY 300.
	 */
	private static int resolveSize(int inResultSize, int inMax, int measureSpec)
	{
		int specSize = View.MeasureSpec.getSize(measureSpec);
		
		switch (View.MeasureSpec.getMode(measureSpec))
		{
			case View.MeasureSpec.UNSPECIFIED:
				inResultSize = Math.min(inResultSize, inMax);
				break;
			case View.MeasureSpec.AT_MOST:
				inResultSize = Math.min(Math.min(inResultSize, specSize), inMax);
				break;
			case View.MeasureSpec.EXACTLY:
				inResultSize = specSize;
				break;
		}
		return inResultSize;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setBackground(Drawable background)
	{
		// Before initAttributes has run, the drawable is stored exactly as given.
		if (initialized)
			super.setBackground(wrapBackground(background));
		else
			super.setBackground(background);
	}

	@Override
	@Deprecated
	public void setBackgroundDrawable(Drawable background)
	{
		if (initialized)
			super.setBackgroundDrawable(wrapBackground(background));
		else
			super.setBackgroundDrawable(background);
	}
	
	@Override
	public void setBackgroundColor(int color)
	{
		// Colors and resources become drawables so that, once initialized, they can be wrapped
		// like any other background.
		Drawable background = new ColorDrawable(color);
		if (initialized)
			applyBackground(background);
		else
			super.setBackgroundColor(color);
	}
	
	@Override
	public void setBackgroundResource(int resid)
	{
		Drawable background = AppUtils.getResourceDrawable(getResources(), resid);
		if (initialized)
			applyBackground(background);
		else
			super.setBackgroundResource(resid);
	}
	
	@SuppressLint("NewApi")
	private void applyBackground(Drawable background)
	{
		// Wraps first, then calls an overridden setter that wraps again; wrapBackground returns an
		// existing wrapper unchanged, so the shadow is applied only once.
		background = wrapBackground(background);
		// setBackground exists from API 16; older levels use the deprecated setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			setBackground(background);
		else
			setBackgroundDrawable(background);
	}
	
	private Drawable wrapBackground(Drawable background)
	{
		if (shadowHelper == null)
			return background;
		if (background instanceof ShadowInsetDrawable)
			return background;
		Rect padding = new Rect();
		shadowHelper.getPadding(padding);
		return new ShadowInsetDrawable(background, shadowHelper, padding);
	}
	
	private Point measureBothFit(int inWidthSpec, int inHeightSpec)
	{
		Drawable drawable = getDrawable();
		// With no drawable there is no ratio to keep, so the specs pass through unchanged.
		if (drawable == null)
		{
			return new Point(inWidthSpec, inHeightSpec);
		}
		
		int imageWidth = drawable.getIntrinsicWidth();
		int imageHeight = drawable.getIntrinsicHeight();
		
		int specWidth = View.MeasureSpec.getSize(inWidthSpec);
		int specHeight = View.MeasureSpec.getSize(inHeightSpec);
		
		boolean resizeWidth = false;
		boolean resizeHeight = false;
		
		// Drawables with no intrinsic size report -1; clamping to 1 keeps the ratio finite and
		// positive.
		if(imageWidth <= 0) imageWidth = 1;
		if(imageHeight <= 0) imageHeight = 1;
		
		final float desiredAspect = (float)imageWidth / (float)imageHeight;
		
		if (adjustBounds)
		{
			// A wider view resizes width, a taller one resizes height, and an equal ratio resizes
			// neither, so the specs pass through. A zero height gives an infinite ratio and so
			// resizes width.
			float viewAspectRatio = (float) specWidth / (float) specHeight;
			if (viewAspectRatio > desiredAspect) {
				resizeWidth = true;
			}
			else if (viewAspectRatio < desiredAspect) {
				resizeHeight = true;
			}
		}
		
		// Get image padding
		int pleft = getPaddingLeft();
		int pright = getPaddingRight();
		int ptop = getPaddingTop();
		int pbottom = getPaddingBottom();
		
		if (resizeWidth || resizeHeight)
		{
			/* If we get here, the user wants to adjust the bounds of the view
			 * based on the intrinsic dimensions of the contained drawable. The
			 * View's largest dimension will be expanded as much as possible.
			 */
			int w = resolveSize(imageWidth + pleft + pright, maxWidth, inWidthSpec);
			int h = resolveSize(imageHeight + ptop + pbottom, maxHeight, inHeightSpec);
			
			if (desiredAspect != 0)
			{
				// Example: a 400 by 200 image, no padding, both specs AT_MOST 300 and limits above
				// 400. The ratio 1 picks resizeHeight, w resolves to 300 and h to 200, and since
				// 1.5 differs from 2, h becomes 300 / 2 = 150.
				float actualAspect = (float) (w - pleft - pright) / (h - ptop - pbottom);
				if (Math.abs(actualAspect - desiredAspect) > 0.0000001)
				{
					boolean done = false;
					
					// Try adjusting width to be proportional to height.
					if (resizeWidth)
					{
						// A new side is taken only when it does not exceed the resolved one, so
						// this step only shrinks; if the width cannot shrink, the height is tried.
						int newWidth = (int) (desiredAspect * (h - ptop - pbottom)) + pleft + pright;
						if (newWidth <= w)
						{
							w = newWidth;
							done = true;
						}
					}
					
					// Try adjusting height to be proportional to width.
					if (!done && resizeHeight)
					{
						int newHeight = (int) ((w - pleft - pright) / desiredAspect) + ptop + pbottom;
						if (newHeight <= h)
						{
							h = newHeight;
						}
					}
				}
			}
			
			// Both the clip path and the measured size use the adjusted w and h, and null tells
			// onMeasure the size is already set.
			updateClipPath(w, h);
			setMeasuredDimension(w, h);
			return null;
		}
		
		return new Point(inWidthSpec, inHeightSpec);
	}
	
	private Point measureByWidth(int inWidthSpec, int inHeightSpec)
	{
		Drawable drawable = getDrawable();
		if (drawable == null)
		{
			return new Point(inWidthSpec, inHeightSpec);
		}
		
		int imageWidth = drawable.getIntrinsicWidth();
		int imageHeight = drawable.getIntrinsicHeight();
		
		int specWidth = View.MeasureSpec.getSize(inWidthSpec);
		int specHeight = View.MeasureSpec.getSize(inHeightSpec);
		
		// With a target ratio of 1, the content becomes square with its width as the side.
		final float desiredAspect = 1.0f;
		
		boolean resizeWidth = false;
		
		if(imageWidth <= 0) imageWidth = 1;
		if(imageHeight <= 0) imageHeight = 1;
		
		if (adjustBounds)
		{
			// Any spec ratio other than exactly 1 triggers the resize; equal sizes, or both zero
			// giving NaN, let the specs pass through.
			float viewAspectRatio = (float) specWidth / (float) specHeight;
			if (viewAspectRatio > 1.0f) {
				resizeWidth = true;
			}
			else if (viewAspectRatio < 1.0f) {
				resizeWidth = true;
			}
		}
		
		// Get image padding
		int pleft = getPaddingLeft();
		int pright = getPaddingRight();
		int ptop = getPaddingTop();
		int pbottom = getPaddingBottom();
		
		if (resizeWidth)
		{
			/* If we get here, the user wants to adjust the bounds of the view
			 * based on the intrinsic dimensions of the contained drawable. The
			 * View's largest dimension will be expanded as much as possible.
			 */
			int w = resolveSize(imageWidth + pleft + pright, maxWidth, inWidthSpec);
			int h = resolveSize(imageHeight + ptop + pbottom, maxHeight, inHeightSpec);
			
			if (desiredAspect != 0)
			{
				float actualAspect = (float) (w - pleft - pright) / (h - ptop - pbottom);
				if (Math.abs(actualAspect - desiredAspect) > 0.0000001)
				{
					// Adjust height to be proportional to width.
					if (resizeWidth)
					{
						// Example: EXACTLY 300 wide, AT_MOST 500 high, no padding: w is 300, and h
						// ends at 300 whatever the image height.
						int newHeight = (int) ((w - pleft - pright) / 1.0f) + ptop + pbottom;
						h = newHeight;
					}
				}
			}
			
			updateClipPath(w, h);
			setMeasuredDimension(w, h);
			return null;
		}
		
		return new Point(inWidthSpec, inHeightSpec);
	}
	
	private Point measureByHeight(int inWidthSpec, int inHeightSpec)
	{
		Drawable drawable = getDrawable();
		if (drawable == null)
		{
			return new Point(inWidthSpec, inHeightSpec);
		}
		
		int imageWidth = drawable.getIntrinsicWidth();
		int imageHeight = drawable.getIntrinsicHeight();
		
		int specWidth = View.MeasureSpec.getSize(inWidthSpec);
		int specHeight = View.MeasureSpec.getSize(inHeightSpec);
		
		// Mirrors measureByWidth: the content becomes square with its height as the side, and the
		// width follows from it.
		final float desiredAspect = 1.0f;
		
		boolean resizeWidth = false;
		
		if(imageWidth <= 0) imageWidth = 1;
		if(imageHeight <= 0) imageHeight = 1;
		
		if (adjustBounds)
		{
			float viewAspectRatio = (float) specWidth / (float) specHeight;
			if (viewAspectRatio > 1.0f || viewAspectRatio < 1.0f) {
				resizeWidth = true;
			}
		}
		
		// Get image padding
		int pleft = getPaddingLeft();
		int pright = getPaddingRight();
		int ptop = getPaddingTop();
		int pbottom = getPaddingBottom();
		
		if (resizeWidth)
		{
			/* If we get here, the user wants to adjust the bounds of the view
			 * based on the intrinsic dimensions of the contained drawable. The
			 * View's largest dimension will be expanded as much as possible.
			 */
			int w = resolveSize(imageWidth + pleft + pright, maxWidth, inWidthSpec);
			int h = resolveSize(imageHeight + ptop + pbottom, maxHeight, inHeightSpec);
			
			if (desiredAspect != 0)
			{
				float actualAspect = (float) (w - pleft - pright) / (h - ptop - pbottom);
				if (Math.abs(actualAspect - desiredAspect) > 0.0000001)
				{
					// Adjust width to be proportional to height.
					if (resizeWidth)
					{
						// Example: AT_MOST 600 wide, EXACTLY 240 high, padding 10 on each side: h
						// is 240 and the content height 220, so w becomes 220 + 20 = 240.
						int newWidth = (int) (desiredAspect * (h - ptop - pbottom)) + pleft + pright;
						w = newWidth;
					}
				}
			}
			
			updateClipPath(w, h);
			setMeasuredDimension(w, h);
			return null;
		}
		
		return new Point(inWidthSpec, inHeightSpec);
	}
	
}
