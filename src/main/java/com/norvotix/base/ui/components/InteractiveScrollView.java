/*
 * ScrollView that calls its OnBottomReachedListener, if one is set, on every change of the
 * vertical scroll position and then passes the change to the superclass; the position is never
 * compared with the content height.
 */
package com.norvotix.base.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class InteractiveScrollView extends ScrollView {
	   
    private OnBottomReachedListener onBottomReachedListener;
    
    private boolean reachedFlag = false;
 
    public InteractiveScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
 
    public InteractiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public InteractiveScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    	// A change in the horizontal position alone, where t equals oldt, does not fire the
    	// listener.
    	if(onBottomReachedListener != null && t != oldt)
    		onBottomReachedListener.onBottomReached();
    	super.onScrollChanged(l, t, oldl, oldt);
    }
    
    public OnBottomReachedListener getOnBottomReachedListener() {
        return onBottomReachedListener;
    }

    public void setOnBottomReachedListener(
            OnBottomReachedListener onBottomReachedListener) {
        this.onBottomReachedListener = onBottomReachedListener;
    }

    public interface OnBottomReachedListener {
        public void onBottomReached();
    }
}
