/*
 * Keeps a CardView at a fixed aspect ratio by rewriting both measure specs to EXACTLY sizes in
 * onMeasure. The ratio depends on the layout mode and on whether AppUtils reports a large screen,
 * which is read once at construction; init selects ARL_IMAGE_TEXT. On phones the ratio divides the
 * fitted size to get the height, while on tablets it multiplies it to get the width.
 */
package com.norvotix.base.ui.components;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

import unnamed.AppUtils;

public class ARCardView extends CardView
{
	public enum LayoutMode
	{
		ARL_IMAGE,
		ARL_IMAGE_TEXT,
	}

	private boolean isTablet;
	/**
	 * Width divided by height in both modes: on phones the height is the size divided by it, on
	 * tablets the width is the size multiplied by it.
	 */
	private float aspectRatio;

	public ARCardView(Context context)
	{
		super(context);
		init(context, null, 0);
	}

	public ARCardView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs, 0);
	}

	public ARCardView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr);
	}

	private void init(Context context, AttributeSet attrs, int defStyleAttr)
	{
		isTablet = AppUtils.isLargeScreen(context);

		setARLayoutMode(LayoutMode.ARL_IMAGE_TEXT);
	}

	/**
	 * Changes only the ratio; nothing here requests a layout, so it takes effect at the next
	 * measure pass.
	 */
	public void setARLayoutMode(LayoutMode mode)
	{
		switch(mode)
		{
			case ARL_IMAGE:
			{
				aspectRatio = (isTablet ? 1.28F : 1.0F);
				break;
			}

			case ARL_IMAGE_TEXT:
			{
				aspectRatio = (isTablet ? 1.35F : 0.82F);
				break;
			}

			default:
			{
				break;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		final Point _wh = computeMeasuredSize(widthMeasureSpec, heightMeasureSpec);

		if(_wh != null)
		{
			super.onMeasure(_wh.x, _wh.y);
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Fits the ratio inside the incoming sizes. For example, a phone in ARL_IMAGE_TEXT at
	 * 400x1000: min 400, width 400, height 400 / 0.82 ≈ 488. A tablet at 800x500: width 500 * 1.35
	 * = 675, height 500. A single zero side is ignored; two zero incoming sizes yield 0x0.
	 */
	private Point computeMeasuredSize(int w, int h)
	{
		final int _w = MeasureSpec.getSize(w);
		final int _h = MeasureSpec.getSize(h);
		final float _min = (float)(_w > 0 && _h > 0 ? Math.min(_w, _h) : Math.max(_w, _h));
		float _finalW = _min * (isTablet ? aspectRatio : 1.0f);
		float _finalH = _min * (isTablet ? 1.0f : 1.0f / aspectRatio);
		float _coef;

		// Each check shrinks both sides by the same factor, keeping the ratio: a phone at 400x300
		// gives 300x366, then 246x300.
		if(_h > 0 && _finalH > _h)
		{
			_coef = (float)_h / _finalH;

			_finalW *= _coef;
			_finalH = _h;
		}

		if(_w > 0 && _finalW > _w)
		{
			_coef = (float)_w / _finalW;

			_finalH *= _coef;
			_finalW = _w;
		}

		// The incoming modes are dropped, and both sides become EXACTLY.
		w = MeasureSpec.makeMeasureSpec(Math.round(_finalW), MeasureSpec.EXACTLY);
		h = MeasureSpec.makeMeasureSpec(Math.round(_finalH), MeasureSpec.EXACTLY);

		return new Point(w, h);
	}
}
