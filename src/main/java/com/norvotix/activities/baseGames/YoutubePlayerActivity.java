/*
 * Shows one video in a WebView screen. onCreate reads the category ids and the title from the
 * launching intent's extras, so those extras must be present. It wires the back view to finish the
 * activity and calls loadVideo, which fills an HTML asset template with the id taken from the
 * "url" extra. onResume registers this class with the Application. onDestroy saves progress and
 * posts a MessageEvent(105), but only when the screen stayed open long enough.
 */
package com.norvotix.activities.baseGames;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import com.norvotix.activities.Application;
import com.norvotix.italian.R;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.textview.TextViewCustom;
import com.google.firebase.perf.metrics.Trace;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import events.MessageEvent;
import helpers.Game108Fragment;
import helpers.SyncTask;

public class YoutubePlayerActivity extends Activity
{
    /**
     * Filled in onCreate from the "categoryID" and "subcategoryID" extras and read in onDestroy
     * when progress is saved.
     */
    public int categoryId;
    public int subcategoryId;
    public final String contentFileName = "youtube_content.html";
    /**
     * Set at the start of onCreate so that onDestroy can measure how long the screen was open.
     */
    public long startTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The trace is stopped as the last step of onCreate, so it covers layout inflation and
        // loadVideo.
        Trace trace = vj.c_2.f("MainActivity");
        super.onCreate(savedInstanceState);
        startTime = AppUtils.getCurrentTime();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        setContentView(R.layout.activity_youtube_player_layout);

        categoryId = getIntent().getExtras().getInt("categoryID");
        subcategoryId = getIntent().getExtras().getInt("subcategoryID");

        String subcategory = getIntent().getExtras().getString("subcategory");
        TextViewCustom title = findViewById(R.id.title_selected);
        title.setText(subcategory);

        View backView = findViewById(R.id.backBtn);
        new Game108Fragment(backView, true).setClickListener(this::onBackClick);

        loadVideo();

        trace.stop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Progress counts only if at least 20 * 1000 units of AppUtils.getCurrentTime have passed
        // since onCreate. A shorter visit saves nothing and posts no event.
        if ((AppUtils.getCurrentTime() - startTime) >= 20 * 1000)
        {
            // new Handler() binds to the looper of the thread running onDestroy, which is the main
            // thread, and the event is posted there 200 ms later.
            new SyncTask().saveProgress(this, categoryId, subcategoryId, true);
            (new Handler()).postDelayed(new Runnable()
            {
                public void run()
                {
                    nq.c_2.c().l(new MessageEvent(105));
                }
            }, 200);
        }
    }

    private boolean onBackClick(final View v)
    {
        finish();
        return false;
    }

    public final void loadVideo()
    {
        String url = getIntent().getExtras().getString("url");
        String videoId = url.replace("https://youtu.be/", "");

        String htmlTemplate = readHtmlTemplate();
        // Every "##video_id##" placeholder is replaced. If readHtmlTemplate failed, the template
        // is "" and the WebView loads an empty page.
        String htmlContent = htmlTemplate.replace("##video_id##", videoId);

        WebView youtubeWebView = findViewById(R.id.youtubeWebView);
        if (youtubeWebView != null)
        {
            // JavaScript must be enabled before loadData for any script in the template to run.
            youtubeWebView.getSettings().setJavaScriptEnabled(true);
            youtubeWebView.loadData(htmlContent, "text/html; charset=utf-8", null);
        }
    }

    public final String readHtmlTemplate()
    {
        // Any failure (no AssetManager, missing asset, read error) returns this empty string
        // instead of throwing.
        String content = "";

        try
        {
            AssetManager assetManager =  this.getAssets();
            if (assetManager == null) return content;

            InputStream in = assetManager.open(contentFileName);
            // Lines are rejoined with "\n", so inner line breaks survive but a trailing newline in
            // the asset is dropped.
            content = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).lines().collect(Collectors.joining("\n"));
            try
            {
                in.close();
            }
            catch (Exception ignored){}

        }
        catch (Exception ignored){}

        return content;
    }

    @Override
    public void onResume()
    {
        Application application = (Application) getApplication();
        if (application != null)
        {
            // Registration happens before super.onResume. InAppNotificationService compares this
            // class's name with its watched list to decide whether to run its check.
            application.setActivityClass(getClass());
        }

        super.onResume();
    }
}
