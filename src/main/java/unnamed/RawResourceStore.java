/*
 * Serves keyed entries packed into one of two raw Android resources, chosen by directory name,
 * either as bounded streams or as file-descriptor sections. The constructor maps the directory to
 * a resource id and reads the pack's index, turning each (key, offset) pair into an entry of
 * (resource id text, (offset, length)) held in a SparseArray. openStream, hasEntry and getSection
 * look up that table, and unknown keys give null or false.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Pair;
import android.util.SparseArray;

import com.norvotix.base.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class RawResourceStore extends PackReader {

    private final Context context;
    private SparseArray<Pair<String, Pair<Integer, Integer>>> entries = null;
    /**
     * Raw resource that holds the pack. It is 0 when the directory matched neither known name.
     */
    int resId;

    public static final class RawStoreFactory extends ReaderFactory
    {
        public RawStoreFactory(int maxPages)
        {
            super(null, null, maxPages);
        }

        @Override
        public PackReader create(Context context, String dir) throws IOException {
            return new RawResourceStore(context, dir);
        }
    }

    private RawResourceStore(Context context, String dir) throws IOException {
        this.context = context;
        this.resId = resIdFor(dir);

        if (entries == null) {
            entries = new SparseArray<Pair<String, Pair<Integer, Integer>>>();
            loadIndex();
        }
    }

    @Override
    public InputStream openStream(int key) throws IOException {
        Pair<String, Pair<Integer, Integer>> entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        else {
            // Each call opens a fresh stream over the whole resource, skips to the entry's offset
            // and caps reads at its length, and the caller owns the returned stream.
            InputStream assetStream = context.getResources().openRawResource(this.resId);
            assetStream.skip(entry.second.first);
            return new LimitedInputStream(assetStream, entry.second.second);
        }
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
        else {
            AssetFileDescriptor descriptor =
                    context.getResources().openRawResourceFd(this.resId);
            // openRawResourceFd describes a region inside the package file, so the entry offset is
            // added to the region's start to give a position in that file.
            long realOffset = descriptor.getStartOffset() + entry.second.first;
            long realLength = entry.second.second;
            Section section = new FileRegionDescriptor(descriptor,
                    (int)realOffset, (int)realLength);
            section.setLabel(context.getPackageResourcePath());
            return section;
        }
    }

    private int loadIndex() throws IOException {

        List<Pair<Integer, Integer>> index = null;
        InputStream rawStream = context.getResources().openRawResource(this.resId);
        try
        {
            // Reads (key, offset) pairs, and the stream is closed even if reading throws.
            index = readIndex(rawStream, 3);
        }
        finally {
            rawStream.close();
        }
        if (index != null) {
            Pair<Integer, Integer> entry;
            long entryLength;

            // Each entry runs up to the next entry's offset, and the last runs to the end of the
            // resource. With offsets 100 and 250 in a 400-byte resource, both lengths are 150.
            for (int i = 0; i < index.size(); i++) {
                entry = index.get(i);
                if (i < index.size() - 1) {
                    entryLength = index.get(i + 1).second - entry.second;
                }
                else {
                    AssetFileDescriptor descriptor =
                            context.getResources().openRawResourceFd(this.resId);
                    entryLength = descriptor.getLength() - entry.second;
                    descriptor.close();
                }
                entries.put(entry.first, new Pair<String, Pair<Integer, Integer>>(Integer.toString(this.resId),
                        new Pair<Integer, Integer>(entry.second, (int) entryLength)));
            }
            return index.size();
        }
        else {
            return 0;
        }
    }

    /**
     * Any other directory yields 0, and an id of 0 names no resource.
     */
    private static int resIdFor(String dir) {
        int resId = 0;

        if (dir.equals(GameConstants.AUDIO_DIR)) {
            resId = R.raw.audio;
        }
        else if (dir.equals(GameConstants.IMAGE_DIR)) {
            resId = R.raw.images;
        }

        return resId;
    }

    /**
     * Keeps the AssetFileDescriptor opened in getSection so that close releases it along with the
     * section.
     */
    static class FileRegionDescriptor extends Section {

        private final AssetFileDescriptor descriptor;

        public FileRegionDescriptor(AssetFileDescriptor descriptor,
                                    int offset, int length) {
            super(descriptor.getFileDescriptor(), offset, length);
            this.descriptor = descriptor;
        }

        @Override
        public void close() throws IOException {
            this.descriptor.close();
        }
    }
}
