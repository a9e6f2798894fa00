package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ProgressBar;

import com.norvotix.base.GameActivity;
import com.norvotix.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.Reference;

@RunWith(RobolectricTestRunner.class)
public class ChooseWordGameTest {

    @Test
    public void wrongWordIsLockedRightWordMovesToTheNextPicture() {
        GameActivity activity = GameTestSupport.openGame("Choose the word");
        ChoiceGameFragment page = GameTestSupport.page(0);
        // Each choice button is tagged with a Boolean marking the right word, and its id is the
        // word id.
        Button right = choice(page, true);
        Button wrong = choice(page, false);
        Word word = GameTestSupport.word(right.getId());
        assertEquals(word.translation, page.titleText.getText().toString());
        // Each page asks for the word that the game's order puts there.
        ChooseWordLoader loader = (ChooseWordLoader) GameTestSupport.game().getGame();
        assertEquals(loader.getItemAt(0).wordId, right.getId());

        // A wrong word is locked, the other stays open, and the word is recorded as missed.
        wrong.performClick();
        GameTestSupport.idle(500);
        assertFalse(wrong.isEnabled());
        assertTrue(right.isEnabled());
        assertEquals(LearningState.AnswerState.WSL_WRONG, GameTestSupport.answerOf(right.getId()));
        // These are the day's totals, so a word missed once stays counted as wrong even after it
        // is answered right.
        assertEquals("0 right, 1 wrong", GameTestSupport.today());

        // The right word locks both and the next picture follows.
        right.performClick();
        assertFalse(right.isEnabled());
        GameTestSupport.idle(3000);
        assertEquals(1, GameTestSupport.currentPage(activity));

        ChoiceGameFragment next = GameTestSupport.page(1);
        Button nextRight = choice(next, true);
        assertEquals(loader.getItemAt(1).wordId, nextRight.getId());
        nextRight.performClick();
        GameTestSupport.idle(3000);
        assertEquals(LearningState.AnswerState.WSL_CORRECT, GameTestSupport.answerOf(nextRight.getId()));
        assertEquals(2, GameTestSupport.currentPage(activity));
        // Today's counts: the missed word counts once, the word right at the first try once.
        assertEquals("1 right, 1 wrong", GameTestSupport.today());

        // A rotated screen keeps its progress bar.
        ProgressBar bar = (ProgressBar) GameTestSupport.rotate().findViewById(R.id.game_progress);
        // After two answered pictures the progress is 2, and the max is the game's item count.
        assertEquals(2, bar.getProgress());
        assertEquals(GameTestSupport.game().getGame().getCount(), bar.getMax());

        // The screen from before the rotation no longer listens: a game over counts once.
        StatisticsManager.SessionStats totals = AppGlobal.requireInstance().getDictionary().getDefaultStats();
        // Read before the call, so the check is relative and does not depend on games counted
        // earlier.
        int games = totals.getTotalGames();
        GameTestSupport.game().notifyGameOver();
        assertEquals(games + 1, totals.getTotalGames());
        // Keeps the pre-rotation activity reachable until here. A single count then shows that it
        // stopped listening, not that it was collected.
        Reference.reachabilityFence(activity);
    }

    private static Button choice(ChoiceGameFragment page, boolean right) {
        for (Button b : page.choiceButtons)
            if ((Boolean) b.getTag() == right) return b;
        throw new AssertionError("no choice");
    }
}
