/*
 * Shows one toggle button per difficulty level, where the level ids, their checked states and the
 * initially selected level come from the fragment arguments read in onCreate. onCreate builds
 * sparse arrays keyed by level id for checked states, labels, subtitles and buttons; onCreateView
 * inflates the layout, binds each button in key order and takes the hosting activity as the result
 * listener. Each toggle goes through the static DifficultyCheckListener back into onButtonToggled,
 * which keeps one button checked and reports a newly checked level to the activity. onDestroyView
 * cuts the listener's link to the fragment and drops the result listener.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.norvotix.base.R;

import java.lang.ref.WeakReference;

/** @ingroup Gui
 *  A simple fragment embedding three toggle buttons for selecting the difficulty level.
 */
public class DifficultyFragment extends Fragment  {

    //============================================================
    //  Internal toggle click listener
    //============================================================

    static class DifficultyCheckListener implements CompoundButton.OnCheckedChangeListener {

        //============================================================
        //  State
        //============================================================

        private DifficultyFragment owner;

        //============================================================
        //  Constructor and basic operation
        //============================================================

        public DifficultyCheckListener(DifficultyFragment owner) {
            this.owner = owner;
        }

        /**
         * Drops the back-reference so a listener still attached to a button does not keep the
         * fragment reachable; onCheckedChanged must not be called after this, since it
         * dereferences owner.
         */
        public void clear() {
            owner = null;
        }

        //============================================================
        //  OnCheckedChangeListener
        //============================================================

        @Override
        public void onCheckedChanged(CompoundButton b, boolean checked) {
            // The cast holds because bindButtons attaches this listener only to ToggleButtons.
            owner.onButtonToggled((ToggleButton)b, checked);
        }

    }// DifficultyCheckListener

    //============================================================
    //  Result listener
    //============================================================

    public interface OnDifficultySelectedListener {
        /**
         * The only caller shown, onButtonToggled, passes true for programmatic.
         */
        void onCurrentDiffSelected(int diff, boolean programmatic);
    }

    //============================================================
    //  Internals
    //============================================================

    private WeakReference<OnDifficultySelectedListener> listener;

    /**
     * Recreated in onCreateView, because onDestroyView clears the owner of the previous instance.
     */
    private DifficultyCheckListener checkListener;

    /**
     * Keyed by level id, with null placeholders from onCreate, so bindButtons can fill each slot
     * with setValueAt by index.
     */
    private SparseArray<ToggleButton> buttons;

    /**
     * Level id whose button starts checked in bindButtons.
     */
    private int selectedDiff;
    private int count;

    /**
     * Holds the same keys as buttons, labels and subtitles, and sparse arrays keep keys sorted, so
     * index i names the same level in each; bindButtons and onButtonToggled walk levels through
     * keyAt on this array.
     */
    private SparseBooleanArray checkedStates;

    private SparseArray<String> labels;
    private SparseArray<String> subtitles;

    //============================================================
    //  Fragment Operation
    //============================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkListener = new DifficultyCheckListener(this);

        // Requires an arguments bundle holding the four keys read below; count must not exceed the
        // length of either array.
        Bundle args = getArguments();

        this.count = args.getInt("sfd0");
        final int[] ids = args.getIntArray("sfd1");
        final boolean[] checks = args.getBooleanArray("sfd2");

        this.selectedDiff = args.getInt("sfd3");

        checkedStates = new SparseBooleanArray(count);
        buttons = new SparseArray<>(count);

        labels = new SparseArray<>(count);
        subtitles = new SparseArray<>(count);

        // Every id goes into all four arrays in the same pass, which keeps their key sets and
        // index order aligned.
        for(int i = 0; i < count; i++) {
            checkedStates.append(ids[i], checks[i]);

            // getLabel and getSubtitle index by id minus one, so ids must lie in 1 to 3.
            labels.append(ids[i], getLabel(ids[i], getActivity()));
            subtitles.append(ids[i], getSubtitle(ids[i], getActivity()));

            // A null value still creates the key, which bindButtons needs for setValueAt.
            buttons.append(ids[i], null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.difficulty_frag, container, false);

        checkListener = new DifficultyCheckListener(this);
        // The hosting activity must implement OnDifficultySelectedListener or this cast throws;
        // the weak reference keeps the fragment from holding the activity.
        listener = new WeakReference<>((OnDifficultySelectedListener) getActivity());

        bindButtons(v);

        return v;
    }

