/*
 * Loads the image and sound pack readers on a background task and reports progress, completion and
 * errors to a callback. load starts a LoadTask with the pack names, and the task creates one
 * reader per name through the factory. The resulting list keeps the order of names, so getReader
 * finds a reader by the position of its pack name. Completion is signalled as onError(null).
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PackLoader<T extends PackReader> {

	public interface LoadCallback {

		Context getContext();

		void onProgress(int pos, int count);

		void onError(Exception e);

	}

	private final LoadCallback callback;
	private final PackReader.ReaderFactory factory;
	private final List<String> names;

	private List<T> loaded = null;

	public PackLoader(LoadCallback callback, PackReader.ReaderFactory factory) {
		this.factory = factory;
		this.callback = callback;
		this.names = new ArrayList<String>();
		names.add(MediaPacks.PACK_IMAGE);
		names.add(MediaPacks.PACK_SOUND);
	}

	public PackReader getReader(GameTypes.SoundKind type) {
		int i = -1;
		switch (type) {
		case IMAGE:
			i = names.indexOf(MediaPacks.PACK_IMAGE);
			break;
		case SOUND:
			i = names.indexOf(MediaPacks.PACK_SOUND);
			break;
		default:
			break;
		}
		// Returns null before loading has delivered a list, for kinds other than IMAGE or SOUND,
		// or when the list is too short.
		if (i < 0 || loaded == null || loaded.size() <= i) {
			return null;
		}
		return loaded.get(i);
	}

	public void load() {
		startTask();
	}

	private void startTask() {
		new LoadTask<T>(this).execute(names.toArray(new String[names.size()]));
	}

	Context getContext() {
		return callback.getContext();
	}

	void reportProgress(int pos, int count) {
		callback.onProgress(pos, count);
	}

	void setLoaded(List<T> loaded) {
		this.loaded = loaded;
		// a null error tells the callback that loading has finished
		callback.onError(null);
	}

	void reportError(Exception e) {
		callback.onError(e);
	}

	/**
	 * Serialises reader creation on this loader.
	 */
	synchronized PackReader createReader(Context context, String name) throws IOException {
		return factory.create(context, name);
	}

	static class LoadTask<T extends PackReader> extends BackgroundTask {

		private final PackLoader<T> owner;

		public LoadTask(PackLoader<T> owner) {
			this.owner = owner;
		}

		public List<T> loadReaders(String... names) {
			final List<T> result = new ArrayList<T>(names.length);
			for (int i = 0; i < names.length; i++) {
				try {
					T reader = (T) owner.createReader(owner.getContext(), names[i]);
					result.add(reader);
					// Publishes the zero-based index of the reader just created and the total,
					// e.g. 0,2 then 1,2.
					this.publishProgress(new Integer[]{i, names.length});
				} catch (IOException e) {
					// Wraps the exception in an unchecked one, which ends the loop, so no readers
					// after the failing one are created.
					throw new RuntimeException(e);
				}
			}
			return result;
		}

		public void updateProgress(Integer... progress) {
			super.onProgressUpdate(progress);
			owner.reportProgress(progress[0], progress[1]);
		}

		public void deliverResult(List<T> result) {
			super.onPostExecute(result);
			owner.setLoaded(result);
		}

		@Override
		public void onFailure(Exception error) {
			super.onFailure(error);
			owner.reportError(error);
		}

		@Override
		public void onPostExecute(Object result) {
			// The cast holds because loadReaders returns a List of readers.
			@SuppressWarnings("unchecked")
			List<T> cast = (List<T>) result;
			deliverResult(cast);
		}

		@Override
		public void onProgressUpdate(Object[] values) {
			// Holds because loadReaders publishes Integer arrays.
			Integer[] cast = (Integer[]) values;
			updateProgress(cast);
		}

		@Override
		public Object doInBackground(Object[] params) {
			// Receives the String array that startTask passes to execute.
			String[] pcast = (String[]) params;
			return loadReaders(pcast);
		}

	}

}
