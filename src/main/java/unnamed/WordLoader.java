/*
 * Loads words for a list of ids in the background, keeps the finished list in memory, and relays
 * results, progress and errors to a weakly held listener. loadWords either posts the cached list
 * back or hands the ids to WordSortLauncher with this object as callback. The launcher's
 * SortWordsTask fetches and sorts each id's words, marks favourites in the stats database, and
 * calls onLoadingWordsFinished here, which caches the list before forwarding it. getContext2 drops
 * the cache so the next request loads again.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.util.SparseIntArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.Word.WordLoadListener;

public class WordLoader implements Word.WordLoadListener {
    private final Context context;
    private WeakReference<Object> firstCache;
    private WeakReference<Object> secondCache;

    private WeakReference<WordLoadListener> listener;
    private List<Word> words;

    public WordLoader(Context context) {
        this.context = context;
        firstCache = null;
        secondCache = null;
        words = null;
        // Never null: an empty reference is used so every check can rely on get().
        listener = new WeakReference<WordLoadListener>(null);
    }

    public void loadWords(WordLoadListener callback, List<Word> words, int minLevel, int maxLevel) {
        // A newer callback replaces the old one even while a sort is running, so the running
        // sort's result goes to the latest listener.
        listener = new WeakReference<WordLoadListener>(callback);
        // With a cached list, the words and level range passed in are ignored, and the cached list
        // is returned whatever they are.
        if (this.words != null) {
            // words are already sorted
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && listener.get() != null) {
                        listener.get().onLoadingWordsFinished(WordLoader.this.words, null);
                    }
                }
            });
        } else {
            // Two calls made before any result arrives start two tasks, and whichever finishes
            // last sets the cache.
            WordSortLauncher.launch(this, words, minLevel, maxLevel);
        }
    }

    // drops the cached words and the listener
    public void getContext2() {
        words = null;
        listener = new WeakReference<WordLoadListener>(null);
    }

    @Override
    public void onLoadingWordsFinished(List<Word> words, SparseIntArray offsets) {
        // Only the list is cached; the offsets are not, so cached deliveries always pass null
        // offsets.
        this.words = words;
        if (listener != null && listener.get() != null) {
            listener.get().onLoadingWordsFinished(words, offsets);
        }
    }

    @Override
    public void onLoadingWordsProgress(int value) {
        if (listener != null && listener.get() != null) {
            listener.get().onLoadingWordsProgress(value);
        }
    }

    @Override
    public void onException(Exception exception) {
        if (listener != null && listener.get() != null) {
            // The cache is left as it was on failure, so the next request loads again unless an
            // earlier result is still cached.
            listener.get().onException(exception);
        }
    }

    public static final class WordSortLauncher {

        public static void launch(WordLoadListener callback, List<Word> words, int minLevel, int maxLevel) {
            SortWordsTask task = new SortWordsTask(callback, minLevel, maxLevel);
            // Only the ids reach the task; each one becomes the first argument of a repository
            // range query.
            Integer[] ids = new Integer[words.size()];
            for (int i = 0; i < words.size(); i++) {
                ids[i] = words.get(i).wordId;
            }
            task.execute(ids);
        }

        static class SortWordsTask extends BackgroundTask<Integer, Integer, List<Word>> {
            private final WordLoadListener listener;
            private final Comparator<Word> comparator;
            /**
             * These hold the minLevel and maxLevel passed to launch and are the second and third
             * arguments of every range query.
             */
            private final int startIndex, endIndex;

            @Override
            public void onPostExecute(List<Word> words) {
                onWordsSorted(words);
            }

            @Override
            public void onProgressUpdate(Integer... values) {
                reportProgress(values);
            }

            @Override
            public List<Word> doInBackground(Integer... ids) {
                return sortWords(ids);
            }

            public SortWordsTask(WordLoadListener callback, int startIndex, int endIndex) {
                this.listener = callback;
                this.endIndex = endIndex;
                this.startIndex = startIndex;
                // Orders by level ascending, then by translation and then by text, ignoring case;
                // if a null string throws, the difference stays 0 and the two words count as
                // equal.
                comparator = new Comparator<Word>() {
                    @Override
                    public int compare(Word lhs, Word rhs) {
                        return compareWords(lhs, rhs);
                    }

                    public int compareWords(Word lhs, Word rhs) {
                        int diff = lhs.level - rhs.level;
                        if (diff == 0) {
                            try {
                                diff = lhs.translation.compareToIgnoreCase(rhs.translation);
                                if (diff == 0) {
                                    diff = lhs.text.compareToIgnoreCase(rhs.text);
                                }
                            } catch (NullPointerException ignored) { }
                        }
                        return diff;
                    }
                };
            }

            public List<Word> sortWords(Integer... ids) {
                System.currentTimeMillis();
                List<Word> words = new ArrayList<>();
                WordRepository repository = WordRepository.getInstance(null);
                repository.acquire();
                for (int i = 0; i < ids.length; i++) {
                    List<Word> tempWords = repository.getWordsInRange(ids[i], startIndex, endIndex, false);
                    // Each id's group is sorted on its own and appended, so the combined list
                    // keeps id order between groups.
                    Collections.sort(tempWords, comparator);
                    words.addAll(tempWords);
                    // Progress rises per id, e.g. four ids give 25, 50, 75, 100; with no ids the
                    // loop and the division are skipped.
                    publishProgress((int)(100/ (float) ids.length * (i + 1)));
                }
                repository.release();
                // After the loop the reported value goes back to 50 before the final 100.
                publishProgress(50);
                StatsDatabase database = StatsDatabase.getInstance((Context) null);
                database.acquire();
                try {
                    // Favourite flags are set on the combined list before it is returned, with the
                    // release in finally.
                    database.markFavorites(words);
                } finally {
                    database.release();
                }
                publishProgress(100);
                return words;
            }

            public void reportProgress(Integer... values)
            {
                super.onProgressUpdate(values);
                // The listener is final and not null-checked here; only the first progress value
                // is passed on.
                listener.onLoadingWordsProgress(values[0]);
            }

            public void onWordsSorted(List<Word> words) {
                super.onPostExecute(words);
                // Offsets are always null from this task.
                listener.onLoadingWordsFinished(words, null);
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                // Only this path guards against a null listener; without one, the error is just
                // printed.
                if (listener != null) {
                    listener.onException(error);
                } else {
                    error.printStackTrace();
                }
            }
        }
    }
}
