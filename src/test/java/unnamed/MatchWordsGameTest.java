/*
 * Plays Match the words: a wrong pair, a right pair, then every pair left, and afterwards checks
 * the answers saved when the game ends, the game type that follows and the statistics totals. Left
 * and right buttons are tied together by tags that hold word ids. shown() lists only visible,
 * enabled toggles, so matched pairs drop out of it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.norvotix.base.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatchWordsGameTest {

    @Test
    public void wrongPairFlipsBackRightPairsClearTheBoardAndTheNextGameFollows() {
        GameActivity activity = GameTestSupport.openGame("Match the words");
        GameHelpFragment page = GameTestSupport.page(0);
        // Its tag is the word id that partner() looks for among the right column's tags.
        ToggleButton first = shown(page.getLeftLayout()).get(0);
        int firstWord = (Integer) first.getTag();

        // A left word with another word's translation: both flip back, the left word is missed.
        ToggleButton other = partner(page, firstWord, false);
        first.performClick();
        other.performClick();
        GameTestSupport.idle(1500);
        // After 1500 ms both toggles are unchecked again and the left word is still on the board.
        assertFalse(first.isChecked());
        assertFalse(other.isChecked());
        assertTrue(first.isShown());
        assertEquals(LearningState.AnswerState.WSL_WRONG, GameTestSupport.answerOf(firstWord));
        assertEquals("0 right, 1 wrong", GameTestSupport.today());

        // Right pairs leave the board; a word matched at the first try counts as known.
        ToggleButton second = shown(page.getLeftLayout()).get(1);
        int secondWord = (Integer) second.getTag();
        second.performClick();
        partner(page, secondWord, true).performClick();
        GameTestSupport.idle(1500);
        assertFalse(second.isShown());
        assertEquals(LearningState.AnswerState.WSL_CORRECT, GameTestSupport.answerOf(secondWord));
        assertEquals("1 right, 1 wrong", GameTestSupport.today());

        // Each turn matches the first remaining left word; the loop ends only once every matched
        // button has become hidden or disabled and so left shown().
        while (!shown(page.getLeftLayout()).isEmpty()) {
            ToggleButton left = shown(page.getLeftLayout()).get(0);
            left.performClick();
            partner(page, (Integer) left.getTag(), true).performClick();
            GameTestSupport.idle(1500);
        }
        // Extra time for the ended game to save its answers and the next game to load.
        GameTestSupport.idle(2000);
        // The game's answers are kept in the player's word states when it ends.
        assertEquals(LearningState.AnswerState.WSL_WRONG, GameTestSupport.savedAnswerOf(firstWord, GameTypes.GameType.GAMETYPE_MATCH_WORDS));
        assertEquals(LearningState.AnswerState.WSL_CORRECT, GameTestSupport.savedAnswerOf(secondWord, GameTypes.GameType.GAMETYPE_MATCH_WORDS));
        assertEquals(GameTypes.GameType.GAMETYPE_WRITE_WORD, GameTestSupport.game().getGameType());
        // The game counts in the statistics totals, which the statistics screen collects anew.
        StatisticsManager stats = AppGlobal.requireInstance().getDictionary();
        assertEquals(1, stats.getDefaultStats().getTotalGames());
        assertFalse(stats.isLoaded());
    }

    /**
     * Other child views, and toggles that are hidden or disabled, are skipped; the order is the
     * column's child order.
     */
    private static java.util.List<ToggleButton> shown(LinearLayout column) {
        java.util.List<ToggleButton> buttons = new java.util.ArrayList<>();
        for (int i = 0; i < column.getChildCount(); i++) {
            View v = column.getChildAt(i);
            if (v instanceof ToggleButton && v.getVisibility() == View.VISIBLE && v.isEnabled()) buttons.add((ToggleButton) v);
        }
        return buttons;
    }

    private static ToggleButton partner(GameHelpFragment page, int word, boolean right) {
        for (ToggleButton b : shown(page.getRightLayout()))
            if (((Integer) b.getTag() == word) == right) return b;
        throw new AssertionError("no partner");
    }
}
