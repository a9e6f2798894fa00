/*
 * Runs the lesson screen: a pager of word pages with a shared control bar below it that switches
 * between playing, locked and unavailable panels as the user scrolls, and that starts replay,
 * tips, answer checks and speech recognition for the visible page. Every tagged button reaches
 * onButtonClick through one weakly held listener, which dispatches on the button's integer tag to
 * the game controller, the host or the child page fragment. The flags navigating and speechReady
 * block repeated requests for a short time and also decide canAdvance. speakRequested ties phoneme
 * toggles to the activity's playback toggle. Per-page play marks, the selected position and the
 * hint choices are saved in onSaveInstanceState and restored in onCreate and onCreateView, so a
 * recreated screen rebuilds the same page set.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.view.ViewPager.PageTransformer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvotix.base.R;

import com.norvotix.base.GameActivity;
import com.norvotix.base.StoreActivity;
import com.norvotix.base.ui.components.DynamicPosLayout;
import com.norvotix.base.ui.components.DynamicPosLayout.Direction;
import com.norvotix.base.ui.components.DynamicPosLayout.OnChildrenSwappedListener;
import com.norvotix.base.ui.components.HintLayout;
import com.norvotix.base.ui.components.UserViewPager;

import unnamed.MessageDialog.MessageType;
import unnamed.GameTypes.PlaySource;
import unnamed.Tutorial.ActivityType;
import unnamed.Tutorial.TutorialTag;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Control fragment that provides player controls over parent page.
 */
public class GameFragment extends BaseGameFragment<VocabularyLoader> implements OnPageChangeListener, PageTransformer, OnChildrenSwappedListener, ControlFragment.PageListener {

    /**
     * Besides showing the title, its tag holds the pager index whose controls are on screen, so
     * onPageScrolled updates the panels only when the half-way page really changes.
     */
    private TextView titleView = null;
    private TextView phonemeView = null;
    private ImageButton replayButton = null;
    private ImageButton speechButton = null;
    private ImageButton tipButton = null;
    /**
     * A single instance serves every tagged button; it is cleared in onDestroyView so late clicks
     * are dropped.
     */
    private WeakClickListener clickListener;
    /**
     * Holds the replay and tip buttons, which a long press swaps; whichever child sits at index 0
     * anchors the hint bubble and carries the slow-play tutorial tag.
     */
    private DynamicPosLayout positionLayout;
    private HintLayout hintLayout;
    /**
     * Created in onCreate; runs the delayed arrow reveal and the speech re-enable, and
     * onPageSelected wipes everything pending on it.
     */
    private Handler handler;
    /**
     * Last selected pager index, restored from saved state; onPageSelected compares against it to
     * tell a real page change from a repeat selection.
     */
    private int currentPosition = 0;
    private View nextArrow;
    private View previousArrow;
    /**
     * Counts scroll callbacks seen while at the last page during one drag; past 2 the game ends.
     */
    private int edgeSwipeCount;
    /**
     * True for one second after a replay or tip request; cleared again by any scroll or page
     * selection.
     */
    private boolean navigating;

    // Reference to the text pager
    private UserViewPager viewPager;

    // The pagerAdapter which provides the pages to the view pager widget.
    private GamePagerAdapter pagerAdapter;

    // game controls
    private View controlsPanel;
    private View lockedPanel;
    private View unavailablePanel;
    private View checkButton;
    private CheckBox hintToggle;
    private Button nextButton;
    private Button continueButton;

    /**
     * Saved per fragment, and combined with the persisted shown count, which caps the bubble at 3
     * showings.
     */
    private boolean hintShown;
    /**
     * Both hint flags are computed only on first creation and restored afterwards, so the adapter
     * is rebuilt with the same extra pages.
     */
    private boolean showStartHint;
    private boolean showOfferHint;
    /**
     * Recomputed by updateSpeechButton and read by showPlayingState when it restores the speech
     * button.
     */
    private boolean speechAvailable;
    /**
     * Set when phonemes open while the host is speaking, so the next phoneme close or page change
     * calls onNext again to toggle playback back.
     */
    private boolean speakRequested;
    /**
     * False for three seconds after the recognizer is launched, which blocks the speech button and
     * canAdvance.
     */
    private boolean speechReady;

