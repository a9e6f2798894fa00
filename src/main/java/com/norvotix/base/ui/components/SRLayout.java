/*
 * Measures a frame to a box whose side starts from the smaller offered size, or the non-zero one
 * when the other is zero. In landscape the width is stretched by aspectRatio; in portrait the
 * height is divided by it. The box is then shrunk proportionally to fit and passed to FrameLayout
 * as exact sizes, and with aspectRatio left at 1 it is a square.
 */
package com.norvotix.base.ui.components;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.AppUtils;

public class SRLayout extends FrameLayout
{
	/**
	 * Read once at construction; this class never refreshes it on rotation.
	 */
	private boolean isLandscape;
	private float aspectRatio;
	
	public SRLayout(Context context)
	{
		super(context);
		init(context, null, 0);
	}
	
	public SRLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs, 0);
	}
	
	public SRLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	
	private void init(Context context, AttributeSet attrs, int defStyle)
	{
		isLandscape = AppUtils.isLandscape(context);
		aspectRatio = 1;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		Point size = computeMeasuredSize(widthMeasureSpec, heightMeasureSpec);
		if(size != null)
			super.onMeasure(size.x, size.y);
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	private Point computeMeasuredSize(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
		// Example: 1080 wide and 1920 high gives 1080; width 720 with a zero height gives 720;
		// both zero gives 0.
		float parentFrameSize = (float) (widthSize == 0 ? heightSize : heightSize == 0 ? widthSize : Math.min(widthSize, heightSize));
		float width = parentFrameSize * (isLandscape ? aspectRatio : 1);
		float height = parentFrameSize * (isLandscape ? 1 : 1 / aspectRatio);
		// Each clamp scales the other side by the same factor to keep the ratio, and a zero size
		// puts no limit on that axis.
		if(heightSize > 0 && height > heightSize)
		{
			width *= (float) heightSize / height;
			height = (float) heightSize;
		}
		if(widthSize > 0 && width > widthSize)
		{
			height *= (float) widthSize / width;
			width = (float) widthSize;
		}
		
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(width), MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(height), MeasureSpec.EXACTLY);
		return new Point(widthMeasureSpec, heightMeasureSpec);
	}
}
