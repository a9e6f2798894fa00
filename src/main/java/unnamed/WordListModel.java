/*
 * Loads a word set and its optional sound, image, learning-stat, phoneme and favorite data, tracks
 * each part as a load task, and reports progress and completion to registered listeners.
 * startLoading registers one task per enabled option and starts the requests, passing the model
 * itself as the listener. Each listener method stores its result, marks its task finished and
 * calls onAllLoaded, which fires onWordsReady and onLoadingStateChanged(true) only once every
 * registered task is finished. After loading, the model serves image and sound requests, records
 * per-word answers and per-mode progress into the shared stats array, and release tears the loaded
 * state down.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public abstract class WordListModel implements GlossaryParser.PhonemeLoadListener, WordItemEvents.WordsSaveListener, WordItemEvents.WordItemListener,
        Word.WordLoadListener, LearningState.LearningStateStore.LoadListener, LearningState.LearningStateStore.SaveListener, ImageCacheProvider.CacheListener,
        SoundPoolPlayer.PlaybackListener {

    /**
     * CACHE_FEW builds the image cache in the constructor and first asks only for the first image,
     * while CACHE_ALL builds it once the word count is known and asks it for every image.
     */
    public enum CacheMode {
        CACHE_FEW,
        CACHE_ALL
    }

    /**
     * Both allTasksFinished and computeTotalProgress walk these values in declaration order, but
     * only steps registered by initTasks count.
     */
    public enum LoadStep {
        QUERY_DB_FOR_WORDS,
        LOAD_WORD_SOUND_FILES,
        LOAD_WORD_IMAGE_FILES,
        QUERY_DB_FOR_WORDSTATS,
        PARSE_PHONEMES,
        LOAD_FAVORITE_STATUS
    }

    /**
     * Holds one entry per word id plus one entry keyed by the game mode's ordinal, added in
     * onLoaded; it stays null until stats arrive, so updateWordStat and getWordStatus need word
     * stats enabled and loaded.
     */
    private SparseArray<LearningState> stats;

    public final static class ModelOptions {

        /**
         * Every setter writes straight into one shared ModelOptions, so build returns that same
         * object and later builder calls still change it.
         */
        public static final class Builder {

            private final ModelOptions options;
            /**
             * Must be set before enableSound or enableImages, which read their pack sources from
             * it and throw IllegalStateException otherwise.
             */
            private ContentIndexer wispManager;

            public Builder(final Context context) {
                super();
                this.options = new ModelOptions();
                this.options.context = context;
                this.wispManager = null;
            }

            public Builder setWispManager(final ContentIndexer iManager) {
                if (iManager == null) {
                    throw new IllegalArgumentException("wispManager cannot be null");
                }
                this.wispManager = iManager;
                return this;
            }

            public Builder setWordSet(final int wordSetId, final boolean splitArticles) {
                this.options.wordSetId = wordSetId;
                this.options.splitArticles = splitArticles;
                return this;
            }

            public Builder enableSound() {
                if (this.wispManager == null) {
                    throw new IllegalStateException("setWISPManager() not called");
                }
                this.options.soundEnabled = true;
                this.options.soundSource = this.wispManager.getSource(GameTypes.SoundKind.SOUND);
                return this;
            }

            public Builder enableImages(final CacheMode cacheMode, final int width, final int height) {
                if (this.wispManager == null) {
                    throw new IllegalStateException("setWISPManager() not called");
                }
                this.options.imagesEnabled = true;
                this.options.imageSource = this.wispManager.getSource(GameTypes.SoundKind.IMAGE);
                this.options.cacheMode = cacheMode;
                this.options.imageWidth = width;
                this.options.imageHeight = height;
                return this;
            }

            public Builder enableImagesShuffled(
                    final CacheMode cacheMode,
                    final int width,
                    final int height,
                    final boolean shuffled) {
                // shuffled is written before delegating, so it stays set even if enableImages then
                // throws for a missing manager.
                this.options.shuffled = shuffled;
                return this.enableImages(cacheMode, width, height);
            }

            public Builder setCacheAll(final boolean cacheAll) {
                this.options.cacheAll = cacheAll;
                return this;
            }

            public Builder setCacheAsync(final boolean cacheAsync) {
                this.options.cacheAsync = cacheAsync;
                return this;
            }

            public Builder enableFavorites() {
                this.options.favoritesEnabled = true;
                return this;
            }

            public Builder enableWordStats() {
                this.options.wordStatsEnabled = true;
                return this;
            }

            public Builder setStripParens(final boolean stripParens) {
                this.options.stripParens = stripParens;
                return this;
            }

            /**
             * Controls only phonemesEnabled, which makes startLoading parse phonemes and adds the
             * PARSE_PHONEMES task.
             */
            public Builder setFlag(final boolean phonemesEnabled) {
                this.options.phonemesEnabled = phonemesEnabled;
                return this;
            }

            /**
             * A negative seed, the default, makes createRandom pick a time-based seed the first
             * time it runs.
             */
            public Builder setBuilderSeed(final int seed) {
                this.options.seed = seed;
                return this;
            }

            public ModelOptions build() {
                return this.options;
            }

            public Builder asBuilder() {
                return this;
            }
        }

        public int wordSetId;
        public boolean soundEnabled;
        public boolean imagesEnabled;
        public boolean wordStatsEnabled;
        public boolean phonemesEnabled;
        public boolean favoritesEnabled;
        public Context context;
        public PackReader imageSource;
        public PackReader soundSource;
        public int imageWidth;
        public int imageHeight;
        public boolean stripParens;
        public boolean splitArticles;
        public int seed;
        public boolean shuffled;
        /**
         * Left null by the constructor; the builder sets it only in enableImages, and the image
         * code compares against it only when images are enabled.
         */
        public CacheMode cacheMode;
        public boolean cacheAll;
        public boolean cacheAsync;

        public ModelOptions() {

            this.wordSetId = 0;
            this.soundEnabled = false;
            this.imagesEnabled = false;
            this.wordStatsEnabled = false;
            this.phonemesEnabled = false;

            this.imageSource = null;
            this.soundSource = null;
            this.imageWidth = 0;
            this.imageHeight = 0;

            this.stripParens = false;
            this.splitArticles = false;
            this.seed = -1;
            this.shuffled = false;
            this.cacheAll = false;
            this.cacheAsync = false;

            this.favoritesEnabled = false;
        }
    }

    /**
     * Tracks one load step: its last reported percentage, whether it is PENDING or FINISHED, and
     * the value the step produced.
     */
    public static class LoadTask<Result> {
        public final LoadStep type;
        public int progress;
        public BackgroundTask.Status2 state;
        public Result result;

        @SuppressWarnings("unchecked")
        public LoadTask(final LoadStep type) {
            super();
            this.type = type;
            this.progress = 0;
            this.state = BackgroundTask.Status2.PENDING;
            this.result = null;
        }

        /**
         * The cast is unchecked, so a value of the wrong type is stored without error and only
         * fails where result is later used as Result.
         */
        @SuppressWarnings("unchecked")
        <PType> void setResult(PType result) {
            this.result = (Result)result;
        }
    }

    public interface OnBitmapLoadedListener {
        void onBitmapLoaded(final int wordIndex, final Bitmap bitmap);
    }

    public interface StateListener {
        void onProgress(final int progress);
        void onLoadingStateChanged(final boolean completed);
    }

    public Exception getException() { return exception; };
    public int getSeed() { return options.seed; };

    /**
     * Writes the model's own seed field, which startLoading passes to the word query; getSeed
     * instead reads options.seed, which createRandom uses.
     */
    public void setSeed(final int seed) {
        this.seed = seed;
    }

    /**
     * Duplicates are ignored, so a listener added twice is still notified once per event.
     */
    public final void addListener(final StateListener listener) {
        if(listeners.contains(listener) == false) {
            listeners.add(listener);
        }
    }

    public final void removeListener(final StateListener listener) {
        final int n = listeners.indexOf(listener);
        if(n >= 0) listeners.remove(n);
    }

    /**
     * initTasks runs before any request so that the listener methods find their tasks registered;
     * extended sets load through the player profile with the current game mode, other sets through
     * the word list query using seed.
     */
    public void startLoading() {

        startTimeMillis = System.currentTimeMillis();

        initTasks();

        if (wispEnabled) {
            AppGlobal.requireInstance().getPlayerProfile().loadSpecial(options.wordSetId, this.getMode(), this);
        }
        else {
            Word.WordLists.queryWordsWithParent(this, options.wordSetId, false, seed);
        }

        // Stats are requested here for sets that are not extended; an extended set takes the stats
        // of its loaded words in onLoadingWordsFinished.
        if (options.wordStatsEnabled && (wispEnabled == false)) {
            AppGlobal.requireInstance().getPlayerProfile().loadWordsOfType(options.wordSetId, this);
        }

        if (options.phonemesEnabled) {
            GlossaryParser.loadPhonemes(this);
        }
    }

    public abstract GameTypes.GameType getMode();

    /**
     * Does nothing when the word has no image position, so words without images never reach the
     * cache.
     */
    public void loadImagesAround(
            final int wordId,
            final List<Integer> wordIndices,
            final OnBitmapLoadedListener listener) {

        final Integer imagePosition = imagePositionMap.get(wordId);
        if (imagePosition != null) {
            LoadImagesAroundBegin(wordId, wordIndices, listener);
        }
    }

    public void loadImages(
            final List<Integer> wordIds,
            final OnBitmapLoadedListener listener) {

        LoadImagesBegin(wordIds, listener);
    }

    /**
     * Only blocks playSoundIfAllowed; playSoundAt still plays when called directly.
     */
    public void cancel(final boolean suppressPlayback) {
        this.suppressPlayback = suppressPlayback;
    }

    public void playSoundIfAllowed(
            final int wordId,
            final boolean bypassSettings,
            final boolean lowVolume) {
        // bypassSettings overrides only the global sound setting, never the suppression set by
        // cancel.
        boolean allow = suppressPlayback == false && (bypassSettings || AppGlobal.requireInstance().getSettings().isSoundOn());
        if (allow) {
            playSoundAt(wordId, lowVolume);
        }
    }

    public void playSoundAt(final int wordId, final boolean lowVolume) {
        if (lowVolume) {
            SoundPlayer.getInstance().playWithVolume(options.soundSource, wordId, 0.5f);
        }
        else {
            SoundPlayer.getInstance().play(options.soundSource, wordId);
        }
    }

    /**
     * Returns what SoundPlayer measures for the given value in the sound pack; the model keeps no
     * state for this.
     */
    public Integer getSoundPosition(final int position) {
        return SoundPlayer.getInstance().measureDuration(options.soundSource, position);
    }

    public void playWord(final Word word) {
        AppGlobal.requireInstance().getPlayerProfile().loadSentence(this, word);
    }

    /**
     * Forces a new time-based seed into options, so the next createRandom(false) reuses it instead
     * of the old one.
     */
    public void stop() { createRandom(true); }
    /**
     * SparseIntArray.get returns 0 for an unknown id, so an unmapped word reports index 0, the
     * same as the first word.
     */
    public int getWordIndex(final int wordId) { return indexMap == null ? 0 : indexMap.get(wordId); }

    /**
     * Extended sets never ask the store to remove favorites, whatever the caller passes.
     */
    private void saveStats(final boolean removeFavorite) {
        if (options.wordStatsEnabled) {
            LearningState.LearningStateStore.saveStates(this, stats, wispEnabled ? false : removeFavorite);
        }
    }

    public void clearImageCache() {
        if (imageCache != null) {
            imageCache.release();
        }
    }

    /**
     * The disposed flag makes a second call a no-op, so the sound player and caches are released
     * only once.
     */
    public void release() {

        if (disposed) return;
        disposed = true;

        // Walking from the end keeps the remaining indices valid as each listener is removed.
        for(int n = listeners.size() - 1; n >= 0; n--) {
            removeListener(listeners.get(n));
        }

        this.bitmapListener = null;

        if (options.imagesEnabled) {
            imageIds.clear();
            if (this.imageCache != null) {
                // Indexing a null id list before dropping the reference tells the cache to forget
                // its current images.
                this.imageCache.indexImageIds(null);
                this.imageCache = null;
            }
        }
        if (options.soundEnabled) {
            this.soundManager.release();
            this.soundManager = null;
            SoundPlayer.destroy();
        }
        if (words != null) {
            words.clear();
        }
        if (stats != null) {
            stats.clear();
        }
        if (phonemes != null) {
            phonemes.clear();
        }
    }

    //region impl

    final ModelOptions options;

    /**
     * Fixed in the constructor from the word set id; it chooses the profile-based load path, skips
     * the separate stats query and blocks favorite removal on save.
     */
    private final boolean wispEnabled;

    List<Word> words;
    private SparseIntArray indexMap; // maps wordIds to a position in words list

    private SoundPoolPlayer soundManager;
    private ImageCacheProvider imageCache;
    private Word.ValueMap<Integer> imagePositionMap = null;
    private Word.ValueMap<Integer> soundPositionMap = null;

    /**
     * Filled with the cache's image ids once words load; both lists exist only when images are
     * enabled.
     */
    private final List<Integer> imageIds;
    /**
     * Despite its name, onCacheComplete fills it with the image ids the cache reports as cached.
     */
    private final List<Integer> soundIds;

    GlossaryParser.GlossarySource phonemes;
    /**
     * Set by allTasksFinished and checked first in onAllLoaded, so the ready notifications fire at
     * most once per model.
     */
    boolean allLoaded;
    private Exception exception;
    private boolean disposed;

    /**
     * Passed to the word query in startLoading; -1 unless setSeed was called.
     */
    int seed = -1;

    private final List<StateListener> listeners;
    /**
     * Its keys are the steps initTasks registered, which decide what completion waits for and what
     * progress averages over.
     */
    private final Map<LoadStep, LoadTask<?>> tasks;
    private OnBitmapLoadedListener bitmapListener = null;
    private boolean suppressPlayback = false;

    private long startTimeMillis;

    public WordListModel(final ModelOptions options) {

        this.options = options;
        this.listeners = new ArrayList<StateListener>();
        this.tasks = new HashMap<LoadStep, LoadTask<?>>();

        if (this.options.soundEnabled) {
            this.soundManager = new SoundPoolPlayer();
            SoundPlayer.getInstance(this.options.context); // Just to create it
        }
        else {
            this.soundManager = null;
        }

        if (this.options.imagesEnabled) {
            // For CACHE_FEW the cache is sized by image dimensions up front; CACHE_ALL leaves it
            // null here because onLoadingWordsFinished sizes it by word count.
            this.imageCache = options.cacheMode == CacheMode.CACHE_FEW ?
                    new ImageCacheProvider(this.options.imageSource, options.imageWidth, options.imageHeight, options.cacheAll, this.options.cacheAsync)
                    : null;
            this.imageIds = new ArrayList<Integer>();
            this.soundIds = new ArrayList<Integer>();
        }
        else {
            this.imageCache = null;
            this.imageIds = null;
            this.soundIds = null;
        }

        this.stats = null;
        this.phonemes = null;
        this.allLoaded = false;
        this.exception = null;
        this.disposed = false;
        wispEnabled = Word.WordLists.isExtendedId(this.options.wordSetId);
    }

    abstract protected void loadWords(final List<Integer> wordIds);

    protected abstract List<Integer> getWordIds();
    protected abstract void onWordsReady();
    /**
     * Hook called before the loaded words are processed, on both the empty and non-empty paths;
     * empty by default.
     */
    void onCancelled() {}

    /**
     * QUERY_DB_FOR_WORDS is always registered, so tasks is never empty after this call and
     * computeTotalProgress can divide by its size.
     */
    void initTasks() {
        tasks.put(LoadStep.QUERY_DB_FOR_WORDS, new LoadTask<List<Word>>(LoadStep.QUERY_DB_FOR_WORDS));
        if (options.soundEnabled) {
            tasks.put(LoadStep.LOAD_WORD_SOUND_FILES, new LoadTask<List<Integer>>(LoadStep.LOAD_WORD_SOUND_FILES));
        }
        if (options.imagesEnabled) {
            tasks.put(LoadStep.LOAD_WORD_IMAGE_FILES, new LoadTask<List<Integer>>(LoadStep.LOAD_WORD_IMAGE_FILES));
        }
        if (options.wordStatsEnabled) {
            tasks.put(LoadStep.QUERY_DB_FOR_WORDSTATS, new LoadTask<SparseArray<LearningState>>(LoadStep.QUERY_DB_FOR_WORDSTATS));
        }
        if (options.phonemesEnabled) {
            tasks.put(LoadStep.PARSE_PHONEMES, new LoadTask<GlossaryParser.GlossarySource>(LoadStep.PARSE_PHONEMES));
        }
        if (options.favoritesEnabled) {
            tasks.put(LoadStep.LOAD_FAVORITE_STATUS, new LoadTask<Boolean>(LoadStep.LOAD_FAVORITE_STATUS));
        }
    }

    /**
     * Stops at the first registered task that is not FINISHED; only when all are finished does it
     * store true into allLoaded and return it.
     */
    private boolean allTasksFinished() {

        boolean done = true;
        for(LoadStep type : LoadStep.values()) {
            if (tasks.containsKey(type)) {
                if (done) {
                    done = tasks.get(type).state == BackgroundTask.Status2.FINISHED;
                }
                if (done == false) {
                    return false;
                }
            }
        }
        return this.allLoaded = done;
    }

    private void onFinished() {
    }

    /**
     * Marks the sound step done when it is registered and maps words to the given ids; a null list
     * leaves soundPositionMap null.
     */
    public void loadSounds(final List<Integer> soundIds){

        if (tasks.containsKey(LoadStep.LOAD_WORD_SOUND_FILES)) {
            tasks.get(LoadStep.LOAD_WORD_SOUND_FILES).setResult(soundIds);
            tasks.get(LoadStep.LOAD_WORD_SOUND_FILES).state = BackgroundTask.Status2.FINISHED;
        }

        if(soundIds != null) {
            soundPositionMap = new Word.ValueMap<Integer>(words, soundIds, false);
        }
        else {
            soundPositionMap = null;
        }

        onAllLoaded();
    }

    @Override
    public void onLoadingWordsProgress(final int percent) {
        setTaskProgress(LoadStep.QUERY_DB_FOR_WORDS, percent);
    }

    @Override
    public void onLoadingWordsFinished(final List<Word> words, final SparseIntArray indexMap) {
        tasks.get(LoadStep.QUERY_DB_FOR_WORDS).setResult(words);
        tasks.get(LoadStep.QUERY_DB_FOR_WORDS).state = BackgroundTask.Status2.FINISHED;

        this.words = words;
        this.indexMap = indexMap;

        if (words == null || words.size() <= 0) {
            loadEmptyWords();
            return;
        }

        onCancelled();

        if (options.soundEnabled) {
            // No sound ids are passed, so the sound step finishes at once with a null result and
            // no sound position map.
            loadSounds(null);
        }

        int count;
        if (options.imagesEnabled) {
            if (options.cacheMode == CacheMode.CACHE_ALL) {

                // Two slots per word when shuffled: 20 words give a cache of 40 entries, otherwise
                // 20.
                count = words.size() * (options.shuffled ? 2 : 1);

                imageCache = new ImageCacheProvider(
                        options.imageSource,
                        count,
                        options.imageWidth,
                        options.imageHeight,
                        true,
                        options.cacheAsync);
            }

            // imageIds takes its order from this id list, and imagePositionMap is built over the
            // same words with the same shuffled flag so positions match.
            final List<Integer> wordIds = Word.WordLists.toIds(this.words, options.shuffled);

            imageIds.clear();
            imageIds.addAll(imageCache.indexImageIds(wordIds));

            imagePositionMap = new Word.ValueMap<Integer>(words, imageIds, options.shuffled);

            if (options.cacheMode == CacheMode.CACHE_FEW) {
                if (imageIds.isEmpty() == false) {
                    // We don't cache all, just the first image.
                    requestImages(imageIds.subList(0, 1));
                }
                else {
                    // Passes the empty list on to the cache rather than skipping the request.
                    requestImages(imageIds);
                }
            }
            else {
                imageCache.cacheImages(this, imageIds);
            }
        }

        // When stripParens is false, text and translation are cut at the first " (": "cat
        // (animal)" becomes "cat", and a word without " (" is unchanged.
        if(options.stripParens == false) {
            int pos;
            for(Word word : this.words) {
                pos = word.text.indexOf(" (");
                if(pos >= 0) {
                    word.text = word.text.substring(0, pos);
                }
                pos = word.translation.indexOf(" (");
                if(pos >= 0) {
                    word.translation = word.translation.substring(0, pos);
                }
            }
        }

        if (options.splitArticles) {
            for(Word word : this.words) {
                word.splitArticle();
            }
        }

        if (wispEnabled) {
            // For extended sets the favorite-filtered ids go to the subclass, and the stats built
            // from the loaded words go through onLoaded, which finishes the stats step if
            // registered.
            final List<Integer> ids = AppGlobal.requireInstance().getPlayerProfile().filterFavorites(this.words);
            loadWords(ids);
            onLoaded(AppGlobal.requireInstance().getPlayerProfile().loadWordsFromList(this.words));
        }

        if (options.favoritesEnabled) {
            // LOAD_FAVORITE_STATUS is marked finished only in onWordsSaved, so loading waits for
            // that call when favorites are enabled.
            AppGlobal.requireInstance().getPlayerProfile().loadSentences(this, words);
        }

        // Calls onAllLoaded here as well, because the steps above may have finished during this
        // call.
        onAllLoaded();
    }

    private void requestImages(final List<Integer> imageIds) {
        imageCache.cacheImages(this, imageIds);
    }

    @Override
    public void onProgress(final int percent) {
        setTaskProgress(LoadStep.LOAD_WORD_IMAGE_FILES, percent);
    }

    @Override
    public void onCacheComplete(final List<Integer> cachedImages) {
        if (tasks.containsKey(LoadStep.LOAD_WORD_IMAGE_FILES)) {
            tasks.get(LoadStep.LOAD_WORD_IMAGE_FILES).setResult(cachedImages);
            tasks.get(LoadStep.LOAD_WORD_IMAGE_FILES).state = BackgroundTask.Status2.FINISHED;
        }

        // Cleared first so ids from an earlier cache run do not remain; a null result leaves the
        // list empty.
        soundIds.clear();
        if(cachedImages != null) {
            soundIds.addAll(cachedImages);
        }

        onAllLoaded();
    }

    @Override
    public void onLoadProgress(final int percent) {
        setTaskProgress(LoadStep.QUERY_DB_FOR_WORDSTATS, percent);
    }

    @Override
    public void onLoaded(final SparseArray<LearningState> stats) {

        // The per-mode entry is keyed by the mode's ordinal in the same array as word ids and
        // holds the score tracker's total points for this mode and set; SparseArray.append falls
        // back to put if the key is not larger than existing keys.
        final int mode = getMode().ordinal();
        final int level = AppGlobal.requireInstance().getScoreTracker().getTotalPoints(getMode(), options.wordSetId);
        stats.append(mode, new LearningState(mode, options.wordSetId, level));

        if (tasks.containsKey(LoadStep.QUERY_DB_FOR_WORDSTATS)) {
            tasks.get(LoadStep.QUERY_DB_FOR_WORDSTATS).setResult(stats);
            tasks.get(LoadStep.QUERY_DB_FOR_WORDSTATS).state = BackgroundTask.Status2.FINISHED;
        }

        this.stats = stats;

        onAllLoaded();
    }

    @Override
    public void onSaveProgress(final int percent) {
    }

    @Override
    public void onSaved(Boolean percent) {
    }

    @Override
    public void onPhonemesProgress(final int percent) {
        setTaskProgress(LoadStep.PARSE_PHONEMES, percent);
    }

    @Override
    public void onGlossaryLoaded(final GlossaryParser.GlossarySource phonemes) {

        if (tasks.containsKey(LoadStep.PARSE_PHONEMES)) {
            tasks.get(LoadStep.PARSE_PHONEMES).setResult(phonemes);
            tasks.get(LoadStep.PARSE_PHONEMES).state = BackgroundTask.Status2.FINISHED;
        }

        this.phonemes = phonemes;

        onAllLoaded();
    }

    @Override
    public void onWordsSaved() {

        if (tasks.containsKey(LoadStep.LOAD_FAVORITE_STATUS)) {
            tasks.get(LoadStep.LOAD_FAVORITE_STATUS).setResult(true);
            tasks.get(LoadStep.LOAD_FAVORITE_STATUS).state = BackgroundTask.Status2.FINISHED;
        }

        onAllLoaded();
    }

    /**
     * Stores the error and tells every listener loading did not complete; the task states are left
     * as they are, so allLoaded stays false.
     */
    @Override
    public void onException(final Exception exception) {
        this.exception = exception;
        if (listeners != null) {
            // Iterating over a copy lets a listener remove itself during the callback without
            // breaking the loop.
            for(StateListener listener : new ArrayList<>(listeners)) {
                listener.onLoadingStateChanged(false);
            }
        }
        if (exception != null) {
            exception.printStackTrace();
        }
    }

    /**
     * Creates the word's state on first use, so a word with no record gains one here; stats must
     * already be loaded.
     */
    void updateWordStat(final int wordId, final LearningState.AnswerState answer) {
        LearningState state = stats.get(wordId);
        if(state == null) {
            state = new LearningState(wordId, options.wordSetId);
            stats.put(wordId, state);
        }
        state.setAnswer(getMode(), answer);
    }

    /**
     * A word with no record reports WSL_NONE rather than failing.
     */
    LearningState.AnswerState getWordStatus(final int wordId) {
        LearningState state = stats.get(wordId);
        if(state == null) {
            return LearningState.AnswerState.WSL_NONE;
        }
        return state.getAnswer(getMode());
    }

    /**
     * Extended sets only save. Otherwise the mode entry's value for the current difficulty rises
     * to seed: stored 3 with seed 2 keeps 3 and saves without removing favorites, while seed 5
     * stores 5, updates the score, saves with favorite removal and refreshes the tutorials.
     */
    void updateWordProgress(final int seed) {

        if (Word.WordLists.isExtendedId(options.wordSetId)) {
            saveStats(false);
            return;
        }

        AppGlobal.requireInstance().getPlayerProfile().setWords(stats);

        final int mode = getMode().ordinal();
        LearningState state = stats.get(mode);
        if(state == null) {
            state = new LearningState(mode, options.wordSetId);
            stats.put(mode, state);
        }
        final int currentSeed = AppGlobal.requireInstance().getSettings().getDifficulty();

        // Don't decrease seed
        if (state.getField(currentSeed) >= seed) {
            saveStats(false);
            return;
        }

        state.setField(seed, currentSeed);

        AppGlobal.requireInstance().getScoreTracker().applyUpdate(state);

        saveStats(true);

        AppGlobal.requireInstance().getTutorialManager().setStatusByType(AppGlobal.requireInstance().getPlayerProfile().getStatus());
        AppGlobal.requireInstance().getTutorialManager().updateForGameType(options
                        .wordSetId, getMode(),
                AppGlobal.requireInstance().getSettings().getDifficulty());
        AppGlobal.requireInstance().getTutorialManager().flushPending();
    }

    private void setOptionsSeed(int seed) {
        this.options.seed = seed;
    }

    /**
     * Reuses options.seed unless it is negative or force is set; a new seed is the current time in
     * milliseconds modulo 8388607, so it lies from 0 to 8388606, for example a time of 8388610
     * gives 3.
     */
    Random createRandom(boolean force) {
        int seed = getSeed();

        Log.i("GameModel", "createRandomSeed >> seed = " + seed);

        if (seed < 0 || force) {

            Calendar dummy = new GregorianCalendar();
            dummy.setTime(new Date());
            long time = dummy.getTimeInMillis();
            seed = (int)(time % (long)0x007FFFFF);

            Log.i("GameModel", "createRandomSeed >> new seed = " + seed);

            setOptionsSeed(seed);
        }

        return (new Random(seed));
    }

    @Override
    public void onPlayingSoundFinished(final int wordId) {
    }

    @Override
    public void onUpdateFavoriteStatusFinished() {
    }

    /**
     * The cache reports by image id; keyOf maps it back to a position, and ids with a negative
     * result are dropped rather than passed to the listener.
     */
    @Override
    public void onImageLoaded(int id, Bitmap bitmap) {
        if (bitmapListener != null) {
            final int position = imagePositionMap.keyOf(Integer.valueOf(id));
            if (position >= 0) {
                bitmapListener.onBitmapLoaded(position, bitmap);
            }
        }
    }

    @Override
    public Context getContext() {
        return options.context;
    }

    /**
     * Progress for an unregistered step is ignored, yet listeners still receive the recomputed
     * total.
     */
    @SuppressWarnings("unchecked")
    private int setTaskProgress(final LoadStep type, final int progress) {

        if (tasks.containsKey(type)) {
            tasks.get(type).progress = progress;
        }

        final int computedProgress = computeTotalProgress();

        for(StateListener listener : new ArrayList<>(listeners)) {
            listener.onProgress(computedProgress);
        }

        return computedProgress;
    }

    /**
     * Plain integer average of registered tasks: three tasks at 100, 50 and 0 give 150 / 3 = 50,
     * and 100 and 45 give 72. initTasks must have run first, or the divisor is zero.
     */
    private int computeTotalProgress() {
        int percent = 0;

        for(LoadStep type : LoadStep.values()) {
            if (this.tasks.containsKey(type)) {
                percent += this.tasks.get(type).progress;
            }
        }

        percent /= this.tasks.size();

        return percent;
    }

    /**
     * Each step is forced to 100 before onWordsReady, so listeners see full progress before the
     * completed state; setTaskProgress notifies once per LoadStep value, six times here.
     */
    private void onAllLoaded() {

        if (allLoaded) return;

        if (allTasksFinished()) {
            onFinished();
            for(LoadStep type : LoadStep.values()) {
                setTaskProgress(type, 100);
            }
            onWordsReady();
            for(StateListener listener : new ArrayList<>(listeners)) {
                listener.onLoadingStateChanged(true);
            }
        }
    }

    /**
     * Completes every enabled step with an empty or null result so that an empty word set still
     * reaches onWordsReady and the completed notification.
     */
    private void loadEmptyWords() {

        onCancelled();

        if(options.soundEnabled) {
            loadSounds(new ArrayList<Integer>());
        }
        if(options.imagesEnabled) {
            onCacheComplete(new ArrayList<Integer>());
        }
        if(options.wordStatsEnabled) {
            onLoaded(new SparseArray<LearningState>());
        }
        if(options.phonemesEnabled) {
            onGlossaryLoaded(null);
        }
        if (options.favoritesEnabled) {
            onWordsSaved();
        }
        onAllLoaded();
    }

    /**
     * CACHE_ALL requests only this word's image. Otherwise it requests a window from one before to
     * three after the word, fewer at the list edges: at index 0 that covers 0 to 3, at index 5 it
     * covers 4 to 8. With wordIndices the window follows that order, and a word not found in it
     * gives index -1, so the first three entries are requested.
     */
    private void LoadImagesAroundBegin(
            final int wordId,
            final List<Integer> wordIndices,
            final OnBitmapLoadedListener listener) {

        this.bitmapListener = listener;

        List<Integer> imagePositions;
        if (options.cacheMode == CacheMode.CACHE_ALL) {
            imagePositions = new ArrayList<Integer>(1);
            imagePositions.add(imagePositionMap.get(wordId));
        }
        else {
            imagePositions = new ArrayList<Integer>(4);

            if (wordIndices == null) {
                int index = words.indexOf(Word.WordLists.findById(words, wordId));
                for(int n = Math.max(index - 1, 0); n < Math.min(index + 4, words.size()); n++) {
                    imagePositions.add(imagePositionMap.get(words.get(n).wordId));
                }
            }
            else {
                int index = wordIndices.indexOf(words.indexOf(Word.WordLists.findById(words, wordId)));
                for(int n = Math.max(index - 1, 0); n < Math.min(index + 4, wordIndices.size()); n++) {
                    imagePositions.add(imagePositionMap.get(words.get(wordIndices.get(n)).wordId));
                }
            }
        }

        requestImages(imagePositions);
    }

    /**
     * Replaces any earlier bitmap listener and maps each word id to its image position before
     * asking the cache, so the result order follows wordIds.
     */
    private void LoadImagesBegin(
            final List<Integer> wordIds,
            final OnBitmapLoadedListener listener) {

        this.bitmapListener = listener;

        final List<Integer> imagePositions = new ArrayList<Integer>(wordIds.size());
        for(int n = 0; n < wordIds.size(); n++) {
            imagePositions.add(imagePositionMap.get(wordIds.get(n)));
        }

        requestImages(imagePositions);
    }
    //endregion

}
