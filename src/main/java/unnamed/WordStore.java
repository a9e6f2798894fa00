/*
 * Wraps the app's map of word learning states, keyed by word id. It merges incoming states into
 * that map and runs background tasks that pick words for a game or filter states. loadWords packs
 * the game type and the wanted answer states into an Integer array for LoadWordsTask. That task
 * finds matching word ids in the map, samples Word objects from the WordRepository and reports to
 * a WordLoadListener. WordsByTypeTask returns the states whose getLanguageId equals a given value.
 * Both tasks hold the same SparseArray object as the store, not a copy.
 */
package unnamed;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class WordStore {
    /**
     * The same SparseArray object the constructor received; changes here are seen by every holder
     * of that object.
     */
    private SparseArray<LearningState> words;
    /**
     * Only the latest task is kept, so a new loadWords request cancels the previous one.
     */
    private LoadWordsTask loadTask;


    public WordStore(SparseArray<LearningState> words) {
        this.words = words;
    }

    /**
     * Skips null values and entries for which isValidGameType(word id) returns true; every other
     * entry overwrites the local one. For example, if three incoming words are mastered and one of
     * them was already mastered here, the daily learned count grows by 2.
     */
    public void mergeWords(SparseArray<LearningState> otherWords) {
        int sumMastered = 0;
        for (int i = 0; i < otherWords.size(); i++) {
            LearningState otherWord = otherWords.valueAt(i);
            LearningState myWord = this.words.get(otherWords.keyAt(i));
            if (otherWord == null || Word.WordLists.isValidGameType(otherWord.getWordId())) {
                continue;
            }
            if (otherWord.isMastered()) {
                if (myWord == null || !myWord.isMastered()){
                    sumMastered++;
                }
            }
            this.words.put(otherWords.keyAt(i), otherWords.valueAt(i));
        }
        AppGlobal.requireInstance().getDictionary().getDailyStats().addWordsLearned(sumMastered);
    }

    /**
     * Merges into existing states and inserts the rest as they are. It returns the states that
     * changed, which are the merged ones where mergeFrom reported a change plus all newly inserted
     * ones.
     */
    public List<LearningState> addWords(SparseArray<LearningState> otherWords) {
        List<LearningState> changed = new ArrayList<>();
        for (int i = 0; i < otherWords.size(); i++) {
            LearningState otherWord = otherWords.valueAt(i);
            if (otherWord == null || Word.WordLists.isValidGameType(otherWord.getWordId())) {
                continue;
            }

            LearningState myWord = this.words.get(otherWord.getWordId());
            if (myWord != null) {
                boolean ret = myWord.mergeFrom(otherWord);
                if (ret) {
                    changed.add(myWord);
                }
            } else {
                this.words.put(otherWord.getWordId(), otherWord);
                changed.add(otherWord);
            }
        }
        return changed;
    }

    public SparseArray<LearningState> getWords() {
        return this.words;
    }

    public void loadWords(List<LearningState.AnswerState> states, GameTypes.GameType gameType, Word.WordLoadListener listener) {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        // first argument is the game type, the rest are the answer states
        Integer[] args = new Integer[states.size() + 1];
        // Enums travel as ordinals because the task takes Integer arguments. For example, game
        // type G with states [X, Y] becomes {G.ordinal(), X.ordinal(), Y.ordinal()}, and
        // doInBackground maps them back with values().
        args[0] = gameType.ordinal();
        for (int i = 1; i < states.size() + 1; i++) {
            args[i] = states.get(i - 1).ordinal();
        }
        loadTask = new LoadWordsTask(listener, this.words);
        loadTask.execute(args);
    }

    public void loadWordsOfType(LearningState.LearningStateStore.LoadListener listener, int gameType) {
        new WordsByTypeTask(listener, this.words).execute(new Integer[]{gameType});
    }

    /**
     * An id with no stored state maps to null in the result.
     */
    public SparseArray<LearningState> wordsByIds(List<Word> list) {
        SparseArray<LearningState> res = new SparseArray<LearningState>(list.size());
        for(Word w : list) {
            res.put(w.wordId, words.get(w.wordId));
        }
        return res;
    }

    static class LoadWordsTask extends BackgroundTask<Integer, Integer, List<Word>> {
        private final SparseArray<LearningState> words;
        private final Word.WordLoadListener listener;
        public LoadWordsTask(Word.WordLoadListener listener, SparseArray<LearningState> words) {
            this.listener = listener;
            this.words = words;
        }

        @Override
        public List<Word> doInBackground(Integer... args) {
            GameTypes.GameType gameType = GameTypes.GameType.values()[args[0]];
            Set<LearningState.AnswerState> states = new HashSet<LearningState.AnswerState>();
            for (int i = 1; i < args.length; i++) {
                states.add(LearningState.AnswerState.values()[args[i]]);
            }

            publishProgress(1);

            // Difficulty 1, 2 or 3 gives 50, 75 or 100, and any other value gives 0. pickSample
            // uses the result as the maximum number of words.
            int cnt = stepToPercent(AppGlobal.requireInstance().getSettings().getDifficulty());
            Set<Integer> ids = matchingIds(states, gameType);
            if (ids.isEmpty() && gameType != GameTypes.GameType.GAMETYPE_VOCABULARY) {
                // this would be an empty set, try again with GAMETYPE_VOCABULARY instead...
                ids = matchingIds(states, GameTypes.GameType.GAMETYPE_VOCABULARY);
            }

            publishProgress(50);

            List<Word> ret = pickSample(ids, cnt);

            publishProgress(100);

            return ret;
        }

        /**
         * Collects the ids of stored words whose answer state is one of the wanted states.
         */
        private Set<Integer> matchingIds(Set<LearningState.AnswerState> states, GameTypes.GameType gameType) {
            Set<Integer> ids = new HashSet<Integer>();
            for (int i = 0; i < words.size(); i++){
                LearningState w = words.valueAt(i);
                boolean found;
                if (gameType == GameTypes.GameType.GAMETYPE_VOCABULARY) {
                    found = false;
                    // For GAMETYPE_VOCABULARY, a word matches if its answer for any other valid
                    // game type is wanted.
                    for (int idx = 0; idx < GameTypes.GameType.values().length; idx++) {
                        GameTypes.GameType gt = GameTypes.GameType.values()[idx];
                        if (gt != GameTypes.GameType.GAMETYPE_VOCABULARY &&
                                gt != GameTypes.GameType.GAMETYPE_INVALID &&
                                states.contains(w.getAnswer(GameTypes.GameType.values()[idx]))) {
                            found = true;
                            break;
                        }
                    }
                } else {
                    found = states.contains(w.getAnswer(gameType));
                }

                if (found){
                    ids.add(w.getWordId());
                }
            }
            return ids;
        }

        private static List<Word> pickSample(Set<Integer> ids, int cnt) {
            WordRepository table = WordRepository.getInstance(null);
            table.acquire();
            // includeGrad is the inverse of the isPrevDiff setting and is passed to both
            // repository queries.
            boolean includeGrad = !AppGlobal.requireInstance().getSettings().isPrevDiff();

            List<Word> ret = table.getWordsByIds(ids, false, includeGrad, false);
            // Only a result of 1 to 3 words is topped up; an empty result stays empty. For
            // example, 2 found words are joined by up to 2 words from the level
            // ret.get(0).parentId whose ids were not matched.
            if (ret.size() > 0 && ret.size() < 4) {
                // fill up with other words of the first word's level
                List<Word> more = table.getWordsForLevel(ret.get(0).parentId, false, includeGrad);
                for (int i = 0; i < more.size() && ret.size() < 4; i++) {
                    Word w = more.get(i);
                    if (!ids.contains(w.wordId)) {
                        ret.add(w);
                    }
                }
            }
            table.release();
            // The list is shuffled before it is cut, so the kept words are a random subset. For
            // example, 120 words with cnt 75 give 75 random words, and cnt 0 gives an empty list.
            // The cut list is a subList view of ret.
            AppUtils.shuffleList(ret, new Random());
            return ret.size() > cnt ? ret.subList(0, cnt) : ret;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            listener.onLoadingWordsProgress(values[0]);
        }

        @Override
        public void onPostExecute(List<Word> words) {
            super.onPostExecute(words);
            // The second argument is always null here.
            listener.onLoadingWordsFinished(words, null);
        }

        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            if (listener != null) {
                listener.onException(e);
            }
        }

        private static int stepToPercent(int step) {
            switch (step) {
                case 1:
                    return 50;
                case 2:
                    return 75;
                case 3:
                    return 100;
                default:
                    return 0;
            }
        }
    }

    /**
     * Filters the shared states by the value of getLanguageId and reports progress 10 and then
     * 100.
     */
    static final class WordsByTypeTask extends BackgroundTask<Integer, Integer, SparseArray<LearningState>> {
        private final LearningState.LearningStateStore.LoadListener listener;
        private final SparseArray<LearningState> words;
        public WordsByTypeTask(LearningState.LearningStateStore.LoadListener listener, SparseArray<LearningState> words) {
            this.listener = listener;
            this.words = words;
        }

        @Override
        public SparseArray<LearningState> doInBackground(Integer... p) {
            int gameType_vector_index = p[0];
            publishProgress(10);

            SparseArray<LearningState> res = new SparseArray<LearningState>();
            for (int i =0; i< words.size(); i++) {
                LearningState word = words.valueAt(i);
                if (word != null && word.getLanguageId() == gameType_vector_index) {
                    // Null values are skipped; each match goes into the result as a new
                    // LearningState built from the stored one.
                    res.put(word.getWordId(), new LearningState(word));
                }
            }

            publishProgress(100);
            return  res;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            listener.onLoadProgress(values[0]);
        }

        @Override
        public void onPostExecute(SparseArray<LearningState> result) {
            super.onPostExecute(result);
            listener.onLoaded(result);
        }

        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            if (listener != null) {
                listener.onException(e);
            } else {
                e.printStackTrace();
            }
        }

    }

}
