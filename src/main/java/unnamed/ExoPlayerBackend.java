/*
 * Plays pack sounds through two separate players. load sends a pack section to a MediaPlayer that
 * prepare creates and that starts from onPrepared. loadWithVolume copies the sound into a cache
 * file and hands its URI to a second player, which playUri builds. The context is held weakly, and
 * prepare, loadWithVolume and copyToCache all depend on it still being alive. stop and release act
 * on whichever players exist, and failures are logged to Analytics or swallowed rather than
 * thrown.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

@TargetApi(16)
final class ExoPlayerBackend extends PlayerBackend implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	// player for API between 16 and 22	
	private zb exoPlayer;
	/**
	 * Created by prepare and set to null whenever setup, loading, start or release fails, so load
	 * builds a new one on its next call.
	 */
	private MediaPlayer mediaPlayer;
	private WeakReference<Context> contextRef;

	ExoPlayerBackend(Context context) {
		super(context);
		// Held weakly so the backend does not keep the caller's context alive; the superclass
		// separately stores the application context.
		this.contextRef = new WeakReference<Context>(context);
	}

	@Override
	void prepare() {
		if (this.contextRef.get() == null) {
			return;
		}
		
		try {
			
			this.mediaPlayer = new MediaPlayer();
			this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			this.mediaPlayer.setOnPreparedListener(this);
			this.mediaPlayer.setOnErrorListener(this);
			
		} catch (Exception e) {
			this.mediaPlayer = null;
		}
		
	}

	@Override
	void stop() {
		if ( this.mediaPlayer != null ) {
			// stop loaded data
			try {
				this.mediaPlayer.stop();
				// reset puts the MediaPlayer back into the idle state, which setDataSource
				// requires before the next load.
				this.mediaPlayer.reset();
			} catch (Exception e) {
				Analytics.logException(e, false);
			}
		}
		
		if ( this.exoPlayer != null ) {
			try {
				this.exoPlayer.A();
			} catch (Exception e) {
				Analytics.logException(e, false);
			}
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
		
		// release the exo player as well
		if ( this.exoPlayer != null ) {
			try {
				this.exoPlayer.A();
				this.exoPlayer.j();
				this.exoPlayer = null;
			} catch (Exception e) {
				Analytics.logException(e, false);
			}
			
		}
	}

	@Override
	void load(PackReader source, int soundId) {
		// No player exists here either because none was ever made or because an earlier failure
		// dropped it.
		if (this.mediaPlayer == null) {
			this.prepare();
		}
		
		PackReader.Section clip = null;
		try {
			
			clip = source.getSection(soundId);
			
			// the player may have been dropped while the section was read
			if ( this.mediaPlayer != null && clip != null ) {
				// if exceptions might occur before start(), check if player is dead first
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
				// The section is closed on both success and failure, and a failure while closing
				// it is ignored.
				if ( clip != null ) clip.close();
			} catch ( IOException e ) { }
		}
	}

	@Override
	void loadWithVolume(PackReader source, int soundId, float volumeFactor) {
		if (this.contextRef.get() == null) {
			return;
		}
		
		// The second player is reused across calls, so A() is called on it before new content is
		// set.
		if (this.exoPlayer != null) {
			try {
				this.exoPlayer.A();
			} catch (Exception e) {
				Analytics.logException(e, false);
			}
		}
		
		try {
			InputStream input = source.openStream(soundId);
			// The whole stream is copied to one fixed cache file, so each call overwrites the
			// previous sound.
			Uri uri = copyToCache(input);
			
			if ( uri != null ) {
				this.playUri(uri, volumeFactor);
			}
			
		} catch (Exception e) {
			Analytics.logException(e, false);
		}
	}
	
	private Uri copyToCache(final InputStream INPUT)
    {
        // This value is returned unchanged when anything fails, including a collected context,
        // whose getCacheDir call then throws a NullPointerException.
        Uri result = Uri.EMPTY;
        try {
	        File cacheSound = new File( this.contextRef.get().getCacheDir(), "sound.mp3" );
	        OutputStream out = new FileOutputStream( cacheSound );
	        byte buffer[] = new byte[1024];
	        
	        int length;
	        
	        while ((length = INPUT.read(buffer)) != -1) out.write(buffer, 0, length);
	        
	        out.flush();
	        out.close();
	        INPUT.close();
	        
	        result = Uri.fromFile( cacheSound );
        }
        catch ( Exception e ) 
        {
        }
        
        return result;
    }
    
    public void playUri( Uri uri, float volumeFactor )
    {
    	try {
	    	// The player is built only once, so volumeFactor takes effect only on the first call;
	    	// later calls reuse the existing instance and ignore the factor.
	    	if(exoPlayer == null ) 
	    	{
	    		exoPlayer = yg.a(contextRef.get(), new DefaultTrackSelector());
	    		exoPlayer.a( new ys(volumeFactor, 1.0f) );
	    	}
	    	
	    	final aht dataSpec = new aht( uri );
	    	final aia queue = new aia();
	    	queue.a( dataSpec );
	    	
	    	// The factory always returns the same queue, which already holds dataSpec.
	    	ahr.a mediaSourceFactory = new ahr.a() {
				
				@Override
                public ahr a() {
	                return queue;
                }
			};
			
	    	aev mediaSource = new aev(queue.a(), mediaSourceFactory, new aat(), null, null);
			
			exoPlayer.a(mediaSource);
			
			exoPlayer.a( true );
    	}
    	catch ( Exception e )
    	{
    		// nothing to manage here
    	}
    }
    

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Analytics.logException(new Exception("MediaPlayer error: what="+Integer.toString(what)+"; extra="+Integer.toString(extra)), false);
		
		// stop playback on any error
		this.stop();
		// Returning false tells MediaPlayer that the error was not handled here.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if ( this.mediaPlayer != null ) {
			try {
				// Playback starts here rather than in load, once the player reports that it is
				// prepared.
				this.mediaPlayer.start();
			} catch (Exception e) {
				this.mediaPlayer = null;
			}
		}
	}

	@Override
	boolean supportsVolumeControl() {
		// Returns true because loadWithVolume forwards the factor to playUri.
		return true;
	}

}