    /**
     * Loaded on first use by maskHiddenWords, and loaded again whenever it is empty.
     */
    private ArrayList<String> maskedWords;
    /**
     * One entry per adapter page: 0 while the page has not been played since the last reset, 1
     * after playWordSequence has run on it.
     */
    private ArrayList<Integer> pageStates;
    private boolean pendingReset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start leaves pageStates null, so that onCreateView can size it from the adapter.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("siLUP");
            speakRequested = savedInstanceState.getBoolean("siSAP");
            pageStates = savedInstanceState.getIntegerArrayList("siVRR");
            hintShown = savedInstanceState.getBoolean("siSH");
        } else {
            currentPosition = 0;
            speakRequested = false;
            pageStates = null;
            hintShown = false;
        }
        // speechReady is not saved, so every new instance starts with speech requests allowed.
        speechReady = true;

        handler = new Handler();
        edgeSwipeCount = 0;
        navigating = false;
        // The sound manager is given the application context, not the activity.
        AppGlobal.requireInstance().getSoundManager().initialize(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_vocabulary_view, container, false);

        view.setTag(getPosition());
        // Without a host or controller nothing can be bound, so the failure is logged, naming
        // which one is missing, and no view is returned.
        if (gameHost == null || game == null) {
            Analytics.logException(new RuntimeException((gameHost == null ? "leGame_" : "gameController_") + "is null"), false);
            return null;
        }
        // Must exist before bindViews, which attaches it to every tagged button.
        clickListener = new WeakClickListener(this);
        // initialize player controls
        bindViews(view);

        // Hint choices are made only on first creation; after that the saved values are reused.
        if (savedInstanceState == null) {
            showStartHint = isStartHintAllowed();
            showOfferHint = isOfferAllowed();
        } else {
            showStartHint = savedInstanceState.getBoolean("siCSNA");
            showOfferHint = savedInstanceState.getBoolean("siCSOA");
        }

        setupPager(view, showStartHint, showOfferHint, savedInstanceState);

        // The starting panel follows the restored page: a random page shows the locked panel, a
        // review page the unavailable panel, and any other page the playing controls plus a page
        // refresh from the controller.
        int currentPage = getCurrentPage();
        if (pagerAdapter.isRandomPage(currentPage)) {
            // lock more cards available
            showLockedState();
        } else if (pagerAdapter.isReviewPage(currentPage)) {
            showUnavailableState();
        } else {
            // initial state
            showPlayingState();
            showDefaultState();
            game.updatePage(this, false);
        }

        // On first creation every page starts unplayed; a restored list is kept as it is.
        if (pageStates == null) {
            pageStates = new ArrayList<>(pagerAdapter.getCount());
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                pageStates.add(0);
            }
        }
        return view;
    }

    /**
     * Every condition must hold: memory class not LOW, both settings flags off, the sound manager
     * ready, a network present, and the shorter screen side, converted to dp, at least 340.
     */
    private boolean isStartHintAllowed() {
        Point screenSize = AppUtils.getScreenSize(getActivity());

        return (!BitmapUtils.chooseMemoryClass(getActivity()).equals(BitmapUtils.MemoryClass.LOW) &&
                !AppGlobal.requireInstance().getSettings().isUp() && !AppGlobal.requireInstance().getSettings().isUserAdRemoved() &&
                AppGlobal.requireInstance().getSoundManager().isReady() && ReachabilityChecker.isNetworkAvailable(getActivity()) &&
                AppUtils.pxToDp(getActivity(), Math.min(screenSize.x, screenSize.y)) >= 340);
    }

    /**
     * Every condition must hold: hints switched off, fewer than 3 offers so far, a page type that
     * is not extended, both settings flags off, and fewer than 3 unlocked levels.
     */
    private boolean isOfferAllowed() {
        return (!AppGlobal.requireInstance().getSettings().isHintEnabled() && AppGlobal.requireInstance().getSettings().getOfferCount() < 3 &&
                !Word.WordLists.isExtendedId(gameHost.getPageType()) && !AppGlobal.requireInstance().getSettings().isUp() && !AppGlobal.requireInstance().getSettings().isUserAdRemoved() &&
                AppUtils.countUnlockedLevels(3, false) < 3);
    }

    /**
     * Click tags are the integers matched in onButtonClick: 2 replay, 3 check, 4 previous arrow, 5
     * next arrow and continue, 7 speech, 8 next, 9 tip. Tutorial tags are stored under the
     * separate R.id.vt_tag key, so they never replace the click tag.
     */
    private void bindViews(View view) {
        titleView = (TextView)view.findViewById(R.id.text_title);
        // Seeded with the current position so the first scroll only updates the panels when the
        // page actually changes.
        titleView.setTag(currentPosition);

        phonemeView = (TextView)view.findViewById(R.id.game_phoneme);
        phonemeView.setTag(R.id.vt_tag, TutorialTag.VT_PHONEME);

        previousArrow = view.findViewById(R.id.game_previous);
        nextArrow = view.findViewById(R.id.game_next);
        // Arrows start hidden; scheduleHintHide reveals them five seconds after resume.
        setArrowsVisible(false);

        previousArrow.setTag(4);
        nextArrow.setTag(5);

        nextArrow.setOnClickListener(clickListener);
        previousArrow.setOnClickListener(clickListener);

        replayButton = (ImageButton)view.findViewById(R.id.play_replay);
        replayButton.setTag(2);
        replayButton.setOnClickListener(clickListener);

        speechButton = (ImageButton)view.findViewById(R.id.play_speech);
        speechButton.setTag(7);
        speechButton.setTag(R.id.vt_tag, TutorialTag.VT_SPEECH_RECOGNITION);
        speechButton.setOnClickListener(clickListener);

        tipButton = (ImageButton)view.findViewById(R.id.btn_tip);
        tipButton.setTag(9);
        tipButton.setOnClickListener(clickListener);

        // On first view creation the pager adapter is still null, so this call shows the button
        // whenever speech is available.
        updateSpeechButton();
        phonemeView.setVisibility(View.GONE);

        lockedPanel = view.findViewById(R.id.game_locked_panel);
        controlsPanel = view.findViewById(R.id.game_control_panel);
        lockedPanel.setVisibility(View.GONE);
        unavailablePanel = view.findViewById(R.id.game_unavailable_panel);
        nextButton = (Button)view.findViewById(R.id.game_btn_next);
        nextButton.setTag(8);
        nextButton.setOnClickListener(clickListener);

        continueButton = (Button)view.findViewById(R.id.game_btn_next_locked);
        continueButton.setTag(5);
        continueButton.setOnClickListener(clickListener);

        unavailablePanel.setVisibility(View.GONE);
        checkButton = view.findViewById(R.id.game_btn_check);
        checkButton.setTag(3);
        checkButton.setClickable(true);
        checkButton.setOnClickListener(clickListener);
        // Hidden until showPlayingState makes it visible for a word page.
        checkButton.setVisibility(View.INVISIBLE);

        // initialize hint check box
        hintToggle = (CheckBox)view.findViewById(R.id.game_chk_hint);
        hintToggle.setVisibility(View.VISIBLE);
        // The toggle writes the setting straight away; because setChecked runs after the listener
        // is attached, its initial call writes the stored value back unchanged.
        hintToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppGlobal.requireInstance().getSettings().setHintEnabled(b);
            }
        });
        hintToggle.setChecked(AppGlobal.requireInstance().getSettings().isHintEnabled());

        // initialize buttons
        positionLayout = (DynamicPosLayout)view.findViewById(R.id.game_bnt_position);

        SoundPlayer.getInstance(getContext());
        // Without volume control the tip button is removed and no long-press swapping or swap
        // callback is set up.
        if (!SoundPlayer.getInstance().supportsVolumeControl()) {
            positionLayout.removeView(tipButton);
        } else {
            // A single listener serves both buttons; it moves whichever button was pressed one
            // slot to the right.
            View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // on long press push the button to the right
                    positionLayout.switchViews(view, Direction.D_RIGHT, true);

                    // hide the hint
                    hideHintLayout();
                    return true;
                }
            };
            tipButton.setOnLongClickListener(longClickListener);
            replayButton.setOnLongClickListener(longClickListener);
            // The tutorial's slow-play tag goes to whatever button currently sits first.
            positionLayout.getChildAt(0).setTag(R.id.vt_tag, TutorialTag.VT_SLOW_PLAY);
            // attach swap callback so we know when positions are swapped
            positionLayout.setEventHandler(this);
        }

        // view holder for hint tooltip
        hintLayout = (HintLayout)view.findViewById(R.id.hint_group);
    }

    /**
     * The saved random index is restored before setAdapter, so the adapter reports the same random
     * page as before recreation; -1 is stored when no adapter existed.
     */
    private void setupPager(View view, boolean showStart, boolean showOffer, Bundle savedState) {
        viewPager = (UserViewPager)view.findViewById(R.id.game_pager);
        pagerAdapter = new GamePagerAdapter(getChildFragmentManager(), game, this, showStart, showOffer);
        if (savedState != null) {
            pagerAdapter.setRandomIndex(savedState.getInt("siNAP"));
        }

        viewPager.setAdapter(pagerAdapter);
        // Keeps up to two pages on each side of the current one alive, so neighbouring fragments
        // can still be found in the adapter's cache.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(currentPosition);

        PagerHelper.install(viewPager);
    }

    /**
     * Called when the game restarts: it marks every page unplayed, jumps the pager back to page 0
     * without animation and refreshes the adapter.
     */
    @Override
    public void onReady() {
        super.onReady();
        // reset page states
        if (pageStates != null) {
            for (int i = 0; i < pageStates.size(); i++) {
                pageStates.set(i, 0);
            }
        }
        currentPosition = 0;
        pendingReset = true;

        if (pagerAdapter != null && viewPager != null) {
            viewPager.setCurrentItem(currentPosition, false);
            pagerAdapter.notifyDataSetChanged();

            // If the user has enabled hints while the offer page was included, the review page is
            // dropped and the flag cleared, so saving state will not bring it back.
            if (AppGlobal.requireInstance().getSettings().isHintEnabled() && showOfferHint) {
                pagerAdapter.removeReviewPage();
                showOfferHint = false;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume shows the arrows again after five seconds.
        scheduleHintHide();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null)
            handler.removeCallbacks(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("siLUP", currentPosition);
        // pagerAdapter is set in onCreateView and is absent when no view was created.
        outState.putInt("siNAP", pagerAdapter != null ? pagerAdapter.getRandomIndex() : -1);
        outState.putBoolean("siCSNA", showStartHint);
        outState.putBoolean("siCSOA", showOfferHint);
        outState.putBoolean("siSAP", speakRequested);
        outState.putIntegerArrayList("siVRR", pageStates);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Mirrors onCreateView, which returns before binding anything when the host or controller
        // is missing.
        if (gameHost == null || game == null)
            return;

        if (clickListener != null)
            clickListener.clearActivity();
        if (viewPager != null)
            viewPager.clearOnPageChangeListeners();
    }

    /**
     * Only word pages play: the page is marked played, and firstPlay is true just the first time
     * since the last reset. The masked words go to the page fragment 50 ms later through a new
     * Handler on the calling thread. An empty sequence starts nothing, but the page is still
     * marked played.
     */
    public void playWordSequence(final ArrayList<String> sequence)
    {
        speechReady = true;
        final ControlFragment page = getPageFragment(getCurrentPage());

        if (page instanceof PlayerControlsFragment) {
            int currentIndex = getCurrentPage();
            // pageStates must hold an entry for every adapter page; onCreateView and onReady keep
            // it sized to the adapter count.
            final boolean firstPlay = (pageStates.get(currentIndex) == 0);

            pageStates.set(currentIndex, 1);

            final ArrayList<String> words = maskHiddenWords(sequence);
            if (words != null && words.size() > 0) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((PlayerControlsFragment)page).startSpeech(words, firstPlay);
                    }
                }, 50);
            }
        }
    }

    /**
     * Works on a copy, so the caller's list is never changed. Every occurrence of each masked word
     * keeps its first character and turns the rest into stars. If any exception occurs, masking
     * stops and the copy is returned as far as it got.
     */
    private ArrayList<String> maskHiddenWords(ArrayList<String> maskedText)
    {
        ArrayList<String> source = new ArrayList<String>(maskedText);

        try {
            if (maskedWords == null || maskedWords.size() == 0) {
                maskedWords = AppUtils.loadSlangWords(getActivity());
            }

            for (String mask : maskedWords) {
                for (int i = 0; i < source.size(); i++) {
                    String item = source.get(i);
                    if (item.contains(mask)) {
                        // For example, with mask "abcd" the item "big abcd here" becomes "big a***
                        // here": substring(1) gives "bcd" and replaceAll(".", "*") turns it into
                        // "***".
                        source.set(i, item.replaceAll(mask, mask.substring(0, 1) + mask.substring(1).replaceAll(".", "*")));
                    }
                }
            }
        } catch (Exception e) {}

        return source;
    }

    @Override
    public void transformPage(View page, float position) {
        // The base class's own page effect runs first.
        super.onTransform(page, position);
        applyOffsetTransform(page, position);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void applyOffsetTransform(View page, float position) {
        // Does nothing until bindViews has run.
        if (replayButton == null) {
            return;
        }

        applyOffsetTransformApi11(page, position);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void applyOffsetTransformApi11(View page, float position) {
    }

    public void setTitle(CharSequence title) {
        // Ignored before the views are bound.
        if (titleView == null) {
            return;
        }

        titleView.setText(title);
    }

    public void setPhonemeVisible(boolean on) {
        if (phonemeView == null) {
            return;
        }
    }

    @Override
    public void onChildAttached(PlayerControlsFragment child) {
        game.registerFragment(child);
    }

    /**
     * Returns -1 while no pager has been created.
     */
    public int getCurrentPage() { return viewPager == null ? -1 : viewPager.getCurrentItem(); }

    /**
     * The lesson plays on by itself only while no replay, tip or speech request is pending.
     */
    public boolean canAdvance() {
        return !navigating && speechReady;
    }

    public void setPlaying(boolean playing) {
        // Hiding always takes effect, but setArrowsVisible ignores a show request while the host
        // is speaking.
        setArrowsVisible(playing);
    }

    /*
     * Returns the pagerAdapter's cached instance of PlayerControlsFragment at the given position,
     * or null for the random and review pages.
     *
     * @param position
     * @return PlayerControlsFragment
     */
    private PlayerControlsFragment getPageFragment(int position) {
        if (pagerAdapter.isRandomPage(position)) {
            return null;
        } else if (pagerAdapter.isReviewPage(position)) {
            return null;
        } else {
            // May be null when the adapter holds no instance for that position, so callers must
            // check or catch.
            return (PlayerControlsFragment)pagerAdapter.getCachedFragment(position);
        }
    }

    public int getCurrentGamePosition() {
        if (viewPager == null) {
            return -1;
        }

        // Adapter indices count the extra random and review pages, so the adapter translates the
        // index into a position in the game data.
        int index = viewPager.getCurrentItem();
        return pagerAdapter.toDataPosition(index);
    }

    public PlayerControlsFragment getGamePageAt(int position) {
        // The reverse mapping of getCurrentGamePosition; the cast assumes the data position maps
        // to a word page.
        return (PlayerControlsFragment)pagerAdapter.getCachedFragment(pagerAdapter.toAdapterPosition(position));
    }

    /*
     * Reloads the current item (with the tip when nextHint is true) and shows the hint bubble.
     * Further requests are ignored for one second.
     */
    private void runHintSequence(boolean nextHint) {
        // A second replay or tip press within the one-second window is ignored.
        if (navigating) {
            return;
        }
        navigating = true;
        // The last argument asks the controller to load the tip version of the item when true.
        game.loadItem(this, true, nextHint);

        // stop speech and show hint instead
        if (gameHost.isSpeaking()) {
            gameHost.stopSpeaking();
        }
        showHintBubble(nextHint);

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                navigating = false;
            }
        }, 1000);
    }

    @Override
    public void onNext() {
        ((GameActivity)getActivity()).togglePlayback();
    }

    @Override
    public void onPageChanged(int position) {
        // On the first page the back arrow does nothing.
        if (position <= 0) return;
        viewPager.setCurrentItem(position - 1);
    }

    @Override
    public void showNextPage(int position) {
        // On the last page the game ends instead of advancing: that page's phonemes and speech are
        // closed, every cached page is reset and the host is told. For example, with 5 pages,
        // position 4 ends the game while position 3 moves to page 4.
        if (position >= pagerAdapter.getCount() - 1) {
            if (!pagerAdapter.isRandomPage(position) && !pagerAdapter.isReviewPage(position)) {
                // hide controls first
                PlayerControlsFragment fragment = (PlayerControlsFragment)pagerAdapter.getCachedFragment(position);

                if (fragment != null && fragment.isPhonemesOn()) {
                    fragment.togglePhonemes(true);
                }
                if (fragment != null && fragment.isSpeechOn()) {
                    fragment.stopSpeech(true);
                }
            }
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                ControlFragment fragment = pagerAdapter.getCachedFragment(i);
                if (fragment != null) {
                    fragment.resetState();
                }
            }
            gameHost.notifyGameOver();
        } else {
            viewPager.setCurrentItem(position + 1);
        }
    }

    @Override
    public int getPageType(int position) {
        // Falls back to type 0 when no controller is attached.
        if (game == null) {
            return 0;
        }

        return game.getCurrent(position);
    }

    @Override
    public Word getCurrentData() {
        if (gameHost == null) {
            return null;
        }

        return gameHost.getPageData();
    }

    @Override
    public Word getPageData(int position) {
        // Returns null until the adapter exists, even though only the controller is read.
        if (game == null || pagerAdapter == null) {
            return null;
        }

        return game.getItemAt(position);
    }

    @Override
    public void onFavoriteChanged() {
        game.toggleFavorite(this);
    }

    @Override
    public void onPhonemesChanged(boolean isVisible) {
        // A phoneme change always lets speech requests through again.
        speechReady = true;

        // if phoneme are visible, user has the option to speak, disregard auto-repeat flag
        if (isVisible && gameHost.isSpeaking()) {
            speakRequested = true;
            onNext();
        }

        // if phonemes are back off, we are finished with the speech sequence
        if (!isVisible && speakRequested) {
            speakRequested = false;
            onNext();
        }
    }

    @Override
    public void onHelpPressed() {
        AppGlobal.requireInstance().getLessonManager().startTutorial(getActivity(), ActivityType.AT_GAME, null);
    }

    @Override
    public void onChildrenSwapped() {
        hideHintLayout();
    }

    /**
     * Every click first hides the hint bubble. Clicks without an integer tag are ignored, and
     * unknown tags fall through the switch.
     */
    private void onButtonClick(View sender)
    {
        hideHintLayout();

        if (sender == null || sender.getTag() == null) return;

        switch ((Integer)sender.getTag()) {
            case 2:
                // replay
                runHintSequence(false);
                break;
            case 3:
                // check for correct answer
                checkAnswer();
                break;
            case 4: // go back(arrow)
                onPageChanged(getCurrentPage());
                break;
            case 5: // go next(arrow or lock more cards button)
                showNextPage(getCurrentPage());
                break;
            case 6:
                // premium account
                Intent premiumIntent = new Intent(getActivity(), StoreActivity.class);
                premiumIntent.putExtra("pSource", PlaySource.NATIVE_AD);
                // Request code 15 goes to the activity, so the store's result is delivered to the
                // activity, not to this fragment.
                getActivity().startActivityForResult(premiumIntent, 15);
                break;
            case 7:
                // voice recognition
                if (speechReady && !startSpeechRecognition()) {
                    gameHost.notifyMessage(MessageType.MDT_ERROR, getString(R.string.app_error_title),
                            getString(R.string.app_message_speech_available));
                }
                break;
            case 8: // check results(either check or next button)
                showNextPage(getCurrentPage());
                break;
            case 9:
                // tips
                runHintSequence(true);
                break;
        }
    }

    /**
     * Static, so it holds no hidden reference to the fragment; the weak reference lets the
     * fragment be collected while views still point at this listener.
     */
    static final class WeakClickListener implements View.OnClickListener {
        private final WeakReference<GameFragment> fragmentRef;

        public WeakClickListener(GameFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onClick(View view) {
            if (fragmentRef.get() != null) {
                fragmentRef.get().onButtonClick(view);
            }
        }

        public void clearActivity() {
            fragmentRef.clear();
        }
    }

    private void animateSpeakerIcon(boolean isOn)
    {
        // Index 2 of the compound drawables is the right-hand one, which is where the speaker
        // drawable was just placed; it must be an AnimationDrawable for start to run.
        phonemeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, (isOn ? R.drawable.speaker_selected : R.drawable.speaker_unselected), 0);
        ((AnimationDrawable)(phonemeView.getCompoundDrawables()[2])).start();
    }

    /**
     * Toggles phonemes on the current word page and applies the same playback pairing as
     * onPhonemesChanged, but without touching speechReady. On a random or review page
     * getPageFragment returns null, and the exception that follows is swallowed, so nothing
     * changes.
     */
    private void checkAnswer()
    {
        try {
            PlayerControlsFragment fragment = getPageFragment(getCurrentPage());
            boolean isOn = fragment.togglePhonemes(true);

            // if phonemes are on, user has the option to speak, disregard auto-repeat flag
            if (isOn && gameHost.isSpeaking()) {
                speakRequested = true;
                onNext();
            }

            // if phonemes were turned on automatically and are now off, we are finished with the speech sequence
            if (!isOn && speakRequested) {
                speakRequested = false;
                onNext();
            }
            animateSpeakerIcon(isOn);
            hideHintLayout();
        } catch(Exception ex) { }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The edge counter only counts callbacks from one continuous drag; idle or settling resets
        // it.
        if (state != ViewPager.SCROLL_STATE_DRAGGING) {
            edgeSwipeCount = 0;
        }
    }

    /**
     * The float argument is ViewPager's offset fraction, from 0 to 1, toward the next page. The
     * controls switch at the half-way point: at position 2, an offset of 0.7 selects page 3, and
     * 0.3 keeps page 2. The panels and the controller's page change only when that page differs
     * from the one stored in the title tag.
     */
    @Override
    public void onPageScrolled(int position, float positionPixels, int positionOffsetPixels) {
        navigating = false;
        hideHintLayout();

        // Over-scrolling past the last page ends the game on the third callback; with 5 pages this
        // happens at position 4.
        if (position == (pagerAdapter.getCount() - 1)) {
            edgeSwipeCount++;
            if (edgeSwipeCount > 2) {
                edgeSwipeCount = 0;
                showNextPage(position);
            }
        } else {
            edgeSwipeCount = 0;
        }
        // Arrows stay hidden while scrolling; onPageSelected schedules them to come back.
        setArrowsVisible(false);

        int current = (Integer)titleView.getTag();
        int page = ((positionPixels <= 0.5f) ? position : position + 1);

        if (positionPixels > 0.5f && current != page) {
            // The controller is given the data position, not the adapter index.
            int realPage = pagerAdapter.toDataPosition(page);
            titleView.setTag(page);

            if (pagerAdapter.isRandomPage(page)) {
                showLockedState();
            } else if (pagerAdapter.isReviewPage(page)) {
                showUnavailableState();
            } else {
                showPlayingState();
                // game page might not yet be initialized
                showDefaultState();
                game.showPage(this, realPage);
            }
        } else if (positionPixels <= 0.5f && current != page) {
            int realPage = pagerAdapter.toDataPosition(page);
            titleView.setTag(page);

            if (pagerAdapter.isRandomPage(page)) {
                showLockedState();
            } else if (pagerAdapter.isReviewPage(page)) {
                showUnavailableState();
            } else {
                showPlayingState();
                // game page might not yet be initialized
                showDefaultState();
                game.showPage(this, realPage);
            }
        }
    }

    /**
     * Random pages hide every control and show only the locked panel, whose continue button
     * carries tag 5.
     */
    private void showLockedState() {
        hideHintLayout();

        controlsPanel.setVisibility(View.INVISIBLE);
        positionLayout.setVisibility(View.INVISIBLE);
        speechButton.setVisibility(View.INVISIBLE);
        checkButton.setVisibility(View.INVISIBLE);

        unavailablePanel.setVisibility(View.GONE);
        lockedPanel.setVisibility(View.VISIBLE);
    }

    /**
     * The speech button returns only if updateSpeechButton last found speech available.
     */
    private void showPlayingState() {
        controlsPanel.setVisibility(View.VISIBLE);
        positionLayout.setVisibility(View.VISIBLE);
        speechButton.setVisibility(speechAvailable ? View.VISIBLE : View.INVISIBLE);
        checkButton.setVisibility(View.VISIBLE);

        lockedPanel.setVisibility(View.GONE);
        unavailablePanel.setVisibility(View.GONE);
    }

    /**
     * Review pages hide every control and show only the unavailable panel.
     */
    private void showUnavailableState() {
        hideHintLayout();

        controlsPanel.setVisibility(View.INVISIBLE);
        positionLayout.setVisibility(View.INVISIBLE);
        speechButton.setVisibility(View.INVISIBLE);
        checkButton.setVisibility(View.INVISIBLE);

        lockedPanel.setVisibility(View.INVISIBLE);
        unavailablePanel.setVisibility(View.VISIBLE);
    }

    private void showDefaultState() {
        showPlayingState();
        unavailablePanel.setVisibility(View.GONE);
    }

    /**
     * Shows the arrows after five seconds; onPageSelected clears pending callbacks before calling
     * this, so only the newest request runs.
     */
    private void scheduleHintHide() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setArrowsVisible(true);
            }
        }, 5000);
    }

    /**
     * set arrows visible.
     *
     * @param visible boolean
     */
    public void setArrowsVisible(boolean visible) {
        // Showing is skipped while the host is speaking; hiding always applies.
        if (visible && gameHost != null && gameHost.isSpeaking())
            return;

        int total = 0;
        // The previous arrow appears only past the first page; the next arrow has no such check,
        // because on the last page showNextPage ends the game.
        previousArrow.setVisibility(visible && (getCurrentPage() > total) ? View.VISIBLE : View.INVISIBLE);
        nextArrow.setVisibility((visible ? View.VISIBLE : View.INVISIBLE));
    }

    /**
     * Called when a new page becomes selected; resets the controls and stops
     * phonemes and speech on all other pages.
     *
     * @param position the selected page
     */
    @Override
    public void onPageSelected(int position) {
        hideHintLayout();

        // A selection clears both request locks right away.
        navigating = false;
        speechReady = true;

        sendCommand(position, pagerAdapter.getCount());

        // The controller loads an item only on a real change to a word page.
        if (currentPosition != position && !pagerAdapter.isRandomPage(position) && !pagerAdapter.isReviewPage(position)) {
            game.loadItem(this, false, false);
        }

        if (handler != null) {
            // This also drops a pending speech re-enable, which is harmless because speechReady
            // was just set to true.
            handler.removeCallbacksAndMessages(null);
        }
        setArrowsVisible(false);
        scheduleHintHide();

        // Phonemes and speech left open on any other cached word page are closed, so only the
        // selected page can show or play them.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (pagerAdapter.isRandomPage(i) || pagerAdapter.isReviewPage(i)) continue;
            PlayerControlsFragment fragment = (PlayerControlsFragment)pagerAdapter.getCachedFragment(i);

            if (fragment != null && i != position && fragment.isPhonemesOn()) {
                fragment.togglePhonemes(true);
            }
            if (fragment != null && i != position && fragment.isSpeechOn()) {
                fragment.stopSpeech(true);
            }
        }

        // If playback was paused for phonemes on the page just left, onNext resumes it before the
        // flag is cleared.
        if (currentPosition != position) {
            if (speakRequested) {
                onNext();
            }
            speakRequested = false;
            currentPosition = position;
        }

        // Any host speech still running is paused and stopped on every selection.
        if (gameHost != null && gameHost.isSpeaking()) {
            gameHost.pauseSpeaking();
            gameHost.stopSpeaking();
        }

        updateSpeechButton();
    }

    private void updateSpeechButton() {
        Category category = AppUtils.getItalianConfig();
        speechAvailable = true;
        // Speech needs the config, its hidden flag set and a network connection; the same check
        // guards startSpeechRecognition.
        if (category == null || !category.hidden || !ReachabilityChecker.isNetworkAvailable(getContext())) {
            speechAvailable = false;
            speechButton.setVisibility(View.INVISIBLE);
        } else if (pagerAdapter != null) {
            // Once the pager exists, the button is shown only on a word page; this branch never
            // hides it, as the locked and unavailable states do that.
            if (getPageFragment(getCurrentPage()) != null) {
                speechButton.setVisibility(View.VISIBLE);
            }
        } else {
            speechButton.setVisibility(View.VISIBLE);
        }

        // The tutorial learns about the speech button only when it can be used.
        if (speechAvailable) {
            AppGlobal.requireInstance().getLessonManager().registerView(getActivity(), ActivityType.AT_GAME, TutorialTag.VT_SPEECH_RECOGNITION);
        }
    }

    private void hideHintLayout() {
        hintLayout.setVisibility(View.GONE);
    }

    private void showHintBubble(boolean shortHint) {
        // Shown at most once per fragment, and only while the persisted count is below 3.
        if (hintShown || AppGlobal.requireInstance().getSettings().getHintShownCount() >= 3) {
            return;
        }

        hintLayout.setVisibility(View.VISIBLE);
        final View anchor = getActivity().findViewById(R.id.tabs_holder);
        // A tip request (shortHint true) shows the long-press tip; a replay shows the slow-motion
        // tip.
        final String hint = getString(shortHint ? R.string.tip_longpress : R.string.tip_slowmotion);

        ViewTreeObserver vto = hintLayout.getViewTreeObserver();
        // If the bubble is already measured it is shown at once; otherwise it waits for one layout
        // pass.
        if (hintLayout.getWidth() > 0) {
            hintLayout.showHint(positionLayout.getChildAt(0), anchor, hint);
            hintShown = true; AppGlobal.requireInstance().getSettings().markHintShown();
            return;
        }

        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The observer is fetched again because the one captured earlier may no longer
                    // be alive after layout.
                    ViewTreeObserver vto = hintLayout.getViewTreeObserver();
                    hintLayout.showHint(positionLayout.getChildAt(0), anchor, hint);
                    hintShown = true; AppGlobal.requireInstance().getSettings().markHintShown();
                    // The listener removes itself with whichever removal method the running API
                    // level provides, so it fires only once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        vto.removeOnGlobalLayoutListener(this);
                    } else {
                        vto.removeGlobalOnLayoutListener(this);
                    }
                }
            });
            hintLayout.requestLayout();
        }
    }

    private boolean startSpeechRecognition() {
        // Phonemes are reported as open before any check, so playback is paused even when
        // recognition then fails to start.
        onPhonemesChanged(true);

        Category category = AppUtils.getItalianConfig();
        if (category == null || !category.hidden || !ReachabilityChecker.isNetworkAvailable(getActivity())) {
            return false;
        }

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The recognizer language comes from the config's description field.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, category.description);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speak_up));

        try {
            // Launched from the activity with request code 18, so the result is delivered to the
            // activity rather than to this fragment.
            getActivity().startActivityForResult(intent, 18);
        } catch (ActivityNotFoundException ex) {
            Log.e("GFV", "Exception:" + ex.toString());
            return false;
        }

        // disable until speech is done
        speechReady = false;
        // Speech requests stay blocked for three seconds on the shared handler, unless a page
        // selection clears them sooner.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                speechReady = true;
            }
        }, 3000);
        return true;
    }
}
