/*
 * Runs a letter-spelling game page by page. The nested PageDataLoader shuffles the word list,
 * splits each word's text into chunks of at most ten distinct characters, and builds candidate
 * letters for each chunk. The outer class turns those chunks into WordLetters items per pager
 * position and binds them to a LetterGameFragment's image, title and letter buttons. Pages are
 * built lazily in bindPage, and the first incomplete item of a page is the current one for every
 * typing, hint, sound and scoring method. Images load asynchronously and return through
 * onBitmapLoaded to views held weakly by word id.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.ImageView;

import com.norvotix.base.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public final class LetterLoader extends BaseDataLoader implements WordListModel.OnBitmapLoadedListener {

    /**
     * PageDataLoader-typed alias of the inherited loader field, cast once in the constructor so
     * order, words, buildPage and the other package-level members can be reached without repeated
     * casts.
     */
    private final PageDataLoader loader2;
    /**
     * ImageViews waiting for a bitmap, keyed by word id; held weakly so a discarded fragment's
     * view is not kept alive, and each entry is removed once its bitmap arrives.
     */
    private final SparseArray<WeakReference<ImageView>> imageViews;
    private boolean refreshPending = false;
    /**
     * One WordLetters per text chunk of the page's word, in chunk order, keyed by pager position;
     * a null entry means the page has not been built yet.
     */
    private final SparseArray<List<WordLetters>> pageItems;
    private boolean hintEnabled = false;

    public LetterLoader(GamePager<LetterLoader> viewPager, Context context, int wordListId, ContentIndexer contentProcessor, int wordSeed) {
        // The model is set up with sound, word statistics, a builder seed, and images cached with
        // CACHE_FEW at the pager's layout size.
        super(viewPager, new PageDataLoader(new WordListModel.ModelOptions.Builder(context)
                .setWispManager(contentProcessor).setWordSet(wordListId, true)
                .enableSound()
                .enableImages(WordListModel.CacheMode.CACHE_FEW, viewPager.getLayoutWidth(), viewPager.getLayoutHeight())
                .enableWordStats().setBuilderSeed(wordSeed).build()));
        loader2 = (PageDataLoader) loader;
        imageViews = new SparseArray<>();
        pageItems = new SparseArray<>();
    }

    /**
     * Returns the loader's sound position for the current word only when sound is on and both the
     * word id and the position are positive; a null loader, a page with no current item (id -1) or
     * any exception yields the default 1000.
     */
    public int getCellCost(LetterGameFragment puzzleFragment) {
        try {
            Integer wordId = getItemId(puzzleFragment);
            if (loader != null && wordId > 0) {
                int pos = loader.getSoundPosition(wordId);
                if (AppGlobal.requireInstance().getSettings().isSoundOn() && pos > 0) {
                    return pos;
                }
            }
        } catch (Exception e) {
            // ignored, the default cost is used
        }
        return 1000;
    }

    @Override
    protected Word getItemAt(int position) {
        // Until every word is loaded no item is returned, so callers see null during loading.
        if (!loader.allLoaded) return null;
        return loader2.getItem(position);
    }

    @Override
    public void onLoadingStateChanged(boolean loading) {
        super.onLoadingStateChanged(loading);
        if (refreshPending) {
            refreshPending = false;
        }
    }

    @Override
    public void onBitmapLoaded(int wordId, Bitmap bitmap) {
        // The entry is deleted even when the view has been collected, so a bitmap reaches a bound
        // view at most once per bind; bitmaps for ids with no registered view are ignored.
        WeakReference<ImageView> ref = imageViews.get(wordId);
        if (ref != null) {
            if (ref.get() != null)
                ref.get().setImageBitmap(bitmap);
            imageViews.delete(wordId);
        }
    }

    @Override
    public void init() {
        // Both caches are cleared before the base init so later bindPage calls rebuild each page
        // instead of reusing items or views from before.
        imageViews.clear();
        pageItems.clear();
        super.init();
    }

    @Override
    public void onEvent(BaseGameFragment fragment) {
        // Plays the current word's sound through updateCell with both flags false; a null fragment
        // is skipped.
        LetterGameFragment cv = (LetterGameFragment) fragment;
        if (cv != null) {
            updateCell(cv, false, false);
        }
    }

    private void bindImage(ImageView img, int id) {
        // The view is registered before the load request so a callback arriving during
        // loadImagesAround still finds it; a later bind for the same id replaces the earlier view.
        imageViews.put(id, new WeakReference<>(img));
        loader.loadImagesAround(id, loader2.order, this);
    }

    /**
     * Word id of the page's current item, or -1 when the page is unbuilt, fully complete, or any
     * exception occurs.
     */
    public int getItemId(LetterGameFragment cv) {
        try {
            if (pageItems != null) {
                WordLetters item = findCurrentItem(pageItems.get(cv.getPosition()));
                if (item != null)
                    return item.getWordListener().wordId;
            }
        } catch (Exception ex) {
            // ignored
        }
        return -1;
    }

    //page came into view: build its items on first use, otherwise show the current item.
    public void bindPage(LetterGameFragment cv) {
        if (!loaded)
            return;
        if (pageItems.get(cv.getPosition()) == null) {
            //build the page items
            createPageItems(cv);
            return;
        }
        List<WordLetters> items = pageItems.get(cv.getPosition());
        if (findCurrentItem(items) == null) {
            //every item is complete: show the solved page with no letters to type
            bindImage(cv.puzzleImage, items.get(items.size() - 1).getWordListener().wordId);
            for (Button b : cv.letterButtons) {
                b.setBackgroundResource(R.drawable.brick_button);
                b.setText("");
                cv.setLetterState(b, false);
            }
            setTitleText(cv);
            return;
        }
        //show current item
        showPage(cv, pageItems.get(cv.getPosition()));
    }

    //set question text
    public void setTitleText(LetterGameFragment cv) {
        List<WordLetters> items = pageItems.get(cv.getPosition());
        if (items != null) {
            String title = "";
            for (int i=0;i<items.size();i++)
                title += items.get(i).toHtml();
            // The HTML of all chunks is joined and converted once, after the first item's article
            // is prepended; it also runs for fully solved pages, where every chunk is still
            // listed.
            cv.wordText.setText(AppUtils.fromHtml(items.get(0).getWordListener().article + title));
        }
    }


    //set the letter buttons from the current item of the page
    public void bindButtons(LetterGameFragment cv) {
        // Only acts when the page has a current item; buttons beyond its candidate letters become
        // blank bricks, so seven letters on ten buttons leaves the last three as bricks.
        List<WordLetters> items = pageItems.get(cv.getPosition());
        if (items != null) {
            WordLetters ps = findCurrentItem(items);
            if (ps != null) {
                List<String> props = ps.getDisplayWords();
                for (int i = 0; i < cv.letterButtons.size(); i++) {
                    Button b = cv.letterButtons.get(i);
                    if (i < props.size()) {
                        b.setBackgroundResource(R.drawable.letter_button);
                        b.setText(WordLetters.pad(props.get(i)));
                        cv.setLetterState(b, true);
                    } else {
                        b.setBackgroundResource(R.drawable.brick_button);
                        b.setText("");
                        cv.setLetterState(b, false);
                    }
                }
            }
        }
    }

    /**
     * True only when the page has an incomplete item whose typed count is zero; an unbuilt or
     * fully complete page gives false.
     */
    public boolean isSolved(LetterGameFragment cv) {
        List<WordLetters> items = pageItems.get(cv.getPosition());
        if (items != null) {
            WordLetters item = findCurrentItem(items);
            if (item != null && item.getTypedCount() == 0)
                return true;

        }
        return false;
    }

    //records an answer for the page's word when the page has no current item
    public boolean prepareItem(LetterGameFragment cv) {
        // No current item covers both an unbuilt page and a completed one; either way a correct
        // answer is recorded for the word this position maps to through order, and each repeated
        // call records it again. Negative positions are rejected first because getOptionsSeed
        // would index order with them.
        boolean isNew = false;
        int cp = cv.getPosition();
        if (cp < 0)
            return false;
        WordLetters item = findCurrentItem(pageItems.get(cv.getPosition()));
        if (item == null) {
            isNew = true;
        }
        if (isNew) {
            int p = loader2.getOptionsSeed(cv.getPosition());
            recordAnswer(loader2.words.get(p).wordId, true);
        }
        return isNew;
    }

    /**
     * Returns typeLetter's result for the letter read from the button; each call that does not
     * complete the item records a wrong answer for its word, and with no current item nothing is
     * typed and false is returned.
     */
    public boolean submitLetter(LetterGameFragment cv, Button b) {
        WordLetters item = findCurrentItem(pageItems.get(cv.getPosition()));
        boolean complete = false;
        if (item != null) {
            complete = item.typeLetter(WordLetters.readButtonLetter(b));
            if (!complete) {
                recordAnswer(item.getWordListener().wordId, false);
            }
        }
        return complete;
    }

    /**
     * Unlike peekHint, a non-null hint counts as a wrong answer for the word; null comes back when
     * there is no current item or no next letter.
     */
    public Character revealHint(LetterGameFragment cv) {
        WordLetters item = findCurrentItem(pageItems.get(cv.getPosition()));
        if (item == null)
            return null;
        Character hint = item.getNextLetter();
        if (hint != null) {
            recordAnswer(item.getWordListener().wordId, false);
        }
        return hint;
    }

    public Character peekHint(LetterGameFragment cv) {
        WordLetters item = findCurrentItem(pageItems.get(cv.getPosition()));
        if (item == null)
            return null;
        return item.getNextLetter();
   }

    public void setHintEnabled(boolean isEnabled) {
        hintEnabled = isEnabled;
    }

    public boolean getHintEnabled() {
        return hintEnabled;
    }

    /**
     * Every item is built from the word mapped to this position: its chunk text, the word's
     * translation, the chunk's letter positions, '_' and 0, then the candidate letters from
     * buildPage. The new page is shown at once.
     */
    private void createPageItems(LetterGameFragment cv) {
        if (!loaded)
            return;
        int cp = cv.getPosition();
        // SparseArray.append is fastest for rising keys and otherwise behaves like put; the list
        // is stored first and filled in place.
        pageItems.append(cp, new ArrayList<WordLetters>());
        for (int i = 0; i < loader2.getPageCount(cp); i++) {
            Pair<Pair<Integer, String>, Pair<List<Integer>, List<String>>> pair = loader2.buildPage(cp, i);
            // pair.first.first is an index into words, not a word id.
            Word word = loader2.words.get(pair.first.first);
            WordLetters letters = new WordLetters(pair.first.second, word.translation, pair.second.first, '_', 0);
            letters.setWordListener(word);
            letters.setWords(pair.second.second);
            pageItems.get(cp).add(letters);
        }
        showPage(cv, pageItems.get(cp));
    }

    @SuppressLint("SetTextI18n")
    private void showPage(LetterGameFragment cv, List<WordLetters> items) {
        WordLetters item = findCurrentItem(items);
        bindImage(cv.puzzleImage, item.getWordListener().wordId);
        List<String> props = item.getDisplayWords();
        for (int i = 0; i < cv.letterButtons.size(); i++) {
            Button b = cv.letterButtons.get(i);
            if (i < props.size()) {
                b.setBackgroundResource(R.drawable.letter_button);
                b.setText(WordLetters.pad(props.get(i)));
                cv.setLetterState(b, true);
            } else {
                b.setBackgroundResource(R.drawable.brick_button);
                b.setText("");
                cv.setLetterState(b, false);
            }
        }
        String title="";
        for (int i=0;i<items.size();i++) {
            // Each chunk's HTML is converted separately and appended to a String, so the title
            // keeps the chunks' text joined after the current item's article.
            title += AppUtils.fromHtml(items.get(i).toHtml());
        }
        cv.wordText.setText(item.getWordListener().article + title);
    }

    public void updateCell(LetterGameFragment cv, boolean s, boolean force) {
        // Passes s and force unchanged to playSoundIfAllowed; pages with no current item or no
        // word stay silent.
        WordLetters item = findCurrentItem(pageItems.get(cv.getPosition()));
        if (item == null || item.getWordListener() == null)
            return;
        loader2.playSoundIfAllowed(item.getWordListener().wordId, s, force);
    }

    /**
     * Null means either no list or every item complete, and callers cannot tell these apart.
     */
    private static WordLetters findCurrentItem(List<WordLetters> items) {
        if (items == null)
            return null;
        for (int i = 0; i < items.size(); i++)
            if (!items.get(i).isComplete())
                return items.get(i);
        return null;
    }

    @Override
    public void setSelectedPosition(ViewPager pager, int position) {
        // Taken before the super call so it compares against the previously selected position.
        boolean pageChanged = position != selectedPosition;
        super.setSelectedPosition(pager, position);
        LetterGameFragment cv = (LetterGameFragment) dataSource.getPage(position);
        if (pageChanged && cv != null && cv.getPosition()>=0) {
            //page scrolled into view
            updateCell(cv,false, false);
        }
    }

    @Override
    public void updateTimeout(GamePager.GameTracker timeout) {
        super.updateTimeout(timeout);
    }

    /**
     * Most members rely on onWordsReady having run, which fills order, letterPool and pageEnds.
     */
    static final class PageDataLoader extends WordListModel {

        public static final GameTypes.GameType gameType = GameTypes.GameType.GAMETYPE_LISTEN_WRITE;
        private Random random = null;
        /**
         * Maps a pager position to an index in words; a permutation of 0 to words.size() - 1,
         * rebuilt by onAllLoaded.
         */
        final List<Integer> order;
        /**
         * Accent-stripped characters of all words, topped up to ten from a resource; built only on
         * the first onWordsReady.
         */
        private Set<Character> letterPool = null;
        /**
         * Holds the id list given to loadWords and returned by getWordIds, and also serves as the
         * shuffle weights in onAllLoaded, which rebuilds it only when it is null or its size
         * differs from the word count.
         */
        private List<Integer> sortKeys = null;
        /**
         * Per word index, ascending end offsets of its chunks; each list has at least one entry
         * and ends at the text length.
         */
        private final List<List<Integer>> pageEnds;
        private int totalLength = 0;

        public PageDataLoader(ModelOptions options) {
            super(options);
            order = new ArrayList<>();
            pageEnds = new ArrayList<>();
        }

        @Override
        public GameTypes.GameType getMode() {
            return gameType;
        }

        @Override
        protected void onWordsReady() {
            // A new Random is made on each call, and the pool is built before order and chunks are
            // computed.
            random = createRandom(false);
            if (letterPool == null)
                allTasksFinished();
            onAllLoaded();
            // Ten distinct characters per chunk matches the ten candidate letters buildPage asks
            // pickLetters for, so a chunk never needs more than ten.
            computePageEnds(10);
            totalLength = 0;
            for (int i = 0; i < words.size(); i++) {
                totalLength += words.get(i).text.length();
            }
        }

        Pair<Pair<Integer, String>, Pair<List<Integer>, List<String>>> buildPage(int wordId, int page) {
            if (!allLoaded)
                throw new IllegalStateException("data is not loaded yet");
            // The wordId argument is a pager position mapped to a word index through order; with
            // ends [10, 14], page 1 yields substring(10, 14).
            int pn = getOptionsSeed(wordId);
            int pageStart = page == 0 ? 0 : pageEnds.get(pn).get(page - 1);
            String word = words.get(pn).text.substring(pageStart, pageEnds.get(pn).get(page));
            List<Integer> letters = findLetterIndices(word);
            List<String> options = pickLetters(word, letters, 10);
            return new Pair<>(new Pair<>(pn, word), new Pair<>(letters, options));
        }

        int getOptionsSeed(int pageNumber) {
            // Throws IndexOutOfBoundsException outside order, whereas getItem returns null.
            return order.get(pageNumber);
        }

        int getPageCount(int pageNumber) {
            int wordIndex = getOptionsSeed(pageNumber);
            return pageEnds.get(wordIndex).size();
        }

        public Word getItem(int pageNumber) {
            if (pageNumber < 0 || pageNumber >= words.size())
                return null;
            return words.get(order.get(pageNumber));
        }

        /**
         * Characters are read from the accent-stripped text at the original text's indices. With
         * fewer than ten distinct ones, letters from the puzzle_letter_pool string are added until
         * ten are held or the string ends; an exception while reading it leaves the pool as built.
         */
        private void allTasksFinished() {
            letterPool = new HashSet<>();
            for (Word k : words) {
                for (int c = 0; c < k.text.length(); c++) {
                    letterPool.add(AppUtils.removeAccents(k.text).charAt(c));
                }
            }
            try {
                if (letterPool.size() < 10) {
                    String supply = AppUtils.getItalianString(getContext(), R.string.puzzle_letter_pool);
                    if (supply != null && supply.length() > 0) {
                        for (int i = 0; i < supply.length(); i++) {
                            Character ch = supply.charAt(i);
                            if (Character.isLetter(ch)) {
                                letterPool.add(ch);
                                if (letterPool.size() >= 10)
                                    break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // ignored
            }
        }

        private void onAllLoaded() {
            order.clear();
            int count = words.size();
            for (int i = 0; i < count; i++) {
                order.add(i);
            }
            if (sortKeys==null || sortKeys.size()!=count) {
                sortKeys = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    LearningState.AnswerState status = getWordStatus(words.get(i).wordId);
                    // Each weight comes from the word's learning status through pickWeight,
                    // sharing the loader's random.
                    sortKeys.add(BaseDataLoader.pickWeight(status, random));
                }
            }
            AppUtils.weightedShuffle(order, sortKeys, random);
            // A seed of -1 forces no first word. Otherwise that word's index is swapped to the
            // front: order [3, 0, 2, 1] with index 2 at slot 2 becomes [2, 0, 3, 1], so it opens
            // the first page.
            if (seed != -1) {
                int item = words.indexOf(Word.WordLists.findById(words, seed));
                if (item >= 0) {
                    int idx = order.indexOf(item);
                    if (idx >= 0 && order.size() > 0) {
                        int last = order.get(0);
                        order.set(0, item);
                        order.set(idx, last);
                    }
                }
            }
        }

        /**
         * Greedily reads characters until the chunk holds totalLetters distinct ones or the text
         * ends; repeats do not count. With ten, "abcdefghijkl" gives ends [10, 12], and empty text
         * gives [0].
         */
        private void computePageEnds(int totalLetters) {
            pageEnds.clear();
            for (int i = 0; i < words.size(); i++) {
                List<Integer> endPositions = new ArrayList<>();
                pageEnds.add(endPositions);
                String s = words.get(i).text;
                int totalRead = 0;
                while (true) {
                    Set<Character> letters = new HashSet<>(s.length() - totalRead);
                    int read = 0;
                    while (letters.size() < totalLetters && totalRead + read < s.length()) {
                        letters.add(s.charAt(totalRead + read));
                        read++;
                    }
                    totalRead += read;
                    endPositions.add(totalRead);
                    if (totalRead >= s.length())
                        break;
                }
            }
        }

        /**
         * Positions index into the chunk, kept only for characters isWordChar accepts;
         * removeSuffixPositions may then drop entries in place.
         */
        private static List<Integer> findLetterIndices(String pageWord) {
            List<Integer> letterIndices = new ArrayList<>();
            for (int x = 0; x < pageWord.length(); x++) {
                if (TextHelper.isWordChar(pageWord.charAt(x)))
                    letterIndices.add(x);
            }
            TextHelper.removeSuffixPositions(letterIndices, pageWord);
            return letterIndices;
        }

        /**
         * The chunk's accent-stripped letters come first; pool characters are then drawn at random
         * without repeats, counting only word characters not already present. Six chunk letters
         * leave four to add, and an exhausted pool can end with fewer than maxLetters. The result
         * follows the set's iteration order, not draw order.
         */
        private List<String> pickLetters(String pageWord, List<Integer> letterIndices, int maxLetters) {
            String pageWordConverted = AppUtils.removeAccents(pageWord);
            Set<Character> pageLetters = new HashSet<>(maxLetters);
            // letters of the page word first, then random letters from the pool up to maxLetters
            for (int i = 0; i < letterIndices.size(); i++) {
                pageLetters.add(pageWordConverted.charAt(letterIndices.get(i)));
            }
            int lettersNeeded = maxLetters - pageLetters.size();
            List<Character> pool = new ArrayList<>(letterPool);
            pool.remove(pageLetters);
            int addedLetterCount = 0;
            while (addedLetterCount < lettersNeeded && pool.size() > 0) {
                char pick = pool.remove(random.nextInt(pool.size()));
                boolean inserted = TextHelper.isWordChar(pick) && pageLetters.add(pick);
                if (inserted)
                    addedLetterCount++;
            }
            List<String> display = new ArrayList<>();
            for (Character ch : pageLetters)
                display.add(Character.toString(ch));
            return display;
        }

        @Override
        protected void loadWords(List<Integer> ids) {
            sortKeys = ids;
        }

        @Override
        protected List<Integer> getWordIds() {
            return sortKeys;
        }
    }
}
