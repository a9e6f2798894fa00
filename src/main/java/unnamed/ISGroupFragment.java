/*
 * Hosts three linked level lists (L1, L2, L3) as child fragments and a footer button that either
 * shuffles L2 and L3 or starts a game with their current items. A selection in L1 sets the parent
 * of L2 and of L3, and a selection in L2 sets the parent of L3. After each selection the button
 * switches between play and shuffle depending on whether L2 and L3 report their data ready.
 * Loading the lists needs a loader from the current stage; a load requested while the fragment is
 * not resumed is deferred through pendingLoad until onResume. The host activity must implement
 * GroupListener, which is told when this fragment attaches and when play is pressed.
 */
package unnamed;

import static unnamed.GameListManager.ISLevel.IS_L1;
import static unnamed.GameListManager.ISLevel.IS_L2;
import static unnamed.GameListManager.ISLevel.IS_L3;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.norvotix.base.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import unnamed.GameListManager.ISLevel;
import unnamed.GameListManager.ImageGameLoader;
import unnamed.LevelListAdapter.ChangeDirection;
import unnamed.Tutorial.ActivityType;
import unnamed.Tutorial.TutorialListener;
import unnamed.Tutorial.TutorialTag;

public class ISGroupFragment extends Fragment implements LevelListFragment.LevelListCallbacks {
  /**
   * These values are written into the button with setId, so the button's id holds its play or
   * shuffle state and clicks branch on it.
   */
  private static final int BUTTON_PLAY = 1;
  private static final int BUTTON_SHUFFLE = 2;

  private ImageButton shuffleButton;
  private View hintView;
  private ImageView loadingImage;
  private boolean resumed;
  /**
   * Set when a full load is requested while not resumed; onResume then runs loadLevels(true).
   * Saved across recreation under "cons".
   */
  private boolean pendingLoad;
  /**
   * True once the footer button has been revealed; showShuffleButton only animates while this is
   * false.
   */
  private boolean animated;
  /**
   * When true, the next hint animation waits 5000 ms; cleared once scheduled and set again when
   * play is pressed.
   */
  private boolean delayAnim;
  /**
   * Filled both by getOrCreateLevel and by children calling onFragmentAttached, so either path may
   * create the map.
   */
  private Map<ISLevel, LevelListFragment> levelFragments;
  private WeakReference<GroupListener> groupListener;
  private ClickHandler clickHandler;

  /**
   * While null, loadLevels creates the map but attaches no children; releaseLevels clears it and
   * updateLevels or onCreate sets it again.
   */
  private ImageGameLoader controller;

