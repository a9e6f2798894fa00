/*
 * A MediaPlayer backend without speed or volume control. prepare creates one player, and load
 * feeds it a pack section by file descriptor, offset and length and prepares it synchronously;
 * onPrepared then starts playback. stop resets the player for reuse and release frees it. Any
 * failure drops the player, so the next load creates a fresh one.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

@TargetApi(15)
final class LegacyPlayerBackend extends PlayerBackend implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	private MediaPlayer player;
	
	LegacyPlayerBackend(Context context) {
		super(context);
	}

	@Override
	void prepare() {
		try {
			
			this.player = new MediaPlayer();
			this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			this.player.setOnPreparedListener(this);
			this.player.setOnErrorListener(this);
			
		} catch (Exception e) {
			this.player = null;
		}
	}

	@Override
	void stop() {
		if ( this.player != null ) {
			// stop loaded data
			try {
				this.player.stop();
				// reset puts the player back into the idle state that setDataSource needs on the
				// next load.
				this.player.reset();
			} catch (Exception e) {
				Analytics.logException(e, false);
			}
		}
	}

	@Override
	void release() {
		if ( this.player != null ) {
			// clear resources
			try {
				this.player.stop();
				this.player.reset();
				this.player.release();
			} catch (Exception e) {
				Analytics.logException(e, false);
			} finally {
				this.player = null;
			}
		}
	}

	@Override
	void load(PackReader source, int soundId) {
		// Recreates the player after release or an earlier failure has dropped it.
		if (this.player == null) {
			this.prepare();
		}
		
		PackReader.Section clip = null;
		try {
			
			clip = source.getSection(soundId);
			
			if ( this.player != null && clip != null ) {
				// if exceptions might occur before start(), check if player is dead first
				this.player.setDataSource(clip.fd, clip.offset, clip.length);
				// A synchronous prepare; playback itself starts in onPrepared.
				this.player.prepare();
			}
			
		} catch (Exception e) {
			// On any failure the player is released and its reference dropped.
			if ( this.player != null ) {
				this.player.release();
			}
			this.player = null;
			Analytics.logException(e, false);
		} finally {
			try {
				if ( clip != null ) clip.close();
			} catch ( IOException e ) { }
		}
	}

	@Override
	void loadWithVolume(PackReader source, int soundId, float volumeFactor) {
		// The factor is ignored here, which matches supportsVolumeControl returning false.
		this.load(source, soundId);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Analytics.logException(new Exception("MediaPlayer error: what="+Integer.toString(what)+"; extra="+Integer.toString(extra)), false);
		
		// stop playback on any error
		this.stop();
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if ( this.player != null ) {
			try {
				this.player.start();
			} catch (Exception e) {
				// A failed start drops the reference, so the next load builds a new player.
				this.player = null;
			}
		}
	}

	@Override
	boolean supportsVolumeControl() {
		return false;
	}

}
