/*
 * Feeds a RecyclerView with a searchable word list grouped under category headers. setItems
 * flattens the words into displayItems, collapsing each run of locked words into one summary row
 * and inserting each header before its words. filter then rebuilds visibleIndices, the
 * displayItems positions actually shown, and every adapter position goes through that list. Each
 * row's WordViewHolder expands on tap, toggles a favorite mark and highlights the query, reporting
 * actions through the adapter to a weakly held WordActionListener. Expanded rows are tracked by
 * word id in selectedIds, which survives rebinding and can be saved to a Bundle.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvotix.base.R;
import com.norvotix.base.ui.search.SearchWordsRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter positions index visibleIndices, whose values index displayItems.
 */
public class WordSearchAdapter
    extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    //init
    private final int freeLimit;
    /**
     * Held weakly so the adapter does not keep the listener alive; once it is collected, every
     * callback is dropped silently.
     */
    private WeakReference<WordActionListener> listener;
    private final Context context;
    private WeakReference<WordViewHolder> lastHolder;
    private final View.OnClickListener itemClickListener;  // shared by the touch views of all holders

    public WordSearchAdapter(Context context, WordActionListener listener, List<Word> headerItems, List<Word> allItems, int freeLimit)
    {
        this.context = context;
        this.freeLimit = freeLimit;
        visibleIndices = new ArrayList<>();
        headerPositions = new SparseIntArray();
        filteredItems = new ArrayList<>();
        itemClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                handleItemClick(view);
            }
        };
        recyclerView = null;
        this.lastHolder = new WeakReference<>(null);
        this.listener = new WeakReference<>(listener);
        // getItemId derives each id from the word itself, so the view can match rows across full
        // data changes.
        this.setHasStableIds(true);
        this.headerItems = headerItems;
        // Runs only after freeLimit and headerItems are set, because it reads both to collapse
        // locked words and insert headers.
        setItems(allItems);
        this.query = "";
        this.selectionMode = false;
        // Starts empty; restoreState may replace it later.
        this.selectedIds = new HashSet<>();
    }
    //public interface
    public interface WordActionListener
    {
        void onFavoriteStatusChanged(Word word);
        void onPlayWordSound(Word word, boolean repeat);
        void onLockeDiffSelected(int diff);
        void onStartVocabularyGame(Word word, int categoryId);
    }
    /**
     * A null or empty query shows every display row and resets filteredItems to headerItems;
     * notification is skipped when filteredItems already is that list, so repeated clears do not
     * rebind.
     */
    public void filter(String query)
    {
        if(query == null || query.length() < 1)
        {
            boolean doNotify = filteredItems != headerItems;
            filteredItems = headerItems;
            // show all items
            visibleIndices = new ArrayList<>(displayItems.size());
            for(int k = 0; k < displayItems.size(); ++k) visibleIndices.add(k);
            this.query = "";
            if(doNotify) notifyDataSetChanged();
            return;
        }

        // filteredItems collects only the category headers that end up shown, not the matched
        // words.
        filteredItems = new ArrayList<>();
        this.query = query;
        String queryAscii = AppUtils.toAscii(query);
        String queryUtfClean = AppUtils.toLowerCurrent(query);
        // true while the last added category has no matching word yet
        boolean first = false;
        visibleIndices = new ArrayList<>();
        for(int i = 0; i < displayItems.size(); ++i)
        {
            Word w = displayItems.get(i);
            // A non-special row is a category header. It is added on trust and removed again if
            // the next header, or the end, arrives before any word under it matches. Example: rows
            // [A, cane, gatto, B, casa] with query "gat" keep A and gatto, add B, then drop B at
            // the end, leaving indices [0, 2].
            if(!w.special)
            {
                if(first)
                {
                    // pop prev
                    visibleIndices.remove(visibleIndices.size() - 1);
                    filteredItems.remove(filteredItems.size() - 1);
                }

                visibleIndices.add(i);
                filteredItems.add(w);
                first = true;
                continue;
            }
            // locked category: match against its words
            if(w.level > freeLimit)
            {
                // A summary row carries only level and parent, so the search scans allItems for
                // words with both the same; one match is enough to show the row.
                for(int k = 0; k < allItems.size(); ++k)
                {
                    Word w2 = allItems.get(k);
                    if(w2.level != w.level || w2.parentId != w.parentId) continue;
                    String itemAscii = AppUtils.toAscii(w2.text);
                    String itemUtfClean = AppUtils.toLowerCurrent(w2.translation);
                    // Words match on the ASCII-folded text or the lowercased translation; the
                    // query was folded the same two ways once, before the loop.
                    if(itemAscii.contains(queryAscii) || itemUtfClean.contains(queryUtfClean))
                    {
                        visibleIndices.add(i);
                        first = false;
                        break;
                    }
                }
            }
            else
            {
                // Free words without text or translation never match.
                if(w.text == null || w.translation == null) continue;
                String itemAscii = AppUtils.toAscii(w.text);
                String itemUtfClean = AppUtils.toLowerCurrent(w.translation);
                if(itemAscii.contains(queryAscii) || itemUtfClean.contains(queryUtfClean))
                {
                    visibleIndices.add(i);
                    first = false;
                }
            }
        }
        // Drops a trailing header that got no match.
        if(first)
        {
            // pop prev
            visibleIndices.remove(visibleIndices.size() - 1);
            filteredItems.remove(filteredItems.size() - 1);
        }

        this.notifyDataSetChanged();
    }
    /**
     * Meant for header words: the id is looked up among header ids to get the header's
     * displayItems position, then that position's place in visibleIndices; -1 when the header is
     * unknown or filtered out.
     */
    public int positionOf(Word word)
    {
        // indexOfValue returns -1 when the id is absent, so keyAt is only called for a found id.
        int found = this.headerPositions.indexOfValue(word.wordId);
        int ind = found >= 0 ? this.headerPositions.keyAt(found) : -1;
        if(ind >= 0) return this.visibleIndices.indexOf(ind);
        return -1;
    }
    public List<Word> getFilteredItems() { return this.filteredItems; }
    //adapter overrides
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createHolder(parent, viewType);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindItem((WordViewHolder) holder, position);
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
        // The cast requires a SearchWordsRecyclerView. The stored reference is what
        // enableSelectionMode, collapseExpanded and captureExpandedSelection walk, so they must
        // only be called while attached.
        this.recyclerView = (SearchWordsRecyclerView)recyclerView;
    }
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView)
    {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }
    @Override
    public int getItemCount()   { return visibleIndices.size(); }
    @Override
    public long getItemId(int position)
    {
        // Combines parent and word id: parent 3 and word 42 give 300042; ids stay distinct only
        // while word ids stay below 100000.
        int i = visibleIndices.get(position);
        Word w = displayItems.get(i);
        return w.parentId * 100000 + w.wordId;
    }
    //public interface
    public void bindItem(WordViewHolder holder, int position)
    {
        populateHolder(context, holder, visibleIndices.get(position));
    }
    public WordViewHolder createHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.s_list_item_words, parent, false);
        WordViewHolder holder = new WordViewHolder(v, this);
        // Every holder gets the same shared listener, which finds its holder through the touch
        // view's tag.
        attachClickListener(context, holder);
        return holder;
    }
    //internal data
    private List<Integer> visibleIndices;           // visible indices of @displayItems
    private List<Word> allItems;                    // all items regardless categories
    private List<Word> displayItems;                // present words and categories
    private List<Word> headerItems;                 // categories
    private SparseIntArray headerPositions;         // position of every category header in @displayItems, mapped to its id
    private List<Word> filteredItems;               // visible word and categories
    /**
     * Ids of words whose rows are expanded; populateHolder expands a row when its id is here, so
     * expansion survives recycling and state restore.
     */
    private Set<Integer> selectedIds;
    private boolean selectionMode;                  // if @true - @selectedIds will be updated with selected words ids
    private String query;                           // current filtration query
    //states
    private SearchWordsRecyclerView recyclerView;   // attached recycler view

    /**
     * The state decides which actions a row allows. VS_CATEGORY rows ignore toggles, and VS_LOCKED
     * rows report their level instead of expanding or marking. VS_NORMAL and VS_EXPANDED follow
     * the expanded flag.
     */
    public static final class WordViewHolder
        extends RecyclerView.ViewHolder
    {
        //data
        public Word item;                                // word set to this holder
        enum ItemState { VS_NORMAL, VS_LOCKED, VS_EXPANDED, VS_CATEGORY };
        ItemState state;
        /**
         * Read once per holder at creation, from the current language setting.
         */
        final boolean italianLocale;
        boolean expanded;
        //UI
        final View rootView;                            // root
        final View rowView;
        final View touchView;
        final View detailsView;                         // shown only while expanded
        final TextView titleView;                       // title or translation
        final TextView subtitleView;
        final TextView hintView;
        final ImageButton soundButton;                  // favorite, audio and game run buttons
        final ImageButton favoriteButton;
        final ImageButton gameButton;
        final ImageView iconView;                       // favorite or lock icon
        final ImageView levelIconView;
        //child
        final WordSearchAdapter adapter;

        public WordViewHolder(View view, WordSearchAdapter adapter)
        {
            super(view);

            this.italianLocale = adapter.isItalian();
            this.item = null;
            this.state = ItemState.VS_NORMAL;

            this.adapter = adapter;
            this.rootView = view;
            titleView = (TextView) view.findViewById(R.id.ms_list_item_words_title);
            subtitleView = (TextView) view.findViewById(R.id.ms_list_item_words_description);
            rowView = view.findViewById(R.id.ms_list_item_words_header);
            touchView = view.findViewById(R.id.ms_list_item_words_touch_view);
            final View forwardView = view.findViewById(R.id.ms_list_item_words_shadow);
            // Each touch goes to the shadow view first and is then handled by the touch view; the
            // shadow view's result is ignored, so only the touch view decides whether the event is
            // consumed.
            touchView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View sender, MotionEvent event) {
                    forwardView.onTouchEvent(event);
                    return sender.onTouchEvent(event);
                }
            });
            hintView = (TextView) view.findViewById(R.id.ms_list_item_words_hint);
            gameButton = (ImageButton) view.findViewById(R.id.ms_list_item_words_game_run_expand_button);
            favoriteButton = (ImageButton) view.findViewById(R.id.ms_list_item_words_favorite_expand_button);
            soundButton = (ImageButton) view.findViewById(R.id.ms_list_item_words_audio_expand_button);
            detailsView = view.findViewById(R.id.ms_list_item_words_details);
            iconView = (ImageView) view.findViewById(R.id.ms_list_item_words_favorite);
            levelIconView = (ImageView) view.findViewById(R.id.ms_list_item_words_diff);

            // With no item bound yet, this only hides the details and hint views.
            setExpanded(false, false);

            // A weak reference, so the view tag does not keep the holder reachable; holderOf reads
            // it back on click.
            touchView.setTag(new WeakReference<>(this));

            setupListeners();
        }
        //common
        /// choose holder, instance of this class, from its view
        public static WordViewHolder holderOf(View view)
        {
            Object tag = view.getTag();
            // Returns null for views without this tag, or once the holder has been collected.
            if(tag == null || !(tag instanceof WeakReference)) return null;
            WeakReference<WordViewHolder> ref = (WeakReference<WordViewHolder>)tag;
            return ref != null ? ref.get() : null;
        }
        /**
         * Category rows never change. For a locked row, a request to expand reports the row's
         * level to the listener and leaves the state alone. Otherwise the state and details view
         * follow expand, and the word id joins or leaves selectedIds while selection mode is on.
         * An animated expand also plays the word's sound with repeat off.
         */
        public void setExpanded(boolean expand, boolean animate)
        {
            if(this.item != null && !this.item.special) return;

            if(state == ItemState.VS_LOCKED && expand) {
                this.adapter.notifyLockedDifficulty(this.item.level);
                return;
            }
            boolean oldExpanded = expanded;
            state = (expand ? ItemState.VS_EXPANDED : ItemState.VS_NORMAL);
            expanded = expand;
            hintView.setVisibility(View.GONE);
            detailsView.setVisibility(expand ? View.VISIBLE : View.GONE);
            if(item != null) {
                adapter.setItemSelected(item, expand);
                if(this.expanded && animate) {
                    this.adapter.playWordSound(this.item, false);
                }
            }
        }
        public boolean isExpanded() { return this.expanded; }
        /**
         * Restyles the whole row on every bind because holders are recycled between headers,
         * locked rows and words.
         */
        public void bindItem(Word item, String query)
        {
            this.item = item;
            this.state = this.expanded ? ItemState.VS_EXPANDED : ItemState.VS_NORMAL;
            if(item == null) return;
            String uiQuery;
            // Category header: full-width centred title, no icons or subtitle, and never
            // highlighted.
            if(!item.special)
            {
                subtitleView.setVisibility(View.GONE);
                titleView.setBackgroundResource(R.color.word_margin_layout);
                titleView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                iconView.setVisibility(View.GONE);
                levelIconView.setVisibility(View.GONE);
                uiQuery = "";
                state = ItemState.VS_CATEGORY;
            }
            else
            {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                iconView.setVisibility(View.VISIBLE);
                levelIconView.setVisibility(View.VISIBLE);
                subtitleView.setVisibility(View.VISIBLE);
                titleView.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
                uiQuery = query;
                // Only while details are hidden: re-applies the current expanded flag and resets
                // the star and the title background.
                if(detailsView.getVisibility() == View.GONE)
                {
                    setExpanded(this.expanded, false);
                    iconView.setImageResource(item.getMarked() ? R.drawable.ic_star_filled : R.drawable.ic_star);
                    titleView.setBackgroundResource(R.color.word_margin_layout_selected);
                }
            }
            // Runs for headers too, so a header above the free limit also shows as locked; the
            // title becomes the level's lock message and the subtitle a formatted string with the
            // word id, neither highlighted.
            if(!this.adapter.isFree(item))
            {
                state = ItemState.VS_LOCKED;
                String lockedString = String.format(AppUtils.currentLocale(), adapter.getContext().getString(R.string.fel_word_list_word_is_locked), Integer.toString(item.wordId));
                highlightText(this.titleView, getLockMessage(item.level), "", true, false);
                highlightText(this.subtitleView, lockedString, "", false, false);
                iconView.setImageResource(R.drawable.ic_lock);
            }
            else
            {
                // The title highlights the translation with lowercase matching, the subtitle the
                // text with ASCII folding, the same way filter compares them.
                if(state == ItemState.VS_CATEGORY) uiQuery = "";
                highlightText(this.titleView, item.translation, uiQuery, true, true);
                boolean italian = italianLocale;
                boolean italianHintText = italianLocale && item.special;
                // In Italian, word rows hide the subtitle but keep its space, since an INVISIBLE
                // view still takes part in layout.
                if(!italianHintText)
                {
                    highlightText(this.subtitleView, item.text, uiQuery, false, true);
                    float scaleSize = adapter.getContext().getResources().getDimension(R.dimen.ms_type_subtitle_words);
                    this.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleSize);
                }
                else
                {
                    subtitleView.setVisibility(View.INVISIBLE);
                }
            }
            this.levelIconView.setImageResource(getDifficultyIcon(this.item.level));
            hintView.setVisibility(View.GONE);
            updateButtons();
        }
        //internals
        private String getLockMessage(int level)
        {
            int textId = 0;
            // Only levels 1 to 3 have a lock message.
            switch (level)
            {
                case 1: textId = R.string.fel_word_list_word_level1_locked; break;
                case 2: textId = R.string.fel_word_list_word_level2_locked; break;
                case 3: textId = R.string.fel_word_list_word_level3_locked; break;
            }
            return adapter.getContext().getString(textId);
        }
        private void setupListeners()
        {
            this.gameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if(item != null) adapter.startVocabularyGame(item);
                }
            });
            View.OnClickListener toolbarClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    toggleSelected();
                }
            };
            // The favorite button and the whole header row share one listener, so tapping either
            // toggles the mark.
            this.favoriteButton.setOnClickListener(toolbarClickListener);
            this.rowView.setOnClickListener(toolbarClickListener);
            this.soundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // A button press passes repeat true, unlike the automatic sound played on
                    // expand.
                    if(item != null) adapter.playWordSound(item, true);
                }
            });
        }
        /**
         * Flips the word's favorite mark and tells the listener; locked rows report their level
         * instead, and category rows do nothing.
         */
        private void toggleSelected()
        {
            if(item == null) return;
            if(state == ItemState.VS_LOCKED) {
                adapter.notifyLockedDifficulty(item.level);
                return;
            }
            if(state == ItemState.VS_CATEGORY) return;
            item.setMarked(!item.getMarked());
            this.adapter.notifyFavoriteChanged(item);
            updateButtons();
        }
        private void updateButtons()
        {
            // Locked and category rows keep the icons bindItem gave them.
            if(state == ItemState.VS_LOCKED || state == ItemState.VS_CATEGORY) return;
            boolean isSelected = item.getMarked();
            iconView.setImageResource(isSelected ? R.drawable.ic_star_filled : R.drawable.ic_star);
            favoriteButton.setImageResource(isSelected ? R.drawable.ic_mark_done : R.drawable.ic_mark_wait);
        }
        /**
         * Colours every non-overlapping occurrence of the query with the active colour; the rest
         * of the text gets a colour chosen by enabled and hint.
         */
        private void highlightText(TextView viewToSet, String text, String query, boolean hint, boolean enabled)
        {
            if (text == null) return;
            String uiText = AppUtils.cleanText(text);
            String uiQuery = AppUtils.cleanText(query);
            List<Integer> occurrences = new ArrayList<>();
            String src;
            String seek;
            int seekLen;
            // search in the cleaned text only when it keeps the original positions
            boolean alike = uiText.length() == text.length();
            if (alike)
            {
                src = hint ? AppUtils.toLowerCurrent(uiText) : AppUtils.toAscii(uiText);
                seek = hint ? AppUtils.toLowerCurrent(uiQuery) : AppUtils.toAscii(uiQuery);
                seekLen = seek.length();
            }
            else
            {
                src = hint ? AppUtils.toLowerCurrent(text) : AppUtils.toAscii(text);
                seek = hint ? AppUtils.toLowerCurrent(query) : AppUtils.toAscii(query);
                seekLen = seek.length();
            }
            // No highlighting when the query is null, empty, or empty after cleaning.
            boolean noQuery = query == null || query.isEmpty() || seekLen == 0;
            if (!noQuery)
            {
                int ind = 0, next = 0;
                do
                {
                    // The search resumes after each match, so overlapping matches are skipped:
                    // "aa" in "aaaa" is found at 0 and 2.
                    ind = src.indexOf(seek, next);
                    if (ind >= 0)
                    {
                        next = ind + seekLen;
                        occurrences.add(ind);
                    }
                } while (ind >= 0);
            }
            int colorId;
            if(!enabled) colorId = R.color.ms_text_light;
            else colorId = hint ? R.color.ms_text_hint : R.color.ms_title_words;
            viewToSet.setTextColor(AppUtils.getColorCompat(adapter.getContext(), colorId));
            Spannable spannable = new SpannableString(text);
            int searchColor = AppUtils.getColorCompat(adapter.getContext(), R.color.ms_active);
            for(int k = 0; k < occurrences.size(); ++k)
            {
                // Offsets found in src are applied to the original text, so they line up only
                // while src keeps the length of text.
                spannable.setSpan(new ForegroundColorSpan(searchColor), occurrences.get(k), occurrences.get(k) + seekLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            viewToSet.setText(spannable);
        }
        private int getDifficultyIcon(int diff)
        {
            if(diff == 1) return R.drawable.word_diff_level_1;
            if(diff == 2) return R.drawable.word_diff_level_2;
            if(diff == 3) return R.drawable.word_diff_level_3;
            // Levels outside 1 to 3 get 0.
            return 0;
        }
    }

    Context getContext() { return this.context; }
    boolean isFree(Word word) {
        // Levels up to freeLimit are free: with freeLimit 1, level 1 is free and levels 2 and 3
        // are locked.
        return word.level <= this.freeLimit;
    }
    /**
     * Read from the global settings on each call; holders call it once, when created.
     */
    boolean isItalian() { return AppGlobal.requireInstance().getSettings().getLangCode().equals("it"); }
    void startVocabularyGame(Word item) {
        if(this.listener == null || this.listener.get() == null) return;
        // Finds the word's category header by parentId and passes that header's own parentId as
        // the category id.
        Word cat = Word.WordLists.findById(headerItems, item.parentId);
        this.listener.get().onStartVocabularyGame(item, cat.parentId);
    }
    void notifyFavoriteChanged(Word word) {
        if(this.listener != null && this.listener.get() != null) this.listener.get().onFavoriteStatusChanged(word);
    }
    void playWordSound(Word word, boolean userClick) {
        if(this.listener != null && this.listener.get() != null) this.listener.get().onPlayWordSound(word, userClick);
    }
    void notifyLockedDifficulty(int diff) {
        if(this.listener != null && this.listener.get() != null) this.listener.get().onLockeDiffSelected(diff);
    }

    void setItemSelected(Word word, boolean selected)
    {
        // Outside selection mode, expanding and collapsing leave selectedIds as they are.
        if(!this.selectionMode) return;
        if(selected) this.selectedIds.add(word.wordId);
        else this.selectedIds.remove(word.wordId);
    }

    public void saveState(Bundle bundle) {
        // Saves only the expanded word ids; restoreState replaces the set without rebinding, so
        // rows change on their next bind.
        bundle.putIntegerArrayList("siEW", new ArrayList<>(this.selectedIds));
    }
    public void restoreState(Bundle bundle) {
        ArrayList<Integer> tmp = bundle.getIntegerArrayList("siEW");
        if(tmp != null) this.selectedIds = new HashSet<Integer>(tmp);
        else this.selectedIds = new HashSet<>();
    }
    public void enableSelectionMode() {
        // Rebinds only on-screen rows whose word is already in selectedIds, so populateHolder
        // expands them; off-screen rows pick the state up when bound.
        this.selectionMode = true;
        for(int k = 0; k < this.recyclerView.getChildCount(); ++k) {
            if(this.recyclerView.getChildAt(k) == null) continue;
            WordViewHolder holder = (WordViewHolder) this.recyclerView.getChildViewHolder(this.recyclerView.getChildAt(k));
            if(holder == null || holder.item == null) continue;
            if(this.selectedIds.contains(holder.item.wordId)) this.notifyItemChanged(this.recyclerView.getChildAdapterPosition(this.recyclerView.getChildAt(k)));
        }
    }
    public void collapseExpanded() {
        for(int k = 0; k < this.recyclerView.getChildCount(); ++k) {
            if(this.recyclerView.getChildAt(k) == null) continue;
            WordViewHolder holder = (WordViewHolder) this.recyclerView.getChildViewHolder(this.recyclerView.getChildAt(k));
            if(holder == null || holder.item == null) continue;
            // Collapsing goes through setExpanded, so in selection mode the ids also leave
            // selectedIds.
            if(holder.isExpanded()) holder.setExpanded(false, false);
        }
    }
    public void captureExpandedSelection()
    {
        // Replaces selectedIds with the ids of the expanded on-screen rows; rows scrolled off
        // screen are not counted.
        this.selectedIds.clear();
        for(int k = 0; k < this.recyclerView.getChildCount(); ++k) {
            if(this.recyclerView.getChildAt(k) == null) continue;
            WordViewHolder holder = (WordViewHolder) this.recyclerView.getChildViewHolder(this.recyclerView.getChildAt(k));
            if(holder == null || holder.item == null) continue;
            if(holder.isExpanded()) this.selectedIds.add(holder.item.wordId);
        }
    }
    //internal
    private void setItems(List<Word> items)
    {
        // Builds displayItems in two passes. First, free words are copied and each run of locked
        // words sharing level and parent becomes one summary row. Then each header is inserted
        // before the rows whose parentId is its id, which needs items grouped by category in
        // headerItems order. Example: headers A(1) and B(2) with words [x p1, y p1, z p2] give [A,
        // x, y, B, z] and headerPositions {0→1, 3→2}.
        this.allItems = items;
        this.displayItems = new ArrayList<>(items.size());
        for(int i = 0; i < items.size(); )
        {
            Word w = items.get(i);
            // free words are shown as they are
            if(w.level <= freeLimit)
            {
                this.displayItems.add(w);
                ++i;
            }
            else
            {
                // this word is from a locked section, add section as 1 item
                int level = w.level;
                int parent = w.parentId;
                // @i will be updated in the following loop
                int k, wordsInCategory = 0;
                // Counts the run and leaves k at the first row outside it, which becomes the next
                // i.
                for(k = i; k < items.size(); ++k)
                {
                    // A run ends on a level or parent change, so each locked row belongs to one
                    // parent.
                    if(items.get(k).level != level || items.get(k).parentId != parent) break;
                    ++wordsInCategory;
                }
                i = k;
                Word category = new Word(wordsInCategory, parent, null, null, level, false, true);
                this.displayItems.add(category);
            }
        }
        // conjure headers
        this.headerPositions.clear();
        int ih = 0;
        for(int k = 0; k < this.headerItems.size(); ++k)
        {
            Word header = this.headerItems.get(k);
            // Each insertion shifts later rows by one; positions recorded here stay correct
            // because headers are inserted front to back.
            this.displayItems.add(ih, header);
            this.headerPositions.append(ih, header.wordId);
            ++ih;
            // skip the words of this category
            for(; ih < this.displayItems.size() && this.displayItems.get(ih).parentId == header.wordId; ++ih);
        }
        // init indices
        this.visibleIndices = new ArrayList<>();
        // Every row starts visible, as with an empty query.
        for(int k = 0; k < this.displayItems.size(); ++k) this.visibleIndices.add(k);
    }
    private void handleItemClick(View view)
    {
        WordViewHolder holder = WordViewHolder.holderOf(view);
        if(holder == null) return;
        // A tap toggles expansion with animation, which also plays the word's sound when
        // expanding.
        boolean expand = !holder.isExpanded();
        holder.setExpanded(expand, true);
        this.lastHolder = new WeakReference<>(holder);
    }
    private void attachClickListener(final Context context, WordViewHolder holder)
    {
        holder.touchView.setOnClickListener(itemClickListener);
    }
    private void populateHolder(Context context, WordViewHolder holder, int index)
    {
        Word w = displayItems.get(index);
        // Expansion comes from selectedIds, not from the holder's previous row.
        final boolean expand = this.selectedIds.contains(w.wordId);
        // Clearing item and state first lets setExpanded apply to a recycled holder without the
        // previous row's category or locked checks and without touching selectedIds; bindItem then
        // sets the new item.
        holder.item = null;
        holder.state = WordViewHolder.ItemState.VS_NORMAL;
        holder.setExpanded(expand, false);
        holder.bindItem(w, query);
    }
}
