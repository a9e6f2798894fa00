package unnamed;

import android.content.Context;

/**
 * Common interface for the media players picked by SDK level; the application context is kept so
 * no Activity is held.
 */
abstract class PlayerBackend {
	protected Context context;
	

	PlayerBackend(Context context) {
		this.context = context.getApplicationContext();
	}
	
	/**
	 * Creates the underlying player
	 */
	abstract void prepare();
	
	/**
	 * Releases the underlying player
	 */
	abstract void release();
	
	/**
	 * Loads the given sound into the player and starts it
	 */
	abstract void load(PackReader source, int soundId);
	
	/**
	 * Asks the backend to stop current playing
	 */
	abstract void stop();
	
	/**
	 * Loads play source and plays it using the given factor
	 */
	abstract void loadWithVolume(PackReader source, int soundId, float volumeFactor);
	
	/**
	 * True if this backend makes use of the factor given to loadWithVolume
	 */
	abstract boolean supportsVolumeControl();
	
}
