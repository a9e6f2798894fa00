package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.norvotix.base.GameActivity;
import com.norvotix.base.R;
import com.norvotix.base.ui.components.MaterialButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WriteWordGameTest {

    @Test
    public void wrongLetterIsRefusedRightLettersCompleteTheWordAndTheNextWordFollows() {
        GameActivity activity = GameTestSupport.openGame("Write the word");
        GameFragment2 page = GameTestSupport.page(0);
        PuzzleFragment game = (PuzzleFragment) GameTestSupport.game().getGame();
        int word = game.getItemId(page);
        String blank = page.letterView.getText().toString();

        // A letter that is not the next one leaves the word as it was and counts as a miss.
        letter(page, game.peekLetter(page), false).performClick();
        GameTestSupport.idle(500);
        assertEquals(blank, page.letterView.getText().toString());
        assertEquals(LearningState.AnswerState.WSL_WRONG, GameTestSupport.answerOf(word));

        // The right letters fill the word in, and the next word follows.
        String before = page.letterView.getText().toString();
        letter(page, game.peekLetter(page), true).performClick();
        GameTestSupport.idle(500);
        assertTrue(!before.equals(page.letterView.getText().toString()));
        write(page, game);
        assertEquals(1, GameTestSupport.currentPage(activity));

        GameFragment2 next = GameTestSupport.page(1);
        int second = game.getItemId(next);
        write(next, game);
        assertEquals(LearningState.AnswerState.WSL_CORRECT, GameTestSupport.answerOf(second));
        assertEquals(LearningState.AnswerState.WSL_WRONG, GameTestSupport.answerOf(word));
        assertEquals(2, GameTestSupport.currentPage(activity));

        // The bulb writes the next letter for the player; the word then counts as missed.
        GameFragment2 third = GameTestSupport.page(2);
        String shown = third.letterView.getText().toString();
        third.getView().findViewById(R.id.ispuzzlec_help).performClick();
        GameTestSupport.idle(500);
        assertNotEquals(shown, third.letterView.getText().toString());
        assertEquals(LearningState.AnswerState.WSL_WRONG, GameTestSupport.answerOf(game.getItemId(third)));
    }

    private static void write(GameFragment2 page, PuzzleFragment game) {
        for (Character c = game.peekLetter(page); c != null; c = game.peekLetter(page)) {
            letter(page, c, true).performClick();
            GameTestSupport.idle(300);
        }
        GameTestSupport.idle(3000);
    }

    private static Button letter(GameFragment2 page, char c, boolean right) {
        for (MaterialButton b : page.letterButtons) {
            Character shown = WordLetters.readButtonLetter(b);
            if (b.isEnabled() && shown != null && (Character.toLowerCase(shown) == Character.toLowerCase(c)) == right) return b;
        }
        throw new AssertionError("no letter button for " + c);
    }
}
