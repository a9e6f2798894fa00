/*
 * Caches bitmaps decoded from a PackReader in an LruCache. The cache keys are position indexes,
 * which indexImageIds maps to the caller's image ids. cacheImages hands bitmaps that are already
 * loaded straight to a CacheListener and sends the rest to a CacheTask. The task reads those
 * through the cache, so misses are decoded on demand, and reports each one with a progress
 * percentage. indexImageIds must run before cacheImages, because ids missing from the index map
 * are rejected.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.util.LruCache;
import android.util.Pair;
import android.util.SparseIntArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageCacheProvider {

	public static class BitmapLruCache extends LruCache {
		final PackReader source;
		
		/**
		 * Maps each position index to the id that is opened in the PackReader; setIndexMap
		 * replaces it as a whole.
		 */
		private SparseIntArray indexMap = new SparseIntArray();
		/**
		 * Holds 1 for every key whose bitmap was created and not yet removed; isCached reads this
		 * value.
		 */
		private final SparseIntArray loadedIds = new SparseIntArray();
		private final int width;
		private final int height;
		private final boolean useFilter;
		private final boolean useExif;
		
		
		@Override
		protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
			this.onEntryEvicted(evicted, (Integer)key, (Bitmap)oldValue, (Bitmap)newValue);
		}
		
		@Override
		protected Object create(Object key) {
			// LruCache calls create on a miss in get, so loading happens lazily inside getBitmap.
			return this.loadBitmap((Integer)key);
		}
		
		public BitmapLruCache(PackReader source, int maxSize, int width, int height, boolean useFilter, boolean useExif) {
			super(maxSize);
			
			this.source = source;
			// Width and height must both be positive, because they bound the sampled decode.
			if ( width <= 0 || height <= 0 ) throw new IllegalArgumentException();
			this.width = width;
			this.height = height;
			this.useFilter = useFilter;
			this.useExif = useExif;
		}
		
		protected Bitmap loadBitmap(final Integer key)                            
		{
			// Keys without an index entry fall back to LruCache's default create, which returns
			// null, so get yields null and nothing is cached.
			if ( this.indexMap.indexOfKey(key) < 0 ) return (Bitmap) super.create(key);

			Bitmap bitmap = null;

			try
			{
				// read input
				InputStream is = this.source.openStream(this.indexMap.get(key));
				if ( is != null )
				{
					// The decode is sampled to the configured width and height, and both
					// constructor flags are passed through unchanged.
					bitmap = BitmapUtils.decodeSampled( is, this.width, this.height, this.useFilter, null, this.useExif);
					is.close();
				}
				else
				{
					// no stream: use a small white placeholder bitmap
					bitmap = Bitmap.createBitmap( 10, 10, Bitmap.Config.RGB_565 );
					Canvas canvas = new Canvas( bitmap );
					canvas.drawRGB( 255, 255, 255 );
				}
			}
			catch (IOException e)
			{
				// A read failure leaves bitmap null, so the key is neither cached nor marked as
				// loaded.
				e.printStackTrace();
			}

			// The key is marked as loaded only when a bitmap was actually produced.
			if ( bitmap != null ) loadedIds.put(key, 1);
			return bitmap;
		}
		
		protected void onEntryEvicted(boolean evicted, Integer key, Bitmap oldValue, Bitmap newValue) {
			super.entryRemoved(evicted, key, oldValue, newValue);

			loadedIds.delete(key);
		}
		
		public Bitmap getBitmap(int id) {
			// A miss triggers create, so this call may decode from the PackReader.
			Bitmap bitmap = (Bitmap) this.get(id);
        	
        	// A recycled bitmap cannot be drawn, so its entry is dropped and the next get decodes
        	// it again.
        	if ( bitmap == null || bitmap.isRecycled() ) {
        		this.remove(id);
        		bitmap = null;
        	}
        	
        	return bitmap;
		}
		
		public boolean isCached(int id) {
			return loadedIds.get(id) == 1;
		}
		
		public SparseIntArray getIndexMap() {
			return this.indexMap;
		}
		
		public void setIndexMap(SparseIntArray indexMap) {
			// Old entries are evicted first because their keys are indexes into the previous map.
			this.evictAll();
			// A null argument clears the mapping by storing an empty map.
			if ( indexMap == null ) indexMap = new SparseIntArray();
			
			this.indexMap = indexMap;
		}
	}
	
	
	private final BitmapLruCache cache;
	private final int maxSize;
	
	public ImageCacheProvider(PackReader source, int imageWidth, int imageHeight, boolean useFilter, boolean useExif) {
		// The default cache size is 5 bitmaps; LruCache counts one per entry because sizeOf is not
		// overridden.
		this(source, 5, imageWidth, imageHeight, useFilter, useExif);
	}
	
	public ImageCacheProvider(PackReader source, int cacheSize, int imageWidth, int imageHeight, boolean useFilter, boolean useExif) {
		this.maxSize = cacheSize;
		this.cache = new BitmapLruCache(source, this.maxSize, imageWidth, imageHeight, useFilter, useExif);
	}
	
	public List<Integer> indexImageIds(List<Integer> imageIds) {
		if ( imageIds == null ) {
			this.cache.setIndexMap(null);
			return null;
		}
		
		// Example: ids [42, 7, 19] give indexes [0, 1, 2] and map 0 to 42, 1 to 7 and 2 to 19;
		// callers then pass these indexes as ids to cacheImages.
		List<Integer> indexes = new ArrayList<>(imageIds.size());
		SparseIntArray originalIds = new SparseIntArray(imageIds.size());
		
		for (int i = 0; i < imageIds.size(); i++) {
			indexes.add(i);
			// append suits keys that are added in increasing order, as i is here.
			originalIds.append(i, imageIds.get(i));
		}
		
		this.cache.setIndexMap(originalIds);
		
		return indexes;
	}
	
	public void release() {
	}
	
	/**
	 * Hands already cached images to the listener right away and loads the remaining ones
	 * in a background task. Returns the number of images still to be loaded.
	 */
	public int cacheImages(CacheListener listener, List<Integer> ids) {

		// A copy is made because entries are removed from it while scanning.
		List<Integer> subIds = new ArrayList<Integer>(ids);
		int count = subIds.size();
		
		// Only the first maxSize ids are handled; the rest are left out of both the direct
		// delivery and the background request.
		if( count > this.maxSize ) 
		{
			Log.w("WImageProvider", "cacheImageFilesAsync >> the imageIDs.size() exceeds the maximum size of the cache, processing only the first "+Integer.toString(this.maxSize)+" elements" );
			count = this.maxSize;
		}

		// every requested id must be known to the cache
		
		SparseIntArray indexMap = this.cache.getIndexMap();
        
        // Example: for ids [0, 1, 2] with 1 already loaded, 1 is delivered and removed, the list
        // becomes [0, 2], count drops to 2, and i steps back so that 2 is checked at position 1.
        for ( int i=0; i<count; i++ )
        {
        	int mid = subIds.get(i);
        	int index = indexMap.indexOfKey(mid);
        	
            if ( index < 0 ) 
            {
                // Ids are checked in order, so earlier cached ones may already have reached the
                // listener before this throws.
                throw new IllegalArgumentException("no image with specified ID found : "+Integer.toString(mid));
            }
        	
        	Bitmap bitmap = this.getCachedBitmap(mid);
        	if ( bitmap != null ) {
        		listener.onImageLoaded(mid, bitmap);
        		subIds.remove(i);
        		count--;
        		i--; // the next id has moved to this position
        	}
        }

        if ( count > 0 ) {
			// subList keeps only the count ids that are left after removals.
			CacheRequest cacheRequest = new ImageCacheProvider.CacheRequest(this.cache, subIds.subList(0, count));
			
			new CacheTask(listener).execute(cacheRequest);
        }
        
        // Zero means every requested image was delivered synchronously and no task was started.
        return count;
	}
	
	private Bitmap getCachedBitmap(int key) {
		Bitmap cachedBitmap = null;
		
		if ( this.cache.isCached(key) ) {
			cachedBitmap = this.cache.getBitmap(key);
		}
		
		return cachedBitmap;
	}
	
	
	
	static class CacheTask extends BackgroundTask<CacheRequest, Pair<Integer, Pair<Integer, Bitmap>>, List<Integer>> {
		final CacheListener listener;
		
		public CacheTask(CacheListener listener) {
			super();
			this.listener = listener;
		}
		
		@Override
		public List<Integer> doInBackground(CacheRequest... params) {
			return this.loadCachedBitmaps(params);
		}
		
		public List<Integer> loadCachedBitmaps(CacheRequest... request) {
			
	        CacheRequest p = request[0];
	        
	        // Tasks that share this cache run their loading loops one after another.
	        synchronized (p.cache) {
			
	        	for (int id : p.ids) {
	        		Bitmap b = p.cache.getBitmap(id);
	        		@SuppressWarnings("unchecked")
					Pair<Integer, Pair<Integer, Bitmap>> data = new Pair(100 / p.ids.size() * (p.ids.indexOf(id) + 1), new Pair<Integer, Bitmap>(id, b));
	        		this.publishProgress(data);
	        	}
	        	
	        }
			
			return p.ids;
		}
		
		@Override
		public void onPostExecute(List<Integer> result) {
			this.onCacheLoaded(result);
		}
		
		public void onCacheLoaded(List<Integer> result) {
			super.onPostExecute(result);
			
			// post results to listener
			if ( this.listener != null ) {
				try {
					// An exception thrown by the listener goes to onFailure, which passes it back
					// to the listener's onException.
					this.listener.onCacheComplete(result);
				} catch (Exception e) {
					this.onFailure(e);
				}
			}
		}
		
		@SuppressWarnings("unchecked")
		@Override
		@SafeVarargs
		public final void onProgressUpdate(Pair<Integer, Pair<Integer, Bitmap>>... result) {
			reportProgress(result);
		}
		
		@SafeVarargs
		public final void reportProgress(Pair<Integer, Pair<Integer, Bitmap>>... result) {
			if ( this.listener != null ) {
				// Only the first pair is read, which matches the single item that each
				// publishProgress call sends.
				this.listener.onProgress(result[0].first);
				this.listener.onImageLoaded(result[0].second.first, result[0].second.second);
			}
			
			super.onProgressUpdate(result);
		}
		
		@Override
		public void onFailure(Exception exception) {
			super.onFailure(exception);
			
			if ( this.listener != null ) {
				listener.onException(exception);
			}
			else {
				exception.printStackTrace();
			}
		}
		
		
	}
	
	static class CacheRequest {
		final BitmapLruCache cache;
		final List<Integer> ids;
		
		CacheRequest(BitmapLruCache cache, List<Integer> ids) {
			this.cache = cache;
			this.ids = ids;
		}
	}
	


	public interface CacheListener {
        void onImageLoaded(final int bitmapID, final Bitmap bitmap);
        void onCacheComplete(final List<Integer> currentSelection);
        void onProgress(int progress);
        void onException(Exception e);
    }
}
