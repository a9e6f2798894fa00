/*
 * Loads the learner's word states and a list of sentence items at the same time, and tells a
 * weakly held listener once both have arrived. Both stores then serve filtering and lookup calls.
 * initialize starts both loads; each completion callback sets its own flag and calls onCancelled,
 * which notifies only when both flags are set. An exception clears both flags and reports the
 * error instead. loadSpecial turns group ids into queries by answer state, a language-wide list or
 * a numbered range.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ReviewDataLoader implements Word.WordLoadListener,
        LearningState.LearningStateStore.LoadListener
{
    private final Context context;

    private WordStore wordStore;
    private WordItemEvents sentenceStore;

    /**
     * Held weakly, so this loader does not keep the listener alive; every notification checks that
     * it still exists.
     */
    private WeakReference<DataLoadListener> listener;
    private boolean wordsLoaded;
    private boolean sentencesLoaded;

    public ReviewDataLoader(Context context) {
        this.context = context;

        listener = null;
        wordsLoaded = false;
        sentencesLoaded = false;
    }

    public void setListener(DataLoadListener callback) {
        listener = new WeakReference<>(callback);
    }

    public void initialize() {
        if (listener != null)
            listener.get();

        // Resetting both flags before the loads start keeps a finished earlier run from satisfying
        // the both-loaded check.
        wordsLoaded = false;
        sentencesLoaded = false;

        LearningState.LearningStateStore.loadLanguage(this, 0);

        WordItemEvents.loadWordsForGames(this, 3);
    }

    public void setWords(SparseArray<LearningState> currentWords) {
        // Null replaces any existing store with an empty one. The first non-null map creates the
        // store, and later maps are merged into it.
        if (currentWords == null) {
            wordStore = new WordStore(new SparseArray<LearningState>());
            return;
        }

        if (wordStore == null) {
            wordStore = new WordStore(currentWords);
        }
        else {
            wordStore.mergeWords(currentWords);
        }
    }

    public List<LearningState> filterWords(SparseArray<LearningState> wordIds) {
        // Returns an empty list before any word load has finished.
        if (wordStore == null) return new ArrayList<>();
        return wordStore.addWords(wordIds);
    }

    public SparseArray<LearningState> getStatus() {
        if (wordStore == null) return null;
        return wordStore.getWords();
    }

    public void setSentences(List<Word> sentences) {
        // Same rules as setWords: null installs an empty store, the first list creates it and
        // later lists update it.
        if (sentences == null) {
            sentenceStore = new WordItemEvents(new ArrayList<Word>());
            return;
        }
        if (sentenceStore == null) {
            sentenceStore = new WordItemEvents(sentences);
        }
        else {
            sentenceStore.updateWords(sentences);
        }
    }

    public List<ProgressItem> filterSentences(SparseArray<ProgressItem> statuses) {
        if (sentenceStore == null) return new ArrayList<>();
        return sentenceStore.syncFavorites(statuses);
    }

    public SparseArray<ProgressItem> getSentences() {
        if (sentenceStore == null) return null;
        return sentenceStore.getFavorites();
    }

    /**
     * The ids of those words that are marked as favorites, in list order.
     */
    public List<Integer> filterFavorites(List<Word> words) {
        // Keeps the order of words, repeats an id if the word appears twice, and gives an empty
        // list when no sentence store exists yet.
        List<Integer> ids = new ArrayList<>();
        SparseArray<ProgressItem> favorites = getSentences();
        for (Word w : words) {
            if (favorites != null && favorites.get(w.wordId) != null) ids.add(w.wordId);
        }
        return ids;
    }

    public void loadSpecial(int groupId, GameTypes.GameType contentType, Word.WordLoadListener listener) {
        // Ids 16902 to 16905 pick fixed queries, and ids from 16926 up pick a range. Any other id
        // throws, including 16906 to 16925.
        switch (groupId) {
            case 16902:
                // load all known words
                loadAllWords(contentType, listener);
                break;
            case 16903:
                loadWrongWords(contentType, listener);
                break;
            case 16904:
                loadCorrectWords(contentType, listener);
                break;
            case 16905:
                // The current language id is stored as text; a non-numeric value throws
                // NumberFormatException.
                loadLegacyWords(Integer.parseInt(WordRepository.getCurrentLanguageId()), listener);
                break;

            default:
                if (groupId >= 16926)
                    loadWordsByRange(groupId, listener);
                else
                    throw new IllegalArgumentException("unidentified special parentId");
        }
    }

    /**
     * Needs a word store, which exists only after onLoaded or onException has run.
     */
    public void loadWordsOfType(int state, LearningState.LearningStateStore.LoadListener listener) {
        wordStore.loadWordsOfType(listener, state);
    }

    public SparseArray<LearningState> loadWordsFromList(List<Word> words) {
        return wordStore.wordsByIds(words);
    }

    /**
     * Needs a sentence store, which exists only after onLoadingWordsFinished has run.
     */
    public void loadSentence(WordItemEvents.WordItemListener listener, Word word) {
        sentenceStore.updateFavorite(listener, word);
    }

    public void loadSentences(WordItemEvents.WordsSaveListener callback, List<Word> sentences) {
        sentenceStore.saveWords(callback, sentences);
    }

    @Override
    public void onLoaded(SparseArray<LearningState> statuses) {
        // The flag is set before onCancelled runs, so this load counts toward the both-loaded
        // check.
        wordsLoaded = true;
        setWords(statuses);

        onCancelled();
    }

    @Override
    public void onLoadProgress(int progress) {

    }

    @Override
    public void onLoadingWordsFinished(List<Word> words, SparseIntArray result) {
        // Mirrors onLoaded for the sentence side.
        sentencesLoaded = true;
        setSentences(words);

        onCancelled();
    }

    @Override
    public void onLoadingWordsProgress(int progress) {

    }

    @Override
    public void onException(Exception error) {
        // Both flags are cleared, so a load that finishes later cannot report success; the word
        // store is reset to empty, while the sentence store is kept.
        wordsLoaded = sentencesLoaded = false;
        setWords(null);

        if (listener != null && listener.get() != null) {
            listener.get().onRMDataLoaded(error);
        }
    }

    private void onCancelled() {

        // Sends null only when both flags are set, so whichever load finishes second triggers the
        // single success callback.
        if (listener != null && listener.get() != null && wordsLoaded && sentencesLoaded)
            listener.get().onRMDataLoaded(null);
    }

    // Reviewing special words:
    // --------------------------------

    private void loadAllWords(GameTypes.GameType contentType, Word.WordLoadListener listener) {
        // Covers every answer state this loader queries, so the result includes correct, wrong and
        // legacy words.
        List<LearningState.AnswerState> statuses = new ArrayList<>();
        statuses.add(LearningState.AnswerState.WSL_CORRECT);
        statuses.add(LearningState.AnswerState.WSL_WRONG);
        statuses.add(LearningState.AnswerState.WSL_LEGACY);

        wordStore.loadWords(statuses, contentType, listener);
    }

    private void loadWrongWords(GameTypes.GameType contentType, Word.WordLoadListener listener) {
        // load all words marked wrong
        List<LearningState.AnswerState> statuses = new ArrayList<>();
        statuses.add(LearningState.AnswerState.WSL_WRONG);

        wordStore.loadWords(statuses, contentType, listener);
    }

    private void loadCorrectWords(GameTypes.GameType contentType, Word.WordLoadListener listener) {
        // load all words marked correct
        List<LearningState.AnswerState> statuses = new ArrayList<>();
        statuses.add(LearningState.AnswerState.WSL_CORRECT);

        wordStore.loadWords(statuses, contentType, listener);
    }

    private void loadLegacyWords(int languageId, Word.WordLoadListener listener) {
        WordItemEvents.loadWordsForGames(listener, languageId);
    }

    private void loadWordsByRange(int groupId, Word.WordLoadListener listener) {
        // The range is the offset from the first range id; for example group 16930 queries range
        // 4.
        int rangeId = groupId - 16926;
        Word.WordLists.queryWordsInCategory(listener, rangeId);
    }

    // Callbacks:

    public interface DataLoadListener {
        void onRMDataLoaded(Exception error);
    }
}
