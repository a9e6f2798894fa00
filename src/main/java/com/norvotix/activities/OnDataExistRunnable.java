/*
 * UI-thread step for existing challenge data: dismisses the listener's progress dialog, then asks
 * the activity for the next dialog.
 */
package com.norvotix.activities;

public class OnDataExistRunnable implements Runnable {
    public final ChallengeDownloadListener listener;

    public OnDataExistRunnable(ChallengeDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.dialog.dismiss();

        listener.activity.showNextDialog();
    }
}
