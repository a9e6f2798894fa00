package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norvotix.base.GameActivity;
import com.norvotix.base.MainActivity;
import com.norvotix.base.R;
import com.norvotix.base.ui.components.MaterialButton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.function.Function;
import java.util.function.ToIntFunction;

/**
 * Opens a game as the user does: the hub is started, the word set ("Farm animals and pets" unless
 * named, with its category) and the game type are picked, Play is pressed, and GameActivity is
 * started with the hub's intent.
 */
final class GameTestSupport {
    /**
     * The screen that idle draws. It is repointed on rotation so draws reach the live activity.
     */
    private static Activity shown;
    /**
     * Kept so rotate() can recreate the same game screen.
     */
    private static ActivityController<GameActivity> screen;

    static GameActivity openGame(String gameName) {
        return openGame(gameName, null, "Farm animals and pets");
    }

    static GameActivity openGame(String gameName, String category, String set) {
        // English speaker who has seen the screens' hints before.
        android.content.SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).edit().putString("uLangCode", "en");
        for (Tutorial.TutorialTag tag : Tutorial.TutorialTag.values()) prefs.putBoolean("hint_" + tag.name(), true);
        prefs.commit();
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        View level3 = hub.findViewById(R.id.fragmentLevel3);
        if (category != null) pick(hub, R.id.fragmentLevel1, category);
        pick(hub, R.id.fragmentLevel2, set);
        // The game types list shows three rows; it is scrolled until the game's row is in view.
        RecyclerView types = (RecyclerView) level3.findViewById(R.id.islevel_list);
        TestUtil.waitFor(() -> types.getChildCount() > 0);
        // At most 20 scrolls of a third of the list each. If the row never shows, the pick below
        // times out.
        for (int i = 0; i < 20 && TestUtil.text(level3, gameName) == null; i++) {
            types.scrollBy(types.getLayoutManager().canScrollHorizontally() ? types.getWidth() / 3 : 0,
                    types.getLayoutManager().canScrollVertically() ? types.getHeight() / 3 : 0);
            // Each scroll must come to rest before the text is searched again.
            TestUtil.waitFor(() -> types.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        }
        pick(hub, R.id.fragmentLevel3, gameName);
        // Play is the third child of the hint row's parent. The wait for id 1 is the sign this
        // helper uses that the button is ready.
        View play = ((ViewGroup) hub.findViewById(R.id.lyt_show_hint).getParent()).getChildAt(2);
        TestUtil.waitFor(() -> play.getId() == 1);
        play.performClick();
        Intent[] started = new Intent[1];
        // The array lets the lambda keep the intent it took. Intents for other activities are
        // consumed and skipped.
        TestUtil.waitFor(() -> (started[0] = shadowOf(hub).getNextStartedActivity()) != null
                && GameActivity.class.getName().equals(started[0].getComponent().getClassName()));

        // Built from the hub's own intent, so the game screen gets the same extras a real tap
        // sends.
        screen = Robolectric.buildActivity(GameActivity.class, started[0]).setup();
        GameActivity activity = screen.get();
        shown = activity;
        // The session and its first page appear after setup returns, so they are polled for.
        TestUtil.waitFor(() -> game() != null && game().getPage(0) != null && game().getPage(0).getView() != null);
        idle(500);
        return activity;
    }

    /**
     * Taps a picker row (again if the hub had kept it picked from an earlier visit, which a tap
     * unpicks) and waits until the list has come to rest on it.
     */
    private static void pick(MainActivity hub, int level, String text) {
        TestUtil.waitFor(() -> TestUtil.text(hub.findViewById(level), text) != null);
        View row = TestUtil.tapRow(hub.findViewById(level), text);
        if (!LevelListAdapter.LevelViewHolder.fromView(row).isChecked()) row.performClick();
        TestUtil.waitFor(() -> {
            LevelListFragment list = (LevelListFragment) hub.getSupportFragmentManager()
                    .findFragmentById(R.id.content_frame).getChildFragmentManager().findFragmentById(level);
            // Scroll state 0 is RecyclerView.SCROLL_STATE_IDLE.
            return list != null && list.getView() != null
                    && ((RecyclerView) list.getView().findViewById(R.id.islevel_list)).getScrollState() == 0
                    && list.getCurrentItem() != null && text.equals(list.getCurrentItem().translation);
        });
    }

    /** The game screen rebuilt as after a rotation. */
    static GameActivity rotate() {
        // recreate replaces the activity, so shown must point at the new one or idle would draw
        // the destroyed screen.
        GameActivity activity = screen.recreate().get();
        shown = activity;
        idle(500);
        return activity;
    }

    /** Today's answer counts, which the statistics screen shows. */
    static String today() {
        StatisticsManager.DailyStats today = AppGlobal.requireInstance().getDictionary().getDailyStats();
        return today.getRightAnswers() + " right, " + today.getWrongAnswers() + " wrong";
    }

