/*
 * UI-thread step after a finished challenge download: dismisses the listener's progress dialog,
 * then asks the activity for the next dialog.
 */
package com.norvotix.activities;

public class OnDownloadedRunnable implements Runnable {
    public final ChallengeDownloadListener listener;

    public OnDownloadedRunnable(ChallengeDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.dialog.dismiss();

        listener.activity.showNextDialog();
    }
}
