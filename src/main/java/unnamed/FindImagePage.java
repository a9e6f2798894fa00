package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Game page logic for the find-image game: binds an answer word and its image
 * options to a card fragment (CardGridFragment) and checks the option the user picks.
 */
public final class FindImagePage extends BaseDataLoader implements WordListModel.OnBitmapLoadedListener {
    private final FindImageDataSource dataSource3;

    // Pending image views to be updated when their bitmaps are ready.
    private final SparseArray<Set<WeakReference<ImageView>>> pendingViews = new SparseArray<>();

    // Correctly chosen option per position, and wrongly chosen options per position.
    private final SparseIntArray chosenIds = new SparseIntArray();
    private final SparseArray<Set<Integer>> excludedIds = new SparseArray<>();

    /**
     * Builds its own FindImageDataSource from the word set, with word stats, images sized to the
     * pager, sound and a seed, so the same seed and word set repeat the same order and options.
     */
    public FindImagePage(GamePager<FindImagePage> viewPager, Context context, int wordSetId, ContentIndexer wispManager, int seedHash) {
        super(viewPager, new FindImageDataSource(new WordListModel.ModelOptions.Builder(context)
                .setWispManager(wispManager)
                .setWordSet(wordSetId, false)
                .enableWordStats()
                .enableImages(WordListModel.CacheMode.CACHE_FEW, viewPager.getLayoutWidth(), viewPager.getLayoutHeight())
                .setCacheAll(AppGlobal.requireInstance().getConfigProvider() != BitmapUtils.MemoryClass.HIGH)
                .setCacheAsync(
                        AppGlobal.requireInstance().getConfigProvider() == BitmapUtils.MemoryClass.HIGH
                                || AppGlobal.requireInstance().getConfigProvider() == BitmapUtils.MemoryClass.MEDIUM)
                .enableSound()
                .setBuilderSeed(seedHash)
                .build()));
        // The superclass holds the source as its loader; this keeps a typed reference so
        // FindImageDataSource methods need no cast at each use.
        this.dataSource3 = (FindImageDataSource)loader;
    }

    @Override
    protected Word getItemAt(int pos) {
        // Returns null until every word is loaded, because order and the per-word seeds only exist
        // after onWordsReady.
        if (!loader.allLoaded) return null;
        // Despite its name, this maps a page position through the shuffled order to a word, and
        // gives null when the position is outside the word list.
        return dataSource3.setOptionsSeed(pos);
    }
    
    public int computeTextSize(CardGridFragment fragment) {
        // Default text size, used when the id is not positive, large text is off, or the lookup
        // throws.
        int size = 250;
        try {
            final Integer wordId = fragment.counterText.getId();

            if (loader != null && wordId > 0) {
                // The answer word's id, taken from the view id that bindItems sets, is passed to
                // the loader.
                int len = this.loader.getSoundPosition(wordId);
                final int divisor = 432;

                // The loader's value minus a fixed offset is only used with large text enabled.
                int adjusted = len - divisor;
                // For example, a loader value of 500 gives 500 - 432 = 68; a value of 432 or less
                // keeps the default 250.
                if (AppGlobal.requireInstance().getSettings().isLargeText() && adjusted > 0) {
                    size = adjusted;
                }
            }
        } catch (Exception ignored) {
        }
        return size;
    }

    /**
     * Clears pending image views and the recorded answers.
     */
    @Override
    public void init() {
        // Per-position answers are cleared before the superclass reloads, since positions may
        // point at other words after a new order.
        pendingViews.clear();
        excludedIds.clear();
        chosenIds.clear();
        super.init();
    }

    @Override
    public void onBitmapLoaded(int id, Bitmap bitmap) {
        // Bitmaps for ids with no waiting view are ignored.
        Set<WeakReference<ImageView>> views = pendingViews.get(id);
        if (views == null) return;
        // An empty set is dropped here so the array does not keep keys that no view waits on.
        if (views.isEmpty()) {
            pendingViews.delete(id);
            return;
        }

        Iterator<WeakReference<ImageView>> iter = views.iterator();
        while (iter.hasNext()) {
            WeakReference<ImageView> target = iter.next();
            if (target != null) {
                // Each reference is removed once handled, so a later bitmap for the same id cannot
                // overwrite the view again.
                iter.remove();
                if (target.get() != null) {
                    target.get().setImageBitmap(bitmap);
                } else {
                    Log.i("GameControllerFindImage", "onImageLoaded >> imageView is null");
                }
            }
        }
    }

