/*
 * Sets the text size from an index into a table of dimension resources, multiplied by a user
 * font-size setting, and can also pass a lower and an upper bound to l_2.g. Both constructors read
 * an index, a limit index, a style, flags, a scaling switch and HTML text from XML attributes.
 * Each setter stores its fields and then runs applyTextSizes, which finds the pixel size,
 * multiplies it by getFontSize and applies it. Because the fields are stored, reapplyTextSize can
 * later repeat the last index-based sizing.
 */
package com.norvotix.widgets.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.c0_2;

import com.norvotix.italian.R;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.SettingsUtils;

import styleable.CircleProgressStyleable;

import w1.l_2;

public class TextViewCustom extends c0_2 {

    public final int smallXxxxSizeIndex  =  0;
    public final int bigXxxSizeIndex     =  1;
    public final int bigXxSizeIndex      =  2;
	public final int limiterSizeIndex       =  13;

    /**
     * Index into the table of getTextSizeForIndex; from XML it defaults to 7, which maps to
     * normal_text_size.
     */
    public int textSizeIndex;
    /**
     * 0 means no bounds are passed to l_2.g; any other value selects the lower bound from the same
     * table.
     */
    public int limitSizeIndex;
    public int limitStyle;
    public int limitFlags;

    /**
     * Whether the font size setting scales the text (0 = no scaling)
     */
    public int scaleEnabled;

    public TextViewCustom(Context context) {
        super(context);
        readAttributes(context, null, 0, R.style.AppTheme);
    }

