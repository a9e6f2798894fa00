/*
 * Wraps ViewPager so paging can be switched off and vertical finger movement is damped in the move
 * events it passes on. When the view is disabled it claims every touch; when paging is off it
 * neither intercepts nor handles touches, leaving them to its children.
 */
package com.norvotix.base.ui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import android.support.v4.view.ViewPager;

public class UserViewPager extends ViewPager
{
	private boolean pagingEnabled;
	private float lastTouchY;
	
	public UserViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize();
	}

	public UserViewPager(Context context)
	{
		super(context);
		initialize();
	}

	private void initialize()
	{
		pagingEnabled = true;
		setClipToPadding(false);
		setMotionEventSplittingEnabled(true);
		lastTouchY = 0;
	}

	public void setPagingEnabled(boolean inEnabled)
	{
		pagingEnabled = inEnabled;
	}

	@SuppressWarnings("unused")
	public boolean getPagingEnabled()
	{
		return pagingEnabled;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		try {
			super.dispatchDraw(canvas);
		} catch (NullPointerException e) {
			// Ignore a NullPointerException thrown by the superclass while drawing pages.
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(!isEnabled())
			return true;

		if(pagingEnabled)
		{
			try
			{
				return super.onTouchEvent(lockTouchY(event));
			}
			catch(Exception ex)
			{
				// Any exception from ViewPager's touch handling is reported as not handled.
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if(!isEnabled())
			return true;

		if(pagingEnabled)
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
				lastTouchY = event.getY();
			else if(event.getAction() == MotionEvent.ACTION_MOVE)
				lastTouchY += (event.getY() - lastTouchY) / 6;
			try
			{
				return super.onInterceptTouchEvent(lockTouchY(event));
			}
			catch(IllegalArgumentException ex)
			{
				return false;
			}
			catch(ArrayIndexOutOfBoundsException ex)
			{
				return false;
			}
		}
		return false;
	}
	
	private MotionEvent lockTouchY(MotionEvent event)
	{
		// Only move events are rewritten, in place, with the damped Y, and lastTouchY is updated
		// only in onInterceptTouchEvent.
		if(event.getAction() == MotionEvent.ACTION_MOVE)
			event.setLocation(event.getX(), lastTouchY);
		return event;
	}
	
	@Override
	public boolean performClick()
	{
		return super.performClick();
	}
}
