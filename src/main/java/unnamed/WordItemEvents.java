/*
 * Keeps an in-memory map of favorite words keyed by word id and writes changes to the stats
 * database through background tasks. updateWords and syncFavorites merge incoming words or
 * progress items into the map. Once construction has finished, each changed entry is passed to
 * updateFavorite, which updates the map and starts an UpdateFavoriteTask. Separate tasks save a
 * batch of favorites and pick words for a game; each holds a database or repository between
 * acquire and release, releasing in a finally block.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Manages favorite words.
 */
public class WordItemEvents {
    /**
     * Keyed by word id, or by group id for items from syncFavorites; getFavorites hands out this
     * same live map.
     */
    private SparseArray<ProgressItem> favorites;
    private boolean initialized;

    public WordItemEvents(List<Word> words) {
        favorites = new SparseArray<>();
        // Kept false during the first updateWords so the starting list fills the map without
        // writing anything back.
        initialized = false;
        updateWords(words);
        initialized = true;
    }

    public void updateWords(List<Word> words) {
        if(words == null) {
            return;
        }
        List<Word> updateItems = new ArrayList<>();
        for(Word item : words) {
            // A word not yet in the map is added whatever its marked state. A word already there
            // is removed only when it is no longer marked, and a marked one is left alone. Both
            // the added and the removed words are queued.
            ProgressItem itm = favorites.get(item.wordId);
            if(itm == null) {
                favorites.put(item.wordId, new ProgressItem(item.wordId, item.level));
                updateItems.add(item);
            } else if(!item.getMarked()) {
                favorites.remove(item.wordId);
                updateItems.add(item);
            }
        }
        // Each queued word starts its own update task with no listener, so completion is not
        // reported and failures are only printed.
        if(initialized) {
            for(Word item : updateItems) {
                updateFavorite(null, item);
            }
        }
    }

    public List<ProgressItem> syncFavorites(SparseArray<ProgressItem> items) {
        List<ProgressItem> updateItems = new ArrayList<>();
        // A null array yields an empty list and no writes.
        if(items == null) return updateItems;
        for(int i = 0; i < items.size(); i++) {
            ProgressItem item = items.valueAt(i);
            // The item's group id serves as the word id, both for the map key and for the Word
            // built below.
            ProgressItem itm = favorites.get(item.getGroupId());
            // Example: the map holds 5, and the incoming items are 5 not done, 9 done and 12 not
            // done. Item 5 is set not done and removed, 9 is added, 12 is not added, and all three
            // are queued and returned.
            if(itm == null) {
                if(item.getDone()) {
                    favorites.put(item.getGroupId(), item);
                }
                updateItems.add(item);
            } else if(!item.getDone()) {
                itm.setDone(false);
                favorites.remove(itm.getGroupId());
                updateItems.add(itm);
            }
        }
        if(initialized) {
            for(ProgressItem item : updateItems) {
                // A Word is built from the item's group id and item id, and the item's done state
                // becomes its marked flag.
                Word w = new Word(item.getGroupId(), 0, "", "", item.getItemId(), false, true);
                w.setMarked(item.getDone());
                updateFavorite(null, w);
            }
        }
        // The queued items are returned even during construction, when nothing was written.
        return updateItems;
    }

    public SparseArray<ProgressItem> getFavorites() {
        return favorites;
    }

    public interface WordItemListener {
        void onUpdateFavoriteStatusFinished();
        void onException(Exception e);
    }

    public interface WordsSaveListener {
        void onWordsSaved();
        void onException(Exception e);
    }

    public static void loadWordsForGames(Word.WordLoadListener listener, int gameType) {
        LoadWordsTask task = new LoadWordsTask(listener, gameType);
        task.execute();
    }

