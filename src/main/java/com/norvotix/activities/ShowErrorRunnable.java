/*
 * UI-thread step for a failed challenge download: dismisses the listener's progress dialog, then
 * shows the downloader's error text in a message dialog under the dialog_wrong_title string.
 */
package com.norvotix.activities;

import com.norvotix.italian.R;

import dialogs.MessageDialog;

public class ShowErrorRunnable implements Runnable {
    public final ChallengeDownloadListener listener;
    public final String message;

    public ShowErrorRunnable(ChallengeDownloadListener listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        listener.dialog.dismiss();
        new MessageDialog().showMessage(listener.activity, listener.activity.getResources().getString(R.string.dialog_wrong_title), message);
    }
}
