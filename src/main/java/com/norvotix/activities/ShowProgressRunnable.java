/*
 * UI-thread step while a challenge downloads: shows the listener's progress dialog over the
 * listener's activity.
 */
package com.norvotix.activities;

public class ShowProgressRunnable implements Runnable {
    public final ChallengeDownloadListener listener;

    public ShowProgressRunnable(ChallengeDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.dialog.show(listener.activity);
    }
}
