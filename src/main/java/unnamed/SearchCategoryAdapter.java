/*
 * RecyclerView adapter for a two-level category list of header words with child words, where at
 * most one header is expanded and at most one row is checked. visibleItems holds every header and
 * child in order. headerPositions holds each header's index in it plus an end marker.
 * visiblePositions maps adapter positions to visibleItems indices for the rows currently shown.
 * onCategoryClick expands or collapses by editing visiblePositions and then posting RecyclerView
 * notifications; checkedPosition is an adapter position, and every check change is reported to the
 * listener. The adapter must be attached to a SearchCatRecyclerView, because
 * onAttachedToRecyclerView casts to it.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norvotix.base.R;
import com.norvotix.base.ui.components.AutoScaleTextView;
import com.norvotix.base.ui.components.ISImageView;
import com.norvotix.base.ui.components.ItemSeparator;
import com.norvotix.base.ui.search.SearchCatRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchCategoryAdapter extends RecyclerView.Adapter<SearchCategoryAdapter.CategoryViewHolder> {
    private final Context context;
    private final WeakReference<CategoryListener> listener;
    /**
     * Flat list of all non-extended headers, each followed by its non-extended children, whether
     * or not they are shown.
     */
    private List<Word> visibleItems;
    /**
     * Full child list kept when setItems runs with keepAll; setCheckedItems uses it and allItems
     * to restore the unfiltered list.
     */
    private List<Word> originalItems;
    /**
     * One-shot flag: the first setItems call that passes a header clears it.
     */
    private boolean expandOnLoad;
    /**
     * Index in visibleItems of each header, plus a final entry equal to visibleItems.size().
     * Header i's children therefore lie strictly between entries i and i+1.
     */
    private List<Integer> headerPositions;
    /**
     * Adapter position to visibleItems index for each shown row; its size is the item count.
     */
    private List<Integer> visiblePositions;
    private final View.OnClickListener clickListener;
    /**
     * Adapter position of the checked row, or -1.
     */
    private int checkedPosition;
    /**
     * Index into headerPositions of the expanded header, or -1.
     */
    private int expandedHeader;

    private SearchCatRecyclerView recyclerView;
    private List<Word> allItems;

    public SearchCategoryAdapter(Context context, CategoryListener listener, boolean expandedByDefault) {
        this.context = context;
        this.listener = new WeakReference<>(listener);
        this.visibleItems = new ArrayList<>();
        this.headerPositions = new ArrayList<>();
        this.visiblePositions = new ArrayList<>();
        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCategoryClick(view);
            }
        };
        this.checkedPosition = -1;
        this.expandedHeader = -1;
        this.recyclerView = null;
        this.allItems = null;
        this.originalItems = null;
        expandOnLoad = expandedByDefault;
    }

    public void setItems(List<Word> parent, List<Word> children, boolean keepAll) {
        if (keepAll) {
            allItems = new ArrayList<>(parent);
            originalItems = new ArrayList<>(children);
        }
        // Rebuilding is skipped when visibleItems already has as many entries as the two inputs
        // combined; setCheckedItems sets visibleItems to null to force a rebuild.
        if (visibleItems != null && visibleItems.size() == parent.size() + children.size())
            return;
        visibleItems = new ArrayList<>();
        headerPositions = new ArrayList<>();
        visiblePositions = new ArrayList<>();
        for (Word word : parent) {
            if (Word.WordLists.isExtendedId(word.wordId))
                continue;
            visibleItems.add(word);
            headerPositions.add(visibleItems.size() - 1);
            visiblePositions.add(visibleItems.size() - 1);
            for (Word child : Word.WordLists.filterByParent(children, word.wordId)) {
                if (Word.WordLists.isExtendedId(child.wordId))
                    continue;
                visibleItems.add(child);
                // Children become visible only on the expand-on-load pass with keepAll; otherwise
                // every header starts collapsed.
                if (expandOnLoad && keepAll) {
                    visiblePositions.add(visibleItems.size() - 1);
                }
            }
            // After the first header, state marks header 0 as expanded and adapter position 1, its
            // first child, as checked.
            if (expandOnLoad) {
                expandOnLoad = false;
                expandedHeader = 0;
                checkedPosition = 1;
            }
        }
        // End marker. For headers A (children a1, a2) and B (child b1), visibleItems is
        // [A,a1,a2,B,b1] and headerPositions is [0,3,5].
        headerPositions.add(visibleItems.size());
        if (recyclerView != null) {
            recyclerView.setCanScroll(true);
        }
        notifyDataSetChanged();
    }

    /**
     * A non-null selection whose size differs from originalItems narrows the list to the selected
     * children and their parents. Otherwise the full lists are restored. Both branches need an
     * earlier setItems call with keepAll, so that allItems and originalItems exist.
     */
    public void setCheckedItems(List<Word> selected) {
        if (selected != null && selected.size() != originalItems.size()) {
            clearChecked();
            // filter selected and get corresponding parents
            Set<Integer> parentIds = new HashSet<>();
            for (int i = 0; i < selected.size(); i++) {
                parentIds.add(selected.get(i).parentId);
            }
            List<Word> parents = new ArrayList<>(parentIds.size());
            for (Integer id : parentIds) {
                parents.add(Word.WordLists.findById(allItems, id));
            }
            // Orders words by ascending wordId; the sort below reorders the caller's selected list
            // in place.
            Comparator<Word> comparator = new Comparator<Word>() {
                @Override
                public int compare(Word left, Word right) {
                    return left.wordId - right.wordId;
                }
            };
            Collections.sort(parents, comparator);
            Collections.sort(selected, comparator);
            expandedHeader = -1;
            visibleItems = null;
            setItems(parents, selected, false);
            // recyclerView is dereferenced here, so this branch needs the adapter to be attached.
            recyclerView.restorePendingState();
        } else {
            setItems(allItems, originalItems, false);
        }
    }

    /**
     * Special words are looked up by their parentId. The result is the adapter position of the
     * word's row if it is shown, or else of its header. With the example lists collapsed
     * (visiblePositions [0,3]), b1 at index 4 is hidden, so header B at index 3 gives 1.
     */
    public int positionOf(Word word) {
        if (word == null)
            return -1;
        int wordId = word.special ? word.parentId : word.wordId;
        int index = -1;
        Word parent = null;
        for (int i = 0; i < visibleItems.size(); i++) {
            if (wordId == visibleItems.get(i).wordId) {
                parent = visibleItems.get(i);
                index = i;
                break;
            }
        }
        if (parent == null)
            return -1;
        int where = visiblePositions.indexOf(index);
        if (where >= 0)
            return where;
        int headerIndex = -1;
        for (int i = 0; i < visibleItems.size(); i++) {
            if (parent.parentId == visibleItems.get(i).wordId) {
                headerIndex = i;
                break;
            }
        }
        if (headerIndex < 0)
            return -1;
        return visiblePositions.indexOf(headerIndex);
    }

    /**
     * The holder is unchecked only if it is currently bound; checkedPosition is reset either way.
     */
    public void clearChecked() {
        if (checkedPosition >= 0) {
            CategoryViewHolder holder = this.recyclerView.getViewHolderAt(checkedPosition);
            if (holder != null)
                holder.setChecked(false);
            checkedPosition = -1;
        }
    }

    /**
     * position is an adapter position. A header row only clears the check. A different row is
     * checked only when another row is already checked; with nothing checked the state is
     * unchanged.
     */
    public void setCheckedPosition(int position) {
        if (position < 0)
            return;
        if (headerPositions.indexOf(visiblePositions.get(position)) >= 0) {
            clearChecked();
            return;
        }
        if (checkedPosition >= 0 && position >= 0 && checkedPosition != position) {
            clearChecked();
            checkedPosition = position;
            CategoryViewHolder holder = this.recyclerView.getViewHolderAt(checkedPosition);
            if (holder != null) {
                holder.setChecked(true);
                notifyItemChanged(position);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = (SearchCatRecyclerView) recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public int getItemCount() {
        return this.visiblePositions.size();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // Holders are recycled, so the check is reset before binding. bindItem checks the row
        // again if it is the checked one.
        holder.setChecked(false);
        bindItem(context, holder, visiblePositions.get(position));
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_isnavigation_item, parent, false);
        CategoryViewHolder holder = new CategoryViewHolder(view, this);
        setupViewHolder(context, holder);
        return holder;
    }

    /**
     * The casts hold because every assignment to these two lists creates an ArrayList.
     */
    public void saveState(Bundle bundle) {
        bundle.putInt("scais1", checkedPosition);
        bundle.putInt("scais4", expandedHeader);
        bundle.putIntegerArrayList("scais2", (ArrayList<Integer>) visiblePositions);
        bundle.putIntegerArrayList("scais3", (ArrayList<Integer>) headerPositions);
    }

    public void restoreState(Bundle bundle) {
        checkedPosition = bundle.getInt("scais1", -1);
        // With no saved key this reads 0, not -1.
        expandedHeader = bundle.getInt("scais4");
        ArrayList<Integer> positions;
        positions = bundle.getIntegerArrayList("scais2");
        if (positions != null)
            this.visiblePositions = new ArrayList<>(positions);
        positions = bundle.getIntegerArrayList("scais3");
        if (positions != null)
            this.headerPositions = new ArrayList<>(positions);
        // Scrolls at once and again on the next message-loop turn, so the position still applies
        // if a layout pass runs in between.
        if (expandedHeader >= 0 && this.recyclerView != null) {
            this.recyclerView.scrollToPosition(expandedHeader);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(expandedHeader);
                }
            });
        }
    }

    private void onCategoryClick(View view) {
        // Clicks are ignored while the list scrolls or animates, since the posted range
        // notifications assume stable positions.
        if (this.recyclerView == null || this.recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE
                || this.recyclerView.getItemAnimator().isRunning())
            return;
        final CategoryViewHolder holder = CategoryViewHolder.from(view);
        if (holder == null)
            return;
        final int adapterPosition = holder.getAdapterPosition();
        final int actualPosition = visiblePositions.get(adapterPosition);
        final int headerPosition = headerPositions.indexOf(actualPosition);
        if (headerPosition >= 0) {
            if (this.recyclerView != null)
                this.recyclerView.setCanScroll(false);
            Handler handler = new Handler();
            int cnt;
            int c;
            int p;
            // if previous header was expanded, hide its child items
            if (expandedHeader >= 0) {
                cnt = 0;
                // s3 is the adapter position of the expanded header's first child, taken before
                // any removal.
                final int s3 = visiblePositions.indexOf(headerPositions.get(expandedHeader) + 1);
                // Removes each shown child of the expanded header. With headerPositions [0,3,5]
                // and visiblePositions [0,1,2,3], indices 1 and 2 go, leaving [0,3], with s3 1 and
                // count 2.
                for (c = headerPositions.get(expandedHeader) + 1;
                     c < headerPositions.get(expandedHeader + 1); c++) {
                    p = visiblePositions.indexOf(c);
                    if (p >= 0) {
                        cnt++;
                        visiblePositions.remove(p);
                    }
                }
                final int s4 = cnt;
                // Notifications are posted, not sent inline, so they run after this click handler
                // returns.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (s4 > 0)
                            notifyItemRangeRemoved(s3, s4);
                    }
                });
            }
            // if the clicked header is not the expanded one, show its child items
            if (expandedHeader != headerPosition) {
                // s0 is computed after the collapse, so it reflects the shortened list. Clicking B
                // on [0,3] gives s0 2 and inserts index 4, leaving [0,3,4]; the first child
                // becomes the checked row.
                final int s0 = visiblePositions.indexOf(headerPositions.get(headerPosition)) + 1;
                checkedPosition = s0;
                int s1 = 0;
                for (int i = headerPositions.get(headerPosition) + 1;
                     i < headerPositions.get(headerPosition + 1); i++) {
                    visiblePositions.add(s0 + s1, i);
                    s1++;
                }
                final int s2 = s1;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemRangeInserted(s0, s2);
                    }
                });
                expandedHeader = headerPosition;
            }
            else {
                // Clicking the expanded header collapses it and clears the check.
                expandedHeader = -1;
                checkedPosition = -1;
            }
            // Rebinding the header updates its separator, which shows a triangle only for the
            // expanded header.
            bindItem(context, holder, actualPosition);
            // After 500 ms scrolling is turned back on; if a header is expanded, the row after the
            // clicked one is highlighted and the list scrolls.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (expandedHeader >= 0) {
                        highlightNext(adapterPosition);
                        recyclerView.setCanScroll(true);
                        recyclerView.smoothScrollToPosition(expandedHeader);
                    }
                    else {
                        recyclerView.setCanScroll(true);
                    }
                }
            }, 500);
        }
        else {
            // A checked child is unchecked; otherwise the previous check is removed from its bound
            // holder and this row is recorded. The holder's state is flipped below in both cases.
            if (holder.isChecked()) {
                checkedPosition = -1;
            } else {
                if (checkedPosition >= 0) {
                    CategoryViewHolder oldHolder = this.recyclerView.getViewHolderAt(checkedPosition);
                    if (oldHolder != null)
                        oldHolder.setChecked(false);
                }
                checkedPosition = adapterPosition;
            }
            holder.setChecked(!holder.isChecked());
        }
        // The listener gets the checked word with true, or null with false when nothing is
        // checked.
        if (listener != null && listener.get() != null) {
            Word item = null;
            if (checkedPosition >= 0)
                item = visibleItems.get(visiblePositions.get(checkedPosition));
            listener.get().onISItemChecked(item, checkedPosition >= 0);
        }
    }

    /**
     * Checks the row after startPos only if it is a child row and some row is checked.
     */
    private void highlightNext(int startPos) {
        int next = startPos + 1;
        if (next >= visiblePositions.size())
            return;
        int value = visiblePositions.get(next);
        int index = headerPositions.indexOf(value);
        if (checkedPosition < 0 || index >= 0)
            return;
        CategoryViewHolder holder = this.recyclerView.getViewHolderAt(next);
        if (holder != null)
            holder.setChecked(true);
    }

    private void setupViewHolder(Context context, CategoryViewHolder holder) {
        holder.checkArea.setOnClickListener(clickListener);
        holder.setChecked(false);
    }

    /**
     * position is a visibleItems index. Binding stops without a live listener, because the
     * listener supplies the icon.
     */
    private void bindItem(Context context, CategoryViewHolder holder, int position) {
        if (listener == null || listener.get() == null || position >= visibleItems.size())
            return;
        Word word = visibleItems.get(position);
        listener.get().setCBImage(holder.icon, word.wordId);
        holder.title.setText(word.translation);
        boolean isHeader = headerPositions.contains(position);
        setDividersVisible(holder, isHeader);
        ItemSeparator.SeparatorType type = ItemSeparator.SeparatorType.ST_LINE;
        if (isHeader) {
            int headerIndex = headerPositions.indexOf(position);
            if (this.expandedHeader == headerIndex)
                type = ItemSeparator.SeparatorType.ST_TRIANGLE;
        }
        holder.separator.setSeparatorType(type);
        // checkedPosition is an adapter position, so the visibleItems index is mapped back before
        // the comparison.
        int pos = visiblePositions.indexOf(position);
        if (pos == this.checkedPosition)
            holder.setChecked(true);
    }

    /**
     * true hides both dividers (GONE) and false shows them; bindItem passes isHeader, so header
     * rows have no dividers.
     */
    private void setDividersVisible(CategoryViewHolder holder, boolean visible) {
        int vis = visible ? View.GONE : View.VISIBLE;
        holder.topDivider.setVisibility(vis);
        holder.bottomDivider.setVisibility(vis);
    }

    /**
     * checkArea carries the check flag and a weak reference to this holder as view tags, so the
     * shared click listener can recover the holder from the clicked view.
     */
    public static final class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener, View.OnLongClickListener {
        final AutoScaleTextView title;
        final ISImageView icon;
        final ItemSeparator separator;
        final LinearLayout container;
        final View topDivider;
        final View bottomDivider;
        final View checkArea;
        final SearchCategoryAdapter owner;
        final View root;
        final float touchSlop;

        public CategoryViewHolder(View itemView, SearchCategoryAdapter owner) {
            super(itemView);
            this.owner = owner;
            this.root = itemView;
            this.title = (AutoScaleTextView) itemView.findViewById(R.id.isTitle);
            this.icon = (ISImageView) itemView.findViewById(R.id.isImage);
            this.separator = (ItemSeparator) itemView.findViewById(R.id.separator);
            this.container = (LinearLayout) itemView.findViewById(R.id.container);
            this.topDivider = itemView.findViewById(R.id.top_divider);
            this.bottomDivider = itemView.findViewById(R.id.bottom_divider);
            this.checkArea = itemView.findViewById(R.id.check_area);
            this.checkArea.setOnTouchListener(this);
            this.checkArea.setOnLongClickListener(this);
            tagSelf();
            setChecked(false);
            ViewConfiguration vc = ViewConfiguration.get(itemView.getContext());
            touchSlop = vc.getScaledTouchSlop();
        }

        public void setChecked(boolean checked) {
            setCheckedAnimated(checked, true);
        }

        /**
         * The flag lives in the check area's tag; the icon animates only when asked to and when
         * its drawable state actually changes.
         */
        public void setCheckedAnimated(boolean checked, boolean animate) {
            this.checkArea.setTag(R.id.tag_checked, checked);
            icon.setChecked(checked, animate && icon.getDrawableChecked() != checked);
        }

        /**
         * Unboxes the tag; the constructor's setChecked call sets it before any read.
         */
        public boolean isChecked() {
            return (boolean) this.checkArea.getTag(R.id.tag_checked);
        }

        /**
         * Gives null when the view has no reference tag or the holder has been collected.
         */
        public static CategoryViewHolder from(View view) {
            WeakReference<CategoryViewHolder> ref = (WeakReference<CategoryViewHolder>) view.getTag(R.id.tag_ref);
            if (ref != null)
                return ref.get();
            return null;
        }

        /**
         * Long press dims the title; up, cancel, or a move outside the view plus touch slop
         * restores it. Returning false lets click and long-click handling go on.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_UP: {
                    undim();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (!AppUtils.isPointInView(v, event.getX(), event.getY(), touchSlop))
                        undim();
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    undim();
                    break;
                }
            }
            return false;
        }

        private void dim() {
            this.title.setAlpha(0.5f);
        }

        private void undim() {
            this.title.setAlpha(1.0f);
        }

        private void tagSelf() {
            this.checkArea.setTag(R.id.tag_ref, new WeakReference<>(this));
        }

        @Override
        public boolean onLongClick(View v) {
            dim();
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }

    /**
     * Reports check changes and supplies the icon image for each word id.
     */
    public interface CategoryListener {
        void onISItemChecked(Word word, boolean checked);
        void setCBImage(ISImageView view, int imageId);
    }
}