    static GamePager<?> game() {
        return AppGlobal.requireInstance().getGameSession().getCurrentGame();
    }

    @SuppressWarnings("unchecked")
    static <T extends BaseGameFragment<?>> T page(int position) {
        // Unchecked: the caller's expected type must match the page's class, or the assignment
        // throws ClassCastException.
        return (T) game().getPage(position);
    }

    static int currentPage(Activity activity) {
        return ((ViewPager) activity.findViewById(R.id.game_screen_pager)).getCurrentItem();
    }

    /** The answer the running game has recorded for the word. */
    static LearningState.AnswerState answerOf(int wordId) {
        // Reads the running game's loader, not the stored states that savedAnswerOf reads.
        return game().getGame().loader.getWordStatus(wordId);
    }

    /** The answer kept in the player's word states, written when a game ends. */
    static LearningState.AnswerState savedAnswerOf(int wordId, GameTypes.GameType type) {
        LearningState state = AppGlobal.requireInstance().getPlayerProfile().getStatus().get(wordId);
        return state == null ? LearningState.AnswerState.WSL_NONE : state.getAnswer(type);
    }

    static Word word(int wordId) {
        return Word.WordLists.findById(game().getGame().loader.words, wordId);
    }

    /**
     * Runs the main looper for a while and draws the game screen every 20 ms as the display does:
     * page scrolls and view animations move on only when drawn.
     */
    static void idle(long millis) {
        // Runs in 20 ms steps, so a millis value that is not a multiple of 20 rounds up; 30 gives
        // two steps.
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // A finishing screen is not drawn. A decor with zero width is not laid out yet, and a
            // zero-size bitmap cannot be created.
            View decor = shown != null && !shown.isFinishing() ? shown.getWindow().getDecorView() : null;
            if (decor != null && decor.getWidth() > 0)
                decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            TestUtil.pause();
        }
    }

    /**
     * Plays a write game (Listen and write, Write the word), given how its page shows the word, its
     * letter buttons, the letter the game expects next, the page's word id and the bulb's id. A
     * wrong letter is refused and counts as a miss; the right letters finish the first two words,
     * each followed by the next; the bulb writes a letter of the third, which then counts as missed.
     */
    static <P extends BaseGameFragment<?>> void playWriteGame(String gameName, Function<P, TextView> word,
            Function<P, List<MaterialButton>> buttons, Function<P, Character> next,
            ToIntFunction<P> wordId, int bulb) {
        GameActivity activity = openGame(gameName);
        P page = page(0);
        int first = wordId.applyAsInt(page);
        // The text before any letter, so the test can show that a wrong letter changes nothing.
        String blank = word.apply(page).getText().toString();

        // Any enabled button whose letter differs from the expected one counts as the wrong
        // letter.
        letter(buttons.apply(page), next.apply(page), false).performClick();
        idle(500);
        assertEquals(blank, word.apply(page).getText().toString());
        assertEquals(LearningState.AnswerState.WSL_WRONG, answerOf(first));
        assertEquals("0 right, 1 wrong", today());

        letter(buttons.apply(page), next.apply(page), true).performClick();
        idle(500);
        assertNotEquals(blank, word.apply(page).getText().toString());
        write(page, buttons, next);
        assertEquals(1, currentPage(activity));

        P following = page(1);
        int second = wordId.applyAsInt(following);
        write(following, buttons, next);
        assertEquals(LearningState.AnswerState.WSL_CORRECT, answerOf(second));
        assertEquals(LearningState.AnswerState.WSL_WRONG, answerOf(first));
        assertEquals(2, currentPage(activity));
        assertEquals("1 right, 1 wrong", today());

        P third = page(2);
        String shown = word.apply(third).getText().toString();
        // The bulb fills in a letter, so the text changes and the word counts as missed.
        third.getView().findViewById(bulb).performClick();
        idle(500);
        assertNotEquals(shown, word.apply(third).getText().toString());
        assertEquals(LearningState.AnswerState.WSL_WRONG, answerOf(wordId.applyAsInt(third)));
        assertEquals("1 right, 2 wrong", today());
    }

    private static <P> void write(P page, Function<P, List<MaterialButton>> buttons, Function<P, Character> next) {
        // A null from next is taken to mean the word is complete.
        for (Character c = next.apply(page); c != null; c = next.apply(page)) {
            letter(buttons.apply(page), c, true).performClick();
            idle(300);
        }
        // 3000 ms lets the pager move to the next word.
        idle(3000);
    }

    private static Button letter(List<MaterialButton> buttons, char c, boolean right) {
        for (MaterialButton b : buttons) {
            Character shown = WordLetters.readButtonLetter(b);
            // Letters are compared without case. Disabled buttons and buttons without a readable
            // letter are skipped.
            if (b.isEnabled() && shown != null && (Character.toLowerCase(shown) == Character.toLowerCase(c)) == right) return b;
        }
        throw new AssertionError("no letter button for " + c);
    }
}
