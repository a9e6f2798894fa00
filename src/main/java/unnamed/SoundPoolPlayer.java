/*
 * Plays one pack sound at a time through a SoundPool that allows a single stream. playSound stops
 * any running PlayTask and starts a new one. The task's doPlay loads the section into the pool,
 * retries play until the pool accepts it, then unloads it and reports the sound id to a weakly
 * held PlaybackListener. The player and its tasks share the pool and synchronize on the pool
 * object for load, play, unload and release. release sets the field to null, so tasks started
 * after it return without playing.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.io.IOException;
import java.lang.ref.WeakReference;

public final class SoundPoolPlayer {
  
    public static interface PlaybackListener {
        void onPlayingSoundFinished(int soundID);
        void onException(Exception exception);
        Context getContext();
    }
  
    /**
     * volatile, so a task sees the pool set by the create methods or cleared by release.
     */
    private volatile SoundPool soundPool;
    private PlayTask playTask;
    
    
    @SuppressWarnings("deprecation")
    public SoundPoolPlayer() {
    	
    	this.playTask = null;
    	this.soundPool = null;

    	initSoundPool();
    	
    }
    
    public void playSound(PlaybackListener listener, PackReader source, int soundID) {
    	
    	SoundRequest request;
    	
        // Only one task plays at a time: stopPlaying ends the old task's retry loop, cancel(true)
        // is called as well, and any failure here is ignored.
        if( this.playTask != null ) 
        {
        	try {
        		this.playTask.stopPlaying();
        		this.playTask.cancel(true);
        	}
        	catch (Exception e) { /* no op */ }
        }
        
        this.playTask = new PlayTask( listener,source );
        
        AudioManager audioManager = (AudioManager) listener.getContext().getSystemService( Context.AUDIO_SERVICE );
		// The rate is fixed at 1.0f, and doPlay passes it to SoundPool.play as the playback rate.
		request = new SoundRequest( soundID, 1.0f, audioManager );
        
        this.playTask.execute( request );
    }
    
    
    public void release() {
    	// The pool is read once into a local, so the null check and the lock use the same object.
    	if ( this.playTask != null ) this.playTask.stopPlaying();
    	SoundPool pool = this.soundPool;
    	if ( pool != null ) {
	    	synchronized (pool) {
	    		pool.release();
		    	this.soundPool = null;
	    	}
    	}
    }
    
    
    private void initSoundPool() 
    {
        // This runs only when a pool already exists; at construction the field is still null.
        if ( this.soundPool != null ) this.release();
        
        if ( Build.VERSION.SDK_INT < 21 )
        	this.createLegacyPool();
        else
        	this.createPool();
    }
	  
    @SuppressWarnings("deprecation")
    private void createLegacyPool() {
	  // One stream on the music stream type, with a source quality of 0.
	  this.soundPool = new SoundPool( 1, AudioManager.STREAM_MUSIC, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void createPool() {
	  SoundPool.Builder builder = new SoundPool.Builder();
	  // Keeps the same one-stream limit as the legacy pool.
	  builder.setMaxStreams(1);
	  AudioAttributes.Builder aBuilder = new AudioAttributes.Builder();
	  aBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH);
	  aBuilder.setUsage(AudioAttributes.USAGE_GAME);
	  AudioAttributes attributes = aBuilder.build();
	  builder.setAudioAttributes(attributes);
	  this.soundPool = builder.build();
    }

    final class SoundRequest {

		final int soundId;
		final float volume;
		private final AudioManager audioManager;
		
		SoundRequest(int soundID, float volume, AudioManager audioManager2) {

			this.soundId = soundID;
			this.volume = volume;
			this.audioManager = audioManager2;
		}

		public float getVolume() {
			// Both channel volumes are always 0.99f, whatever the volume field holds.
			return 0.99f;
		}
	}
	

	final class PlayTask extends BackgroundTask<SoundPoolPlayer.SoundRequest, Integer, Integer> {
		private final WeakReference<SoundPoolPlayer.PlaybackListener> listenerRef;
		private final PackReader source;
		/**
		 * stopPlaying clears this flag to end the retry loop in doPlay early.
		 */
		private boolean playing;
	
		public PlayTask(SoundPoolPlayer.PlaybackListener listener, final PackReader source) {
			super();
			this.listenerRef = new WeakReference<PlaybackListener>(listener);
			this.source = source;
			this.playing = true;
			
		}
		
		public void stopPlaying() {
			this.playing = false;
		}
		
		@Override
		public Integer doInBackground(SoundRequest... params) {
			
			return this.doPlay(params);
		}
	
	
		public Integer doPlay(SoundRequest... request) {
	
			int streamID;
			
			if ( request == null ) return null;
		
			SoundRequest p = request[0]; // there's only one
			
			final SoundPool pool = soundPool;
			// With a released pool nothing can play, but the id is still returned so that the
			// listener hears the task finished.
			if ( pool == null ) return p.soundId;
			
			PackReader.Section clip = null;
		
			// load sound
			try {
				clip = this.source.getSection(p.soundId);
			} catch (IOException e) {
				// Read failures leave doPlay as an unchecked exception.
				throw new RuntimeException(e); 
			}
			
			synchronized (pool) {
				// The value returned by load identifies the loaded sample, and play and unload
				// both take it; the last argument is priority 1.
				streamID = pool.load(clip.fd, clip.offset, clip.length, 1);
			}
			
			try {
				// The section is closed right after load, and a failure while closing is only
				// printed.
				clip.close();
			} catch (IOException e) {
				e.printStackTrace();
			} // release resources right away ...
		
			// and play sound
	        this.publishProgress(50);
	        
	        // wait for the asynchronous load
	        
	        try { Thread.sleep( 500 ); } catch( InterruptedException e ) { }
	        
	        // play returns 0 on failure, so 0 here means the sound has not been played yet.
	        int playID = 0;
	        
	        // try to play the sound
	        // while the sound has not been played and playback has not been stopped
	        
	        int tried = 0;
	        
	        // tried grows by 30 on each pass, which bounds the wait: passes run at tried 0 through
	        // 1980, 67 in all, or about two seconds of 30 ms sleeps after the first 500 ms.
	        while( playID == 0 && tried < 2000 && this.playing )
	        {
                // play() returns 0 while the sound is not loaded yet
	            synchronized (pool) {
	            	// The arguments are both channel volumes from getVolume, priority 1, no
	            	// looping, and the request's volume field as the rate.
	            	playID = pool.play( streamID, p.getVolume(), p.getVolume(), 1, 0, p.volume );
	            }
	            tried += 30;
	            
	            try { Thread.sleep( 30 ); } catch( InterruptedException e ) { }
	        }
	        
	        this.publishProgress(100);
	        
	        // release sound
			synchronized (pool) {
				// Runs on every exit from the loop, including when playback never started or was
				// stopped.
				pool.unload(streamID);
			}
		
			return p.soundId;
		}
		
		
		public void onPlayFinished(Integer result) {
			super.onPostExecute(result);
			
			// The listener is held weakly, so a collected listener simply gets no callback.
			if ( this.listenerRef.get() != null ) {
				this.listenerRef.get().onPlayingSoundFinished(result);
			}
		}
		
		@Override
		public void onPostExecute(Integer result) {
			this.onPlayFinished(result);
		}
		
		@Override
		public void onProgressUpdate(Integer... progress) {
			this.reportProgress(progress);
		}
		
		@Override
		public void onFailure(Exception exception) {
			super.onFailure(exception);
			
			if ( this.listenerRef.get() != null ) {
				this.listenerRef.get().onException(exception);
			}
		}
		
		public void reportProgress(Integer... progress) {
			super.onProgressUpdate(progress);
		}
	}
	
	
	
  }
