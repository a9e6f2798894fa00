/*
 * Follows one first-launch path. With a language stored, creating MainActivity starts
 * VideoActivity, which plays the clip from res/raw. Completing the clip finishes VideoActivity
 * with RESULT_OK, and a second MainActivity then starts nothing.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class IntroVideoTest {

    @Test
    public void introVideoOpensOncePlaysTheShippedClipAndReturns() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the language code is stored before the hub is created.
        app.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).edit().putString("uLangCode", "en").commit();
        // Only create() is run, so the intro must be started during creation.
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent started = shadowOf(hub).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());

        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, started).setup().get();
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.videoView));
        // Built the same way as VideoLauncher's URI, from the package name and the numeric
        // resource id.
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.intro_video, player.getVideoURIString());
        // START means start() was called; the shadow does not decode the clip.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // The clip is in the app, stored uncompressed so that the player can open it.
        try (AssetFileDescriptor clip = app.getResources().openRawResourceFd(R.raw.intro_video)) {
            assertTrue(clip.getLength() > 0);
        }

        // Completion is fired by hand because the shadow never ends playback itself; the null
        // player is passed straight through.
        player.getOnCompletionListener().onCompletion(null);
        assertTrue(video.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());

        // Seen: the next start of the hub does not show it again.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).create().get();
        // Null means nothing was started, so the seen flag set at launch persisted.
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
