/*
 * Drives the listen-and-choose game pages. When words are ready, the nested data source
 * weight-shuffles the display order and prebuilds one option list per word. loadItems then binds a
 * position's answer and options to a CardsGameFragment's images, switchers and cards, and stores
 * the answer id in the hint button's tag. Image views wait as weak references in pendingViews,
 * keyed by word id, until onBitmapLoaded hands them a bitmap. checkAnswer compares a picked id
 * with that tag, keeps wrong picks per position so a rebind marks them again, and reports each
 * answer through recordAnswer. The word's sound plays through applyItem on fragment events and
 * when the selected page changes.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextSwitcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

/** Game page logic for the listen-and-choose game: binds an answer word and its
 *  options to a card fragment (CardsGameFragment), checks the chosen option and
 *  plays the word's sound.
 */
public final class ListenChoosePage extends BaseDataLoader implements WordListModel.OnBitmapLoadedListener {

    /**
     * The loader handed to the base constructor, kept with its concrete type so game-specific
     * methods can be called.
     */
    private final ListenChooseDataSource dataSource4;

    // Pending image views to be updated when their bitmaps are ready.
    private final SparseArray<Set<WeakReference<ImageView>>> pendingViews = new SparseArray<>();

    // Wrongly chosen options per position.
    private final SparseArray<Set<Integer>> excludedIds = new SparseArray<>();
    private boolean pendingReset = false;
    /**
     * Set and read only through setActive and isActive.
     */
    private boolean active = false;

