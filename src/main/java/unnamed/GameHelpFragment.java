/*
 * Runs a word-matching screen with two columns of toggle buttons, which `game` fills through
 * `populate(this)` and later extends through `appendButtons(this)`. The columns slide in on first
 * creation and get slide transitions once they have been measured. When a pair is marked selected,
 * both buttons play a success ripple, and only the first carries the weak listener. That
 * listener's end callback runs `onIntroEnd`, which drops the selected buttons, resets queued ones,
 * and then either ends the game or appends more buttons. The help button stays disabled from
 * `markPairSelected` until `onAnimationsDone`, and `clickLocked` separately debounces help taps.
 */
package unnamed;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.norvotix.base.R;

import com.norvotix.base.ui.components.MaterialToggleButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GameHelpFragment extends BaseGameFragment<MatchWordsPanel> {
    /**
     * Recreated on each view creation and detached in `onDestroyView`, so a ripple that ends after
     * destruction cannot reach this fragment.
     */
    private WeakFragmentAnimationListener animationListener;
    /**
     * `selectedButtons` holds matched buttons until `onIntroEnd` removes them from the layouts;
     * entries of `resetButtons` get the default background there. Both lists are emptied in
     * `onIntroEnd` and in `onDestroyView`.
     */
    private List<ToggleButton> selectedButtons, resetButtons;
    private LinearLayout leftLayout = null, rightLayout = null;
    private FrameLayout contentFrame = null;
    private ImageButton helpButton;
    /**
     * `clickLocked` is true for 500 ms after a help tap, and `onReady` clears it. `isRtl` is read
     * from `contentFrame` once per view creation.
     */
    private boolean clickLocked, isRtl;

    // ================================================================================
    // Lifecycle
    // ================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clickLocked = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without both host and game there is nothing to show, so the failure is logged and no
        // view is returned; the message picks the `gameHost` label whenever `gameHost` is null,
        // even if `game` is null too.
        if (gameHost == null || game == null) {
            Analytics.logException(new RuntimeException(String.format("%sis null", gameHost == null ? "leGame_" : "gameController_")), false);
            return null;
        }

        // Fresh listener and lists for every new view, since `onDestroyView` detached or emptied
        // the previous ones.
        animationListener = new WeakFragmentAnimationListener(this);
        selectedButtons = new ArrayList<>();
        resetButtons = new ArrayList<>();

        // inflate view
        final View root = inflater.inflate(R.layout.layout_le_match, container, false);

        // initialize & reset layouts
        leftLayout = (LinearLayout) root.findViewById(R.id.leftLayout);
        // Drops any layout animation and children from the XML so the columns start empty before
        // `populate` adds the game's buttons.
        leftLayout.setLayoutAnimation(null);
        leftLayout.removeAllViews();
        rightLayout = (LinearLayout) root.findViewById(R.id.rightLayout);
        rightLayout.setLayoutAnimation(null);
        rightLayout.removeAllViews();
        contentFrame = (FrameLayout) root.findViewById(R.id.frame);
        contentFrame.setLayoutAnimation(null);

        // populate the game content
        game.populate(this);

        // get reference for the help button
        helpButton = (ImageButton) root.findViewById(R.id.pairButton);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHelpClicked(v);
            }
        });
        // Uses the same `VT_HELP` tag that is registered with the lesson manager below for the
        // game activity type.
        helpButton.setTag(R.id.vt_tag, Tutorial.TutorialTag.VT_HELP);

        // track the help view on the game screen
        TutorialManager tracking = AppGlobal.requireInstance().getLessonManager();
        tracking.registerView(getActivity(), Tutorial.ActivityType.AT_GAME, Tutorial.TutorialTag.VT_HELP);

        // find out if this locale is rtl
        isRtl = AppUtils.isRtl(contentFrame);

        // animate pairs if necessary
        if (savedInstanceState == null) {
            // Entry animations run only on a fresh start, not when state is restored. The right
            // column takes the RTL right-to-left or the LTR left-to-right animation, and the left
            // column takes the mirror one.
            applyLayoutAnimation(rightLayout, isRtl ? R.anim.anim_list_enter_rtl_right_to_left : R.anim.anim_list_enter_ltr_left_to_right);
            applyLayoutAnimation(leftLayout, isRtl ? R.anim.anim_list_enter_rtl_left_to_right : R.anim.anim_list_enter_ltr_right_to_left);
        }

        // set layout transitions to the match layouts
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // Runs after the first layout pass because the transitions need each column's
                // measured width and the game needs the measured height.
                if (game != null && leftLayout != null && rightLayout != null) {
                    // The right column gets `isLTR = isRtl` and the left column gets `!isRtl`. In
                    // LTR (`isRtl` false) the left buttons enter from `-width` and the right
                    // buttons from `+width`, each from its own outer side.
                    applyLayoutTransition(rightLayout, isRtl);
                    applyLayoutTransition(leftLayout, !isRtl);

                    // change game data
                    final int h = leftLayout.getMeasuredHeight();
                    game.setContainerHeight(h);
                }

                // The listener removes itself after one call so the transitions are not rebuilt on
                // every layout; `removeGlobalOnLayoutListener` is the older name used before API
                // 16.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // return the newly created view
        return root;
    }

    /**
     * Each child's animation is set to `Math.round(333.33)` = 333 ms, and `ORDER_REVERSE` starts
     * the last child first.
     */
    private void applyLayoutAnimation(ViewGroup vg, int animId) {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), animId);
        LayoutAnimationController c = new LayoutAnimationController(animation);
        animation.setDuration(Math.round(1000.0 / 3));
        c.setOrder(LayoutAnimationController.ORDER_REVERSE);
        vg.setLayoutAnimation(c);
    }

    @TargetApi(11)
    private void applyLayoutTransition(ViewGroup vg, boolean isLTR) {
        // Only `APPEARING` and `DISAPPEARING` are replaced; the other transition types keep their
        // default animators.
        LayoutTransition transitions = new LayoutTransition();
        final float width = vg.getMeasuredWidth();

        // The target is null because `LayoutTransition` assigns each animating child itself. With
        // width 400 and `isLTR` true, the button moves from -400 to 0 and dips further out before
        // arriving (`AnticipateInterpolator`).
        ObjectAnimator appearAnim = ObjectAnimator.ofFloat(null, "translationX", isLTR ? -width : width, 0f);
        appearAnim.setInterpolator(new AnticipateInterpolator());
        appearAnim.setDuration(transitions.getDuration(LayoutTransition.APPEARING));
        // Appearing is delayed by the disappearing duration so new buttons slide in only after
        // removed ones have left.
        appearAnim.setStartDelay(transitions.getDuration(LayoutTransition.DISAPPEARING));

        // Mirror of the appear path: 0 to ±width with acceleration, so removed buttons leave
        // toward the same side new ones come from.
        ObjectAnimator disappearAnim = ObjectAnimator.ofFloat(null, "translationX", 0f, isLTR ? -width : width);
        disappearAnim.setInterpolator(new AccelerateInterpolator());
        disappearAnim.setDuration(transitions.getDuration(LayoutTransition.DISAPPEARING));

        transitions.setAnimator(LayoutTransition.APPEARING, appearAnim);
        transitions.setAnimator(LayoutTransition.DISAPPEARING, disappearAnim);
        vg.setLayoutTransition(transitions);
    }

    @Override
    public void onReady() {
        super.onReady();
        // Re-enables help taps when the game reports ready.
        clickLocked = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // The null checks cover a pause before the layouts were set, or after `onCreateView`
        // returned early.
        super.onPause();

        // clear the layout animations
        if (leftLayout != null)
            leftLayout.setLayoutAnimation(null);
        if (rightLayout != null)
            rightLayout.setLayoutAnimation(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Same guard as `onCreateView`; when it returned early, the lists and listener were never
        // created.
        if (gameHost == null || game == null)
            return;

        // clear all lists
        if (selectedButtons != null)
            selectedButtons.clear();
        if (resetButtons != null)
            resetButtons.clear();

        // clear listeners
        if (animationListener != null) {
            // Nulls the weak reference so an end callback already posted returns without calling
            // `onIntroEnd`.
            animationListener.clearFragment();
            animationListener = null;
        }
    }

    private void finishGame() {
        gameHost.notifyGameOver();
    }

    // ================================================================================
    // Button handlers
    // ================================================================================

    public void markPairSelected(ToggleButton btn1, ToggleButton btn2) {
        // disable the help button
        AppUtils.setViewEnabled(helpButton, false);

        // add buttons to selected list
        selectedButtons.add(btn1);
        // Both buttons wait here until `onIntroEnd` removes them from the columns.
        selectedButtons.add(btn2);
        // Clears the checked state in both columns so no other button stays selected.
        uncheckAll();

        // convert buttons
        MaterialToggleButton mbtn1 = (MaterialToggleButton) btn1;
        // The casts require `MaterialToggleButton` children; any other `ToggleButton` fails here
        // with `ClassCastException`.
        MaterialToggleButton mbtn2 = (MaterialToggleButton) btn2;

        // play ripple on selected buttons
        mbtn1.startRipple(R.color.ripple_success, R.drawable.button_addons_subdued, 500, animationListener, false);
        // Only the first ripple carries the listener, so `onIntroEnd` runs once per pair rather
        // than twice.
        mbtn2.startRipple(R.color.ripple_success, R.drawable.button_addons_subdued, 500, null, false);
    }

    public void animatePairFlip(ToggleButton btn1, ToggleButton btn2) {
        // uncheck all
        uncheckAll();

        // convert buttons
        MaterialToggleButton mbtn1 = (MaterialToggleButton) btn1;
        // Same casts as in `markPairSelected`.
        MaterialToggleButton mbtn2 = (MaterialToggleButton) btn2;

        // play ripple
        mbtn1.startRipple(R.color.ripple_error, R.drawable.button_addons_drawable, 1000, null, true);
        // Error ripples run for 1000 ms with no listener, so the buttons stay in place and help is
        // not disabled.
        mbtn2.startRipple(R.color.ripple_error, R.drawable.button_addons_drawable, 1000, null, true);
    }

    private void uncheckAll() {
        for (int i = 0; i < leftLayout.getChildCount(); i++) {
            ToggleButton btn = null;
            try {
                // A child that is not a `ToggleButton` throws on the cast, leaves `btn` null and
                // is skipped.
                btn = (ToggleButton) leftLayout.getChildAt(i);
            } catch (Exception ex) { /* ignore */ }
            if (btn != null)
                btn.setChecked(false);
        }

        for (int i = 0; i < rightLayout.getChildCount(); i++) {
            ToggleButton btn = null;
            try {
                btn = (ToggleButton) rightLayout.getChildAt(i);
            } catch (Exception ex) { /* ignore */ }
            if (btn != null)
                btn.setChecked(false);
        }
    }

    // ================================================================================
    // Other callbacks & methods
    // ================================================================================

    private void onHelpClicked(View v) {
        // Taps within 500 ms of the previous one are ignored so the game is not asked twice.
        if (clickLocked)
            return;
        clickLocked = true;

        // let the game handle the help request
        game.pickRandomMatch(this);

        // unlock after 500ms
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clickLocked = false;
            }
        }, 500);
    }

    public LinearLayout getLeftLayout() {
        return leftLayout;
    }

    public LinearLayout getRightLayout() {
        return rightLayout;
    }

    /**
     * Buttons are appended before help is re-enabled, so a help tap cannot reach the game while
     * the columns are still short.
     */
    private void onAnimationsDone() {
        // append buttons
        game.appendButtons(this);

        // re-enable the help button
        AppUtils.setViewEnabled(helpButton, true);
    }

    // ================================================================================
    // Helper Classes
    // ================================================================================

    static final class WeakFragmentAnimationListener implements Animation.AnimationListener {
        /**
         * Held weakly so the ripple that holds this listener cannot keep a destroyed fragment in
         * memory.
         */
        WeakReference<GameHelpFragment> fragmentRef;

        public WeakFragmentAnimationListener(GameHelpFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onAnimationStart(final Animation animation) {

        }

        @Override
        public void onAnimationEnd(final Animation animation) {
            // Posting defers `onIntroEnd`, which removes views from the layouts, until after this
            // animation callback has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // A cleared reference or a collected fragment means the view is gone; the
                    // listener detaches and does nothing.
                    if (fragmentRef == null || fragmentRef.get() == null) {
                        clearFragment();
                        return;
                    }

                    fragmentRef.get().onIntroEnd(animation);
                }
            });
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        void clearFragment() {
            this.fragmentRef = null;
        }
    }

    /**
     * Reports the remaining count first: with max 10 and current 3, `sendCommand` gets 7 and 10.
     */
    @SuppressLint("NewApi")
    private void onIntroEnd(Animation animation) {
        // count remaining
        sendCommand(game.getMax() - game.getCurrent(), game.getMax());

        // remove pairs
        for (int i = 0; i < selectedButtons.size(); i++) {
            ToggleButton btn = selectedButtons.get(i);
            btn.setAnimation(null);
            btn.setChecked(false);
            btn.setVisibility(View.GONE);
            // Each button sits in only one column; `removeView` on the other column leaves it
            // unchanged. Removal triggers the disappear slide.
            leftLayout.removeView(btn);
            rightLayout.removeView(btn);
        }
        selectedButtons.clear();

        // reset remaining buttons
        for (int i = 0; i < resetButtons.size(); i++) {
            ToggleButton btn = resetButtons.get(i);
            btn.setAnimation(null);
            btn.setBackgroundResource(R.drawable.button_addons_drawable);
            btn.setChecked(false);
        }
        // Reset buttons stay in the layout, back on the default background and unchecked.
        resetButtons.clear();

        // verify if finished
        if (game.isFinished(this)) {
            // Game over waits one second so the last removal can finish on screen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishGame();
                }
            }, 1000);
        } else {
            // get layout transition time
            int transitionDuration = 0;
            // The delay is 0 if the global-layout listener has not yet installed a transition;
            // otherwise new buttons are appended only after the disappearing slide ends.
            if (leftLayout.getLayoutTransition() != null)
                transitionDuration = (int) leftLayout.getLayoutTransition().getDuration(LayoutTransition.DISAPPEARING);

            // append new buttons
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onAnimationsDone();
                }
            }, transitionDuration);
        }
    }
}
