/*
 * Turns on uniform text auto-sizing with the default size range; each of the four constructors
 * calls init after super so that every inflation path gets it.
 */
package com.norvotix.base.ui.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.widget.TextViewCompat;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * Toggle button whose text shrinks uniformly to fit its bounds.
 */
public class AutoScaleToggleButton extends ToggleButton {

	/**
	 * ToggleButton has the four-argument constructor only from API 21, hence the annotation.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AutoScaleToggleButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	public AutoScaleToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public AutoScaleToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AutoScaleToggleButton(Context context) {
		super(context);
		init();
	}

	private void init() {
		// TextViewCompat uses the default minimum, maximum and step sizes.
		TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
	}
}
