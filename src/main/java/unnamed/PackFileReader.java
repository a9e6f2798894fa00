/*
 * Maps numbered entries to byte ranges inside pack files on disk, and serves them as
 * length-limited streams or as file-descriptor sections. The constructor asks the finder for
 * candidate paths, then reads the header of each existing file through readIndex. For each key it
 * records the file, the start offset and the length in a sparse array. openStream, hasEntry and
 * getSection only read that array. A key found in a later file replaces the same key from an
 * earlier one.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PackFileReader extends PackReader {

	private final Context context;
	private final int limit;
	private final String prefix;
	private final MediaLibrary.DownloadResult finder;

	private SparseArray<Pair<File, Pair<Integer, Integer>>> index = null;

	private PackFileReader(Context context, String prefix, MediaLibrary.DownloadResult finder, int limit) throws IOException {
		this.context = context;
		this.limit = limit;
		this.finder = finder;
		this.prefix = prefix;
		// The field starts as null, so this branch runs in every constructor call. The index is
		// therefore filled once, before any lookup can happen.
		if (index == null) {
			index = new SparseArray<Pair<File, Pair<Integer, Integer>>>();
			loadIndex();
		}
	}

	@Override
	public InputStream openStream(int num) throws IOException {
		Pair<File, Pair<Integer, Integer>> entry = index.get(num);
		if (entry == null) {
			return null;
		}
		FileInputStream fin = new FileInputStream(entry.first);
		// Positions the stream at the entry's start; the wrapper then caps reads at the entry's
		// size.
		fin.skip(entry.second.first);
		LimitedInputStream lim = new LimitedInputStream(fin, entry.second.second);
		return lim;
	}

	@Override
	public boolean hasEntry(int num) {
		Pair<File, Pair<Integer, Integer>> entry = index.get(num);
		return entry != null;
	}

	@Override
	public Section getSection(int num) throws IOException {
		Pair<File, Pair<Integer, Integer>> entry = index.get(num);
		if (entry == null) {
			return null;
		}
		long offset = entry.second.first;
		long size = entry.second.second;
		FileInputStream fin = new FileInputStream(entry.first);
		// The section owns this open stream, so the caller must call close on the section to
		// release the descriptor it exposes.
		Section sec = new OpenSection(fin, (int) offset, (int) size);
		sec.setLabel(entry.first.getAbsolutePath());
		return sec;
	}

	private int loadIndex() throws IOException {
		int loaded = 0;
		// Paths whose file does not exist are skipped. A read failure deletes that file and aborts
		// construction.
		List<String> paths = finder.findPaths(prefix, limit);
		for (int i = 0; i < paths.size(); i++) {
			String path = paths.get(i);
			File file = new File(path);
			if (file.exists()) {
				int count;
				try {
					count = loadFile(file);
				} catch (IOException e) {
					// a pack file that cannot be read is removed
					file.delete();
					throw e;
				}
				// A file that yields no entries ends the scan, so files listed after it are not
				// indexed.
				if (count == 0) {
					return loaded;
				} else {
					loaded += count;
				}
			}
		}
		return loaded;
	}

	private int loadFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		List<Pair<Integer, Integer>> tab;
		try {
			tab = readIndex(in, 3);
		} catch (IOException e) {
			throw e;
		} finally {
			in.close();
		}
		if (tab == null) {
			return 0;
		}
		long fileLen = file.length();
		for (int i = 0; i < tab.size(); i++) {
			Pair<Integer, Integer> ent = tab.get(i);
			// an entry runs up to the next entry's offset, the last one up to the end of the file
			long entSize;
			if (i < tab.size() - 1) {
				// For example, offsets 16 and 40 in a 100-byte file give sizes 24 and 60.
				entSize = (long) tab.get(i + 1).second - ent.second;
			} else {
				entSize = fileLen - ent.second;
			}
			// Rejects any range that would start before the file or run past its end.
			if (ent.second < 0 || entSize < 0 || ent.second + entSize > fileLen) {
				throw new IOException("Invalid pack entry in " + file.getName());
			}
			index.put(ent.first, new Pair<File, Pair<Integer, Integer>>(file, new Pair<Integer, Integer>(ent.second, (int) entSize)));
		}
		return tab.size();
	}

	/**
	 * Keeps the stream so that its descriptor stays valid until close.
	 */
	static class OpenSection extends Section {
		private FileInputStream stream;

		public OpenSection(FileInputStream stream, int offset, int size) throws IOException {
			super(stream.getFD(), offset, size);
			this.stream = stream;
		}

		@Override
		public void close() throws IOException {
			stream.close();
		}

	}

	public static final class Factory extends ReaderFactory {

		public Factory(MediaLibrary.DownloadResult finder, int limit) {
			// No fixed name is stored here; the pack name arrives with each create call and is
			// used as the path prefix.
			super(null, finder, limit);
		}

		@Override
		public PackReader create(Context context, @SuppressWarnings("hiding") String name) throws IOException {
			return new PackFileReader(context, name, finder, limit);
		}

	}

}
