package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;

import java.io.IOException;

/**
 * Process-wide sound player; getInstance(Context) must run once before the no-argument
 * getInstance() or play calls.
 */
public class SoundPlayer {
	private PlayerBackend backend;
	private volatile boolean initialized = false;
	
	private SoundPlayer() {
		// not initialized until getInstance(Context) is called
		this.initialized = false;
	}

	public synchronized static SoundPlayer getInstance(Context context) {
		if (!SoundPlayer.SingletonHolder.INSTANCE.initialized) {
			if (context == null) {
				throw new IllegalStateException("sound player initialization attempt with null context");
			}
			
			// The flag is set before the backend is built, so a failure while building leaves the
			// instance marked initialized.
			SoundPlayer.SingletonHolder.INSTANCE.initialized = true;
			
			// init backend
			SoundPlayer.SingletonHolder.INSTANCE.createBackend(context);
		}

		return SoundPlayer.SingletonHolder.INSTANCE;
	}

	public synchronized static SoundPlayer getInstance() {
		if (!SoundPlayer.SingletonHolder.INSTANCE.initialized) {
			throw new IllegalStateException("sound player acces attempt without initialization");
		}

		return SoundPlayer.SingletonHolder.INSTANCE;
	}

	public synchronized static void destroy() {
		SoundPlayer.SingletonHolder.INSTANCE.initialized = false;

		// release backend
		SoundPlayer.SingletonHolder.INSTANCE.releaseBackend();
	}

	private void createBackend(Context context) {
		
		final int sdk = Build.VERSION.SDK_INT;
		
		// choose backend at runtime
		if(sdk <= 15) {
			// mplayer legacy
			this.backend = new LegacyPlayerBackend(context);
		}
		else if (sdk < 23) {
			// mplayer without speed control (ExoPlayer is not part of this build)
			this.backend = new LegacyPlayerBackend(context);
		}
		else {
			// mplayer speed control
			this.backend = new SpeedPlayerBackend(context);
		}
		
		this.backend.prepare();
	}
	
	private void releaseBackend() {
		if ( this.backend != null ) {
			// stop() dereferences backend, so it only runs while a backend exists.
			this.stop(); // stop local players if any
			
			this.backend.release();
			this.backend = null;
		}
	}
	
	public boolean supportsVolumeControl() {
		return this.backend.supportsVolumeControl();
	}
	
	public void play(PackReader source, int soundId) {
		this.backend.stop();
		this.backend.load(source, soundId);
	}

	public Integer measureDuration(PackReader source, int soundID) {
		Integer duration = -1;
		
		// Ids below 1 are treated as invalid and give -1.
		if ( source == null || soundID < 1 ) return duration;
		
		MediaPlayer clipPlayer = null;
		PackReader.Section clip = null;
		try {
			clipPlayer = new MediaPlayer();
			clip = source.getSection(soundID);
			
			if ( clipPlayer != null && clip != null ) {
				clipPlayer.setDataSource(clip.fd, clip.offset, clip.length);
				clipPlayer.prepare();
				// Adds 750 ms to the clip length and caps the result at 6000 ms; a 5500 ms clip
				// gives 6000.
				duration = clipPlayer.getDuration() + 750; // plus safety time margin
			}
		}
		catch ( Exception e ) { }
		finally {
			// The player and the clip's descriptor are released on every path.
			if ( clipPlayer != null ) clipPlayer.release();
			try {
				if ( clip != null ) clip.close();
			} catch ( IOException e ) { }
		}
		
		return Math.min(duration, 6000);
	}
	
	public void playWithVolume(PackReader source, int soundId, float speedFactor) {
		this.backend.stop();
		this.backend.loadWithVolume(source, soundId, speedFactor);
	}
	
	public void stop() {
		// "stop": stop player but retain it to allow reuse
		this.backend.stop();
	}
	
	/**
	 * Implementation du singleton avec "holder inner class"
	 * 
	 */
	static class SingletonHolder {
		/**
		 * The holder class defers building the instance until first access.
		 */
		static final SoundPlayer INSTANCE = new SoundPlayer();
	}
}
