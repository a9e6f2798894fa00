/*
 * Runs a word-matching game: the model shuffles the word set into a left column of texts and a
 * right column of translations. The panel builds one toggle button per visible row in the two
 * layouts of a GameHelpFragment. A button's id encodes its side and slot: left ids are item
 * indices, and right ids are indices plus the item count. Its tag holds the word id. Checking one
 * button on each side asks the model whether they match, and a later Handler pass removes or
 * resets the pair and records the answer. populate builds the first rows once data is loaded, and
 * appendButtons refills rows as pairs disappear.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.norvotix.base.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

public final class MatchWordsPanel extends BaseDataLoader
{
    /**
     * Same object as the inherited loader, kept with its concrete type so the match helpers can be
     * called on it directly.
     */
    private final MatchWordsModel model;
    /**
     * Visible rows per column, fixed on the first computeRowCount call; used as the model's pair
     * count and as the divisor for button heights.
     */
    private int rowCount = 0;
    private int columnCount = 0; // use 2 or 3
    /**
     * Column height in pixels; zero means unknown, in which case applySize falls back to equal
     * layout weights.
     */
    private int containerHeight = 0;
    /**
     * Index i holds the left button whose id is i, and a null marks a slot whose word is matched
     * or absent, so list positions stay aligned with button ids.
     */
    private final List<ToggleButton> leftButtons = new ArrayList<>(); // compact, may contain NULL items
    /**
     * Index j holds the right button whose id is j plus the item count, with the same null
     * convention as the left list.
     */
    private final List<ToggleButton> rightButtons = new ArrayList<>();
    /**
     * The one half-chosen button waiting for a partner from the other column; null when nothing is
     * pending.
     */
    private ToggleButton selectedButton = null; // left or right

    public MatchWordsPanel(final GamePager<MatchWordsPanel> pager,
                           final Context context,
                           final int wordSetId,
                           final ContentIndexer wispManager,
                           final int shuffleSeed)
    {
        super(
            pager,
            new MatchWordsModel(
                new WordListModel.ModelOptions.Builder(context)
                .setWordSet(wordSetId, false)
                .enableWordStats()
                .setBuilderSeed(shuffleSeed)
                .build())
        );
        this.model = (MatchWordsModel)this.loader;
        // The row count becomes the model's pair count and the column count is passed as its
        // shuffleSeed argument; both depend on the screen size and are cached here.
        this.model.setParams(computeRowCount(context), computeColumnCount(context));
    }

    @Override
    protected Word getItemAt(final int i)
    {
        // Returns null until the loader reports every item loaded, so callers must cope with a
        // missing word while data arrives.
        return !this.loader.allLoaded
                ? null
                : this.model.setOptionsSeed(i);
    }

    @Override
    public void init()
    {
        // Button bookkeeping is dropped before the base reset so no stale button or selection
        // carries into a new round.
        this.selectedButton = null;
        this.leftButtons.clear();
        this.rightButtons.clear();
        super.init();
    }

    public void populate(final GameHelpFragment helpFragment)
    {
        // Does nothing without a fragment to draw into or before loading has finished.
        if( helpFragment == null || !this.loaded )
            return;
        this.leftButtons.clear();
        this.rightButtons.clear();
        // The lists are already empty here, so the listener fired by setChecked returns early in
        // onButtonChecked and the selection has to be cleared by hand.
        if( this.selectedButton != null && this.selectedButton.isChecked() )
        {
            this.selectedButton.setChecked(false);
            this.selectedButton = null;
        }
        createButtons(helpFragment);
    }

    /**
     * Hint: collects every visible left/right pair whose tags hold the same word id and picks one
     * at random. It records a wrong answer for that word and feeds both buttons through
     * onButtonChecked as if checked, which queues their removal. Returns the chosen pair, or null
     * when no identical pair is on screen; related but different words are never offered.
     */
    public Pair<ToggleButton, ToggleButton> pickRandomMatch(final GameHelpFragment helpFragment)
    {
        final List<ToggleButton> tempList1 = new ArrayList<>();
        final List<ToggleButton> tempList2 = new ArrayList<>();
        // A pending selection is dropped first so the two simulated checks start from nothing;
        // setChecked(false) also runs the listener.
        if( this.selectedButton != null )
        {
            this.selectedButton.setChecked(false);
            this.selectedButton = null;
        }
        for( int i=0; i < this.leftButtons.size(); ++i )
        {
            final ToggleButton leftButton = this.leftButtons.get(i);
            if( leftButton == null )
                continue;
            for( int j=0; j < this.rightButtons.size(); ++j )
            {
                final ToggleButton rightButton = this.rightButtons.get(j);
                if( rightButton != null && leftButton.getTag().equals(rightButton.getTag()) )
                {
                    tempList1.add(leftButton);
                    tempList2.add(rightButton);
                }
            }
        }
        if( tempList1.size() > 0 )
        {
            final int i = new Random().nextInt(tempList1.size());
            recordAnswer((Integer)tempList1.get(i).getTag(), false);
            // Called directly instead of through setChecked, so the buttons' checked state is not
            // changed here. The first call selects the left button, and the second, from the other
            // side, runs tryMatch with equal ids, which always succeeds.
            onButtonChecked(helpFragment, tempList1.get(i), true);
            onButtonChecked(helpFragment, tempList2.get(i), true);
            return new Pair<>(tempList1.get(i), tempList2.get(i));
        }
        else
            return null;
    }

    /**
     * Tops both columns back up to rowCount visible rows. It counts the non-null left buttons,
     * then adds one row per missing slot, using item indices that start at the current list
     * length. Example: 20 items, 6 rows, 6 slots used and 2 pairs matched gives a count of 4, so
     * items 6 and 7 are added. New buttons go to position 0 of each layout.
     */
    public void appendButtons(final GameHelpFragment helpFragment)
    {
        // Skips when nothing has been built yet or when every item already has a slot.
        if( this.leftButtons.isEmpty() || this.leftButtons.size() >= this.model.computeTotalProgress() )
            return;
        final int offset = this.leftButtons.size();
        int count = 0;
        for( int i=0; i < this.leftButtons.size(); ++i )
        {
            if(this.leftButtons.get(i) != null)
                ++count;
        }
        for( int i=0; i < this.rowCount - count; ++i )
        {
            final Word word = this.model.setOptionsSeed(offset + i);
            // Past the last item setOptionsSeed returns null, and that row is skipped on both
            // sides.
            if( word != null )
            {
                this.leftButtons.add(
                    createButton(
                        helpFragment,
                        word,
                        offset + i,
                        true,
                        helpFragment.getLeftLayout(),
                        0));
                this.rightButtons.add(
                    createButton(
                        helpFragment,
                        this.model.getRightItem(offset + i),
                        offset + i,
                        false,
                        helpFragment.getRightLayout(),
                        0));
            }
        }
    }

    public boolean isFinished(final GameHelpFragment helpFragment)
    {
        return this.model.allTasksFinished();
    }

    public int getMax()
    {
        return this.model.computeTotalProgress();
    }

    public int getCurrent()
    {
        return this.model.onAllLoaded();
    }

    //
    // Helpers:
    //

    private void onButtonChecked(final GameHelpFragment helpFragment, final ToggleButton button, final boolean isChecked)
    {
        // Ignores changes fired while the button lists are empty, as happens while populate
        // rebuilds them.
        if( this.leftButtons.size() <= 0 || this.rightButtons.size() <= 0 )
        {
            return;
        }
        if( !isChecked )
        {
            if( button == this.selectedButton )
                this.selectedButton = null;
        }
        else
        {
            if( this.selectedButton == null || this.selectedButton == button ) // just selected
                this.selectedButton = button;
            else if( isLeftIndex(selectedButton.getId()) == isLeftIndex(button.getId()) ) // replace
            {
                // This will call onButtonChecked(unchecked)
                this.selectedButton.setChecked(false);
                this.selectedButton = button;
            }
            else
            {
                // Left ids are below the item count and right ids at or above it, so the smaller
                // id is the left button and the larger the right one.
                final int leftIndex = selectedButton.getId() < button.getId()
                                        ? selectedButton.getId() : button.getId();
                final int rightIndex = selectedButton.getId() < button.getId()
                                        ? button.getId() : selectedButton.getId();
                // True when the pending button is the left one; in both branches below tryMatch
                // receives the left word first.
                final boolean reversed = selectedButton.getId() < button.getId();
                // The Handler posts to the current thread's looper, so the pair is removed or
                // reset after this checked-change callback returns rather than inside it.
                final Handler handler = new Handler();
                final Word word1 = Word.WordLists.findById(this.model.words, (Integer)this.selectedButton.getTag());
                final Word word2 = Word.WordLists.findById(this.model.words, (Integer)button.getTag());
                // If either tag does not resolve to a word in the model list, the method returns
                // and both buttons stay as they are.
                if (word1 == null || word2 == null)
                    return;
                if( reversed ?
                        this.model.tryMatch(word1, word2)
                        :
                        this.model.tryMatch(word2, word1)
                    )
                {
                    // The posted task acts only if the fragment is still active when it runs,
                    // since its views may have been torn down in between.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            //noinspection ConstantConditions
                            if (helpFragment.isActive())
                                removeMatched(helpFragment, leftIndex, rightIndex);
                        }
                    });
                }
                else
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            //noinspection ConstantConditions
                            if (helpFragment.isActive())
                                resetPair(helpFragment, leftIndex, rightIndex, reversed);
                        }
                    });
                }
            }
        }
    }

    /**
     * Takes a matched pair out of play: both list slots become null, and the model clears the left
     * item and the right item. The fragment then marks the pair, and a correct answer is recorded
     * for the left word.
     */
    private void removeMatched(final GameHelpFragment helpFragment, final int leftIndex, final int rightIndex)
    {
        final ToggleButton leftButton = this.leftButtons.set(leftIndex, null);
        // Right ids are offset by the item count, so subtracting it gives the slot in
        // rightButtons.
        final ToggleButton rightButton = this.rightButtons.set(rightIndex - this.model.computeTotalProgress(), null);
        if( leftButton != null && rightButton != null )
        {
            // Prevent detecting this change:
            leftButton.setOnCheckedChangeListener(null);
            rightButton.setOnCheckedChangeListener(null);
            // Clear selected positions:
            this.model.clearLeft(leftButton.getId());
            this.model.clearRight(rightButton.getId());
            helpFragment.markPairSelected(leftButton, rightButton);
            this.selectedButton = null;
            recordAnswer((Integer)leftButton.getTag(), true);
        }
    }

    /**
     * Handles a wrong pair: unchecks both buttons, plays the fragment's flip animation and records
     * a wrong answer. The flag passed in is true when the left button was selected first, so the
     * word recorded is always the one chosen first.
     */
    private void resetPair(final GameHelpFragment helpFragment, final int leftIndex, final int rightIndex, final boolean clickedButtonIsLeft)
    {
        final ToggleButton leftButton = this.leftButtons.get(leftIndex);
        final ToggleButton rightButton = this.rightButtons.get(rightIndex - this.model.computeTotalProgress());
        if( leftButton != null && rightButton != null )
        {
            // Each setChecked runs the listener, which clears the selection if it points at that
            // button; the explicit null below covers every case.
            leftButton.setChecked(false);
            rightButton.setChecked(false);
            final int wordId = clickedButtonIsLeft ? (Integer)leftButton.getTag() : (Integer)rightButton.getTag();
            helpFragment.animatePairFlip(leftButton, rightButton);
            recordAnswer(wordId, false);
            this.selectedButton = null;
        }
    }

    /**
     * Builds the first screen. Each column walks item indices from 0 and creates a button per
     * index, so list position equals index. Indices whose item is already cleared get a GONE
     * button and a null slot. A column stops once rowCount visible words are placed or the items
     * run out.
     */
    private void createButtons(final GameHelpFragment helpFragment)
    {
        int leftCount = 0;
        for( int i=0; i < this.model.computeTotalProgress() && leftCount < this.rowCount; ++i )
        {
            final Word leftWord = this.model.setOptionsSeed(i);
            final ToggleButton leftButton = createButton(helpFragment, leftWord, i, true, helpFragment.getLeftLayout(), 0);
            if( leftWord == null )
            {
                leftButton.setVisibility(View.GONE);
                this.leftButtons.add(null);
            }
            else
            {
                this.leftButtons.add(leftButton);
                ++leftCount;
            }
        }
        int rightCount = 0;
        for( int i=0; i < this.model.computeTotalProgress() && rightCount < this.rowCount; ++i )
        {
            final Word rightWord = this.model.getRightItem(i);
            final ToggleButton rightButton = createButton(helpFragment, rightWord, i, false, helpFragment.getRightLayout(), 0);
            if( rightWord == null )
            {
                rightButton.setVisibility(View.GONE);
                this.rightButtons.add(null);
            }
            else
            {
                this.rightButtons.add(rightButton);
                ++rightCount;
            }
        }
        // Both columns must show the same number of words, otherwise a word on one side would have
        // no partner on screen.
        if( rightCount != leftCount )
            throw new IllegalStateException();
    }

    /**
     * Inflates one toggle button and fills it from the word: the text on the left, the translation
     * on the right, or empty text and tag -1 for a null word. It then adds the button to parent at
     * position insert. Right buttons get ids shifted by the item count so isLeftIndex can tell the
     * sides apart; with 20 items, item 3 gives left id 3 and right id 23.
     */
    private ToggleButton createButton(final GameHelpFragment helpFragment,
                                      final Word word,
                                      final int index,
                                      final boolean isLeft,
                                      final LinearLayout parent,
                                      final int insert)
    {
        final LayoutInflater layoutInflater = helpFragment.getActivity().getLayoutInflater();
        final ToggleButton button = (ToggleButton)layoutInflater.inflate(R.layout.button_vocabulary, parent,false);
        String text = "";
        int wordId = -1;
        if( word != null )
        {
            "it".equals(AppGlobal.requireInstance().getSettings().getLangCode());
            text = isLeft ? word.text : word.translation;
            wordId = word.wordId;
        }
        final LinearLayout.LayoutParams layoutParams = configureButton(
            helpFragment,
            button,
            text,
            index + (isLeft ? 0 : this.model.computeTotalProgress()),
            wordId);
        parent.addView(button, insert, layoutParams);
        return button;
    }

    /**
     * Uses the same text for the plain, on and off states so the label stays put when toggled. It
     * also sets the word-id tag and routes every check change to onButtonChecked.
     */
    private LinearLayout.LayoutParams configureButton(final GameHelpFragment helpFragment,
                                                      final ToggleButton button,
                                                      final String text,
                                                      final int buttonId,
                                                      final Integer wordId)
    {
        button.setId(buttonId);
        button.setText(text);
        button.setTextOn(text);
        button.setTextOff(text);
        button.setTag(wordId);
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
            {
                MatchWordsPanel.this.onButtonChecked(helpFragment, (ToggleButton)buttonView, isChecked);
            }
        });
        // Inflating with a parent but without attaching gives LinearLayout params, so this cast
        // holds for buttons made by createButton.
        final LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams)button.getLayoutParams();
        applySize(linearLayoutParams);
        return linearLayoutParams;
    }

    /**
     * Once the column height is known, switches every live button to a fixed height and asks it to
     * lay out again; null slots are skipped.
     */
    public void setContainerHeight(final int containerHeight)
    {
        this.containerHeight = containerHeight;
        for( View v : this.leftButtons )
        {
            if( v != null )
            {
                applySize((LinearLayout.LayoutParams)v.getLayoutParams());
                //noinspection Since15
                v.requestLayout();
            };
        }
        for( View v : this.rightButtons )
        {
            if( v != null )
            {
                applySize((LinearLayout.LayoutParams)v.getLayoutParams());
                //noinspection Since15
                v.requestLayout();
            };
        }
    }

    /**
     * Until the height is known, each button gets zero height and weight 1/rowCount, so the rows
     * share the column evenly. Afterwards it gets a fixed share: height 900, 6 rows and margins of
     * 4 and 4 give 142 per button.
     */
    private void applySize(final LinearLayout.LayoutParams layoutParams)
    {
        if( this.containerHeight <= 0 )
        {
            layoutParams.height = 0;
            layoutParams.weight = 1.0f / (float)this.rowCount;
        }
        else
        {
            layoutParams.height = this.containerHeight / this.rowCount -
                                  layoutParams.topMargin - layoutParams.bottomMargin;
            // A leftover weight would let LinearLayout hand out spare space on top of the fixed
            // height, so it is reset to zero.
            layoutParams.weight = 0.0f; // VERY IMPORTANT!
        }
    }

    /**
     * Ids below the item count belong to the left column.
     */
    private boolean isLeftIndex(final int id)
    {
        return id < this.model.computeTotalProgress();
    }

    /**
     * Computed once: a screen layout size above 3 gives 9 rows, otherwise 6.
     */
    private int computeRowCount(final Context context)
    {
        if( this.rowCount == 0 )
            this.rowCount = AppUtils.getScreenLayoutSize(context) > 3 ? 9 : 6;
        return this.rowCount;
    }

    /**
     * Cached like the row count: 3 columns for screen layout sizes above 3, otherwise 2.
     */
    private int computeColumnCount(final Context context)
    {
        if( this.columnCount == 0 )
            this.columnCount = AppUtils.getScreenLayoutSize(context) > 3 ? 3 : 2;
        return this.columnCount;
    }

    @Override
    public int getCount()
    {
        // The whole game lives on a single page.
        return 1;
    }

    //
    // MODEL:
    //

    public static final class MatchWordsModel extends WordListModel
    {
        static final GameTypes.GameType gameType = GameTypes.GameType.GAMETYPE_MATCH_WORDS;

        private List<Word> items = null;     // Common items, shuffled
        private List<Word> visibleItems = null; // Items on the left
        private List<Word> rightItems = null;  // Items on the right
        /**
         * Permutation of item indices: right slot i shows rightItems at order[i], so the right
         * column reads in a different order from the left.
         */
        private List<Integer> order = null;     // Ordered right items
        private Random random = null;
        /**
         * Word count once loaded; it also serves as the offset between left and right button ids.
         */
        int size = 0;                        // Items count
        /**
         * Rows per screen; shuffleWindows receives min(size, pairCount) as its window.
         */
        int pairCount;
        int shuffleSeed;

        public MatchWordsModel(final ModelOptions params)
        {
            super(params);
            // Random source, sort keys and match sets start empty and are filled in when the words
            // arrive.
            this.random = null;
            this.sortKeys = null;
            this.matchSets = null;
        }

        public void setParams(final int pairCount,
                              final int shuffleSeed)
        {
            this.pairCount = pairCount;
            this.shuffleSeed = shuffleSeed;
        }

        @Override
        protected void onWordsReady()
        {
            this.random = createRandom(false);
            this.items = new ArrayList<>(this.words.size());
            for( int i=0; i < this.words.size(); ++i )
                this.items.add(null); // same 'size' before shuffle
            // Collections.copy rejects a target shorter than the source, which is why the list was
            // padded to the word count first.
            Collections.copy(this.items, this.words);
            onFinished();
        }

        /**
         * Builds the round. It restores or creates one weight per word, then shuffles the
         * right-side order with shuffleWindows and weight-shuffles the shared items. Finally it
         * copies the items into the left and right lists and works out which words can stand in
         * for each other.
         */
        private void onFinished()
        {
            this.size = words.size();
            this.order = new ArrayList<>(this.size);
            for( int i=0; i < this.size; ++i )
                this.order.add(i);
            // Keys set through loadWords are kept only when there is exactly one per word;
            // otherwise fresh weights are drawn from each word's answer state.
            if( this.sortKeys == null || this.sortKeys.size() != this.size )
            {
                this.sortKeys = new ArrayList<>(this.size);
                for( int i=0; i < this.size; ++i )
                {
                    final LearningState.AnswerState state = getWordStatus(this.words.get(i).wordId);
                    this.sortKeys.add(BaseDataLoader.pickWeight(state, this.random));
                }
            }
            // Select X unordered items from left and right panels:
            AppUtils.shuffleWindows(this.order, Math.min(this.size, this.pairCount), this.shuffleSeed, this.random);
            AppUtils.weightedShuffle(this.items, this.sortKeys, this.random);
            this.visibleItems = new ArrayList<>(this.size);
            this.rightItems = new ArrayList<>(this.size);
            // Both lists start as the same sequence; the right column differs only through order,
            // and each list is cleared on its own as pairs are matched.
            for( int i=0; i < this.items.size(); ++i )
            {
                this.visibleItems.add(this.items.get(i));
                this.rightItems.add(this.items.get(i));
            }
            loadEmptyWords();
        }

        //
        // 'Match' logic
        //

        private SparseArray<Set<Integer>> matchSets = null;

        private List<Integer> sortKeys = null;

        /**
         * For each word, collects the ids of other words sharing its text or its translation, with
         * a double loop that is quadratic in the word count. Words with the same id share one map
         * entry, and the later put replaces the earlier set.
         */
        private void loadEmptyWords()
        {
            this.matchSets = new SparseArray<>(this.words.size());
            for( int i=0; i < this.words.size(); ++i )
            {
                final Word word = this.words.get(i);
                final Set<Integer> set = new HashSet<>();
                this.matchSets.put(word.wordId, set);
                Iterator<Word> iterator = this.words.iterator();
                while( iterator.hasNext() )
                {
                    final Word word2 = iterator.next();
                    // Identity comparison: a word never relates to itself, but a separate entry
                    // with equal fields does.
                    if( word2 != word && isRelated(word, word2) )
                    {
                        set.add(word2.wordId);
                    }
                }
            }
        }

        private boolean isRelated(final Word word1, final Word word2)
        {
            return word1.text.equals(word2.text) || word1.translation.equals(word2.translation);
        }

        /**
         * Decides whether left word1 and right word2 form a pair. Equal ids always match.
         * Otherwise they match when word2 is in word1's related set; word1's entry is then dropped
         * and its remaining relations pass to word2. Example: A, B and C share a translation, and
         * matching left A with right B leaves B related to A and C, so left B can still take right
         * A.
         */
        public boolean tryMatch(final Word word1, final Word word2)
        {
            if( word1.wordId == word2.wordId )
            {
                return true;
            }
            final Set<Integer> matchSet = this.matchSets.get(word1.wordId);
            // No entry exists for ids never loaded or already consumed by an earlier related
            // match.
            if( matchSet == null )
            {
                return false;
            }
            if( matchSet.contains(word2.wordId) ) // they are directly related
            {
                matchSet.remove(word2.wordId);
                final Set<Integer> matchSet2 = this.matchSets.get(word2.wordId);
                if( matchSet2 != null )
                {
                    matchSet2.addAll(matchSet);
                }
                this.matchSets.remove(word1.wordId);
                return true;
            }
            return false;
        }

        /**
         * The round is over once every left item is cleared; an empty list also counts as
         * finished.
         */
        public boolean allTasksFinished()
        {
            for( int i=0; i < this.visibleItems.size(); ++i )
            {
                if( this.visibleItems.get(i) != null )
                {
                    return false;
                }
            }
            return true;
        }

        /**
         * Counts the left items still unmatched; the panel reports this as current progress.
         */
        public int onAllLoaded()
        {
            int retval = 0;
            for( int i=0; i < this.visibleItems.size(); ++i )
            {
                if( this.visibleItems.get(i) != null )
                    ++retval;
            }
            return retval;
        }

        /**
         * Bounds-checked left lookup returning null before loading, for out-of-range indices and
         * for items already matched.
         */
        Word setOptionsSeed(final int index)
        {
            return this.visibleItems == null || index < 0 || index >= this.visibleItems.size()
                    ? null : this.visibleItems.get(index);
        }

        /**
         * Accepts an item index or a right button id; ids at or above size are shifted down first,
         * so with 20 items id 23 reads rightItems at order[3]. The result is null once that right
         * item is matched.
         */
        Word getRightItem(final int index)
        {
            return this.rightItems.get
            (
                this.order.get
                (
                    index < this.size
                        ? index : index - this.size
                )
            );
        }

        /**
         * The left button id equals the item index, so it is used unchanged.
         */
        void clearLeft(final int index)
        {
            this.visibleItems.set(index, null);
        }

        /**
         * Same id-to-slot mapping as getRightItem, so it clears exactly the item that button
         * showed.
         */
        void clearRight(final int index)
        {
            this.rightItems.set(this.order.get(index < this.size ? index : index - this.size), null);
        }

        /**
         * Total item count, used as the progress maximum and as the left/right id offset.
         */
        int computeTotalProgress()
        {
            return this.size;
        }

        @Override
        public GameTypes.GameType getMode()
        {
            return gameType;
        }

        @Override
        protected void loadWords(List<Integer> keys) { this.sortKeys = keys; }

        @Override
        protected List<Integer> getWordIds() { return this.sortKeys; }
    }
}
