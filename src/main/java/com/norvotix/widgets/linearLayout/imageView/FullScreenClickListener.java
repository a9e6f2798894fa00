/*
 * Toggles the viewer's full screen on a quick second click, which the base listener detects,
 * unless the viewer's appId is 3.
 */
package com.norvotix.widgets.linearLayout.imageView;

public class FullScreenClickListener extends ImageViewer.ThrottledClickListener {
    private final ImageViewer imageViewer;

    public FullScreenClickListener(ImageViewer imageViewer) {
        imageViewer.super();
        this.imageViewer = imageViewer;
    }

    @Override
    public void onDebouncedClick() {
        if (imageViewer.appId != 3) {
            imageViewer.toggleFullScreen(true);
        }
    }
}
