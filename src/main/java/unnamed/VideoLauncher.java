package unnamed;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import com.norvotix.base.R;
import com.norvotix.base.VideoActivity;

/**
 * Plays the intro clip shipped in res/raw in the activity's video view and closes the activity
 * with RESULT_OK when the clip ends (or cannot be played). The intro counts as seen once started.
 */
public final class VideoLauncher {

    private VideoLauncher() {
    }

    public static void launch(final VideoActivity activity) {
        // Marked seen before playback starts, so a clip that fails or is left part-way still
        // counts as seen.
        AppGlobal.requireInstance().getSettings().setIntroVideoSeen(true);

        VideoView video = (VideoView) activity.findViewById(R.id.videoView);
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                activity.closeWithResult();
            }
        });
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                activity.closeWithResult();
                // Returning true marks the error handled, so VideoView shows no error dialog and
                // the activity closes as on completion.
                return true;
            }
        });
        video.setVideoURI(Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.intro_video));
        video.start();
    }
}