    public List<Word> loadItems(final CardGridFragment fragment, final boolean isFragmentInit) {
        // With the same position, the same per-word seed gives the same options each time this
        // runs.
        Pair<Word, List<Word>> res = dataSource3.buildChoices(fragment.getPosition());
        try {
            bindItems(fragment, res, isFragmentInit);
        } catch (NullPointerException ex) {
            // The report adds the position and whether res was null; the original exception is
            // still rethrown so callers see the same failure.
            NullPointerException wrapped = new NullPointerException("failed to initialize fragment; pos=" + fragment.getPosition() +
                    "; " + (res == null ? "res is null" : ""));
            wrapped.initCause(ex);
            Analytics.logException(wrapped, true);
            throw ex;
        }
        try {
            // The option id chosen correctly on this position is passed in, or -1 if none.
            refreshSelection(fragment, chosenIds.get(fragment.getPosition(), -1));
        } catch (NullPointerException ex) {
            NullPointerException wrapped = new NullPointerException("failed to refresh fragment; init=" + isFragmentInit);
            wrapped.initCause(ex);
            Analytics.logException(wrapped, true);
            throw ex;
        }
        // Throws if res is null; when bindItems returns early because data is not loaded, the
        // options are still returned.
        return res.second;
    }

    public boolean checkAnswer(CardGridFragment fragment, final TextView selectedOption, final ImageView card) {
        final int key = fragment.counterText.getId();
        // An option also counts as correct when its text matches the answer text, so options with
        // the same text as the answer all count as correct.
        final boolean isCorrect = key == selectedOption.getId() || selectedOption.getText().equals(fragment.counterText.getText());

        if (isCorrect) {
            dataSource3.playSoundIfAllowed(selectedOption.getId(), false, false);
            // Only the first correct choice per position is kept, which makes isChosen true and
            // keeps the shown answer text on rebinding.
            chosenIds.append(fragment.getPosition(), selectedOption.getId());
        } else {
            Set<Integer> excludes = excludedIds.get(fragment.getPosition());
            if (excludes == null) {
                // Holds the wrong options of one position; with four options at most three can be
                // wrong.
                excludes = new HashSet<>(3);
                excludedIds.append(fragment.getPosition(), excludes);
            }
            excludes.add(selectedOption.getId());
        }

        // Every pick, right or wrong, is recorded against the answer word id, not the chosen
        // option.
        recordAnswer(key, isCorrect);
        return isCorrect;
    }

    public boolean isChosen(CardGridFragment fragment) {
        return chosenIds.indexOfKey(fragment.getPosition()) >= 0;
    }

    private void registerImageView(ImageView imageView, int wordId, List<Word> options) {
        // Keep a weak reference to the view until its bitmap has been loaded
        Set<WeakReference<ImageView>> targets = pendingViews.get(wordId);
        if (targets == null) {
            targets = new HashSet<>(options.size());
            pendingViews.put(wordId, targets);
        }
        // A view shown by several fragments gets one reference each, and all of them are updated
        // when the bitmap arrives.
        targets.add(new WeakReference<>(imageView));

        List<Integer> optionIds = new ArrayList<>(options.size());
        for (int i = 0; i < options.size(); i++) optionIds.add(options.get(i).wordId);

        // Images for all options are requested on every registration, once per option view.
        loader.loadImages(optionIds, this);
    }

    /**
     * Assigns the answer and its options to the views of a fragment.
     *
     * @param fragment The fragment
     * @param res        The word answer and options
     */
    private void bindItems(CardGridFragment fragment, Pair<Word, List<Word>> res, boolean isInit) {
        // Nothing to bind until the data has been loaded
        if (!loaded) return;

        // The answer text view carries the answer word id, which checkAnswer and computeTextSize
        // read back.
        fragment.counterText.setId(res.first.wordId);

        // Without this check, rebinding an answered card would reset text that refreshSelection
        // may have changed.
        if (isInit || chosenIds.indexOfKey(fragment.getPosition()) < 0) {
            // Keep the shown text if the card has already been answered correctly.
            fragment.counterText.setText(res.first.text);
        }

        // Assign the view id and text to the fragment's views.
        for (int j = 0; j < fragment.imageViews.size(); j++) {
            // Assumes the option list has at least as many entries as the fragment has image
            // views; buildChoices fills it to choiceCount.
            Word item = res.second.get(j);
            ImageView image = fragment.imageViews.get(j);
            TextView label = fragment.textViews.get(j);
            View cardsListener = fragment.cardViews.get(j);

            // All views of an option carry the option's word id.
            image.setId(item.wordId);
            label.setId(item.wordId);
            cardsListener.setId(item.wordId);
            label.setText(item.translation);

            // Mark options that were already chosen wrongly on this position.
            Set<Integer> excludes = excludedIds.get(fragment.getPosition());
            // Wrong picks are stored as option word ids, which equal the label id set just above.
            if (excludes != null && excludes.contains(label.getId())) {
                fragment.setCardResult(label, false);
            }

            registerImageView(image, item.wordId, res.second);
        }
    }