    public ListenChoosePage(GamePager<ListenChoosePage> viewPager, Context context, int wordSetId, ContentIndexer wispManager, int seedHash) {
        // Image caching uses the pager's layout size. Caching all images is on unless the memory
        // class is HIGH, and async caching is on for HIGH or MEDIUM; the seed hash goes to the
        // model builder.
        super(viewPager, new ListenChooseDataSource(new WordListModel.ModelOptions.Builder(context)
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

        // super.loader is the ListenChooseDataSource built in the super call above, so this cast
        // holds.
        this.dataSource4 = (ListenChooseDataSource)super.loader;
    }

    @Override
    protected Word getItemAt(int pos) {
        // Returns null until everything is loaded, because words and order are only filled once
        // onWordsReady has run.
        if (!loader.allLoaded) return null;
        return dataSource4.getItemAt(pos);
    }

    @Override
    public void onLoadingStateChanged(boolean allLoaded) {
        super.onLoadingStateChanged(allLoaded);
        if (pendingReset) {
            pendingReset = false;
        }
    }

    @Override
    public void init() {
        pendingViews.clear();
        excludedIds.clear();
        super.init();
    }

    @Override
    public void onBitmapLoaded(int id, Bitmap bitmap) {
        // A word id with no pending views is ignored, and an empty set is removed. Each live view
        // gets the bitmap and is removed from the set, so it is updated once; cleared references
        // are dropped without an update.
        Set<WeakReference<ImageView>> views = pendingViews.get(id);
        if (views == null) return;
        if (views.isEmpty()) {
            pendingViews.delete(id);
            return;
        }
        Iterator<WeakReference<ImageView>> iter = views.iterator();
        while (iter.hasNext()) {
            WeakReference<ImageView> imgIf = iter.next();
            if (imgIf != null) {
                iter.remove();
                if (imgIf.get() != null) imgIf.get().setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void onEvent(BaseGameFragment fr) {
        CardsGameFragment frag = (CardsGameFragment)fr;
        // The cast throws if fr is some other fragment type; a null fr passes the cast and is
        // skipped by the check.
        if (frag != null) applyItem(frag, false, false);
    }

    public void setChoiceCount(int count) {
        // Throws for a count outside 1 to 8. Option lists are built in onWordsReady, so a new
        // count only shapes lists built after this call.
        dataSource4.setOptionsSeed(count);
    }

    public List<Word> loadItems(final CardsGameFragment fragment, final boolean isFragmentInit) {
        // The options come from the list prebuilt for this word. bindItems does nothing before
        // loading finishes, but the options are still returned.
        Pair<Word, List<Word>> res = dataSource4.buildChoices(fragment.getPosition());
        bindItems(fragment, res, isFragmentInit);
        return res.second;
    }

    /** Shows the answer word's text on the switcher of the correct option. */
    public void updateLabel(CardsGameFragment fragment) {
        // The tag holds the answer id written by bindItems, and unboxing it throws if the tag was
        // never set. If no image carries that id, index 0 is used.
        int correctAnswerId = (int)fragment.hintButton.getTag();
        int selected = 0;
        for (int i = 0; i < fragment.cardImages.size(); i++) {
            if (fragment.cardImages.get(i).getId() == correctAnswerId) {
                selected = i;
                break;
            }
        }
        Word word = Word.WordLists.findById(dataSource4.words, correctAnswerId);
        fragment.cardSwitchers.get(selected).setText(word.text);
    }

    public void updateSwitcherText(CardsGameFragment fr, TextSwitcher target) {
        int wordId = target.getId();
        target.setText(Word.WordLists.findById(dataSource4.words, wordId).text);
    }

    public boolean checkAnswer(CardsGameFragment fragment, int buttonId) {
        int correctAnswerId = (int)fragment.hintButton.getTag();

        boolean isCorrect = correctAnswerId == buttonId;
        // Finds the picked card's index. Example: image ids 7, 3, 9, 5, answer 9 and button 3 give
        // selected = 1, so switcher id 3 is excluded, because bindItems gives all views of an
        // option the same id.
        int selected = 0;
        for (int i = 0; i < fragment.cardImages.size(); i++) {
            if (fragment.cardImages.get(i).getId() == buttonId) {
                selected = i;
                break;
            }
        }

        if (!isCorrect) {
            Set<Integer> excludes = excludedIds.get(fragment.getPosition());
            if (excludes == null) {
                excludes = new HashSet<>(3);
                excludedIds.append(fragment.getPosition(), excludes);
            }
            excludes.add(fragment.cardSwitchers.get(selected).getId());
        }

        // The answer's id is recorded, not the picked id, together with whether the pick was
        // right.
        recordAnswer(correctAnswerId, isCorrect);
        return isCorrect;
    }

    public void setActive(boolean value) {
        active = value;
    }

    public boolean isActive() {
        return active;
    }

    private void registerImageView(ImageView imageView, int wordId, List<Word> options) {
        // Keep a weak reference to the view until its bitmap has been loaded
        Set<WeakReference<ImageView>> targets = pendingViews.get(wordId);
        if (targets == null) {
            targets = new HashSet<>(options.size());
            pendingViews.put(wordId, targets);
        }
        targets.add(new WeakReference<>(imageView));

        List<Integer> optionIds = new ArrayList<>(options.size());
        for (int i = 0; i < options.size(); i++) optionIds.add(options.get(i).wordId);
        loader.loadImages(optionIds, this);
    }

    /** Assigns the answer and its options to the views of a fragment.
     * @param container The fragment
     * @param result The word answer and options
     */
    @SuppressLint("SetTextI18n")
    private void bindItems(CardsGameFragment container, Pair<Word, List<Word>> result, boolean isInit) {
        // loaded comes from the base class; until it is true, views keep their previous ids and
        // text.
        if (!loaded) return;

        final Word answer = result.first;
        // The tag carries the answer id used by updateLabel, checkAnswer and applyItem.
        container.hintButton.setTag(answer.wordId);
        if (isInit) {
            // The answer text is written only on first binding, so a rebind keeps whatever the
            // switcher shows.
            container.infoText.setText(answer.text);
        }

        // The option list must have at least as many entries as there are card images, or get(j)
        // throws. Lists are filled up to choiceCount.
        for (int j = 0; j < container.cardImages.size(); j++) {
            Word item = result.second.get(j);
            ImageView image = container.cardImages.get(j);
            TextSwitcher label = container.cardSwitchers.get(j);
            View cardsHandler = container.cardViews.get(j);

            // All views of an option carry the option's word id.
            image.setId(item.wordId);
            label.setId(item.wordId);
            cardsHandler.setId(item.wordId);
            label.setText(item.translation);

            // Mark options that were already chosen wrongly on this position.
            Set<Integer> excludes = excludedIds.get(container.getPosition());
            if (excludes != null && excludes.contains(label.getId())) {
                // Restores the wrong-pick state after the fragment is rebound, for example when
                // the page is recreated.
                container.setCardState(label, false);
            }

            registerImageView(image, item.wordId, result.second);
        }
    }

    public void applyItem(final CardsGameFragment fragment, boolean isPlaying, boolean highPriority) {
        Integer wordId = (int)fragment.hintButton.getTag();
        dataSource4.playSoundIfAllowed(wordId, isPlaying, highPriority);
    }

    @Override
    public void setSelectedPosition(ViewPager container, int position) {
        // changed must be computed before the super call, which updates selectedPosition.
        boolean changed = position != selectedPosition;
        super.setSelectedPosition(container, position);
        CardsGameFragment frag = (CardsGameFragment)dataSource.getPage(position);
        // The sound plays only when the page really changes to a fragment that has a position
        // bound.
        if (changed && frag != null && frag.getPosition() >= 0) {
            applyItem(frag, false, false);
        }
    }

    @Override
    public void updateTimeout(GamePager.GameTracker timerTask) {
        super.updateTimeout(timerTask);
    }

    static final class ListenChooseDataSource extends WordListModel {
        static final GameTypes.GameType GAME_TYPE = GameTypes.GameType.GAMETYPE_LISTEN_CHOOSE;
        private int choiceCount = 4;
        private List<Integer> order = null;
        /**
         * Indexed by word index, not by display position; buildChoices maps a position through
         * order first.
         */
        private List<List<Word>> choiceSets = null;
        private List<Integer> weights = null;
        private Random random = null;

        public ListenChooseDataSource(ModelOptions options) {
            super(options);
        }

        /** Builds the display order and the options of every word. */
        @Override
        protected void onWordsReady() {
            random = createRandom(false);
            int count = words.size();

            order = new ArrayList<>(count);
            for (int i = 0; i < count; i++) order.add(i);

            // Compute the weights from the word status unless matching weights were restored.
            if (weights == null || weights.size() != count) {
                weights = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    LearningState.AnswerState status = getWordStatus(words.get(i).wordId);
                    weights.add(BaseDataLoader.pickWeight(status, random));
                }
            }
            AppUtils.weightedShuffle(order, weights, random);

            // Built with the choiceCount current at this moment.
            buildChoiceSets(choiceCount);
        }

        public void setOptionsSeed(int count) {
            if (count <= 0 || count > 8) throw new IllegalArgumentException("Invalid randWordListCount");
            choiceCount = count;
        }

        public Word getItemAt(int pos) {
            if (pos >= 0 && pos < words.size()) {
                return words.get(order.get(pos));
            }
            return null;
        }

        /** Returns the answer and its prebuilt options for a position. */
        public Pair<Word, List<Word>> buildChoices(int pos) {
            return new Pair<>(words.get(order.get(pos)), choiceSets.get(order.get(pos)));
        }

        /**
         * For each word, the shared index list is shuffled again. The answer comes first, then
         * other words in shuffled order until size is reached, skipping the word itself and any
         * word with the same translation.
         */
        private void buildChoiceSets(int size) {
            choiceSets = new ArrayList<>(words.size());
            List<Integer> randomIds = new ArrayList<>(words.size());
            for (int i = 0; i < words.size(); i++) randomIds.add(i);
            for (int i = 0; i < words.size(); i++) {
                List<Word> result = new ArrayList<>(size);
                AppUtils.shuffleList(randomIds, random);
                Word answer = words.get(i);
                result.add(answer);
                // Add incorrect options that have different answers.
                for (int k = 0; result.size() < size && k < words.size(); ++k) {
                    int jk = randomIds.get(k);
                    Word option = words.get(jk);
                    if (jk == i || option.translation.equals(answer.translation)) {
                        // Skip self and options where the translations are the same
                        continue;
                    }
                    result.add(words.get(randomIds.get(k)));
                }
                // With one word, [a] becomes [a, a]. The fill below then needs at least two
                // entries, because nextInt(0) would throw.
                if (result.size() == 1) {
                    // No other option found: repeat the answer
                    result.add(result.get(0));
                }
                // Fill up with repeated options other than the first entry.
                for (int j = result.size(); j < choiceCount; ++j) {
                    int idx = random.nextInt(result.size() - 1);
                    result.add(result.get(1 + idx));
                }
                // Shuffling moves the answer away from the first slot.
                AppUtils.shuffleList(result, random);
                choiceSets.add(result);
            }
        }

        @Override
        public GameTypes.GameType getMode() {
            return GAME_TYPE;
        }

        @Override
        protected void loadWords(List<Integer> stats) {
            // Restored values are kept as the weights list, which onWordsReady reuses when its
            // size matches.
            this.weights = stats;
        }

        @Override
        protected List<Integer> getWordIds() {
            // Returns the same weights list that loadWords stores.
            return weights;
        }
    }


}
