/*
 * An AppCompatEditText that passes its current text to an ImeBackListener when the back key is
 * released. This happens in onKeyPreIme, before the event is handed on to dispatchKeyEvent.
 */
package com.norvotix.fragments.nps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class EditTextBackEvent extends android.support.v7.widget.AppCompatEditText
{
    /**
     * May stay null, in which case the back key is only dispatched.
     */
    public ImeBackListener imeBackListener;

    public EditTextBackEvent(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        // Only ACTION_UP fires, so one back press notifies once rather than on both down and up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
        {
            if (imeBackListener != null)
            {
                imeBackListener.onImeBack(this, getText().toString());
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public void setOnEditTextImeBackListener(ImeBackListener imeBackListener)
    {
        this.imeBackListener = imeBackListener;
    }

    public interface ImeBackListener
    {
        void onImeBack(EditTextBackEvent ctlEditText, String text);
    }
}