    public TextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0, R.style.AppTheme);
    }


    /**
     * Returns 1.2 only when scaling is on and the stored font size type is 2; any other type, or
     * scaleEnabled 0, gives 1.
     */
    private float getFontSize() {
        if (scaleEnabled == 0) {
			//scale disabled
            return 1f;
        }

        int fontSizeType = SettingsUtils.getFontSizeType(getContext());
        if (fontSizeType == 2)
			return 1.2f;
        else
			return 1f;
    }

    /**
     * Maps an index to a pixel size from dimension resources: 0 and 12 share small_xxxx, 13 gives
     * limiter_text, and an unknown index such as -1 or 14 falls back to normal_text_size.
     * getDimensionPixelSize returns whole pixels, so the float has no fraction.
     */
    public final float getTextSizeForIndex(int textSizeIndex) {
        switch (textSizeIndex) {
            case bigXxxSizeIndex:
                return getResources().getDimensionPixelSize(R.dimen.big_xxx_text_size);
            case bigXxSizeIndex:
                return getResources().getDimensionPixelSize(R.dimen.big_xx_text_size);
            case 3:
                return getResources().getDimensionPixelSize(R.dimen.big_x_text_size);
            case 4:
                return getResources().getDimensionPixelSize(R.dimen.big_text_size);
            case 5:
                return getResources().getDimensionPixelSize(R.dimen.large_text_size);
            case 6:
                return getResources().getDimensionPixelSize(R.dimen.medium_text_size);
            case 7:
                return getResources().getDimensionPixelSize(R.dimen.normal_text_size);
            case 8:
                return getResources().getDimensionPixelSize(R.dimen.small_text_size);
            case 9:
                return getResources().getDimensionPixelSize(R.dimen.small_x_text_size);
            case 10:
                return getResources().getDimensionPixelSize(R.dimen.small_xx_text_size);
            case 11:
                return getResources().getDimensionPixelSize(R.dimen.small_xxx_text_size);
            case smallXxxxSizeIndex:
            case 12:
                return getResources().getDimensionPixelSize(R.dimen.small_xxxx_text_size);
            case 13:
                return getResources().getDimensionPixelSize(R.dimen.limiter_text);
            default:
                return getResources().getDimensionPixelSize(R.dimen.normal_text_size);
        }
    }

    public final void readAttributes(final Context context, final AttributeSet attrs, final int defStyle, final int defTheme) {
        String textHtml;

        // Read values from the XML.
        TypedArray a = context.obtainStyledAttributes(attrs, CircleProgressStyleable.textViewCustomAttrs, defStyle, defTheme);
        // The second argument of each getInt is the value used when the attribute is absent, so a
        // plain view gets index 7, no limit, style 2, flags 0 and scaling on.
        textHtml = a.getString(2);
        textSizeIndex = a.getInt(4, 7);
        limitSizeIndex = a.getInt(3, 0);
        limitStyle = a.getInt(1, 2);
        limitFlags = a.getInt(5, 0);
        scaleEnabled = a.getInt(0, 1);
        // The array is recycled only after every value has been read, because reading a recycled
        // array is not allowed.
        a.recycle();

        // textHtml is null when the attribute is absent, and setTextHtml then leaves the current
        // text unchanged.
        setTextHtml(textHtml);

        // A size of 0 makes applyTextSizes use the index that was just read.
        applyTextSizes(0f, textSizeIndex, limitSizeIndex, limitStyle, limitFlags);
    }

    /**
     * Recomputes from the stored indexes so that a changed font size setting takes effect; a size
     * passed to setNewTextSize(float) was never stored, so it is replaced here.
     */
    public void reapplyTextSize() {
        applyTextSizes(0, textSizeIndex, limitSizeIndex, limitStyle, limitFlags);
    }

    public final void applyTextSizes(float textSize, int textSizeIndex, int limitSizeIndex, int style, int flags) {
        float fontSizeMiltiplier = getFontSize();

        // Any size that is not positive, NaN included, falls back to the index table.
        if (!(textSize > 0)) {
            textSize = getTextSizeForIndex(textSizeIndex);
        }

        // Example: a 40 px dimension with font size type 2 becomes 48 px.
        textSize = (textSize * fontSizeMiltiplier);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        if (limitSizeIndex != 0) {
            int lowerLimit = (int) getTextSizeForIndex(limitSizeIndex);
            // The upper bound is the truncated scaled size when that is larger than the lower
            // bound, otherwise the lower bound plus 1, so upper is always above lower; lower 30
            // with size 48.6 gives 48, and lower 60 with size 48 gives 61.
            int upperLimit = (lowerLimit < (int)textSize) ? (int)textSize :  (lowerLimit + 1);

            l_2.g(this, lowerLimit, upperLimit, style, flags);
        }
    }

    /**
     * Applies an explicit pixel size, multiplied by getFontSize, without storing it; an int
     * literal such as 20 picks the int overload, so pass 20f here.
     */
    public void setNewTextSize(float size) {
        // When no limit is set, index 11 (small_xxx_text_size) is stored as the lower bound and
        // stays in place for later calls.
        if (limitSizeIndex == 0) {
            limitSizeIndex = 11;
        }
        applyTextSizes(size, textSizeIndex, limitSizeIndex, limitStyle, limitFlags);
    }

    /**
     * Stores the index so that reapplyTextSize keeps using it.
     */
    public void setNewTextSize(int index) {
        textSizeIndex = index;
        if (limitSizeIndex == 0) {
            limitSizeIndex = 11;
        }
        applyTextSizes(0f, textSizeIndex, limitSizeIndex, limitStyle, limitFlags);
    }

    /**
     * Passing 0 as the limit index turns off the bounds step for this call and for later sizing.
     */
    public void setTextSizeIndexes(int textSizeIndex, int limitSizeIndex) {
        this.textSizeIndex = textSizeIndex;
        this.limitSizeIndex = limitSizeIndex;

        applyTextSizes(0f, textSizeIndex, limitSizeIndex, limitStyle, limitFlags);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    /**
     * Converts markup through AppUtils.fromHtml; a null string is ignored rather than clearing the
     * text.
     */
    public void setTextHtml(String text) {
        if (text != null) {
            setText(AppUtils.fromHtml(text));
        }
    }
}
