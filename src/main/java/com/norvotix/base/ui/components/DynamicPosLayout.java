/*
 * Lays out children in a row or column and lets a drag gesture swap the child under the gesture
 * with its neighbor along the layout's axis. onInterceptTouchEvent turns a drag past twice the
 * system touch slop into a Direction. switchViews then finds the neighbor and either swaps at once
 * or starts SwapAnimation; the animation's end callback posts the real swap, and a non-null
 * switchAnimation blocks further switches until then. After each swap or layout pass only the
 * child at enabledViewIndex stays enabled, and the listener is told of every swap. The child order
 * is saved and restored by view id.
 */
package com.norvotix.base.ui.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

import unnamed.AppUtils;

public class DynamicPosLayout extends LinearLayout {

    public enum Direction {
        D_LEFT, D_RIGHT, D_UP, D_DOWN
    }

    private float touchStartX;
    private float touchStartY;
    private float touchSlop;
    private boolean dragging;
    /**
     * Taken once from getOrientation() in init; a later orientation change does not update it, and
     * both adjustDirection and the drag detection read it.
     */
    private boolean horizontal;
    /**
     * A position, not a view: after a swap, whichever child now sits at this index becomes the
     * enabled one. An index outside 0..childCount-1 leaves every child disabled.
     */
    private int enabledViewIndex;

    /**
     * Set from the start of an animated switch until the runnable posted in onAnimationEnd runs;
     * switchViews ignores calls while it is set.
     */
    private SwapAnimation switchAnimation;
    /**
     * Held weakly so the layout does not keep the listener reachable; it starts as an empty
     * reference rather than null.
     */
    private WeakReference<OnChildrenSwappedListener> eventHandler;

