package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Pair;
import android.util.SparseArray;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Serves entries from the pack files shipped in the asset folder "folder/name" (for example
 * data/images), read in file name order, so a later file's entry replaces an earlier one with the
 * same key. The files must be stored uncompressed (.jpg, .mp3 ...) for sections to get a
 * descriptor.
 */
public class AssetPackReader extends PackReader {

    private final Context context;
    /**
     * Entry key -> (asset path, (offset in the file, length)).
     */
    private final SparseArray<Pair<String, Pair<Integer, Integer>>> entries = new SparseArray<>();

    public static final class Factory extends ReaderFactory {

        public Factory(String folder, int limit) {
            super(folder, null, limit);
        }

        @Override
        public PackReader create(Context context, String name) throws IOException {
            return new AssetPackReader(context, this.name + "/" + name);
        }
    }

    private AssetPackReader(Context context, String dir) throws IOException {
        this.context = context;
        String[] files = context.getAssets().list(dir);
        // Name order decides which file wins when two files use the same key: the later file's
        // entry replaces the earlier one.
        Arrays.sort(files);
        for (String file : files) {
            loadFile(dir + "/" + file);
        }
    }

    @Override
    public InputStream openStream(int key) throws IOException {
        Pair<String, Pair<Integer, Integer>> entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        InputStream in = context.getAssets().open(entry.first);
        in.skip(entry.second.first);
        return new LimitedInputStream(in, entry.second.second);
    }

    @Override
    public boolean hasEntry(int key) {
        return entries.get(key) != null;
    }

    @Override
    public Section getSection(int key) throws IOException {
        Pair<String, Pair<Integer, Integer>> entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        AssetFileDescriptor descriptor = context.getAssets().openFd(entry.first);
        // The asset sits inside the package file, so its start offset is added to the entry's.
        Section section = new RawResourceStore.FileRegionDescriptor(descriptor,
                (int) (descriptor.getStartOffset() + entry.second.first), entry.second.second);
        section.setLabel(entry.first);
        return section;
    }

    /**
     * Each entry runs up to the next entry's offset, the last one to the end of the file.
     */
    private void loadFile(String path) throws IOException {
        List<Pair<Integer, Integer>> index;
        InputStream in = context.getAssets().open(path);
        try {
            // Gives (key, offset) pairs in the order the file lists them. The offsets must rise,
            // since each length is taken from the next offset.
            index = readIndex(in, 3);
        } finally {
            in.close();
        }
        long fileLength;
        try {
            AssetFileDescriptor descriptor = context.getAssets().openFd(path);
            fileLength = descriptor.getLength();
            descriptor.close();
        } catch (FileNotFoundException e) {
            // Compressed assets have no descriptor, so the length is counted from a stream.
            fileLength = 0;
            InputStream stream = context.getAssets().open(path);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = stream.read(buffer)) != -1) {
                    fileLength += read;
                }
            } finally {
                stream.close();
            }
        }
        for (int i = 0; i < index.size(); i++) {
            Pair<Integer, Integer> entry = index.get(i);
            // For example, offsets 16 and 116 in a 300-byte file give lengths 100 and 184.
            long end = i < index.size() - 1 ? index.get(i + 1).second : fileLength;
            // put replaces an entry with the same key from an earlier file.
            entries.put(entry.first, new Pair<String, Pair<Integer, Integer>>(path,
                    new Pair<Integer, Integer>(entry.second, (int) (end - entry.second))));
        }
    }
}
