/*
 * Lays out its children, records where each child ends along one axis, and animates its own height
 * or width between pixel positions with a ValueAnimator. Child end offsets are built in onMeasure
 * and feed totalSize, getChildPosition, animateToIndex and the max/min checks. While an animation
 * runs, the update listener maps the elapsed fraction onto a row index of the `container`
 * LinearLayout and fades that row's `subtopicView` children in or out through animateSubtopics.
 * Shared fields such as `animating`, `currentIndex`, `lastShownIndex` and `progress` carry state
 * between frames and between runs. `container` and `childCount` are read here but never assigned
 * within the class.
 */
package com.norvotix.widgets.expendableLayoutExtends;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvotix.italian.R;

import expandable.layout.core.helper.ExpandListener;
import expandable.layout.core.helper.Interpolators;
import expandable.layout.core.helper.LayoutSizeState;

import java.util.ArrayList;
import java.util.List;

public class ExpandableRelativeLayoutV2 extends RelativeLayout {

    /**
     * Rows are searched for layoutParentOne/Two/Three, each holding a subtopicView; while this is
     * null, no subtopic visibility is changed.
     */
    public LinearLayout container;

    /**
     * Only orientation 1 animates height; any other value makes every size read and write use
     * width.
     */
    private static final int VERTICAL = 1;

    /**
     * Chooses totalSize or closePosition when onMeasure applies the initial size, and is
     * recomputed after each animation as final size > closePosition.
     */
    public boolean expanded;

    public int orientation;

    /**
     * Read as a child index: onMeasure animates to it when more child positions than this exist.
     */
    public int maxPosition;

    /**
     * Read as a pixel size, used by onMeasure only when positive.
     */
    public int minPosition;

    /**
     * Collapsed size in pixels; onAnimationStart and onAnimationEnd compare against it to report a
     * collapse.
     */
    public int closePosition = 0;

    /**
     * Target codes passed to createAnimator; both animateToPixel and animateToIndex pass
     * collapseState.
     */
    public int expandState = 1;

    public int collapseState = 2;

    /**
     * End offset of the last child, i.e. the sum of all child sizes and margins along the axis.
     */
    public int totalSize = 0;

    /**
     * When true, getCurrentPosition reports closeSize instead of the measured size;
     * onAnimationStart clears it.
     */
    public boolean useClosePosition = false;

    public int closeSize = 0;

    public ExpandListener listener;

    /**
     * Makes onMeasure apply the expanded or collapsed size once; setExpanded clears it to reapply.
     */
    public boolean sizeApplied = false;

    /**
     * Stays false while totalSize is 0, so measurement is retried on later passes.
     */
    public boolean positionsMeasured = false;

    public LayoutSizeState savedState;

    /**
     * Set for the whole run of an animation; both animateTo methods return early while it is true.
     */
    public boolean animating = false;

    /**
     * Cumulative end offsets: entry i is where child i ends, including all earlier children and
     * margins.
     */
    public List<Integer> childPositions = new ArrayList<>();

    public int childCount;

    /**
     * Row last faded by animateSubtopics, or -1 when no row is pending.
     */
    public int lastShownIndex = -1;

    /**
     * Row index last chosen by the update listener, or -1 after a run completes.
     */
    public int currentIndex = -1;

    /**
     * Target pixel of the last expand frame; the collapse branch divides it by childCount to get a
     * row size.
     */
    public float progress = 0;

    public ExpandableRelativeLayoutV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableRelativeLayoutV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        new LinearInterpolator();