    private void refreshSelection(CardGridFragment fragment, int wordId) {
        // Throws if the answer id is not in the word list.
        fragment.counterText.setText(Word.WordLists.findById(dataSource3.words, fragment.counterText.getId()).text);

        // The given value is compared with each option's id.
        for (int j = 0; j < fragment.imageViews.size(); j++) {
            TextView label = fragment.textViews.get(j);
            // Only matches the option chosen correctly; then that option's text and id replace
            // the answer's.
            if (label.getId() == wordId) {
                fragment.counterText.setText(Word.WordLists.findById(dataSource3.words, label.getId()).text);
                fragment.counterText.setId(label.getId());
            }
        }
    }

    public static final class FindImageDataSource extends WordListModel {
        public static final GameTypes.GameType GAME_TYPE = GameTypes.GameType.GAMETYPE_FIND_IMAGE;
        private int choiceCount = 4;
        /**
         * One seed per word, indexed by word index, so the options of a word stay the same across
         * rebuilds.
         */
        private List<Integer> randomKeys = null;   // Per-word seeds so the options of a word are repeatable
        private List<Integer> order = null;
        private List<Integer> weights = null;
        Random random = null;

        public FindImageDataSource(ModelOptions options) {
            super(options);
        }

        /**
         * Builds the display order, the per-word seeds and the weights used for sorting.
         */
        @Override
        protected void onWordsReady() {
            random = createRandom(false);
            int count = words.size();
            order = new ArrayList<>(count);
            randomKeys = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                order.add(i);
                // Seeds are drawn in word order before weights and sorting use the same Random, so
                // changing this order changes all later draws.
                randomKeys.add(random.nextInt());
            }

            // Compute the weights from the word status unless matching weights were restored.
            if (weights == null || weights.size() != count) {
                weights = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    LearningState.AnswerState token = getWordStatus(words.get(i).wordId);
                    weights.add(BaseDataLoader.pickWeight(token, random));
                }
            }

            // Sorts the word indices by weight, with the Random used for ties or shuffling.
            AppUtils.weightedShuffle(order, weights, random);
        }

        public Word setOptionsSeed(int offset) {
            if (offset >= 0 && offset < words.size()) {
                return words.get(order.get(offset));
            }
            return null;
        }

        /**
         * Builds the answer and its options for a position. The word's seed makes the
         * selection and its order repeatable.
         */
        public Pair<Word, List<Word>> buildChoices(int pos) {
            List<Word> result;

            // Seeded from the answer word, so the shuffle below is the same for a position every
            // time.
            Random localRand = new Random(randomKeys.get(order.get(pos)));
            List<Integer> randomIds = new ArrayList<>(words.size());
            for (int i = 0; i < words.size(); i++) randomIds.add(i);

            // Shuffle the word indices with the word's seed.
            AppUtils.shuffleList(randomIds, localRand);
            result = new ArrayList<>(choiceCount);

            Word answer = words.get(order.get(pos));
            result.add(answer);

            // Add incorrect options that have different answers.
            int idx = randomIds.indexOf(order.get(pos));
            // Stops after choiceCount - 1 wrong options or after one full lap back to the answer.
            for (int i = 0, j = (idx + 1) % randomIds.size(); i < choiceCount - 1 && j != idx; j = (j + 1) % randomIds.size()) {
                if (j >= randomIds.size()) j = 0;
                Word option = words.get(randomIds.get(j));
                if (!option.translation.equals(answer.translation)) {
                    result.add(option);
                    ++i;
                }
            }

            // Reached when every other word shares the answer's translation; then those words are
            // added anyway, without the translation check.
            if (result.size() <= 1) {
                // Fallback: add any words not yet in the list
                for (int j = 0; result.size() < choiceCount && j < words.size(); ++j) {
                    Word option = Word.WordLists.findById(result, words.get(j).wordId);
                    if (option != null) continue;
                    result.add(words.get(j));
                }
            }

            // Fill up with repeated options other than the answer.
            for (int i = result.size(); i < choiceCount; ++i) {
                // Fill uses the shared Random, not the seeded one, so repeated options can differ
                // between calls; with only the answer in the list, nextInt(0) throws.
                int pick = random.nextInt(result.size() - 1);
                result.add(result.get(1 + pick));
            }

            // Shuffle the chosen options with the word's seed.
            AppUtils.shuffleList(result, localRand);
            return new Pair<>(answer, result);
        }

        @Override
        public GameTypes.GameType getMode() {
            return GAME_TYPE;
        }

        @Override
        protected void loadWords(List<Integer> stats) {
            // Restored weights are stored and checked against the word count in onWordsReady.
            weights = stats;
        }

        @Override
        protected List<Integer> getWordIds() {
            // Returns the weights, so they can be saved and given back to loadWords.
            return weights;
        }
    }
}
