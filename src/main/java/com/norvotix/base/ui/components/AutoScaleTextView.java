package com.norvotix.base.ui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.widget.TextView;

import android.util.Pair;
import com.norvotix.base.R;
import unnamed.AppUtils;

/**
 * TextView that shrinks its text in 2px steps between min and max size to fit its height and line
 * limit, caching results per integer tag.
 */
public class AutoScaleTextView extends AppCompatTextView
{
	/**
	 * Static, so every instance shares the last non-zero limits.
	 */
	private static int cachedWidth;
	private static int cachedHeight;

	/**
	 * Keyed by the view's integer tag, split between phones and tablets; values are rounded pixel
	 * sizes.
	 */
	private final static SparseIntArray textSizeCache = new SparseIntArray();
	private final static SparseIntArray textSizeCacheAlt = new SparseIntArray();

	private float minTextSize;
	private float maxTextSize;
	private int maxLineCount;
	private float lineSpacingMultiplier;
	private float lineSpacingExtra;
	private float currentTextSize;

	private String logTag = "astv";

	private boolean needsRelayout = false;
	private boolean addEllipsis;
	private boolean debugLogging = false;
	private ResizeListener resizeListener;

	public AutoScaleTextView(Context context)
	{
		super(context);
		lineSpacingMultiplier = 1.0f;
		lineSpacingExtra = 0.0f;
		maxTextSize = 0;
		addEllipsis = true;
		debugLogging = false;

		readAttributes(context, null, 0);
	}

	public AutoScaleTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		lineSpacingMultiplier = 1.0f;
		lineSpacingExtra = 0.0f;
		maxTextSize = 0;
		addEllipsis = true;
		debugLogging = false;

