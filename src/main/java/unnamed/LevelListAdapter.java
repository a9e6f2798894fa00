/*
 * Backs a RecyclerView that shows a word list as an endless loop. With any words present it
 * reports Integer.MAX_VALUE / 2 rows and maps each row to a word by wrapping the position modulo
 * the word count, starting from an offset near the middle that lines up with word 0. One row at a
 * time can be the selection, stored as a row position together with a weak reference to its
 * holder; clicks, rebinding and setSelectionEnabled keep the holder's check mark and the listener
 * in step with it. Rows show a progress bar filled from StatTracker scores for the IS_L1 and IS_L2
 * types and a rank icon for IS_L3. A pending update can place override words at given rows until
 * applyPendingUpdate swaps in the pending list.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norvotix.base.R;
import com.norvotix.base.ui.components.AutoScaleTextView;
import com.norvotix.base.ui.components.ISImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LevelListAdapter extends RecyclerView.Adapter {

    public interface SelectionListener {

        void onItemSelected(int adapterPosition, Word item, boolean isUserInteraction, ChangeDirection direction);

        void onBindIcon(ISImageView icon, int wordId);
    }

    public enum ChangeDirection {
        CD_FROM_START,
        CD_FROM_END,
        CD_UNCHANGED
    }

    private String keyPrefix = "isra_";

    private final Context context;
    private final GameListManager.ISLevel levelType;
    private final WeakReference<SelectionListener> listenerRef;
    private List<Word> items;
    private int itemCount;
    private final View.OnClickListener clickListener;

    private int selectedPosition;    // only valid at items index range
    private WeakReference<LevelViewHolder> selectedHolderRef;
    /**
     * Whether the selected row shows its check mark; setSelectionEnabled and
     * setSelectionEnabledSilently force it on for IS_L1.
     */
    private boolean selectionEnabled;

    private int difficulty;
    /**
     * Row position of word 0 near the middle of the endless range, set by updateOffset; positions
     * given to the listener are relative to it.
     */
    private int offset;

    // pending update places items to list before anim start,
    // and all positions fall under offset
    private final SparseArray<Word> overrideItems;
    private boolean hasPendingUpdate;
    /**
     * Row whose holder is checked during binding while a pending update is in place.
     */
    private int pendingPosition;
    private List<Word> pendingItems;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((LevelViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public LevelListAdapter(Context context, SelectionListener listener, GameListManager.ISLevel type) {
        this.context = context;
        levelType = type;
        listenerRef = new WeakReference<>(listener);
        items = new ArrayList<>();
        itemCount = 0;

        this.clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onItemClicked(view);
            }
        };

        keyPrefix += "-" + type;
        selectedPosition = -1;
        selectedHolderRef = null;
        // Only IS_L1 starts with the check mark shown.
        selectionEnabled = type == GameListManager.ISLevel.IS_L1;
        offset = 0;
        overrideItems = new SparseArray<>();
        hasPendingUpdate = false;
        pendingItems = null;
        pendingPosition = -1;
    }

    /**
     * A null list is ignored. The offset is recomputed only for a non-empty list because
     * updateOffset divides by the word count, and itemCount must be set first since updateOffset
     * reads it through getItemCount.
     */
    private void applyItems(List<Word> list, boolean notify) {
        if (list == null) return;

        items = list;
        itemCount = items.size();

        if (list.size() > 0)
            updateOffset();

        if (notify)
            notifyDataSetChanged();
    }

    public void setItems(List<Word> list) {
        applyItems(list, true);
    }

    /**
     * Writes the same parentId into every current word; IS_L3 rows pass it to getTypePoints, and
     * every row tests it with isExtendedId when binding.
     */
    public void setAllItemFlag(int flag) {
        for (Word word : items)
            word.parentId = flag;
    }

    /**
     * Takes a word-list index and turns it into a row position by adding offset. It is ignored
     * while selection is disabled, and the holder reference is dropped so the next bind of that
     * row re-establishes it.
     */
    public void updateSelectedPosition(int position) {
        position += offset;

        if (selectionEnabled) {
            selectedPosition = position;
            selectedHolderRef = null;
        }
    }

    public boolean hasPending() {
        return hasPendingUpdate;
    }

    /**
     * The flag is cleared before the null check, so a pending update without a list is discarded
     * and false is returned.
     */
    public boolean applyPendingUpdate() {
        if (!hasPendingUpdate) return false;

        hasPendingUpdate = false;
        if (pendingItems == null) return false;

        setItems(pendingItems);
        pendingItems = null;
        pendingPosition = -1;

        return true;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public GameListManager.ISLevel getLevelType() {
        return levelType;
    }

    public boolean isSelectionEnabled() {
        return selectionEnabled;
    }

    public Word getItem(int position) {
        // While an update is pending, override words placed at specific rows take precedence over
        // the wrapped list.
        if (hasPendingUpdate) {
            Word item = overrideItems.get(position);

            if (item != null)
                return item;
        }

        return items.get(wrapIndex(position));
    }

    /**
     * Java's % keeps the dividend's sign, so negative results are lifted into 0 to itemCount - 1:
     * -13 with 10 words gives -3, then 7. itemCount must be non-zero or the modulo throws.
     */
    private int wrapIndex(int index) {
        int w = index % itemCount;

        while (w < 0)
            w += itemCount;

        return w;
    }

    public int getRealItemCount() {
        return itemCount;
    }

    public int getOffset() {
        return offset;
    }

    public void bindHolder(LevelViewHolder holder, int position) {
        bindHolderData(context, holder, position);
    }

    public LevelViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_level_list_item, parent, false);

        LevelViewHolder holder = new LevelViewHolder(view, this);
        setupViewHolder(context, holder);

        return holder;
    }

    /**
     * Only the selected row and the enable flag are saved; the words and the offset are not.
     */
    public void saveState(Bundle outState) {
        outState.putInt("isra_is1", selectedPosition);
        outState.putBoolean("isra_is2", selectionEnabled);
    }

    public void restoreState(Bundle savedState) {
        selectedPosition = savedState.getInt("isra_is1", -1);
        selectionEnabled = savedState.getBoolean("isra_is2");
    }

    public void setSelectionEnabled(boolean enabled) {
        // IS_L1 cannot turn selection off, and a call that changes nothing returns before touching
        // the holder or the listener.
        if (levelType == GameListManager.ISLevel.IS_L1) enabled = true;
        if (selectionEnabled == enabled) return;

        selectionEnabled = enabled;

        if (selectedHolderRef != null && selectedHolderRef.get() != null)
            selectedHolderRef.get().setChecked(enabled);

        // The listener gets the row relative to offset, which falls outside the word range once
        // the user has scrolled past one full cycle, and the new enabled state as its boolean.
        if (listenerRef.get() != null && selectedPosition >= 0)
            listenerRef.get().onItemSelected(selectedPosition - offset, getItem(selectedPosition),
                    enabled, ChangeDirection.CD_UNCHANGED);
    }

    /**
     * Same forcing rule as setSelectionEnabled, but neither the holder nor the listener is told.
     */
    public void setSelectionEnabledSilently(boolean enabled) {
        selectionEnabled = enabled;

        if (levelType == GameListManager.ISLevel.IS_L1)
            selectionEnabled = true;
    }

    public void bindHolderAt(int position, LevelViewHolder holder) {
        if (position < 0 || holder == null)
            return;

        bindHolderData(context, holder, position);
    }

    /**
     * Acts only on a holder bound to a row other than the selection whose check drawable still
     * shows checked.
     */
    public void syncCheckedState(int position, LevelViewHolder holder) {
        if (position != selectedPosition && holder != null) {
            if (holder.checkView.getDrawableChecked())
                holder.checkView.transitionTo(true, false);
        }
    }

    public void selectItem(int position, LevelViewHolder holder, boolean animate) {
        // Re-selecting the same row only refreshes the weak holder reference, since RecyclerView
        // can bind a row to a different holder after scrolling.
        if (selectedPosition == position) {
            if (selectedHolderRef == null || selectedHolderRef.get() != holder)
                selectedHolderRef = new WeakReference<>(holder);

            return;
        }

        ChangeDirection direction = ChangeDirection.CD_UNCHANGED;
        // Direction compares row positions: moving from 100 to 103 gives CD_FROM_END and to 97
        // gives CD_FROM_START; with no earlier selection it stays CD_UNCHANGED.
        if (selectedPosition >= 0) {
            direction = position - selectedPosition > 0 ?
                    ChangeDirection.CD_FROM_END : ChangeDirection.CD_FROM_START;
        }

        // The old holder is unchecked without animation before the reference is replaced.
        if (selectedHolderRef != null && selectedHolderRef.get() != null)
            selectedHolderRef.get().setCheckedWithAnim(false, false);

        selectedPosition = position;
        selectedHolderRef = new WeakReference<>(holder);

        if (selectionEnabled && holder != null) {
            holder.setCheckedWithAnim(true, animate);
        }

        // Non-animated selections always report CD_UNCHANGED.
        if (!animate)
            direction = ChangeDirection.CD_UNCHANGED;

        if (listenerRef.get() != null)
            listenerRef.get().onItemSelected(selectedPosition - offset,
                    getItem(selectedPosition), selectionEnabled, direction);
    }

    private void onItemClicked(View view) {
        // The click arrives on the touch area, which carries a weak reference to its holder under
        // the touch_wrapper tag key.
        LevelViewHolder holder = LevelViewHolder.fromView(view);
        if (holder == null) return;

        int position = holder.getAdapterPosition();

        // Tapping a different row always enables selection and selects it with animation.
        if (position != selectedPosition) {
            selectionEnabled = true;
            selectItem(position, holder, true);
            return;
        }

        selectedHolderRef = new WeakReference<>(holder);

        // Tapping the selected row again toggles the check mark for every level type except IS_L1.
        if (levelType != GameListManager.ISLevel.IS_L1) {
            setSelectionEnabled(!holder.isChecked());
            return;
        }

        // For IS_L1 the flag is set first, so setSelectionEnabled(true) sees no change and returns
        // without touching the holder or the listener.
        selectionEnabled = true;
        setSelectionEnabled(true);
    }

    private void updateOffset() {
        // Rounds the middle row down to a multiple of the word count so that it maps to word 0:
        // with 10 words, 1073741823 / 2 = 536870911, which becomes 536870910.
        offset = getItemCount() / 2 / getRealItemCount() * getRealItemCount();
    }

    @SuppressLint("NewApi")
    private void setupViewHolder(Context context, LevelViewHolder holder) {
        holder.touchArea.setOnClickListener(clickListener);

        switch (levelType) {
            case IS_L1: {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
                holder.progressBar.setProgressDrawable(
                        ProgressDrawables.getProgressDrawable(context));
                holder.titleText.setAllCaps(true);

            } break;

            case IS_L2: {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
                holder.progressBar.setProgressDrawable(ProgressDrawables.getProgressDrawable(context));

            } break;

            case IS_L3: {
                holder.progressBar.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.VISIBLE);

            } break;
        }
    }

    private void bindHolderData(Context context, LevelViewHolder holder, int position) {
        // property checkView
        if (position == selectedPosition) {
            // When the selected row is bound to a recycled holder, the weak reference moves to
            // that holder, and the check is set without animation so scrolling does not replay it.
            if (selectionEnabled)
                selectedHolderRef = new WeakReference<>(holder);

            if (selectionEnabled && !holder.isChecked())
                holder.setCheckedWithAnim(true, false);
        } else {
            holder.setCheckedWithAnim(false, false);
        }

        // during pending update, check incoming word
        if (hasPendingUpdate && position == pendingPosition)
            holder.setCheckedWithAnim(true, false);

        Word word = getItem(position);

        // property titleText
        holder.titleText.setTag(word.wordId);
        String n = word.translation;

        // The text is replaced only when it differs, which avoids rerunning autoScale on every
        // bind.
        if (!n.equals(holder.titleText.getText())) {
            holder.titleText.setText(n);
            holder.titleText.autoScale();
        }

        // property checkView tag
        if (!holder.matchesItemId(word.wordId)) {
            // The icon is bound only when this holder last showed a different word, as tracked
            // through setItemId.
            listenerRef.get().onBindIcon(holder.checkView, word.wordId);
            holder.setItemId(word.wordId);
        }

        // progress/iconView
        StatTracker scoreTracker = AppGlobal.requireInstance().getScoreTracker();

        switch (levelType) {
            case IS_L1: {
                double average = scoreTracker.getAverage(word.wordId, difficulty);
                setProgressBarValue(holder.progressBar, average);

            } break;

            case IS_L2: {
                double probability = scoreTracker.getProbability(word.wordId, difficulty);
                setProgressBarValue(holder.progressBar, probability);

            } break;

            case IS_L3: {
                // For IS_L3 the word id is used as a GameType ordinal, so it must lie within that
                // enum's range.
                GameTypes.GameType gameType = GameTypes.GameType.values()[word.wordId];
                double popularity = scoreTracker.getTypePoints(gameType, word.parentId, difficulty);

                int place = 0;
                // Scores within 0.001 of zero give place 0; others are scaled by 3/1000 and
                // rounded, never below 1. A score of 500 gives 1.5, rounded to 2, and a score of
                // 100 gives 0.3, raised to 1.
                if (Math.abs(popularity) > 0.001) {
                    double pn = popularity * 3.0 / 1000;
                    place = Math.max(1, (int) Math.round(pn));
                }

                // getIconId picks from a table laid out in rows of four icons, with the place as
                // the column.
                int iid = ProgressDrawables.getIconId(place, 3, difficulty);
                Integer old = (Integer) holder.iconView.getTag();

                // The resource id is kept as the view tag so the image is reloaded only when it
                // changes; the Integer is unboxed for the comparison.
                if (old == null || old != iid) {
                    holder.iconView.setTag(iid);
                    holder.iconView.setImageResource(iid);
                }

            } break;
        }

        // An extended id on either the word or its parent hides both the icon and the progress
        // bar.
        boolean extendedId = Word.WordLists.isExtendedId(word.wordId) || Word.WordLists.isExtendedId(word.parentId);
        updateIconVisibility(holder.iconView, holder.progressBar, extendedId);
    }

    /**
     * The value is scaled by 100 and truncated, so 0.756 gives 75; nothing happens when the bar
     * already shows that number.
     */
    private static void setProgressBarValue(ProgressBar progressBar, double value) {
        int total = progressBar.getMax();
        int value_ = (int) (value * 100);

        if (progressBar.getProgress() != value_) {
            // Dropping max and progress to zero before setting them puts the bar through an
            // explicit change, followed by layout and redraw requests.
            progressBar.setMax(0);
            progressBar.setProgress(0);

            progressBar.setMax(total);
            progressBar.setProgress(value_);

            progressBar.requestLayout();
            progressBar.invalidate();
        }
    }

    private void updateIconVisibility(ImageView iconView, ProgressBar progressBar, boolean extendedId) {
        // Apart from extended ids, IS_L3 shows only the icon and the other types only the progress
        // bar.
        if (extendedId || levelType != GameListManager.ISLevel.IS_L3)
            iconView.setVisibility(View.GONE);
        else
            iconView.setVisibility(View.VISIBLE);

        if (extendedId || levelType == GameListManager.ISLevel.IS_L3)
            progressBar.setVisibility(View.GONE);
        else
            progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // 1073741823 rows make the list effectively endless in both directions from offset; an
        // empty list has no rows.
        return itemCount == 0 ? 0 : Integer.MAX_VALUE / 2;
    }

    /**
     * Holds one row's views. Its checked state lives in a tag on touchArea, and a weak reference
     * to the holder is stored on that view so click handling can recover it.
     */
    public static final class LevelViewHolder extends RecyclerView.ViewHolder
            implements View.OnLongClickListener, View.OnTouchListener {

        final LevelListAdapter adapter;
        final View rootView;

        final AutoScaleTextView titleText;
        final ImageView iconView;
        final ProgressBar progressBar;
        final ISImageView checkView;
        final View touchArea;
        final float touchSlop;

        public LevelViewHolder(View view, LevelListAdapter adapter) {
            super(view);

            this.adapter = adapter;
            rootView = view;
            titleText = (AutoScaleTextView) view.findViewById(R.id.list_item_text);
            iconView = (ImageView) view.findViewById(R.id.level_icon);
            progressBar = (ProgressBar) view.findViewById(R.id.level_progress_bar);
            checkView = (ISImageView) view.findViewById(R.id.check_icon);
            touchArea = view.findViewById(R.id.touch_wrapper);
            // Touch and long-click drive only the dimming feedback, and both handlers return false
            // so the press is not consumed.
            touchArea.setOnTouchListener(this);
            touchArea.setOnLongClickListener(this);
            tagHolder();

            // Ensures the checked tag exists before isChecked can unbox it.
            setChecked(false);  // initial state

            ViewConfiguration vc = ViewConfiguration.get(view.getContext());
            touchSlop = vc.getScaledTouchSlop();
        }

        public void reset() {
            iconView.setImageBitmap(null);
            checkView.setImageBitmap(null);
            checkView.setImageBitmap(null);
            checkView.clearDrawables();
        }

        public void setChecked(boolean check) {
            setCheckedWithAnim(check, true);
        }

        public void setCheckedWithAnim(boolean check, boolean animate) {
            touchArea.setTag(2131231187, check);

            // Animates only when asked to and when the drawable's shown state actually changes.
            boolean anim = animate && checkView.getDrawableChecked() != check;
            checkView.setChecked(check, anim);
        }

        public boolean isChecked() {
            // Reads the flag written by setCheckedWithAnim; the constructor's setChecked(false)
            // guarantees it is present.
            return (Boolean) touchArea.getTag(2131231187);
        }

        public static LevelViewHolder fromView(View view) {
            // Returns null for views that never went through tagHolder or whose holder has been
            // collected.
            WeakReference<?> ref = (WeakReference<?>) view.getTag(R.id.touch_wrapper);

            if (ref != null)
                return (LevelViewHolder) ref.get();
            else
                return null;
        }

        public void setItemId(int itemId) {
            checkView.setTag(R.id.check_icon, itemId);
        }

        public boolean matchesItemId(int old) {
            Integer icon = (Integer) checkView.getTag(R.id.check_icon);
            // A view with no stored id never matches, which forces the first icon bind.
            return icon != null && icon.equals(old);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The title stays dimmed after a long press until the finger moves beyond the touch
            // slop, lifts, or the gesture is cancelled.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE: {
                    float x = event.getX(), y = event.getY();

                    if (!AppUtils.isPointInView(view, x, y, touchSlop)) {
                        undim();
                    }

                } break;

                case MotionEvent.ACTION_UP:
                    undim();

                    break;

                case MotionEvent.ACTION_CANCEL:
                    undim();

                    break;
            }

            return false;
        }

        /**
         * Returning false leaves the long press unhandled, so the click listener still fires on
         * release.
         */
        @Override
        public boolean onLongClick(View view) {
            dim();
            return false;
        }

        private void dim() {
            titleText.setAlpha(0.5f);
        }

        private void undim() {
            titleText.setAlpha(1.0f);
        }

        private void tagHolder() {
            touchArea.setTag(R.id.touch_wrapper, new WeakReference<>(this));
        }
    }

    /**
     * Supplies the progress bar drawable and picks rank icons from a fixed table of three rows of
     * four.
     */
    static final class ProgressDrawables {

        private static final int[] levelIcons = {
                R.drawable.level_1_1, R.drawable.level_1_2,
                R.drawable.level_1_3, R.drawable.level_1_4,
                R.drawable.level_music_1_1, R.drawable.level_music_1_2,
                R.drawable.level_music_1_3, R.drawable.level_music_1_4,
                R.drawable.level_sound_1_1, R.drawable.level_sound_1_2,
                R.drawable.level_sound_1_3, R.drawable.level_sound_1_4
        };

        /**
         * g counts the places per row minus one, so g + 1 is the row length, and the row comes
         * from AppPreferences.previous(difficulty). With row 1 and place 2, the index is 1 * 4 + 2
         * = 6.
         */
        static int getIconId(int w, int g, int difficulty) {
            g += 1;

            int p = AppPreferences.previous(difficulty);
            return levelIcons[p * g + w];
        }

        static Drawable getProgressDrawable(Context context) {
            Resources r = context.getResources();
            return AppUtils.getResourceDrawable(r, R.drawable.ratio_progressbar);
        }
    }
}
