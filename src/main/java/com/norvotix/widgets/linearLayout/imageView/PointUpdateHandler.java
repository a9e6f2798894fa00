/*
 * Applies the marker geometry that the full-screen gesture listener sends through the task
 * dispatcher to the viewer's point view. The six Bundle floats, size and four margins, are
 * truncated to ints and become new layout params.
 */
package com.norvotix.widgets.linearLayout.imageView;

import android.os.Message;
import android.widget.RelativeLayout;

import qa.ImageTaskDispatcher;

public class PointUpdateHandler implements ImageTaskDispatcher.MessageCallback {

    private final ImageViewer imageViewer;

    public PointUpdateHandler(ImageViewer imageViewer) {
        this.imageViewer = imageViewer;
    }

    @Override
    public boolean onMessage(Message msg) {
        int pointW = (int) msg.getData().getFloat("pointW");
        int pointH = (int) msg.getData().getFloat("pointH");
        int marginLeft = (int) msg.getData().getFloat("marginLeft");
        int marginTop = (int) msg.getData().getFloat("marginTop");
        int marginRight = (int) msg.getData().getFloat("marginRight");
        int marginBottom = (int) msg.getData().getFloat("marginBottom");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pointW, pointH);
        layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        // pointView exists only after a full screen has been built. Before that, messages change
        // nothing.
        if (imageViewer.pointView != null) {
            imageViewer.pointView.setLayoutParams(layoutParams);
        }
        return false;
    }
}