  /**
   * signIn (stored as "showFr") decides whether onCreate loads the lists at once, and rpAnim is
   * passed on as their animate flag.
   */
  public static ISGroupFragment newInstance(int index, boolean signIn, boolean rpAnim) {
    ISGroupFragment fragment = new ISGroupFragment();

    Bundle args = fragment.getArguments();
    if (args == null) {
      args = new Bundle();
    }
    args.putInt("wordID", index);
    args.putBoolean("showFr", signIn);
    args.putBoolean("animate", rpAnim);
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * With partialUpdate true, children only sync pending positions and L3 refreshes; with false,
   * every child gets the difficulty as its page size and refreshes. If the map or any child is
   * missing, a full load runs instead, or is deferred when not resumed.
   */
  public void updateLevels(boolean partialUpdate) {
    GameListManager manager = AppGlobal.requireInstance().getGameSession().getCurrentStage();
    if (manager != null) {
      controller = manager.getLoader();
    }

    boolean doFullLoad = false;

    if (levelFragments != null) {
      final LevelListFragment l3Fragment = levelFragments.get(IS_L3);
      final LevelListFragment l2Fragment = levelFragments.get(IS_L2);
      final LevelListFragment l1Fragment = levelFragments.get(IS_L1);
      // Any missing level makes the partial or page-size update impossible, so all three are
      // loaded.
      if (l1Fragment == null || l2Fragment == null || l3Fragment == null) {
        doFullLoad = true;
      }
      else if (partialUpdate) {
        //L2 is refreshed on its own only when L1 did not refresh.
        if (!l1Fragment.syncPendingPosition()) {
          // For example, if L1's sync returns true, L2 is skipped here while L3 is still synced
          // and refreshed.
          l2Fragment.syncPendingPosition();
        }
        l3Fragment.syncPendingPosition();
        l3Fragment.refresh();
      }
      else {
        int levelSize = AppGlobal.requireInstance().getSettings().getDifficulty();
        applyLevel(l1Fragment, levelSize);
        applyLevel(l2Fragment, levelSize);
        applyLevel(l3Fragment, levelSize);
      }
    }
    else {
      doFullLoad = true;
    }

    if (doFullLoad) {
      if (resumed) {
        loadLevels(true);
      }
      else {
        //Defer loading levels until the fragment is resumed.
        pendingLoad = true;
      }
    }

    // Runs after every update so a hint that became done or disabled is removed.
    hideHint();
  }

  /**
   * Stops scrolling in each known child; levels without a child are skipped.
   */
  public void stopLevels() {
    if (levelFragments != null) {
      LevelListFragment fragment = levelFragments.get(IS_L1);
      if (fragment != null) {
        fragment.stopScrolling();
      }
      fragment = levelFragments.get(IS_L2);
      if (fragment != null) {
        fragment.stopScrolling();
      }
      fragment = levelFragments.get(IS_L3);
      if (fragment != null) {
        fragment.stopScrolling();
      }
    }
  }

  /**
   * After this, loadLevels attaches nothing until controller is set again.
   */
  public void releaseLevels() {
    controller = null;

    if (levelFragments != null) {
      LevelListFragment fragment = levelFragments.get(IS_L1);
      if (fragment != null) {
        fragment.clearData();
      }
      fragment = levelFragments.get(IS_L2);
      if (fragment != null) {
        fragment.clearData();
      }
      fragment = levelFragments.get(IS_L3);
      if (fragment != null) {
        fragment.clearData();
      }
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The cast throws ClassCastException if the context does not implement GroupListener; the weak
    // reference does not keep the activity from being collected.
    groupListener = new WeakReference<>((GroupListener) context);
    groupListener.get().onISGroupFragmentAttached(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    GameListManager manager = AppGlobal.requireInstance().getGameSession().getCurrentStage();
    if (manager != null) {
      controller = manager.getLoader();
    }

    // On recreation the flags are restored; on first creation levels may load immediately, and
    // delayAnim makes the first hint wait.
    if (savedInstanceState != null) {
      pendingLoad = savedInstanceState.getBoolean("cons");
      animated = savedInstanceState.getBoolean("rp_anim");
      delayAnim = savedInstanceState.getBoolean("delay_anim", false);
    }
    else {
      pendingLoad = false;
      boolean signIn = getArguments().getBoolean("showFr", true);

      if (signIn) {
        loadLevels(getArguments().getBoolean("animate"));
      }

      animated = false;
      delayAnim = true;
    }

    // Stays false until onResume, so an updateLevels call before that defers its full load.
    resumed = false;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (controller == null) {
      Log.w("isrvg", "onCreateView >> null controller");
    }
    View retVal = inflater.inflate(R.layout.fragment_level_group, container, false);

    clickHandler = new ClickHandler(this);

    shuffleButton = (ImageButton) retVal.findViewById(R.id.imgSignOut);
    loadingImage = (ImageView) retVal.findViewById(R.id.img_hint_loading);
    loadingImage.setVisibility(View.GONE);

    shuffleButton.setTag(R.id.vt_tag, TutorialTag.VT_SHUFFLE);
    shuffleButton.setOnClickListener(clickHandler);

    // The button starts as play only when the dispatcher reports both L2 and L3 selections
    // checked.
    boolean levelsReady = AppGlobal.requireInstance().getEventDispatcher().isSelectionChecked(IS_L2)
        && AppGlobal.requireInstance().getEventDispatcher().isSelectionChecked(IS_L3);
    shuffleButton.setImageResource(levelsReady ? R.drawable.footer_play : R.drawable.footer_shuffle);
    // Overwriting the id means the button can no longer be found by R.id.imgSignOut in this view.
    shuffleButton.setId(levelsReady ? BUTTON_PLAY : BUTTON_SHUFFLE);
    if (animated) {
      shuffleButton.setVisibility(View.VISIBLE);
    }
    else {
      shuffleButton.setVisibility(View.INVISIBLE);
    }

    hintView = retVal.findViewById(R.id.lyt_show_hint);

    // On large screens the hint starts hidden when hints are disabled or already done.
    if (AppUtils.isLargeScreen(getActivity())) {
      if (AppGlobal.requireInstance().getSettings().isHintDisabled() || AppGlobal.requireInstance().getSettings().isHintDone()) {
        hintView.setVisibility(View.GONE);
      }
    }

    return retVal;
  }

  @Override
  public void onStart() {
    super.onStart();

    // Visibility follows animated, so a button already revealed stays visible when the fragment
    // restarts.
    if (animated) {
      shuffleButton.setVisibility(View.VISIBLE);
    }
    else {
      shuffleButton.setVisibility(View.INVISIBLE);
    }
  }

  public void hideHint() {
    // updateLevels can call this from outside, so a detached or finishing activity is ignored.
    if (getActivity() == null || getActivity().isFinishing()) {
      return;
    }

    if (AppUtils.isLargeScreen(getActivity())) {
      if (hintView != null && hintView.getVisibility() != View.GONE) {
        if (AppGlobal.requireInstance().getSettings().isHintDone() || AppGlobal.requireInstance().getSettings().isHintDisabled()) {
          hintView.setVisibility(View.GONE);
        }
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    resumed = true;

    if(pendingLoad) {
      loadLevels(true);
    }

    // Reveals the button once any child is known; it does nothing if the button was already
    // revealed.
    if(levelFragments != null && levelFragments.size() > 0) {
      showShuffleButton(true);
    }

    loadingImage.setVisibility(View.GONE);

    // The hint plays while fewer than three hint views are counted; only the first run after
    // creation or a play click waits 5 s.
    if (shouldShowHint()) {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          playHintAnimation();
        }
      }, delayAnim ? 5000L : 0L);
      delayAnim = false;
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    resumed = false;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putBoolean("cons", pendingLoad);
    outState.putBoolean("rp_anim", animated);
    outState.putBoolean("delay_anim", delayAnim);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Later clicks become no-ops because the handler no longer reaches this fragment.
    clickHandler.clearFragment();
  }

  private void playHintAnimation() {
    // The resource is cast to AnimationDrawable and looped until the view is hidden in onResume.
    final AnimationDrawable drawable = (AnimationDrawable) AppUtils.getDrawableCompat(getContext(), R.drawable.pinch_animation);
    if (drawable == null) {
      return;
    }
    loadingImage.setVisibility(View.VISIBLE);
    loadingImage.setImageDrawable(drawable);
    drawable.setOneShot(false);
    drawable.start();
  }

  private boolean shouldShowHint() {
    // For example, a count of 2 shows the hint, while 3 does not.
    return AppGlobal.requireInstance().getSettings().getHintViewCount() < 3;
  }

  private static void applyLevel(LevelListFragment levelListFragment, int levelSize) {
    if (levelListFragment != null) {
      levelListFragment.setPageSize(levelSize);
      levelListFragment.refresh();
    }
  }

  /**
   * The map is created before the controller check so that children attaching later can register
   * in it.
   */
  private void loadLevels(boolean animate) {
    if (levelFragments == null) {
      levelFragments = new HashMap<>(ISLevel.values().length);
    }
    if (controller == null) {
      return;
    }

    getOrCreateLevel(IS_L1, R.id.fragmentLevel1, animate);
    getOrCreateLevel(IS_L2, R.id.fragmentLevel2, animate);
    getOrCreateLevel(IS_L3, R.id.fragmentLevel3, animate);

    showShuffleButton(true);
  }

  private LevelListFragment getOrCreateLevel(ISLevel level, int contentId, boolean animate) {
    LevelListFragment fragment = levelFragments.get(level);
    if (fragment != null) {
      return fragment;
    }

    // After recreation the child manager already holds the restored children, so reusing them by
    // container id avoids adding duplicates.
    fragment = (LevelListFragment) getChildFragmentManager().findFragmentById(contentId);

    if (fragment == null) {
      fragment = createLevelFragment(level, 0, animate);
      attachFragment(fragment, contentId);
      // Resetting animated lets the showShuffleButton call at the end of loadLevels replay the
      // slide-up.
      animated = false;
    }

    levelFragments.put(level, fragment);
    return fragment;
  }

  private void attachFragment(Fragment fragment, int contentId) {
    final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
    // replace drops whatever fragment already occupies the container.
    fragmentTransaction.replace(contentId, fragment);
    fragmentTransaction.commit();
  }

  /**
   * Levels map to folder types 1 to 3; getOrCreateLevel always passes 0 as langId.
   */
  private static LevelListFragment createLevelFragment(ISLevel esLevel, int langId, boolean animate) {
    //Map the level to its folder type.
    int folderType = 0;
    switch (esLevel) {
      case IS_L1:
        folderType = 1;
        break;
      case IS_L2:
        folderType = 2;
        break;
      case IS_L3:
        folderType = 3;
        break;
    }
    return LevelListFragment.newInstance(langId, folderType, esLevel, animate);
  }

  private void showShuffleButton(boolean playAnim) {
    // playAnim selects slide_up_fast over slide_up_anticipate, and either one runs for 500 ms.
    if (shuffleButton != null && !animated) {
      animated = true;
      shuffleButton.setVisibility(View.VISIBLE);

      // The image follows the state already stored in the id.
      boolean isPlayButton = shuffleButton.getId() == BUTTON_PLAY;
      shuffleButton.setImageResource(isPlayButton ? R.drawable.footer_play : R.drawable.footer_shuffle);

      Animation slideUp = AnimationUtils.loadAnimation(getActivity(), playAnim ? R.anim.slide_up_fast : R.anim.slide_up_anticipate);
      slideUp.setDuration(500);
      shuffleButton.startAnimation(slideUp);
    }
  }

  private void onButtonClick(View v) {
    if (v.getId() == BUTTON_PLAY) {
      // The items are captured at click time, touch is disabled, and the listener is called on the
      // next message-loop turn after touch is re-enabled.
      final Word level3Word = levelFragments.get(IS_L3).getCurrentItem();
      final Word level2Word = levelFragments.get(IS_L2).getCurrentItem();
      delayAnim = true;

      AppUtils.setActivityTouchable(getActivity(), false);
      new Handler().post(new Runnable() {
        @Override
        public void run() {
          AppUtils.setActivityTouchable(getActivity(), true);
          if (groupListener != null && groupListener.get() != null) {
            groupListener.get().onISGroupGameSelected(level3Word, level2Word);
          }
        }
      });

      animated = true;
    }

    // Only lists whose data is not ready pick a random item; a list that is already ready keeps
    // its selection.
    if (v.getId() == BUTTON_SHUFFLE) {
      LevelListFragment levelFragment2 = levelFragments.get(IS_L2);
      LevelListFragment levelFragment3 = levelFragments.get(IS_L3);
      if (!levelFragment2.isDataReady()) {
        levelFragment2.pickRandomItem(true);
      }
      if (!levelFragment3.isDataReady()) {
        levelFragment3.pickRandomItem(true);
      }
    }
  }

  private void updateShuffleState() {
    // Play requires both L3 and L2 to be data ready; otherwise the button shuffles.
    int targetFlag = levelFragments.get(IS_L3).isDataReady() && levelFragments.get(IS_L2).isDataReady() ? BUTTON_PLAY : BUTTON_SHUFFLE;
    // The animated drawable is set and started only when the state actually changes, so repeated
    // selections do not restart it.
    if (shuffleButton.getId() != targetFlag) {
      shuffleButton.setId(targetFlag);
      shuffleButton.setImageResource(targetFlag == BUTTON_SHUFFLE ? R.drawable.footer_shuffle_anim : R.drawable.footer_play_anim);
      final AnimationDrawable drawable = (AnimationDrawable) shuffleButton.getDrawable();
      drawable.start();
    }
    // In shuffle state the shuffle view is registered with the lesson manager and an interstitial
    // may be shown; the activity is cast to TutorialListener.
    if (targetFlag == BUTTON_SHUFFLE) {
      AppGlobal.requireInstance().getLessonManager().registerView(getActivity(), ActivityType.AT_MAIN, TutorialTag.VT_SHUFFLE);
      AppUtils.showInterstitial(getActivity(), ActivityType.AT_MAIN, (TutorialListener)getActivity(), false);
    }
  }

  public interface GroupListener {
    void onISGroupFragmentAttached(ISGroupFragment fragment);

    void onISGroupGameSelected(Word level3Word, Word level2Word);
  }

  /**
   * Holds the fragment weakly so a click arriving after onDestroy reaches nothing.
   */
  static final class ClickHandler implements View.OnClickListener {
    private final WeakReference<ISGroupFragment> fragmentRef;

    public ClickHandler(ISGroupFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onClick(View view) {
      if (fragmentRef.get() != null) {
        fragmentRef.get().onButtonClick(view);
      }
    }

    public void clearFragment() {
      fragmentRef.clear();
    }
  }

  @Override
  public void onFragmentAttached(LevelListFragment fragment, ISLevel levelType) {
    if (levelFragments == null) {
      levelFragments = new HashMap<>(ISLevel.values().length);
    }

    levelFragments.put(levelType, fragment);
  }

  @Override
  public void onItemSelected(ISLevel levelType, Word current, boolean isRoot, ChangeDirection direction, boolean noLoad) {
    if (current == null) {
      return;
    }

    final LevelListFragment level2Fragment = levelFragments.get(IS_L2);
    final LevelListFragment level3Fragment = levelFragments.get(IS_L3);

    // An L1 change sets L2's parent with the caller's noLoad, then sets L3's parent with noLoad
    // false; an L2 change sets only L3; an L3 change updates no parent but still refreshes the
    // button state.
    switch (levelType) {
      case IS_L1:
        level2Fragment.setParentId(current.wordId, direction, noLoad);
        //An L1 change falls through and updates L3 as well.
      case IS_L2:
        level3Fragment.setParentId(current.wordId, direction, false);
        break;
    }

    updateShuffleState();
  }

  @Override
  public void onCentralItemChanged(ISLevel levelType, Word current) {
    final LevelListFragment level1Fragment = levelFragments.get(IS_L1);
    // When L2's central item changes, L1 scrolls to that item's parentId so L1 shows the parent of
    // what L2 shows.
    if (levelType == ISLevel.IS_L2) {
      level1Fragment.scrollToPosition2(current.parentId, true);
    }
  }

}