		readAttributes(context, attrs, 0);
	}

	public AutoScaleTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		lineSpacingMultiplier = 1.0f;
		lineSpacingExtra = 0.0f;
		maxTextSize = 0;
		addEllipsis = true;
		debugLogging = false;

		readAttributes(context, attrs, defStyle);
	}

	private void readAttributes(Context context, AttributeSet attrs, int defStyle)
	{
		final TypedArray _attributes = context.obtainStyledAttributes(attrs, R.styleable.AutoScaleTextView, defStyle, 0);
		// The fallbacks are dimension resources.
		minTextSize = _attributes.getDimensionPixelSize(R.styleable.AutoScaleTextView_minTextSize, context.getResources().getDimensionPixelSize(2131099929));
		// default: 1 line on tablets, 2 on phones
		maxLineCount = _attributes.getInteger(R.styleable.AutoScaleTextView_maxLineCount, AppUtils.isLargeScreen(context) ? 1 : 2);
		maxTextSize = _attributes.getDimensionPixelSize(R.styleable.AutoScaleTextView_maxTextSize, context.getResources().getDimensionPixelSize(2131099930));
		_attributes.recycle();
		currentTextSize = maxTextSize;
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after)
	{
		if(debugLogging)
		{
			Log.i(logTag, "onTextChanged >> text=" + text + " start=" + start + " before=" + before + " after=" + after);
		}
		needsRelayout = true;
		// Resets to the maximum so the next fit starts from the largest size.
		applyMaxTextSize();
	}

	/**
	 * Flags a refit of the text when the view size changed
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		if(debugLogging)
		{
			Log.i(logTag, "onSizeChanged >> w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);
		}
		if(w != oldw || h != oldh)
		{
			needsRelayout = true;
		}
	}

	@SuppressWarnings("unused")
	public void setOnResizeListener(ResizeListener onResizeListener)
	{
		resizeListener = onResizeListener;
	}

	/**
	 * Override the set pixel sizes from the super class to be able to scale the text correctly.
	 */
	@SuppressWarnings("RedundantOverride")
	@Override
	public void setTextSize(float suggestedSizeInPx)
	{
		// The one-argument form takes sp units; currentTextSize always stores the resulting
		// pixels.
		super.setTextSize(suggestedSizeInPx);
		if(debugLogging && currentTextSize != getTextSize())
		{
			Log.i(logTag, "sts >> text size changed from=" + currentTextSize + " to=" + getTextSize());
		}
		currentTextSize = getTextSize();
	}

	/**
	 * Override the set pixel sizes from the super class to be able to scale the text correctly.
	 */
	@SuppressWarnings("RedundantOverride")
	@Override
	public void setTextSize(int unit, float size)
	{
		super.setTextSize(unit, size);
		if(debugLogging && currentTextSize != getTextSize())
		{
			Log.i(logTag, "sts >> text size changed from=" + currentTextSize + " to=" + getTextSize());
		}
		currentTextSize = getTextSize();
	}

	/**
	 * Set the line spacing and remember it for the text fitting.
	 *
	 * @param add the extra spacing
	 * @param mult spacing between lines
	 */
	@SuppressWarnings("RedundantOverride")
	@Override
	public void setLineSpacing(float add, float mult)
	{
		super.setLineSpacing(add, mult);
		lineSpacingMultiplier = mult;
		lineSpacingExtra = add;
	}

	/**
	 * Set the max text size for auto-scaling.
	 *
	 * @param maxTextSize the max text size to autoscale to.
	 */
	@SuppressWarnings("unused")
	public void setMaxTextSize(float maxTextSize)
	{
		this.maxTextSize = maxTextSize;
		requestLayout();
		invalidate();
	}

	/**
	 * Returns the max text size set for auto-scaling.
	 */
	@SuppressWarnings("unused")
	public float getMaxTextSize()
	{
		return maxTextSize;
	}

	/**
	 * Set the min text size for auto-scaling.
	 *
	 * @param minTextSize the smallest size for the text
	 */
	@SuppressWarnings("unused")
	public void setMinTextSize(float minTextSize)
	{
		this.minTextSize = minTextSize;
		requestLayout();
		invalidate();
	}

	/**
	 * Returns the min text size set for auto-scaling.
	 */
	@SuppressWarnings("unused")
	public float getMinTextSize()
	{
		return minTextSize;
	}

	/**
	 * Set flag for adding the ellipsis at the end of the textView, for texts that exceed the maximum height
	 *
	 * @param addEllipsis flag for adding ellipsis
	 */
	@SuppressWarnings("unused")
	public void setAddEllipsis(boolean addEllipsis)
	{
		this.addEllipsis = addEllipsis;
	}

	/**
	 * Get flag for adding the ellipsis at the end of the textView, for texts that exceed the maximum height
	 *
	 * @return addEllipsis flag
	 */
	@SuppressWarnings("unused")
	public boolean getAddEllipsis()
	{
		return addEllipsis;
	}

	/**
	 * Reset the text size to the max text size
	 */
	private void applyMaxTextSize()
	{
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
		currentTextSize = maxTextSize;
	}

	/**
	 * Re-size the font so the specified text fits in the text box assuming the text box is the specified width.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		if(debugLogging)
		{
			Log.i(logTag, "onLayout >> changed = " + changed + " left=" + left + " right = " + right);
		}
		if(changed || needsRelayout)
		{
			// Uses compound padding, while autoScale uses plain padding.
			final int widthLimit = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
			final int heightLimit = bottom - top - getCompoundPaddingBottom() - getCompoundPaddingTop();
			fitTextToSize(widthLimit, heightLimit);
		}

		super.onLayout(changed, left, top, right, bottom);
	}

	public void autoScale()
	{
		final int _widthLimit = getWidth() - getPaddingLeft() - getPaddingRight();
		final int _heightLimit = getHeight() - getPaddingBottom() - getPaddingTop();

		fitTextToSize(_widthLimit, _heightLimit);
	}

	@SuppressLint("SetTextI18n")
	private void fitTextToSize(int widthLimit, int heightLimit)
	{
		// Try cache first

		if(getTag() != null)
		{
			// The tag must be an Integer or this cast throws.
			final int _tag = (int)getTag();
			final int _cachedTextSize = getTextSizes().get(_tag);
			// A cache hit skips measuring and leaves needsRelayout unchanged.
			if(_cachedTextSize > 0)
			{
				if(debugLogging) Log.w(logTag, "rt >> found cached textSize=" + _cachedTextSize);
				setTextSize(TypedValue.COMPLEX_UNIT_PX, _cachedTextSize);
				return;
			}
		}

		// Fall back to the last known size when both limits are zero.

		if(heightLimit == 0 && cachedHeight != 0 && widthLimit == 0 && cachedWidth != 0)
		{
			widthLimit = cachedWidth;
			heightLimit = cachedHeight;
		}

		CharSequence text = getText();

		// Nothing to fit yet
		if(text == null || text.length() == 0 || heightLimit <= 0 || widthLimit <= 0 || currentTextSize == 0)
		{
			if(debugLogging)
			{
				Log.w(logTag, "rt >> tv not initialized properly yet: " + (text != null ? text.toString() : "null"));
			}
			return;
		}

		if(widthLimit != cachedWidth)
		{
			cachedWidth = widthLimit;
		}
		if(heightLimit != cachedHeight)
		{
			cachedHeight = heightLimit;
		}

		// We'll get here if there are no issues with initialization.

		if(getTransformationMethod() != null)
		{
			text = getTransformationMethod().getTransformation(text, this);
		}

		// Get the text paint object
		final TextPaint textPaint = getPaint();

		// Store the current text size
		final float oldTextSize = textPaint.getTextSize();

		// If there is a max text size set, use the lesser of that and the default text size
		float targetTextSize = currentTextSize;
		if(maxTextSize > 0)
		{
			targetTextSize = Math.min(currentTextSize, maxTextSize);
		}

		// Get the required text height
		Pair<Integer, Integer> result = measureTextLayout(text, textPaint, widthLimit, targetTextSize);
		int textHeight = result.first;

		// Until we either fit within our text view or we had reached our min text size, incrementally try smaller sizes
		while(((textHeight > heightLimit) || (maxLineCount > 0 && result.second > maxLineCount)) && targetTextSize > minTextSize)
		{
			targetTextSize = Math.max(targetTextSize - 2, minTextSize);
			result = measureTextLayout(text, textPaint, widthLimit, targetTextSize);
			textHeight = result.first;
		}

		// If we had reached our minimum text size and still don't fit, append an ellipsis
		if(addEllipsis && targetTextSize == minTextSize && textHeight > heightLimit)
		{
			// Measure using a static layout
			final TextPaint textPaint2 = new TextPaint(textPaint);
			textPaint2.setTextSize(targetTextSize);
			final StaticLayout layout = new StaticLayout(text, textPaint2, widthLimit, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
			int lastLine = 0;
			if(layout.getLineCount() > 0)
			{
				// Keeps the lines above the one at heightLimit; if none remain, the text is
				// cleared.
				lastLine = layout.getLineForVertical(heightLimit) - 1;
				if(lastLine < 0) setText("");
				else
				{
					final int start = layout.getLineStart(lastLine);
					int end = layout.getLineEnd(lastLine);
					float lineWidth = layout.getLineWidth(lastLine);
					final float ellipseWidth = textPaint2.measureText("...");
					// Drops characters until the line plus "..." fits the width, or the line is
					// empty.
					while(widthLimit < lineWidth + ellipseWidth && end > start)
					{
						end--;
						lineWidth = textPaint2.measureText(text.subSequence(start, end + 1).toString());
					}
					// setText resets the size to the maximum through onTextChanged, so the fitted
					// size must be applied after it.
					setText(text.subSequence(0, end) + "...");
				}
			}
		}

		if(debugLogging && targetTextSize != currentTextSize)
		{
			Log.i(logTag, "rt >> resized from=" + currentTextSize + " to=" + targetTextSize + " text=" + text);
		}

		// Apply the fitted size and re-apply the line spacing
		setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
		setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);

		if(getTag() != null)
		{
			final int _tag = (int)getTag();
			getTextSizes().put(_tag, Math.round(targetTextSize));
		}

		// Notify the listener if registered
		if(resizeListener != null)
		{
			resizeListener.onResize(this, oldTextSize, targetTextSize);
		}

		// Cleared only after a full fit; early returns leave it set for the next layout.
		needsRelayout = false;
	}


	@SuppressWarnings("unused")
	public interface ResizeListener
	{
		void onResize(TextView textView, float oldSize, float newSize);
	}

	@Override
	public void setTag(Object tag)
	{
		super.setTag(tag);

		if(debugLogging)
		{
			int _idx;

			try
			{
				_idx = (int)tag;
			}
			catch(Exception ignored)
			{
				_idx = -1;
			}
			logTag = "astv-" + getId() + "-" + _idx;
		}
	}

	private Pair<Integer, Integer> measureTextLayout(CharSequence text, TextPaint textPaint, int widthLimit, float textSize)
	{
		final TextPaint _textPaint = new TextPaint(textPaint);
		_textPaint.setTextSize(textSize);
		// Uses includePad true, while the ellipsis layout uses false, so their heights can differ
		// slightly.
		final StaticLayout _layout = new StaticLayout(text, _textPaint, widthLimit, Layout.Alignment.ALIGN_CENTER, lineSpacingMultiplier, lineSpacingExtra, true);

		return new Pair<>(_layout.getHeight(), _layout.getLineCount());
	}

	private SparseIntArray getTextSizes()
	{
		if(AppUtils.isLargeScreen(getContext())) return textSizeCacheAlt;

		return textSizeCache;
	}

	/**
	 * Clears the sizes of every instance, for when earlier fitted sizes no longer apply.
	 */
	@SuppressWarnings("WeakerAccess")
	public static void clearTextSizeCaches()
	{
		textSizeCache.clear();
		textSizeCacheAlt.clear();
	}
}
