/*
 * Drives a paged vocabulary viewer in which the model holds the words in a weighted random order.
 * The loader maps the current game position to a word to set the page title, favorite flag and
 * phoneme visibility, play its sound and record it as seen. Image pages register themselves, are
 * held only through weak references keyed by word id, and get their bitmap once in onBitmapLoaded.
 * setSelectedPosition forces a sound reload only when the position actually changes.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class VocabularyLoader extends BaseDataLoader implements WordListModel.OnBitmapLoadedListener
{
    private final VocabularyModel model;
    /**
     * Weak references keep a registered fragment that goes away from being held alive while its
     * image loads.
     */
    private final SparseArray<WeakReference<PlayerControlsFragment>> fragments;
    /**
     * Last position seen by setSelectedPosition; -1 means none yet, so the first call always
     * forces a load.
     */
    private int currentPage = -1;

    public VocabularyLoader(final GamePager<VocabularyLoader> pager,
                              final Context context,
                              final int wordSetId,
                              final ContentIndexer wispManager,
                              final int shuffleSeed)
    {
        super(
            pager,
            new VocabularyModel(
                new WordListModel.ModelOptions.Builder(context)
                .setWispManager(wispManager)
                .setWordSet(wordSetId, false)
                .enableSound()
                .enableImages(WordListModel.CacheMode.CACHE_FEW, pager.getLayoutWidth(), pager.getLayoutHeight())
                .enableWordStats()
                .setStripParens(true)
                .setFlag(true)
                .setBuilderSeed(shuffleSeed)
                .enableFavorites()
                .build())
        );
        this.model = (VocabularyModel)this.loader;
        this.fragments = new SparseArray<>();
    }

    public void updatePage(final GameFragment parent, final boolean force)
    {
        showPage(parent, parent.getCurrentGamePosition());
        if( force )
        {
            loadItem(parent, false, false);
        }
    }

    /**
     * Flips the marked flag of the word at the current position, passes the word to the model's
     * playWord and returns the new state.
     */
    public boolean toggleFavorite(final GameFragment parent)
    {
        final int cpos = parent.getCurrentGamePosition();
        final Word word = getItemAt(cpos);
        final boolean marked = !word.getMarked();
        word.setMarked(marked);
        this.model.playWord(word);
        return marked;
    }

    public void registerFragment(final PlayerControlsFragment fragment)
    {
        final int position = fragment.getWPosition();
        // A negative position is logged as a non-fatal exception and the fragment is not
        // registered.
        if(position < 0)
        {
            final Exception e = new Exception("invalid image fragment position");
            Analytics.logException(e, false);
            return;
        }
        final Word word = this.model.setOptionsSeed(position);
        fragment.setText(word.translation);
        // Entries are keyed by word id, so a later registration for the same word replaces the
        // earlier one.
        this.fragments.put(word.wordId, new WeakReference<>(fragment));
        this.model.loadImagesAround(word.wordId, this.model.order, this);
    }

    @Override
    public Word getItemAt(final int i)
    {
        return this.model.setOptionsSeed(i);
    }

    @Override
    public Word getCurrentItem()
    {
        final GameFragment parent = (GameFragment)this.dataSource.getPage(0);
        return getItemAt(parent.getCurrentGamePosition());
    }

    //
    // GameFragment:
    //

    @Override
    public void onEvent(final BaseGameFragment pg)
    {
        final GameFragment gf = (GameFragment)pg;
        if( gf != null )
        {
            loadItem(gf, false, false);
        }
    }

    /**
     * Returns 3250 by default. With extended time enabled and a positive sound position, it
     * returns that position plus 1500 instead, so 2000 gives 3500. Any exception, such as a
     * missing current page, falls back to the default.
     */
    public int getTimeout()
    {
        int timeout = 3250;
        try
        {
            final Word word = getCurrentItem();
            final Integer wordId = word.wordId;
            if (this.loader != null && wordId > 0)
{
                final int timeSound = this.loader.getSoundPosition(wordId);
                if (AppGlobal.requireInstance().getSettings().isExtendedTimeEnabled())
                {
                    if (timeSound > 0)
                        timeout = timeSound + 1500;
                }
            }
        }
        catch(final Exception e)
        {
        }
        return timeout;
    }

    public GlossaryParser.GlossarySource getState()
    {
        return this.model.phonemes;
    }

    public void selectItem(final int index)
    {
        this.model.playSoundAt(index, false);
    }

    public void loadItem(final GameFragment parent, final boolean startOnReady, final boolean restart)
    {
        final int cp = parent.getCurrentGamePosition();
        // Nothing is played while no valid position is set.
        if( cp < 0 )
        {
            return;
        }
        final Word word = this.model.setOptionsSeed(cp);
        this.model.playSoundIfAllowed(word.wordId, startOnReady, restart);
    }

    public void showPage(final GameFragment parent, final int currentPosition)
    {
        if( parent == null || currentPosition < 0 )
            return;
        final Word word = this.model.setOptionsSeed(currentPosition);
        parent.setTitle(word.text);

        final PlayerControlsFragment fragment = parent.getGamePageAt(currentPosition);
        if( fragment != null )
        {
            parent.setPhonemeVisible(fragment.isPhonemesOn());
            fragment.setFavorite(word.getMarked());
        }
        // Every page shown counts as a correct answer for its word.
        recordAnswer(word.wordId, true);
    }

    public int getMax()
    {
        return this.model.size;
    }

    public int getCurrent(final int index)
    {
        return this.model.getWordIndex(index);
    }

    @Override
    public void onBitmapLoaded(final int wordId, final Bitmap bitmap)
    {
        // Delivery happens once: the entry is removed even when the fragment was already
        // collected.
        final WeakReference<PlayerControlsFragment> wpf = this.fragments.get(wordId);
        if( wpf != null )
        {
            if( wpf.get() != null )
            {
                wpf.get().setImage(bitmap);
            }
            this.fragments.delete(wordId);
        }
    }

    @Override
    public void setSelectedPosition(final ViewPager viewPager, final int position)
    {
        super.setSelectedPosition(viewPager, position);

        // Only a real page change forces the sound to load again; repeat calls for the same
        // position just refresh the page.
        final boolean bForce = position != this.currentPage;
        this.currentPage = position;

        final GameFragment page = (GameFragment)this.dataSource.getPage(0);
        if( page != null && page.getPosition() >= 0 )
            updatePage(page, bForce);
    }

    @Override
    public void init()
    {
        this.fragments.clear();
        this.currentPage = -1;
        super.init();
    }

    @Override
    public int getCount()
    {
        return 1;
    }

    //
    // MODEL:
    //

    public static final class VocabularyModel extends WordListModel
    {
        private static final GameTypes.GameType gameType = GameTypes.GameType.GAMETYPE_VOCABULARY;

        // Shuffled indices into the base 'words' list:
        List<Integer> order = null;
        private Random random = null;
        /**
         * Word count from the last onWordsReady, reported as the progress maximum.
         */
        int size = 0;
        private List<Integer> sortKeys;

        public VocabularyModel(final ModelOptions params)
        {
            super(params);
            this.random = null;
            this.sortKeys = null;
        }

        /**
         * Never returns null: before loading, or for any position outside the order, callers get a
         * cleared Word and can read its fields without checks.
         */
        public Word setOptionsSeed(final int gamePosition)
        {
            final Word emptyWord = new Word();
            emptyWord.clear(); // cannot be null
            if( gamePosition < 0 || this.words == null || this.order == null ||
                this.order.size() <= gamePosition )
                return emptyWord;

            final int wordListIndex = this.order.get(gamePosition);

            return wordListIndex < 0 || this.words.size() <= wordListIndex
                    ? emptyWord
                    : this.words.get(wordListIndex);
        }

        @Override
        protected void onWordsReady()
        {
            this.random = createRandom(false);
            allTasksFinished();
        }

        /**
         * Builds the display order from identity indices and one weight per word, then applies a
         * weighted shuffle. Keys from loadWords are reused only when their count matches the word
         * count.
         */
        private void allTasksFinished()
        {
            this.size = this.words.size();
            this.order = new ArrayList<>(this.size);
            for( int i=0; i < this.size; ++i )
                this.order.add(i);

            if( this.sortKeys == null || this.sortKeys.size() != this.size )
            {
                this.sortKeys = new ArrayList<>(this.size);
                for( int i=0; i < this.size; ++i )
                {
                    final LearningState.AnswerState state = getWordStatus(this.words.get(i).wordId);
                    this.sortKeys.add(BaseDataLoader.pickWeight(state, this.random));
                }
            }
            AppUtils.weightedShuffle(this.order, this.sortKeys, this.random);
            // When a seed word id is set and found, its index is swapped into slot 0 so that word
            // is shown first; order [3,0,2,1] with the seed at words index 2 becomes [2,0,3,1].
            if(seed != -1) {
                final int seedIndex = this.words.indexOf(Word.WordLists.findById(this.words, this.seed));
                if( seedIndex >= 0 )
                {
                    final int orderIndex = this.order.indexOf(seedIndex);
                    if (orderIndex >= 0 && this.order.size() > 0)
{
                        // Swap selected item with first:
                        final int firstIndex = this.order.get(0);
                        this.order.set(0, seedIndex);
                        this.order.set(orderIndex, firstIndex);
                    }
                }
            }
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
