/*
 * Loads several content packs at once and gives each sound kind a single reader over all of them,
 * while reporting progress, completion or failure to weakly held listeners. startIndexing builds
 * an IndexSession, which creates one PackLoader per source and starts them. There are always two
 * sources, plus up to two more depending on the plan number. Each loader reports back to the
 * session, which forwards progress and counts finished loaders until all are done. getSource needs
 * startIndexing to have run first, since the session is null until then.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentIndexer implements PackLoader.LoadCallback {
    private IndexSession currentSession;
    /**
     * Listeners are held weakly, so registering does not keep a listener alive; cleared references
     * stay in the list until the next dispatch prunes them.
     */
    private final List<WeakReference<IndexListener>> listeners;
    private final Context context;
    private boolean finished;
    private boolean running;

    public ContentIndexer(Context context) {
        this.currentSession = null;
        this.listeners = new ArrayList<>();
        this.context = context;
        this.finished = false;
        this.running = false;
    }

    /**
     * Compares by identity against live references and appends only when no match is found, so
     * registering the same listener twice still yields one notification per event.
     */
    public void addListener(IndexListener listener) {
        int ptr = -1;
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) == null) continue;
            if (listeners.get(i).get() == listener) {
                ptr = i;
                break;
            }
        }
        if (ptr < 0)
            listeners.add(new WeakReference<>(listener));
    }

    @Override
    public Context getContext() { return context; }

    public PackReader getSource(GameTypes.SoundKind type) {
        return currentSession.getSource(type);
    }

    /**
     * The flags are set before the loaders start, so a callback fired during startAll already sees
     * a run in progress.
     */
    public void startIndexing(int plan, MediaLibrary.DownloadResult trackList) {
        finished = false;
        running = true;

        currentSession = new IndexSession(this, trackList, plan);
        currentSession.startAll();
    }

    @Override
    public void onProgress(int progress, int total) {

        // Pruning first drops cleared references, so each get() in the loop below refers to a
        // listener that was still reachable when pruning ran.
        AppUtils.removeClearedReferences(listeners);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).get().onISPIndexProgress(progress, total);
        }
    }

    @Override
    public void onError(Exception error) {
        // A null error is the completion signal sent by the session; a non-null one reports a
        // failure. Either way the run ends and the listener list is cleared, so each registration
        // gets at most one terminal callback and must register again for the next run.
        finished = true;
        running = false;
        AppUtils.removeClearedReferences(listeners);
        if (error == null) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).get().onISPIndexFinished();
            }
        }
        else {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).get().onISPIndexException(error);
            }
        }
        listeners.clear();
    }

    /**
     * Counts finished loaders so that one completion is reported after every source has called
     * back, and keeps the per-kind readers built over the same source list.
     */
    static class IndexSession implements PackLoader.LoadCallback {
        final List<PackLoader<? extends PackReader>> sources;
        private int completedCount;
        final PackLoader.LoadCallback listener;
        final Map<GameTypes.SoundKind, CombinedReader> resultsByType;

        public IndexSession(PackLoader.LoadCallback listener, MediaLibrary.DownloadResult videoList, int plan) {
            this.listener = listener;
            completedCount = 0;
            this.sources = new ArrayList<>();

            // List order sets lookup priority in CombinedReader. With plan 3 there are four
            // sources, with plan 2 three, and with plan 1 or lower only the first two.
            sources.add(new PackLoader<>(this, new AssetPackReader.Factory("data", 1)));
            sources.add(new PackLoader<>(this, new RawResourceStore.RawStoreFactory(1)));

            if (plan > 1)
                sources.add(new PackLoader<>(this, new PackFileReader.Factory(videoList, 2)));
            if (plan > 2)
                sources.add(new PackLoader<>(this, new PackFileReader.Factory(videoList, 3)));

            resultsByType = new HashMap<>();
            // One CombinedReader per SoundKind value; every reader shares the same sources list.
            for (int i = 0; i < GameTypes.SoundKind.values().length; i++) {
                GameTypes.SoundKind type = GameTypes.SoundKind.values()[i];
                resultsByType.put(type, new CombinedReader(sources, type));
            }
        }

        public void startAll() {
            for (PackLoader<? extends PackReader> loader : sources) {
                loader.load();
            }
        }

        @Override
        public Context getContext() { return listener.getContext(); }

        @Override
        public void onProgress(int progress, int total) {
            listener.onProgress(progress, total);
        }

        @Override
        public void onError(Exception error) {
            // Each loader's completion is counted whether or not it failed. With three sources,
            // the third call sends onError(null) even if an earlier call already reported an
            // error.
            completedCount++;
            if (error != null) {
                listener.onError(error);
            }
            if (completedCount >= sources.size()) {
                listener.onError(null);
            }
        }

        public PackReader getSource(GameTypes.SoundKind type) {
            return resultsByType.get(type);
        }

        /**
         * Answers each call from the first source, in list order, whose reader for this kind has
         * the key; earlier sources shadow later ones that hold the same key.
         */
        static class CombinedReader extends PackReader {
            private final List<PackLoader<? extends PackReader>> sources;
            private final GameTypes.SoundKind type;

            public CombinedReader(List<PackLoader<? extends PackReader>> sources, GameTypes.SoundKind type) {
                this.sources = sources;
                this.type = type;
            }

            @Override
            public boolean hasEntry(int key) {
                for (PackLoader<? extends PackReader> source : sources) {
                    if (source.getReader(type).hasEntry(key)) return true;
                }
                return false;
            }

            @Override
            public InputStream openStream(int key) throws IOException {
                // Returns null rather than throwing when no source holds the key.
                for (PackLoader<? extends PackReader> source : sources) {
                    if (source.getReader(type).hasEntry(key)) return source.getReader(type).openStream(key);
                }
                return null;
            }

            @Override
            public Section getSection(int key) throws IOException {
                for (PackLoader<? extends PackReader> source : sources) {
                    if (source.getReader(type).hasEntry(key)) return source.getReader(type).getSection(key);
                }
                return null;
            }
        }
    }

    public interface IndexListener {
        void onISPIndexProgress(int progress, int total);
        void onISPIndexFinished();
        void onISPIndexException(Exception error);
    }
}