    public void updateFavorite(WordItemListener listener, Word wordItem) {
        // The map is updated before the database task runs and stays updated whatever the task's
        // outcome.
        ProgressItem item = favorites.get(wordItem.wordId);
        if(item == null) {
            favorites.put(wordItem.wordId, new ProgressItem(wordItem.wordId, wordItem.level, wordItem.getMarked()));
        } else {
            item.setDone(wordItem.getMarked());
        }
        UpdateFavoriteTask task = new UpdateFavoriteTask(listener);
        task.execute(wordItem);
    }

    public void saveWords(WordsSaveListener listener, List<Word> words) {
        SaveWordsTask task = new SaveWordsTask(listener);
        // Copied into an array because execute takes the words as varargs.
        Word[] wordArray = new Word[words.size()];
        for(int i = 0; i < words.size(); i++) wordArray[i] = words.get(i);
        task.execute(wordArray);
    }

    static class LoadWordsTask extends BackgroundTask<Integer, Integer, List<Word>> {
        private final Word.WordLoadListener callback;
        private final int gameType;

        public LoadWordsTask(Word.WordLoadListener callback, int gameType) {
            this.callback = callback;
            this.gameType = gameType;
        }

        @Override
        public List<Word> doInBackground(Integer[] params) {
            return loadWords(params);
        }

        @Override
        public void onProgressUpdate(Integer[] progress) {
            reportProgress(progress);
        }

        @Override
        public void onPostExecute(List<Word> result) {
            onLoaded(result);
        }

        /**
         * Used as a word count: difficulty 1, 2 and 3 give 50, 75 and 100 words. Any other value
         * gives 0, which trims a non-empty result to nothing.
         */
        private static int progressForStep(int step) {
            switch (step) {
                case 1:
                    return 50;
                case 2:
                    return 75;
                case 3:
                    return 100;
            }
            return 0;
        }

        public List<Word> loadWords(Integer... params) {
            // shows that "something" is happening
            publishProgress(1);
            AppPreferences settings = AppGlobal.requireInstance().getSettings();
            // the number of words depends on the difficulty
            int difficulty = settings.getDifficulty();
            int count = progressForStep(difficulty);

            // Holds the favorite word ids for this game type; selectWords loads exactly those
            // words and uses the same set to keep them out of the padding.
            Set<Integer> excludeWordIds = loadSeenIds(gameType);

            // Progress moves through 1, 50 and 100, and each value reaches the callback through
            // reportProgress.
            publishProgress(50);
            List<Word> resultWords = selectWords(excludeWordIds, count);
            publishProgress(100);
            return resultWords;
        }

        private Set<Integer> loadSeenIds(int gameType) {
            Set<Integer> excludeWordIds = new HashSet<>();
            StatsDatabase statsDatabase = StatsDatabase.getInstance((Context) null);

            statsDatabase.acquire();
            List<Integer> favoriteWordIds;
            try {
                favoriteWordIds = statsDatabase.getFavoriteWordIds(gameType);
            } finally {
                // Released in finally so a failing query does not leave the database acquired.
                statsDatabase.release();
            }

            excludeWordIds.addAll(favoriteWordIds);
            return excludeWordIds;
        }

        private static List<Word> selectWords(Set<Integer> excludeWordIds, int count) {
            WordRepository repository = WordRepository.getInstance(null);
            repository.acquire();
            List<Word> resultWords;
            try {
                resultWords = repository.getWordsByIds(excludeWordIds, false,
                        false, true);
                // The words fetched by id are the favorites, so each one is marked.
                for(Word item : resultWords) item.setMarked(true);
                // pad up to 4 items with other words from the first word's level
                if(resultWords.size() > 0 && resultWords.size() < 4) {
                    List<Word> items = repository.getWordsForLevel(resultWords.get(0).parentId,
                            false, false);
                    // Padding stops at four words or at the end of the level list, so fewer than
                    // four can remain; an empty favorite list skips padding and returns empty.
                    for(int i = 0; i < items.size() && resultWords.size() < 4; i++) {
                        Word item = items.get(i);
                        if(!excludeWordIds.contains(item.wordId)) {
                            resultWords.add(item);
                        }
                    }
                }
            } finally {
                repository.release();
            }
            // select `count` entries from resulting stack
            if(resultWords.size() > count) {
                // Example: 100 words with count 75 are shuffled and the first 75 kept; subList
                // returns a view backed by the shuffled list.
                AppUtils.shuffleList(resultWords, new Random());
                resultWords = resultWords.subList(0, count);
            }
            return resultWords;
        }

