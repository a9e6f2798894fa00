/*
 * Runs a letter-picking page of ten letter buttons, a puzzle image and a word text, sending each
 * tapped letter to game.submitLetter. A right letter ripples and refreshes the title and buttons,
 * then revealHint asks game.prepareItem whether the word is complete and, if so, queues one
 * advanceLevel after game.getCellCost milliseconds. On a solve the letter panels slide out,
 * finishLevel rebinds the buttons, and the panels slide back in, re-enabling the letters and then
 * the hint button. The bulb button answers by clicking the button whose text holds
 * game.revealHint's character. showLetters, pendingShow and advanced are saved in the Bundle, but
 * once onReady sets stopped, onCreate ignores them.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotix.base.R;

import com.norvotix.base.ui.components.ARCardView;
import com.norvotix.base.ui.components.DynamicPosLayout;
import com.norvotix.base.ui.components.MaterialButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LetterGameFragment extends BaseGameFragment<LetterLoader> {

    /**
     * Order of these ids sets the order of letterButtons.
     */
    private static final int[] letterButtonIds = {
            R.id.button0,
            R.id.button1,
            R.id.button2,
            R.id.button3,
            R.id.button4,
            R.id.button5,
            R.id.button6,
            R.id.button7,
            R.id.button8,
            R.id.button9,
    };

    public List<MaterialButton> letterButtons;
    public ImageView puzzleImage;
    public TextView wordText;

    /**
     * Set in onAttach; wide screens animate the bottom panel alone, others animate the left panel
     * and then the right.
     */
    private boolean isWideScreen;
    private Handler handler;
    /**
     * True while revealHint's delayed advance is queued, so only one is queued; saved so a
     * recreated page can run the advance from onCreateView.
     */
    private boolean pendingShow = false;
    private boolean showLetters = true;
    private ViewGroup leftPanel, rightPanel, bottomPanel;
    private ImageButton helpButton;
    private ImageButton hintButton;
    private ARCardView arCard;
    private ImageButton nextButton;
    private DynamicPosLayout cardLayout;
    private LetterClickListener letterClickListener;
    private WeakAnimListener animListener;
    /**
     * Set by onReady and not cleared anywhere here; while set, onCreate skips the Bundle and
     * onSaveInstanceState saves showLetters as true.
     */
    private boolean stopped = false;
    private boolean advanced;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isWideScreen = AppUtils.isLargeScreen(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A stopped page starts fresh even when a Bundle exists.
        if (savedInstanceState != null && !stopped) {
            showLetters = savedInstanceState.getBoolean("si1");
            pendingShow = savedInstanceState.getBoolean("si2");
            advanced = savedInstanceState.getBoolean("si3");
        } else {
            pendingShow = false;
            advanced = false;
        }

        if (stopped) {
            advanced = false;
        }

        handler = new Handler();
        animListener = new WeakAnimListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a host or game no view is built; letterButtons stays null, which onResume and
        // onDestroyView check.
        if ((gameHost == null) || (game == null)) {
            Analytics.logException(new RuntimeException(((gameHost == null) ? "leGame_" : "gameController_") + "is null"), false);
            return null;
        }

        View result = inflater.inflate(R.layout.page_game_letters, container, false);

        result.setTag(getPosition());
        initViews(result);
        helpButton.setEnabled(true);

        arCard.setARLayoutMode(ARCardView.LayoutMode.ARL_IMAGE);

        game.bindPage(this);

        // onPause drops the delayed advance queued before recreation, so a restored pendingShow is
        // run here after the view exists.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (pendingShow) {
                    pendingShow = false;
                    advanceLevel();
                }
            }
        });
        // Animates the button swap only when restoring state.
        updateNavigation((savedInstanceState != null));
        return result;
    }

    @Override
    public void onReady() {
        super.onReady();

        showLetters = true;
        stopped = true;
        advanced = false;
        pendingShow = false;

        // Drops any queued advance, finishLevel or enableHint from the finished round.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The views are only set when onCreateView built them.
        if (letterButtons == null)
            return;

        // Passing true re-enables each letter except those setLetterState marked with tag 1.
        for (Button button : letterButtons) {
            updateButtonState(button, true);
        }

        updateNavigation(true);
        // Advances on its own if no hint letter remains when the page comes back.
        scheduleAutoAdvance();
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        updateNavigation(true);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // pendingShow stays as it is, so onSaveInstanceState can still record a cancelled advance.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("si1", stopped || showLetters);
        outState.putBoolean("si2", pendingShow);
        outState.putBoolean("si3", advanced);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Listeners are released only when the view was actually built.
        if ((gameHost != null) && game != null && (letterButtons != null)) {
            for (Button button : letterButtons) {
                if (button != null) {
                    button.setOnClickListener(null);
                    button.setAnimation(null);
                }
            }
        } else {
            return;
        }

        // Releasing clears their fragment references, so clicks or animation ends that arrive late
        // reach nothing.
        if (letterClickListener != null) {
            letterClickListener.release();
            letterClickListener = null;
        }

        if (animListener != null) {
            animListener.release();
            animListener = null;
        }
    }

    @Override
    public void onTransform(View page, float position) {
        super.onTransform(page, position);
    }

    private void initViews(View v) {
        letterButtons = new ArrayList<>(letterButtonIds.length);
        // Holds the fragment strongly until onDestroyView calls release.
        letterClickListener = new LetterClickListener(this);
        animListener = new WeakAnimListener(this);

        for (int id : letterButtonIds) {
            MaterialButton button = v.findViewById(id);

            letterButtons.add(button);
            button.setOnClickListener(letterClickListener);
        }

        puzzleImage = v.findViewById(R.id.puzzle_image);
        wordText = v.findViewById(R.id.word_text);

        helpButton = v.findViewById(R.id.expand_button);
        hintButton = v.findViewById(R.id.hint_button);
        arCard = v.findViewById(R.id.ar_layout);

        helpButton.setImageResource(R.drawable.bulb);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHintClick();
            }
        });

        // The bulb is tagged and registered for the tutorial, and shown only once the lesson
        // manager has tracked the game screen.
        helpButton.setTag(R.id.vt_tag, Tutorial.TutorialTag.VT_HELP);
        AppGlobal.requireInstance().getLessonManager().registerView(getActivity(), Tutorial.ActivityType.AT_GAME, Tutorial.TutorialTag.VT_HELP);
        boolean tracked = AppGlobal.requireInstance().getLessonManager().hasTracked(Tutorial.ActivityType.AT_GAME);
        if (tracked && gameHost != null)
            helpButton.setVisibility(View.VISIBLE);

        hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelpDialog(false);
            }
        });

        leftPanel = v.findViewById(R.id.left_panel);
        rightPanel = v.findViewById(R.id.right_panel);
        bottomPanel = v.findViewById(R.id.bottom_panel);

        // From Lollipop letter spacing widens the word; older versions fall back to a monospaced
        // font, keeping the default typeface if loading fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppUtils.setLetterSpacing(wordText, 0.05f);
        } else {
            try {
                Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "font/RobotoMono-Regular.ttf");
                wordText.setTypeface(font);
            } catch (Exception ignored) {
            }
        }

        nextButton = v.findViewById(R.id.next_button);
        cardLayout = v.findViewById(R.id.card_layout);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelpDialog(true);
            }
        });

        // Without volume control the next button is removed; otherwise a long press swaps buttons
        // and the view in slot 1 gets the tutorial tag and becomes the enabled index.
        SoundPlayer.getInstance(getContext());
        if (!SoundPlayer.getInstance().supportsVolumeControl()) {
            cardLayout.removeView(nextButton);
        } else {
            View.OnLongClickListener longClick = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    cardLayout.switchViews(v, DynamicPosLayout.Direction.D_RIGHT, true);
                    return true;
                }
            };

            nextButton.setOnLongClickListener(longClick);
            hintButton.setOnLongClickListener(longClick);

            // Slot 1 is the position advanceLevel and updateNavigation read; it is null when the
            // layout has fewer than two children.
            View secondButton = cardLayout.getChildAt(1);
            if (secondButton != null) {
                secondButton.setTag(R.id.vt_tag, Tutorial.TutorialTag.VT_SLOW_PLAY);
                cardLayout.setEnabledViewIndex(1);
            }
        }
    }

    /**
     * Stops current button animations and disables every letter while the panels move; closeSide
     * is passed on as the hide flag.
     */
    private void playAnimation(int animationId, final boolean closeSide) {
        Animation animClose;

        for (MaterialButton button : letterButtons) {
            button.clearAnimation();
            updateButtonState(button, false);
        }

        animClose = AnimationUtils.loadAnimation(getActivity(), animationId);
        animClose.setFillAfter(true);
        // Fixed at 250 ms, which also sets the 125 ms start offset of the right panel below.
        animClose.setDuration(250);

        if (isWideScreen) {
            // Only the last panel animated passes schedule as true, so finishLevel or enableHint
            // is queued once per animation.
            animatePanel(bottomPanel, animClose, closeSide, true);
        } else {
            animatePanel(leftPanel, animClose, closeSide, false);
            final Animation a = animClose;
            final boolean schedule = closeSide;
            int delay = (int) (a.getDuration() / 2);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animatePanel(rightPanel, a, schedule, true);
                }
            }, delay);
        }

    }

    /**
     * Returns true when no hint letter is left, after letting revealHint check whether the word is
     * complete; false means a hint letter still exists.
     */
    private boolean showHintIfNone() {
        Character ch = game.peekHint(this);
        if (ch == null) {
            revealHint();
            return true;
        }
        return false;
    }

    /**
     * peekHint is checked again after 250 ms so a hint that appeared meanwhile stops the advance;
     * any exception here is ignored.
     */
    private void scheduleAutoAdvance() {
        if (game == null)
            return;

        try {
            if (game.peekHint(this) == null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && !getActivity().isFinishing() && game != null) {
                            if (game.peekHint(LetterGameFragment.this) == null) {
                                advanceLevel();
                            }
                        }
                    }
                }, 250);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Reuses the panel's controller when it has one. A shown panel is made visible first, and an
     * ending animation either hides the panel or re-enables the letters.
     */
    private void animatePanel(final ViewGroup panel, Animation animation, final boolean hide, boolean schedule) {
        panel.clearAnimation();
        LayoutAnimationController panelAnim = panel.getLayoutAnimation();

        if (panelAnim == null) {
            panelAnim = new LayoutAnimationController(animation);
            panel.setLayoutAnimation(panelAnim);
        } else {
            panelAnim.setAnimation(animation);
        }

        if (!hide) {
            panel.setVisibility(View.VISIBLE);
        }

        panel.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (hide) {
                    panel.setVisibility(View.INVISIBLE);
                } else {
                    for (Button button : letterButtons)
                        updateButtonState(button, true);
                }
            }
        });

        panel.startLayoutAnimation();
        panel.invalidate();

        if (schedule) {
            // Waits roughly until the staggered children finish: with a controller delay of 0.5
            // and a 250 ms animation, 4 children give 4 × 0.5 × 250 = 500 ms.
            int delay = (int) (panel.getChildCount() * panelAnim.getDelay() * animation.getDuration());

            // After hiding, finishLevel slides the panels back in; after showing, the hint button
            // is enabled again.
            if (hide) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishLevel();
                    }
                }, delay);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enableHint();
                    }
                }, delay);
            }
        }
    }

    public void setLetterState(Button button, boolean enabled) {
        // Tag 1 marks a used letter so later calls to updateButtonState with true keep it
        // disabled; tag 0 lets it be enabled again.
        button.setTag(enabled ? 0 : 1);
        updateButtonState(button, enabled);
    }

    /**
     * Runs after the solved panels have slid away, rebinds the letters and slides the panels back
     * in with hide false.
     */
    private void finishLevel() {
        game.bindButtons(this);
        playAnimation(isWideScreen ? R.anim.slide_bottom_out : R.anim.slide_left_out, false);
    }

    private void enableHint() {
        helpButton.setEnabled(true);
    }

    private void onHintClick() {
        // showHintIfNone only peeks, so revealHint records the hint once; when it returned false
        // a letter is left, so ch is not null.
        if (showHintIfNone())
            return;
        Character ch = game.revealHint(this);
        // Matching ignores accents and stops at the first button whose text contains the
        // character, clicking it through the normal tap path.
        for (Button letter : letterButtons)  {
            if (AppUtils.removeAccents(letter.getText().toString()).contains(AppUtils.removeAccents(ch.toString()))) {
                onLetterClick(letter);
                break;
            }
        }
    }

    /**
     * prepareItem's result decides whether the word is complete; only then is the icon changed and
     * one advance queued, delayed by getCellCost milliseconds.
     */
    private boolean revealHint() {
        boolean solved = game.prepareItem(this);
        if (solved) {
            helpButton.setImageResource(R.drawable.hint_expand);

            if (!pendingShow) {
                int cellCost = game.getCellCost(this);

                pendingShow = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pendingShow = false;
                        // Clears every other queued runnable on this handler before advancing, so
                        // nothing from this round runs after it.
                        handler.removeCallbacksAndMessages(null);
                        advanceLevel();
                    }
                }, cellCost);
            }
        }
        return solved;
    }

    private void advanceLevel() {
        // Stores in game whether the user has put the next button in slot 1.
        View nextButton = cardLayout.getChildAt(1);
        game.setHintEnabled(nextButton != null && nextButton.getId() == R.id.next_button);

        // The command is sent on every call, while the host is asked to advance only the first
        // time and only when it is not already advancing.
        sendCommand(getPosition() + 1, game.getCount());
        if (!advanced && !gameHost.isAdvancing())
            gameHost.advance();

        advanced = true;
    }

    private void onLetterClick(View button) {
        final MaterialButton b = (MaterialButton) button;
        boolean correct;

        // Letters already disabled, whether by tag, animation or a previous answer, ignore taps.
        if (!button.isEnabled()) {
            return;
        }

        correct = game.submitLetter(this, b);
        if (correct) {
            animListener.setTarget(b, true);
            b.startRipple(R.color.list_hr, -1, 1000, animListener, true);
            game.setTitleText(this);

            // A solved word disables the bulb and hides the panels, which later leads to
            // finishLevel.
            if (game.isSolved(this)) {
                helpButton.setEnabled(false);
                playAnimation(isWideScreen ? R.anim.slide_bottom_in : R.anim.slide_left_in, true);
            }

            game.bindButtons(this);
            // Posted so the title refresh and the completion check run after the current click has
            // finished.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    game.setTitleText(LetterGameFragment.this);
                    revealHint();
                }
            });
        } else if (!showHintIfNone()) {
            b.startRipple(R.color.answer_wrong, -1, 1000, null, true);
        }
    }

    private void updateButtonState(Button button, boolean enabled) {
        // Untagged buttons simply follow the requested state, changed only when it differs.
        if (button.getTag() == null) {
            if (button.isEnabled() != enabled)
                button.setEnabled(enabled);
        }
        else {
            int next;

            // A tag that is not an Integer counts as 0, so the button follows the requested state.
            try {
                next = (int)button.getTag();
            } catch(Exception ex) {
                next = 0;
            }

            // a tag of 1 keeps the button disabled
            if((next == 1) && enabled) {
                button.setEnabled(false);
            }
            else if(button.isEnabled() != enabled) {
                button.setEnabled(enabled);
            }
        }
    }

    /**
     * allowCancel is true from the next button and false from the hint button.
     */
    private void openHelpDialog(boolean allowCancel) {
        game.updateCell(this, true, allowCancel);
    }

    /**
     * Called through WeakAnimListener when a correct letter's ripple ends; it currently does
     * nothing.
     */
    private void onAnimationInEnd(View wordText) {
    }

    private void onAnimationOutEnd(View wordText) {
    }

    private void updateNavigation(boolean animate)
    {
        // Looks at slot 1 and does nothing when the layout has fewer than two children.
        View currentChild = cardLayout.getChildAt(1);

        if(currentChild == null)
        {
            return;
        }

        // With animate, an enabled hint moves the next button into slot 1; a disabled hint moves
        // it out whether or not animate is set.
        if(animate && game.getHintEnabled() && currentChild.getId() != R.id.next_button)
        {
            cardLayout.switchViews(currentChild, DynamicPosLayout.Direction.D_RIGHT, false);
        }

        if(!game.getHintEnabled() && currentChild.getId() == R.id.next_button)
        {
            cardLayout.switchViews(currentChild, DynamicPosLayout.Direction.D_RIGHT, false);
        }
    }

    /**
     * Holds the fragment and the ripple target weakly; the target is dropped after each end, so
     * one setTarget serves a single callback.
     */
    final static class WeakAnimListener implements Animation.AnimationListener
    {
        final WeakReference<LetterGameFragment> fragment;
        WeakReference<View> target;
        boolean isEntering;

        public WeakAnimListener(LetterGameFragment frg)
        {
            fragment = new WeakReference<>(frg);
        }

        public void setTarget(View v, boolean enter)
        {
            isEntering = enter;
            target = new WeakReference<>(v);
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            if((fragment.get() != null) && (target != null) && (target.get() != null))
            {
                if(isEntering)
                {
                    fragment.get().onAnimationInEnd(target.get());
                }
                else
                {
                    fragment.get().onAnimationOutEnd(target.get());
                }
            }

            target = null;
        }

        void release()
        {
            fragment.clear();
            target = null;
        }
    }

    /**
     * Holds the fragment strongly; after release, clicks are ignored.
     */
    final static class LetterClickListener implements View.OnClickListener
    {
        LetterGameFragment fragment;

        public LetterClickListener(LetterGameFragment frg)
        {
            fragment = frg;
        }

        @Override
        public void onClick(View v)
        {
            if(fragment != null)
            {
                fragment.onLetterClick(v);
            }
        }

        public void release()
        {
            fragment = null;
        }
    }
}
