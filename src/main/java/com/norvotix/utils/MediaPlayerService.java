/*
 * Keeps a MediaSessionCompat that turns hardware media buttons and transport callbacks into
 * published playback states and SettingsUtils calls. onCreate builds the session, sets its flags,
 * passes c() to q, installs the callback, requests music audio focus, publishes a playing state
 * and calls f(true). onStartCommand gives each start intent to MediaButtonReceiver.handleIntent,
 * which delivers button presses to the callback's g. onDestroy abandons focus and calls e() on the
 * session.
 */
package com.norvotix.utils;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.session.MediaButtonReceiver;

import com.norvotix.italian.R;

import java.util.List;

import messages.KeyEventMessage;

public class MediaPlayerService extends r2.b_2
{
    /**
     * Created in onCreate; updatePlaybackState dereferences it, so no state can be published
     * before onCreate.
     */
    public MediaSessionCompat mediaSession;
    /**
     * Kept so that onDestroy abandons focus with the same listener that requested it.
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener;

    @Override
    public void onCreate()
    {
        super.onCreate();

        mediaSession = new MediaSessionCompat(this, MediaPlayerService.class.getSimpleName());
        mediaSession.i(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        q(mediaSession.c());
        mediaSession.setCallback(new MediaSessionCompat.Callback()
        {
            @Override
            public boolean g(Intent mediaButtonEvent)
            {
                KeyEvent keyEvent = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                // A missing key event or a non-down action returns true without acting, so each
                // press is handled once, on key down.
                if (keyEvent == null || keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                    return true;

                switch (keyEvent.getKeyCode())
                {
                    // These keys toggle playback through SettingsUtils without publishing a new
                    // session state here.
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        SettingsUtils.togglePlayback(getApplicationContext());
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        updatePlaybackState(PlaybackState.STATE_PLAYING);
                        SettingsUtils.setMusicPlaying(getApplicationContext(), true);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        updatePlaybackState(PlaybackState.STATE_PAUSED);
                        SettingsUtils.setMusicPlaying(getApplicationContext(), false);
                        break;
                    // Stop publishes PAUSED rather than STOPPED, and additionally posts
                    // KeyEventMessage(5).
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        updatePlaybackState(PlaybackState.STATE_PAUSED);
                        SettingsUtils.setMusicPlaying(getApplicationContext(), false);
                        nq.c_2.c().l(new KeyEventMessage(5));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        SettingsUtils.playNext(getApplicationContext());
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        SettingsUtils.playPrevious(getApplicationContext());
                        break;
                }

                // Unlisted key codes are also reported as handled, with no effect.
                return true;
            }

            @Override
            public void h()
            {
                // After the base call, h publishes PAUSED and records music as not playing.
                super.h();
                updatePlaybackState(PlaybackState.STATE_PAUSED);
                SettingsUtils.setMusicPlaying(getApplicationContext(), false);
            }

            @Override
            public void i()
            {
                // After the base call, i publishes PLAYING and records music as playing.
                super.i();
                updatePlaybackState(PlaybackState.STATE_PLAYING);
                SettingsUtils.setMusicPlaying(getApplicationContext(), true);
            }

            @Override
            public void C()
            {
                super.C();
                // C only publishes STATE_STOPPED and leaves the SettingsUtils playing flag as it
                // was.
                updatePlaybackState(PlaybackState.STATE_STOPPED);
            }
        });

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null)
        {
            audioFocusListener = focusChange -> handleAudioFocusChange(focusChange);

            // Later focus changes arrive at handleAudioFocusChange through audioFocusListener.
            audioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }

        // The session always starts as playing, whether or not focus was obtained.
        updatePlaybackState(PlaybackState.STATE_PLAYING);
        mediaSession.f(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        MediaButtonReceiver.handleIntent(mediaSession, intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // audioFocusListener is set only when onCreate found an AudioManager, so this skips
        // abandoning focus that was never requested.
        if (audioFocusListener != null)
        {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null)
                audioManager.abandonAudioFocus(audioFocusListener);
        }

        if (mediaSession != null)
            mediaSession.e();
    }

    @Nullable
    @Override
    public e_2 e(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints)
    {
        return new e_2(getString(R.string.app_name), null);
    }

    @Override
    public void f(@NonNull String parentId, @NonNull l_2<List<MediaBrowserCompat.MediaItem>> result)
    {
        result.f(null);
    }

    private void handleAudioFocusChange(int focusChange)
    {
        switch (focusChange)
        {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Regaining focus updates only the SettingsUtils flag, not the session state.
                SettingsUtils.setMusicPlaying(getApplicationContext(), true);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                SettingsUtils.setMusicPlaying(getApplicationContext(), false);
                break;
            // A duckable loss is ignored, so playback continues unchanged.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;
        }
    }

    public final void updatePlaybackState(int state)
    {
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();

        // Framework PlaybackState constants share values with PlaybackStateCompat's. PLAYING
        // offers PLAY_PAUSE and PAUSE, PAUSED offers PLAY_PAUSE and PLAY, and any other state,
        // such as STOPPED from C, offers only STOP.
        switch (state)
        {
            case PlaybackState.STATE_PLAYING:
                stateBuilder.b(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PAUSE);
                break;
            case PlaybackState.STATE_PAUSED:
                stateBuilder.b(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY);
                break;
            default:
                stateBuilder.b(PlaybackStateCompat.ACTION_STOP);
                break;
        }

        // The position is unknown and the speed is 1.0, so clients show no progress.
        stateBuilder.setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1F);
        mediaSession.setPlaybackState(stateBuilder.a());
    }
}
