/*
 * An EditText that logs every key event it sees before the input method. When the back key is
 * released, it hands a KeyEventMessage(1) to c_2.c().l.
 */
package com.norvotix.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import m8.KeyEventMessage;

import nq.c_2;

import sg.AnalyticsLogger;

public class SmartEditText extends AppCompatEditText {
  
    public SmartEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
  
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        AnalyticsLogger.getInstance().logEvent("dpfmsdksfgd", keyCode + " " + event.getAction());
        // Checking ACTION_UP sends one message per back press rather than one for the down and one
        // for the up event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
        	c_2.c().l(new KeyEventMessage(1));
        }
        // Returning false leaves the event to normal handling, so the input method still reacts to
        // back.
        return false;
    }
  
}