        readAttributes(context, attrs, defStyle);
    }

    public final void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Attribute indices refer to R.styleable.ExpandableLayout; the TypedArray must be recycled
        // once read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLayout, defStyle, 0);
        a.getInteger(2, 300);
        expanded = a.getBoolean(3, false);
        orientation = a.getInteger(5, VERTICAL);
        // The MAX_VALUE and MIN_VALUE defaults keep the maxPosition and minPosition checks in
        // onMeasure from firing unless set.
        maxPosition = a.getInteger(0, Integer.MAX_VALUE);
        minPosition = a.getInteger(1, Integer.MIN_VALUE);

        Interpolators.fromType(a.getInteger(4, 8));
        a.recycle();
    }

    public int getClosePosition() {
        return closePosition;
    }

    public void setClosePosition(int position) {
        closePosition = position;
    }

    /**
     * Converts a child index to its end offset; throws until measureChildPositions has filled
     * childPositions.
     */
    public void setClosePositionIndex(int index) {
        this.closePosition = getChildPosition(index);
    }

    /**
     * Without a close size, returns the measured height or width, so it is only meaningful after a
     * measure pass.
     */
    public int getCurrentPosition() {
        if (useClosePosition) {
            return closeSize;
        }
        return isVertical() ? getMeasuredHeight() : getMeasuredWidth();
    }

    public int getChildPosition(int index) {
        // Valid indexes are 0 to childPositions.size() - 1.
        if (index < 0 || childPositions.size() <= index) {
            throw new IllegalArgumentException("There aren't the view having this index.");
        }

        return childPositions.get(index);
    }

    /**
     * Children must already be measured, so it runs after super.onMeasure. Example: vertical
     * children of height 50 and 30 with margins 10 and 0 give [60, 90] and totalSize 90.
     */
    public final void measureChildPositions() {
        childPositions.clear();
        int childPosition = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The cast relies on every child carrying RelativeLayout.LayoutParams, which margins
            // are read from.
            LayoutParams childParams = (LayoutParams) child.getLayoutParams();
            final int childSize = isVertical() ? child.getMeasuredHeight() : child.getMeasuredWidth();
            final int childMargin = isVertical() ?
                    (childParams.topMargin + childParams.bottomMargin) : (childParams.leftMargin + childParams.rightMargin);

            // Each entry builds on the previous entry rather than a running local, so offsets stay
            // cumulative.
            if (i > 0) {
                childPosition = childPositions.get(i - 1);
            }
            childPositions.add(childPosition + childSize + childMargin);
        }

        totalSize = childPositions.get(childPositions.size() - 1);
    }

    public final boolean isVertical() {
        return this.orientation == VERTICAL;
    }

    public void setDuration(int duration) {
        if (duration < 0) {
            throw new IllegalArgumentException("Animators cannot have negative duration: " + duration);
        }
    }

    public void setInterpolator(TimeInterpolator interpolator) {}

    /**
     * Only marks the size for reapplication; the next onMeasure jumps straight to totalSize or
     * closePosition without animating.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        sizeApplied = false;
        requestLayout();
    }

    /**
     * Does not request layout or re-measure; positions stay as measured for the old axis once
     * positionsMeasured is true.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void animateToPixel(final int position, long durationMillis, TimeInterpolator timeInterpolator) {
        if (animating) {
            return;
        }
        // Targets outside 0..totalSize are ignored silently.
        if (totalSize < position || position < 0) {
            return;
        }

        // Starts from the current size, which may be closeSize if setLayoutCloseSize was called.
        final ValueAnimator valueAnimator = createAnimator(getCurrentPosition(), position, durationMillis, timeInterpolator, collapseState);
        if (valueAnimator == null) {
            return;
        }

        valueAnimator.start();
    }

    public void animateToIndex(final int position, long durationMillis, TimeInterpolator timeInterpolator) {
        if (animating) {
            return;
        }

        // The index is not range-checked here; an out-of-range value makes childPositions.get
        // throw.
        final ValueAnimator valueAnimator = createAnimator(getCurrentPosition(), childPositions.get(position), durationMillis, timeInterpolator, collapseState);

        if (valueAnimator == null) {
            return;
        }

        valueAnimator.start();
    }

    public final ValueAnimator createAnimator(int from, int to, long duration, TimeInterpolator interpolator, final int target) {

        String state = from + " " + to + " " + childCount + " " + progress;

        // Negative endpoints yield null, which both callers treat as "do nothing".
        if (from < 0 || to < 0) {
            return null;
        }

        final ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(interpolator);

        // Copied into a final local so the anonymous listeners can compare it to totalSize and
        // closePosition.
        final int finalTo = to;
        // Resizes the layout and fades the subtopic views of the container in or out as it goes
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int value = (Integer) animation.getAnimatedValue();

                float animDuration;

                // Both branches reduce to playTime / duration. Example: duration 300, played 150
                // gives 0.5; expand rises 0 to 1, collapse falls 1 to 0.
                if (target == expandState) {
                    animDuration = (100.0f / animation.getDuration()) * animation.getCurrentPlayTime() / 100.0f;
                } else {
                    animDuration = 1.0f - ((100.0f / animation.getDuration()) * animation.getCurrentPlayTime() / 100.0f);
                }

                if (isVertical()) {
                    getLayoutParams().height = value;
                } else {
                    getLayoutParams().width = value;
                }
                // Writing layout params alone does not resize; requestLayout triggers the pass
                // that applies them.
                requestLayout();


                int selected;
                if (target == expandState) {
                    progress = finalTo;
                    // Spreads rows over the run. Example: childCount 4 at fraction 0.5 gives 1; at
                    // 1.0 gives 3, the last row.
                    selected = (int) ((childCount * animDuration) - 1);
                    // Comparing with currentIndex animates each row once, not on every frame that
                    // maps to it.
                    if (selected != ExpandableRelativeLayoutV2.this.currentIndex) {
                        if (selected >= 0 && selected < childCount) {
                            animateSubtopics(childCount, selected, target);
                        }
                        ExpandableRelativeLayoutV2.this.currentIndex = selected;
                    }

                    // Resetting to -1 at the end lets the next run start from a clean index.
                    if (animDuration >= 1.0f) {
                        ExpandableRelativeLayoutV2.this.currentIndex = -1;
                    }
                } else {

                    // Collapse fading needs a prior expand to have set progress; otherwise no row
                    // is faded frame by frame.
                    if (childCount > 0 && progress > 0) {
                        // Integer division. Example: from 400, progress 400, childCount 4 gives
                        // 400 / 100 = 4 rows; without a close size it uses childCount.
                        final float childSize = closeSize > 0 ? from / ((int) progress / childCount) : childCount;
                        // Counts down as the fraction falls. Example: 4 rows at 0.5 gives 1.
                        selected = (int) (childSize * animDuration) - 1;

                        if (selected != ExpandableRelativeLayoutV2.this.currentIndex) {
                            if (selected >= 0 && selected < (int) childSize) {
                                animateSubtopics((int) childSize, selected, target);
                            }
                            ExpandableRelativeLayoutV2.this.currentIndex = selected;
                        }

                        if (animDuration <= 0.0f) {
                            ExpandableRelativeLayoutV2.this.currentIndex = -1;
                        }

                    } else {
                        // Zero makes the final-frame loop cover every row.
                        selected = 0;
                    }
                }

                boolean finished;
                if (target == expandState) {
                    finished = animDuration >= 1.0f;
                } else {
                    finished = animDuration <= 0.0f;
                }

                int visibility = target == expandState ? View.VISIBLE : View.INVISIBLE;

                // On the final frame, rows from selected onward get their visibility set without
                // animation. ViewGroup.getChildAt returns null for out-of-range indexes such as
                // -1, which the null check skips.
                if (finished && container != null) {

                    for (int i = selected; i < childCount; i++) {

                        View view = container.getChildAt(i);

                        if (view != null) {
                            View viewOne = view.findViewById(R.id.layoutParentOne);
                            View viewTwo = view.findViewById(R.id.layoutParentTwo);
                            View viewThree = view.findViewById(R.id.layoutParentThree);

                            if (viewOne != null) {
                                View view1 = viewOne.findViewById(R.id.subtopicView);
                                if (view1 != null) {
                                    view1.setVisibility(visibility);
                                }
                            }

                            if (viewTwo != null) {
                                View view1 = viewTwo.findViewById(R.id.subtopicView);
                                if (view1 != null)
                                    view1.setVisibility(visibility);
                            }

                            if (viewThree != null) {
                                View view1 = viewThree.findViewById(R.id.subtopicView);
                                if (view1 != null)
                                    view1.setVisibility(visibility);
                            }
                        }
                    }
                }
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationStart(Animator animator) {
                // Clearing useClosePosition makes later getCurrentPosition calls use the real
                // size; animating blocks overlapping runs.
                useClosePosition = false;
                animating = true;
                if (listener == null) {
                    return;
                }
                listener.onAnimationStarted();
                // Classifies the run by its target: totalSize means expanding, closePosition means
                // collapsing.
                if (totalSize == finalTo) {
                    listener.onWillExpand();
                } else if (closePosition == finalTo) {
                    listener.onWillCollapse();
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // closeSize is zeroed only here, so it stays available to the collapse row math
                // during the run.
                useClosePosition = false;
                animating = false;
                closeSize = 0;

                final int animatedValue;
                if (isVertical()) {
                    animatedValue = getLayoutParams().height;
                } else {
                    animatedValue = getLayoutParams().width;
                }
                // Example: closePosition 0 and final height 90 gives expanded true.
                expanded = animatedValue > closePosition;
                if (listener == null) {
                    showSubtopics(target);
                    return;
                }
                listener.onAnimationFinished();
                // Reports onExpanded or onCollapsed only when the final size matches exactly;
                // showSubtopics runs on each path.
                if (animatedValue == totalSize) {
                    showSubtopics(target);
                    listener.onExpanded();
                    return;
                } else if (animatedValue == closePosition) {
                    listener.onCollapsed();
                }

                showSubtopics(target);
            }
        });

        return valueAnimator;
    }

    /**
     * Call this method to get the observation of LayoutSize change.
     *
     * @param listener The listener.
     */
    public void setListener(final ExpandListener listener) {
        this.listener = listener;
    }

    /**
     * Affects the start value and the collapse row count of the next animation only.
     */
    public void setLayoutCloseSize(int closeSize) {
        this.closeSize = closeSize;
        this.useClosePosition = true;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Measured once after super.onMeasure, so children have sizes; an all-zero result leaves
        // it to be retried.
        if (!positionsMeasured) {
            measureChildPositions();
            if (totalSize > 0) {
                positionsMeasured = true;
            }
        }

        if (sizeApplied) {
            return;
        }

        // Sets layout params during measurement; they take effect on the following layout pass.
        if (expanded) {
            setLayoutSize(totalSize);
        } else {
            setLayoutSize(closePosition);
        }

        if (childPositions.size() > maxPosition && childPositions.size() > 0) {
            // Zero duration jumps to the cap; a null interpolator makes ValueAnimator interpolate
            // linearly.
            animateToIndex(maxPosition, 0, null);
        }

        // Applies minPosition as a pixel target only when the content is at least that large.
        if (minPosition > 0 && totalSize >= minPosition && totalSize > 0) {
            animateToPixel(minPosition, 0, null);
        }

        sizeApplied = true;

        // A restored size overrides the size chosen above. savedState is cleared once applied, so
        // later setExpanded calls take effect.
        if (savedState == null) {
            return;
        }
        // A restored size overrides everything above. savedState is cleared once applied, so
        // later setExpanded calls take effect.
        setLayoutSize(savedState.getSize());
        savedState = null;
    }

    /**
     * Does not request layout; callers are either inside measurement or follow with requestLayout.
     */
    private void setLayoutSize(int size) {
        if (isVertical()) {
            getLayoutParams().height = size;
        } else {
            getLayoutParams().width = size;
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Foreign state types go straight to the superclass; a LayoutSizeState is unwrapped and
        // kept for the next onMeasure.
        if (!(state instanceof LayoutSizeState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        final LayoutSizeState savedState = (LayoutSizeState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.savedState = savedState;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Saves the current size so the layout restores to the same height or width.
        final Parcelable superState = super.onSaveInstanceState();
        final LayoutSizeState savedState = new LayoutSizeState(superState);
        savedState.setSize(getCurrentPosition());
        return savedState;
    }

    /**
     * Fades the subtopics of one row: collapse fades out over 200 ms linearly, expand fades in
     * over 300 ms with acceleration.
     */
    public final void animateSubtopics(final int count, final int selected, final int target) {
        int from;
        int to;
        long duration;

        if (target == collapseState) {
            from = 1;
            to = 0;
            duration = 200;
        } else {
            from = 0;
            to = 1;
            duration = 300;
        }

        final Animation animation = new AlphaAnimation(from, to);
        animation.scaleCurrentDuration(duration);
        animation.setDuration(duration);

        int visibility;
        if (target == expandState) {
            visibility = View.VISIBLE;
            animation.setInterpolator(new AccelerateInterpolator());
        } else {
            visibility = View.INVISIBLE;
            animation.setInterpolator(new LinearInterpolator());
        }

        applySubtopicAnimation(animation, selected, visibility);

        // Catches up one skipped row when frames jump. Example: expanding with lastShownIndex 1
        // and selected 3 also animates row 2; larger gaps still catch up only one row.
        if (target == expandState) {
            if (lastShownIndex == -1) {
                lastShownIndex = selected;
            } else if (selected - lastShownIndex > 1) {
                applySubtopicAnimation(animation, selected - 1, visibility);
            }
        } else {
            if (lastShownIndex == -1) {
                lastShownIndex = selected;
            } else if (lastShownIndex - selected > 1) {
                applySubtopicAnimation(animation, selected + 1, visibility);
            }
        }

        lastShownIndex = selected;

        // Reaching the last row resets lastShownIndex so the next run starts without a catch-up.
        if (selected == count - 1) {
            lastShownIndex = -1;
        }
    }

    /**
     * The same Animation instance is started on up to three views; the three parent ids must be
     * RelativeLayouts, since that is the type they are assigned to.
     */
    public final void applySubtopicAnimation(Animation animation, int selected, int visibility) {
        if (container != null) {
            View view = container.getChildAt(selected);
            if (view != null) {
                RelativeLayout viewOne = view.findViewById(R.id.layoutParentOne);
                RelativeLayout viewTwo = view.findViewById(R.id.layoutParentTwo);
                RelativeLayout viewThree = view.findViewById(R.id.layoutParentThree);

                if (viewOne != null) {
                    View view1 = viewOne.findViewById(R.id.subtopicView);
                    if (view1 != null) {
                        view1.setVisibility(visibility);
                        view1.startAnimation(animation);
                    }
                }
                if (viewTwo != null) {
                    View view1 = viewTwo.findViewById(R.id.subtopicView);
                    if (view1 != null) {
                        view1.setVisibility(visibility);
                        view1.startAnimation(animation);
                    }
                }
                if (viewThree != null) {
                    View view1 = viewThree.findViewById(R.id.subtopicView);
                    if (view1 != null) {
                        view1.setVisibility(visibility);
                        view1.startAnimation(animation);
                    }
                }
            }
        }
    }

    /**
     * Acts only for expandState, making every row's subtopics visible; after a collapse,
     * visibility is left as the update listener set it.
     */
    public final void showSubtopics(final int target) {
        if (target == expandState && container != null) {

            for (int i = 0; i < childCount; i++) {
                View view = container.getChildAt(i);
                if (view != null) {
                    View viewOne = view.findViewById(R.id.layoutParentOne);
                    View viewTwo = view.findViewById(R.id.layoutParentTwo);
                    View viewThree = view.findViewById(R.id.layoutParentThree);

                    if (viewOne != null) {
                        View view1 = viewOne.findViewById(R.id.subtopicView);
                        if (view1 != null)
                            view1.setVisibility(View.VISIBLE);
                    }
                    if (viewTwo != null) {
                        View view1 = viewTwo.findViewById(R.id.subtopicView);
                        if (view1 != null)
                            view1.setVisibility(View.VISIBLE);
                    }
                    if (viewThree != null) {
                        View view1 = viewThree.findViewById(R.id.subtopicView);
                        if (view1 != null)
                            view1.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
