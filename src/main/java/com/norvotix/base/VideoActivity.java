/*
 * Hosts video playback: onCreate applies the app locale, inflates its layout and hands itself to
 * VideoLauncher.
 */
package com.norvotix.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import unnamed.VideoLauncher;
import unnamed.AppUtils;

public class VideoActivity extends FragmentActivity
{
    /**
     * Finishes with RESULT_OK and the backward transition.
     */
    public void closeWithResult()
    {
        setResult(Activity.RESULT_OK);
        finish();
        AppUtils.animateBackward(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppUtils.applyAppLocale(this);
        setContentView(2131361829);

        VideoLauncher.launch(this);
    }
}