    public DynamicPosLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public DynamicPosLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public DynamicPosLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DynamicPosLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        touchStartX = 0f;
        touchStartY = 0f;
        // Twice the platform slop, so a drag must travel farther than the usual scroll threshold
        // before it counts as a swap gesture.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 2;
        dragging = false;
        horizontal = (getOrientation() == HORIZONTAL);
        switchAnimation = null;
        enabledViewIndex = 0;
        // Children are normally attached after construction, so it is the call in onLayout that
        // applies the rule to them.
        updateEnabledStates();
        eventHandler = new WeakReference<>(null);
    }

    public void setEventHandler(OnChildrenSwappedListener handler) {
        eventHandler = new WeakReference<>(handler);
    }

    /**
     * Checks, in order, that no switch is running, that there are at least two children and that
     * startView is one of them. A null startView fails the membership check and is only logged.
     * The neighbor comes from getNeighborIndex on the axis-adjusted direction, so it is always
     * adjacent to startView.
     */
    public void switchViews(View startView, Direction direction, boolean animated) {
        if (switchAnimation != null) {
            return;
        }

        Log.i("DPL", "sv >> startView=" + startView + "; dir=" + direction + "; anim=" + animated);

        // validate start view
        if (getChildCount() <= 1) {
            Log.e("DPL", "sv >> the layout needs more than one child view to perform the switch");
            return;
        }

        int startIndex = indexOfChildView(startView);
        if (startIndex < 0) {
            Log.e("DPL", "sv >> startView:" + startView + " is not part of this layout");
            return;
        }

        // validate the destination view
        int endIndex = getNeighborIndex(startIndex, adjustDirection(direction));
        if (endIndex < 0 || endIndex == startIndex) {
            Log.w("DPL", "sv >> unable to find view to switch with");
            return;
        }
        View endView = getChildAt(endIndex);

        if (animated) {
            // A new SwapAnimation is built for each switch and holds both views and their indices;
            // onAnimationEnd reads them back to do the actual reorder.
            switchAnimation = new SwapAnimation(this);
            switchAnimation.setSwapTargets(startView, startIndex, endView, endIndex);

            // enable all the views for the dragging effect
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (view != null) {
                    view.setEnabled(true);
                }
            }

            // The animation runs on this layout, not on the children; SwapAnimation moves the two
            // children itself by setting their translation.
            startAnimation(switchAnimation);
        } else {
            // Without animation the reorder happens immediately and the listener is called
            // synchronously from here.
            swapViews(startView, startIndex, endView, endIndex);
            invalidate();
        }
    }

    /**
     * Takes effect at once and is applied again after every layout pass.
     */
    public void setEnabledViewIndex(int index) {
        enabledViewIndex = index;
        updateEnabledStates();
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();

        // Posting defers the reorder to a later message rather than changing the child list inside
        // the animation-end callback. Until the runnable runs, switchAnimation stays set and new
        // switches are refused.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (switchAnimation != null) {
                    swapViewsInstant(switchAnimation.startView, switchAnimation.startIndex,
                            switchAnimation.endView, switchAnimation.endIndex);
                    switchAnimation = null;
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Reapplied on every layout, so any enabled state set directly on a child from outside is
        // overwritten here.
        updateEnabledStates();
    }

    private void updateEnabledStates() {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            // A child is enabled only when its position equals enabledViewIndex; with three
            // children and index 1, only the middle one is enabled.
            view.setEnabled(i == enabledViewIndex);
        }
    }

    private void swapViewsInstant(View vA, int indexA, View vB, int indexB) {
        // Clears the offsets SwapAnimation applied, so the re-added views sit at their new layout
        // positions instead of keeping the animated shift.
        vA.setTranslationX(0f);
        vB.setTranslationX(0f);
        swapViews(vA, indexA, vB, indexB);
    }

    /**
     * Removes both views and re-adds them with their positions exchanged, inserting at the lower
     * index first so the higher index is still valid. Trace with children [A,B,C], vA=A at 0 and
     * vB=B at 1: the removals leave [C]; adding B at 0 gives [B,C]; adding A at 1 gives [B,A,C].
     * The else branch gives the same result when vA holds the higher index.
     */
    private void swapViews(View vA, int indexA, View vB, int indexB) {
        removeView(vA);
        removeView(vB);

        if (indexA < indexB) {
            addView(vB, indexA);
            addView(vA, indexB);
        } else {
            addView(vA, indexB);
            addView(vB, indexA);
        }

        updateEnabledStates();

        // The listener runs after the new order and enabled states are in place, and only while
        // the weak reference still holds it.
        if (eventHandler != null && eventHandler.get() != null) {
            eventHandler.get().onChildrenSwapped();
        }
    }

    /**
     * Maps a gesture direction onto the layout's own axis, so a vertical drag on a row still picks
     * a left or right neighbor. In a row D_UP becomes D_LEFT and D_DOWN becomes D_RIGHT; in a
     * column D_LEFT becomes D_UP and D_RIGHT becomes D_DOWN.
     */
    private Direction adjustDirection(Direction direction) {
        Direction adjusted = direction;

        switch (direction) {
            case D_LEFT:
                if (!horizontal) {
                    adjusted = Direction.D_UP;
                }
                break;
            case D_RIGHT:
                if (!horizontal) {
                    adjusted = Direction.D_DOWN;
                }
                break;
            case D_UP:
                if (horizontal) {
                    adjusted = Direction.D_LEFT;
                }
                break;
            case D_DOWN:
                if (horizontal) {
                    adjusted = Direction.D_RIGHT;
                }
                break;
            default: break;
        }

        return adjusted;
    }

    /**
     * Returns the previous child for D_LEFT or D_UP and the next child otherwise, bouncing back at
     * either end. With three children, index 0 toward D_LEFT gives 1 and index 2 toward D_RIGHT
     * gives 1. With at least two children, which switchViews checks first, the result is always a
     * valid adjacent index.
     */
    private int getNeighborIndex(int index, Direction direction) {
        int neighbor;

        if (direction == Direction.D_LEFT || direction == Direction.D_UP) {
            neighbor = index - 1;
            if (neighbor < 0) {
                neighbor = index + 1;
            }
        } else {
            neighbor = index + 1;
            if (neighbor >= getChildCount()) {
                neighbor = index - 1;
            }
        }

        return neighbor;
    }

    /**
     * Hit-tests against each child's frame in this layout's coordinates, the same space as the
     * touch coordinates used in onInterceptTouchEvent. The first child in index order wins; null
     * means the point lies in no child, for example in padding or margins.
     */
    private View findChildAt(float x, float y) {
        View view;

        for (int i = 0; i < getChildCount(); i++) {
            view = getChildAt(i);
            if (getViewBounds(view).contains(x, y)) {
                return view;
            }
        }

        return null;
    }

    private RectF getViewBounds(View view) {
        if (view == null) {
            return null;
        }
        return new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /**
     * Compares by reference, so null or a view that is not a direct child yields -1.
     */
    private int indexOfChildView(View view) {
        for (int i = 0; i < getChildCount(); i++) {
            if (view == getChildAt(i)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A new gesture clears dragging, which allows one switch per gesture.
            touchStartY = ev.getY();
            touchStartX = ev.getX();
            dragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && !dragging) {
            float curX = ev.getX();
            float curY = ev.getY();
            Direction direction = null;

            // Each axis counts only after it passes touchSlop. When both pass, the horizontal
            // direction wins in a row and the vertical one wins in a column. Example with slop 32
            // in a row: dx 40 and dy -50 give D_RIGHT; in a column the same move gives D_UP.
            if (Math.abs(curX - touchStartX) >= touchSlop) {
                direction = (curX > touchStartX ? Direction.D_RIGHT : Direction.D_LEFT);
            }

            if (Math.abs(curY - touchStartY) >= touchSlop) {
                if (direction == null || !horizontal) {
                    direction = (curY > touchStartY ? Direction.D_DOWN : Direction.D_UP);
                }
            }

            if (direction != null) {
                dragging = true;

                // Prefers the child where the gesture began and falls back to the child under the
                // current point; if both lookups give null, switchViews rejects the null view.
                View view = findChildAt(touchStartX, touchStartY);
                if (view == null) {
                    view = findChildAt(curX, curY);
                }
                if (view == null) {
                    Log.w("DPL", "oite >> can't find child view");
                }
                switchViews(view, direction, true);

                // Returning true takes the rest of the gesture away from the children.
                return true;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        if (getChildCount() == 0) {
            return super.onSaveInstanceState();
        }

        int[] childIds = new int[getChildCount()];
        for (int i = 0; i < getChildCount(); i++) {
            childIds[i] = getChildAt(i).getId();
        }

        return new SavedState(super.onSaveInstanceState(), childIds);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // With no children there is nothing to reorder, so the state goes to the superclass
        // unchanged.
        if (getChildCount() == 0) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.superState);
        int[] childIds = savedState.childIds;

        // Maps each id to its child. Children that share an id collapse into one entry, which the
        // size check below catches.
        SparseArray<View> viewArray = new SparseArray<>();
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            viewArray.put(view.getId(), view);
        }

        // Keeps the current order unless the saved ids match the current children one to one.
        if (viewArray.size() != getChildCount() || childIds.length != getChildCount()) {
            return;
        }
        // Each saved id must still be in remaining and is then removed, so a repeated saved id
        // also fails. Example: current ids {7,8,9} with saved [9,7,8] pass and reorder the
        // children to 9,7,8, while saved [7,7,8] stops at the second 7.
        SparseArray<View> remaining = viewArray.clone();
        for (int id : childIds) {
            if (remaining.get(id) == null) {
                return;
            }
            remaining.remove(id);
        }

        removeAllViews();
        for (int id : childIds) {
            // Re-adds children in saved order; every id was checked above to map to one child.
            addView(viewArray.get(id));
        }
    }

    /**
     * Parcel layout is the superclass state, then the id count, then the id array; the reading
     * constructor consumes them in the same order.
     */
    static class SavedState implements Parcelable {
        Parcelable superState;
        int[] childIds;

        SavedState(Parcelable superState, int[] childIds) {
            this.superState = superState;
            this.childIds = childIds;
        }

        SavedState(Parcel in, ClassLoader loader) {
            // With no loader given, this class's own loader is used to read the superclass state.
            this.superState = in.readParcelable(loader != null ? loader : getClass().getClassLoader());
            // The array is sized from the count written first before readIntArray fills it.
            this.childIds = new int[in.readInt()];
            in.readIntArray(this.childIds);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeParcelable(this.superState, flags);
            out.writeInt(this.childIds.length);
            out.writeIntArray(this.childIds);
        }

        /**
         * Both creator entry points go through the same constructor, passing null as the loader
         * when none is supplied.
         */
        public static final ClassLoaderCreator<SavedState> CREATOR
                = new ClassLoaderCreator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return fromParcel(in);
            }

            @Override
            public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                return fromParcel(in, loader);
            }

            public SavedState fromParcel(Parcel in, ClassLoader loader) {
                return new SavedState(in, loader);
            }

            public SavedState fromParcel(Parcel in) {
                return new SavedState(in, null);
            }

            @Override
            public SavedState[] newArray(int size) {
                return newArrayOf(size);
            }

            public SavedState[] newArrayOf(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Called after every completed swap, animated or not, once the new order is in place.
     */
    public interface OnChildrenSwappedListener {
        void onChildrenSwapped();
    }

    /**
     * Animates the swap of two child views.
     */
    static class SwapAnimation extends Animation {

        final WeakReference<DynamicPosLayout> layoutRef;
        View startView;
        int startIndex;
        View endView;
        int endIndex;
        RectF startRect;
        RectF endRect;
        /**
         * +1 for left-to-right and -1 for right-to-left layouts; every horizontal shift is
         * multiplied by it so the motion follows the reading direction.
         */
        int direction;

        SwapAnimation(DynamicPosLayout layout) {
            layoutRef = new WeakReference<>(layout);
            // Half a second, easing in and out.
            setDuration(500);
            setInterpolator(new AccelerateDecelerateInterpolator());
            direction = AppUtils.isRtl(layout) ? -1 : 1;
        }

        /**
         * Must be called before the animation starts, because applyTransformation uses the views
         * without null checks.
         */
        void setSwapTargets(View vs, int si, View ve, int ei) {
            startView = vs;
            startIndex = si;
            endView = ve;
            endIndex = ei;

            startRect = getViewBounds(startView);
            endRect = getViewBounds(endView);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Shifts the two views toward each other along X in proportion to the eased time. With
            // endIndex one after startIndex, left to right and a 200 px start view: at time 0.5
            // the start view is at +100 and the end view at -100. At the end they reach +200 and
            // -200, and onAnimationEnd then swaps them for real and clears the offsets.
            int indexDiff = endIndex - startIndex;

            if (indexDiff == 1) {
                startView.setTranslationX(direction * interpolatedTime * startView.getWidth());
                endView.setTranslationX(direction * -interpolatedTime * startView.getWidth());
            } else if (indexDiff == -1) {
                // When the end view comes first, both shifts use the end view's width instead.
                startView.setTranslationX(direction * -interpolatedTime * endView.getWidth());
                endView.setTranslationX(direction * interpolatedTime * endView.getWidth());
            } else {
                if (interpolatedTime <= 0.5f) {
                    startView.setTranslationX(direction * -interpolatedTime * startView.getWidth());
                    endView.setTranslationX(direction * interpolatedTime * endView.getWidth());
                } else {
                    startView.setX(endView.getRight() - direction * interpolatedTime * endView.getWidth());
                    endView.setX(-startView.getWidth() + direction * interpolatedTime * startView.getWidth());
                }
            }
        }

        private RectF getViewBounds(View view) {
            if (view == null) {
                return null;
            }
            return new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }
    }
}