        public void reportProgress(Integer... progress) {
            super.onProgressUpdate(progress);
            callback.onLoadingWordsProgress(progress[0]);
        }

        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            if(callback != null) callback.onException(e);
        }

        public void onLoaded(List<Word> matched) {
            super.onPostExecute(matched);
            callback.onLoadingWordsFinished(matched, null);
        }
    }

    static final class SaveWordsTask extends BackgroundTask<Word, Integer, List<Word>> {
        private final WordsSaveListener callback;

        public SaveWordsTask(WordsSaveListener callback) {
            this.callback = callback;
        }

        @Override
        public List<Word> doInBackground(Word[] params) {
            return saveWords(params);
        }

        @Override
        public void onProgressUpdate(Integer[] progress) {
            reportProgress(progress);
        }

        @Override
        public void onPostExecute(List<Word> result) {
            onSaved(result);
        }

        public List<Word> saveWords(Word... params) {
            StatsDatabase statsDatabase = StatsDatabase.getInstance((Context) null);

            List<Word> wordItems = new ArrayList<>(params.length);
            Collections.addAll(wordItems, params);

            publishProgress(10);
            try {
                statsDatabase.acquire();
                try {
                    // The whole batch is written in one markFavorites call while the database is
                    // held.
                    statsDatabase.markFavorites(wordItems);
                } finally {
                    statsDatabase.release();
                }
            } catch (SQLException e) {
                // reported through onFailure
                throw e;
            }
            publishProgress(100);
            return wordItems;
        }

        /**
         * Progress goes only to the base class; the save listener is not told about it.
         */
        public void reportProgress(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            if(callback != null) callback.onException(e);
            else e.printStackTrace();
        }

        /**
         * The saved list is not passed on; the listener only learns that saving finished.
         */
        public void onSaved(List<Word> wordItem) {
            super.onPostExecute(wordItem);
            callback.onWordsSaved();
        }
    }

    final static class UpdateFavoriteTask extends BackgroundTask<Word, Integer, Boolean> {
        private final WordItemListener callback;

        public UpdateFavoriteTask(WordItemListener callback) {
            this.callback = callback;
        }

        @Override
        public Boolean doInBackground(Word[] params) {
            return updateInDb(params);
        }

        @Override
        public void onProgressUpdate(Integer[] progress) {
            reportProgress(progress);
        }

        @Override
        public void onPostExecute(Boolean result) {
            onFavoriteUpdated(result);
        }

        public Boolean updateInDb(Word... params) {
            // Only the first word is written; updateFavorite passes exactly one word.
            Word wordItem = params[0];
            StatsDatabase statsDatabase = StatsDatabase.getInstance((Context) null);

            publishProgress(10);
            try {
                statsDatabase.acquire();
                try {
                    statsDatabase.updateFavorite(wordItem);
                } finally {
                    statsDatabase.release();
                }
            } catch (SQLException e) {
                // reported through onFailure
                throw e;
            }
            publishProgress(100);
            // The result is the word's marked state, which onFavoriteUpdated does not forward.
            return wordItem.getMarked();
        }

        public void reportProgress(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            if(callback != null) callback.onException(e);
            else e.printStackTrace();
        }

        public void onFavoriteUpdated(Boolean wordItem) {
            super.onPostExecute(wordItem);
            // Calls made from updateWords and syncFavorites pass no listener, so nothing is
            // notified for them.
            if (callback != null) {
                callback.onUpdateFavoriteStatusFinished();
            }
        }
    }
}
