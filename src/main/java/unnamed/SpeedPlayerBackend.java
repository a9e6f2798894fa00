/*
 * A MediaPlayer backend that can play a pack section at a chosen speed. loadWithVolume records the
 * factor and sets speedPending, and load sets the data source and prepares the player. onPrepared
 * then applies the speed through setPlaybackParams before starting. speedPending is cleared once
 * the speed is applied, and also by stop and prepare, so plain load calls do not apply the stored
 * speed.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

@TargetApi(23)
final class SpeedPlayerBackend extends PlayerBackend implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	private MediaPlayer mediaPlayer;
	/**
	 * True only between loadWithVolume and the onPrepared call that uses the speed.
	 */
	private boolean speedPending;

	/**
	 * Read only while speedPending is set, which happens only after loadWithVolume has overwritten
	 * it, so this 0.5 default is never applied.
	 */
	private float speed = 0.5f;
	
	SpeedPlayerBackend(Context context) {
		super(context);
	}

	@Override
	void prepare() {
		try {
			this.mediaPlayer = new MediaPlayer();
			this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			this.mediaPlayer.setOnPreparedListener(this);
			this.mediaPlayer.setOnErrorListener(this);
		} catch (Exception e) {
			this.mediaPlayer = null;
		}
		
		this.speedPending = false;
	}

	@Override
	void stop() {
		if ( this.mediaPlayer != null ) {
			// stop loaded data
			try {
				this.mediaPlayer.stop();
				this.mediaPlayer.reset();
			} catch (Exception e) {
				Analytics.logException(e, false);
			}
			
			this.speedPending = false;
		}
	}

	@Override
	void release() {
		if ( this.mediaPlayer != null ) {
			// clear resources
			try {
				this.mediaPlayer.stop();
				this.mediaPlayer.reset();
				this.mediaPlayer.release();
			} catch (Exception e) {
				Analytics.logException(e, false);
			} finally {
				this.mediaPlayer = null;
			}
		}
	}

	@Override
	void load(PackReader source, int soundId) {
		if (this.mediaPlayer == null) {
			this.prepare();
		}
		
		PackReader.Section clip = null;
		try {
			clip = source.getSection(soundId);
			
			if ( this.mediaPlayer != null && clip != null ) {
				this.mediaPlayer.setDataSource(clip.fd, clip.offset, clip.length);
				this.mediaPlayer.prepare();
			}
			
		} catch (Exception e) {
			if ( this.mediaPlayer != null ) {
				this.mediaPlayer.release();
			}
			this.mediaPlayer = null;
			Analytics.logException(e, false);
		} finally {
			try {
				if ( clip != null ) clip.close();
			} catch ( IOException e ) { }
		}
	}

	@Override
	void loadWithVolume(PackReader source, int soundId, float volumeFactor) {
		this.speedPending = true;
		// The factor is used as a playback speed; for example, 1.5f plays at one and a half times
		// normal speed.
		this.speed = volumeFactor;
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
		if ( this.mediaPlayer != null ) {
			try {
				if ( this.speedPending ) {
					// The speed is set on the player's current PlaybackParams, so other parameters
					// such as pitch are kept.
					this.mediaPlayer.setPlaybackParams( this.mediaPlayer.getPlaybackParams().setSpeed(this.speed) );
					this.speedPending = false;
				}
				
				this.mediaPlayer.start();
			} catch (Exception e) {
				this.mediaPlayer = null;
			}
		}
	}

	@Override
	boolean supportsVolumeControl() {
		return true;
	}

}