    /**
     * Binds each level in ascending key order: finds its button, tags it with the level id, stores
     * it, sets its checked look, attaches the toggle listener, then sets caption and icon.
     */
    private void bindButtons(View v) {
        final StatTracker tracker = AppGlobal.requireInstance().getScoreTracker();
        // The first disabledCount positions in key order get the off icon below.
        final int disabledCount = tracker.getAdLevel();

        for (int i = 0; i < count; i++) {
            final int diff = checkedStates.keyAt(i);

            // Maps levels 1, 2 and 3 to the three button view ids in the layout.
            final int btnId = getDrawableForDiff(diff);
            final ToggleButton b = (ToggleButton)v.findViewById(btnId);

            // The tag is boxed as an Integer, which onButtonToggled reads back to learn the level.
            b.setTag(diff);

            // Index i matches the key of checkedStates at i because both arrays share the same
            // keys.
            buttons.setValueAt(i, b);

            boolean checked = diff == this.selectedDiff;
            // Runs before the listener is attached, so this initial setChecked does not reach
            // onButtonToggled.
            updateButton(diff, checked);

            b.setOnCheckedChangeListener(checkListener);

            String text = labels.get(diff) + " (" + subtitles.get(diff) + ")";

            // For level 3 while the settings report isUp false, the remaining day count is
            // appended; with 5 days the caption becomes the label, subtitle and the diff_missing
            // format filled with 5.
            if (diff == 3 && !AppGlobal.requireInstance().getSettings().isUp()) {
                int missing = AppGlobal.requireInstance().getSettings().getAdRemainingDays();
                if (missing > 0) {
                    final String k = getString(R.string.diff_missing);
                    text = text + " " + String.format(k, missing);
                }
            }

            // The same caption for both states keeps the text unchanged when the button toggles.
            b.setText(text);
            b.setTextOn(text);
            b.setTextOff(text);

            // Uses position plus one rather than the key; with disabledCount 2 and keys 1, 2, 3,
            // easy and normal get the off icon and hard the on icon.
            int icon = getIconFor(i+1, i < disabledCount);
            b.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        if(checkListener != null) {
            // Cuts the listener's owner so buttons of the destroyed view no longer reach this
            // fragment.
            checkListener.clear();
        }

        listener = null;
    }

    //============================================================
    //  Behavior
    //============================================================

    public void setItemState(int diff, boolean checked) {
        // Null before onCreate has run.
        if(checkedStates == null) {
            return;
        }

        checkedStates.put(diff, checked);

        ToggleButton b = buttons.get(diff);

        // No button is bound yet when the view has not been created.
        if(b == null) {
            return;
        }

        final int icon = getIconFor(diff, true);

        b.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }

    /**
     * A checked button gets the disabled color and is disabled, so the user cannot uncheck it by
     * tapping; unchecked buttons get the enabled color and stay tappable.
     */
    public void updateButton(int diff, boolean checked) {
        if(buttons == null) {
            return;
        }

        ToggleButton b = buttons.get(diff);

        if(b == null) {
            return;
        }

        // When the state changes and the toggle listener is attached, this re-enters
        // onButtonToggled.
        b.setChecked(checked);

        if(checked) {
            b.setTextColor(AppUtils.getResourceColor(this.getResources(), R.color.disabled));
        } else {
            b.setTextColor(AppUtils.getResourceColor(this.getResources(), R.color.enabled));
        }

        b.setEnabled(!checked);
    }

    /**
     * Reads the live widget state, unlike isItemUnchecked which reads checkedStates.
     */
    private boolean isButtonChecked(int diff) {
        if(buttons == null) {
            return false;
        }

        ToggleButton b = buttons.get(diff);

        if(b != null) {
            return b.isChecked();
        }

        return false;
    }

    public boolean isItemUnchecked(int diff) {
        if(buttons == null) {
            return false;
        }

        // SparseBooleanArray.get returns false for a missing key, so an unknown level counts as
        // unchecked; the autoboxed value is never null.
        Boolean b = checkedStates.get(diff);

        return b == null || !b;
    }

    private static String getLabel(int diff, Context ctx) {
        // Level 1 maps to index 0, so level 2 yields the normal string.
        final int[] labels = new int[] {
                R.string.easy,
                R.string.normal,
                R.string.hard
        };

        return ctx.getResources().getString(labels[diff - 1]);
    }

    private static String getSubtitle(int diff, Context ctx) {
        final int[] subtitles = new int[] {
            R.string.easy_desc,
            R.string.normal_desc,
            R.string.hard_desc
        };

        return ctx.getResources().getString(subtitles[diff - 1]);
    }

    private static int getIconFor(int diff, boolean disabled) {
        // Index 0 is a placeholder so a level indexes the array directly; iconsA holds off
        // drawables and iconsB on drawables.
        final int[] iconsA = new int[] {
                0,
                R.drawable.button_easy_off,
                R.drawable.button_normal_off,
                R.drawable.button_hard_off
        };

        final int[] iconsB = new int[] {
                0,
                R.drawable.button_easy_on,
                R.drawable.button_normal_on,
                R.drawable.button_hard_on
        };

        return disabled ? iconsA[diff] : iconsB[diff];
    }

    /**
     * Enforces a single selection: unchecking is undone when no other button is checked, and
     * checking one unchecks all others and notifies the activity.
     */
    private void onButtonToggled(ToggleButton b, boolean state) {
        final int diff = (Integer) b.getTag();

        if (!state) {
            // New state is unchecked, can't have neither selected
            boolean addendum = false;

            // Looks for any other level whose button is still checked.
            for (int i = 0; i < count; i++) {
                final int d2 = checkedStates.keyAt(i);

                if (d2 != diff && isButtonChecked(d2)) {
                    addendum = true;
                    break;
                }
            }

            // Nothing else is checked, so the button is checked again and the selection never
            // becomes empty.
            if (!addendum) {
                updateButton(diff, true);
            }
        } else {
            // Tapping level 2 while level 1 is checked unchecks 1, which re-enters this method
            // with false; level 2 is already checked, so that nested call finds another checked
            // button and leaves things as they are.
            for (int i = 0; i < count; i++) {
                final int d2 = checkedStates.keyAt(i);

                if(d2 != diff) {
                    updateButton(d2, false);
                } else {
                    updateButton(d2, true);
                }
            }

            // The activity is held weakly and may already be gone.
            if (listener != null && listener.get() != null) {
                listener.get().onCurrentDiffSelected(diff, true);
            }
        }
    }

    /**
     * Returns the toggle button's view id for a level, and 0 for a level outside 1 to 3.
     */
    private static int getDrawableForDiff(int diff) {
        switch(diff) {
            case 1:
                return R.id.diffBtnEasy;

            case 2:
                return R.id.diffBtnNormal;

            case 3:
                return R.id.diffBtnHard;

            default:
                return 0;
        }
    }

}
