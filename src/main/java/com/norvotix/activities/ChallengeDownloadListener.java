/*
 * Receives the four progress callbacks of a ChallengeDownloader and moves each one onto the
 * activity's UI thread. It does this through a small Runnable that reads this listener's shared
 * activity and dialog fields. While downloading, the progress dialog is shown. A finished download
 * or already existing data dismisses the dialog and calls showNextDialog, and an error dismisses
 * it and shows the error text in a message dialog. MainActivity builds a new listener for every
 * download it starts on ActionEvent flag 34.
 */
package com.norvotix.activities;

import challenge.ChallengeDownloader;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dialogs.ProgressDialogHelper;

public class ChallengeDownloadListener implements ChallengeDownloader.DownloadListener {
    public final MainActivity activity;
    public final ProgressDialogHelper dialog;

    public ChallengeDownloadListener(MainActivity activity, ProgressDialogHelper dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onDataExist() {
        FirebaseCrashlytics.getInstance().c("Challenge-> dataExist, checkAndOpenChallenge");

        activity.runOnUiThread(new OnDataExistRunnable(this));
    }

    @Override
    public void onError(String error) {
        FirebaseCrashlytics.getInstance().c("Challenge-> onErrorDownload: " + error);

        new StringBuilder().append("onError: ").append(error);
        activity.runOnUiThread(new ShowErrorRunnable(this, error));
    }

    @Override
    public void onDownloaded() {
        FirebaseCrashlytics.getInstance().c("Challenge-> onDownloaded: checkAndOpenChallenge");
        activity.runOnUiThread(new OnDownloadedRunnable(this));
    }

    @Override
    public void onDownloading() {
        FirebaseCrashlytics.getInstance().c("Challenge-> onDownloading: showProgressDialog");
        activity.runOnUiThread(new ShowProgressRunnable(this));
    }
}
