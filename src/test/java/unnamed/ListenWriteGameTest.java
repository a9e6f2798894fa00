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
public class ListenWriteGameTest {

    @Test
    public void wrongLetterIsRefusedRightLettersWriteTheWordAndTheNextSoundFollows() {
        GameActivity activity = GameTestSupport.openGame("Listen and write");
        LetterGameFragment page = GameTestSupport.page(0);
        LetterPagerAdapter game = (LetterPagerAdapter) GameTestSupport.game().getGame();
        int word = game.getItemId(page);
        String blank = page.wordText.getText().toString();

        // A letter that is not the next one leaves the word as it was and counts as a miss.
        letter(page, game.peekHint(page), false).performClick();
        GameTestSupport.idle(500);
        assertEquals(blank, page.wordText.getText().toString());
        assertEquals(LearningState.AnswerState.WSL_WRONG, GameTestSupport.answerOf(word));

        // The right letters fill the word in, and the next sound follows.
        String before = page.wordText.getText().toString();
        letter(page, game.peekHint(page), true).performClick();
        GameTestSupport.idle(500);
        assertTrue(!before.equals(page.wordText.getText().toString()));
        write(page, game);
        assertEquals(1, GameTestSupport.currentPage(activity));

        LetterGameFragment next = GameTestSupport.page(1);
        int second = game.getItemId(next);
        write(next, game);
        assertEquals(LearningState.AnswerState.WSL_CORRECT, GameTestSupport.answerOf(second));
        assertEquals(LearningState.AnswerState.WSL_WRONG, GameTestSupport.answerOf(word));
        assertEquals(2, GameTestSupport.currentPage(activity));

        // The bulb writes the next letter for the player; the word then counts as missed.
        LetterGameFragment third = GameTestSupport.page(2);
        String shown = third.wordText.getText().toString();
        third.getView().findViewById(R.id.expand_button).performClick();
        GameTestSupport.idle(500);
        assertNotEquals(shown, third.wordText.getText().toString());
        assertEquals(LearningState.AnswerState.WSL_WRONG, GameTestSupport.answerOf(game.getItemId(third)));
    }

    private static void write(LetterGameFragment page, LetterPagerAdapter game) {
        for (Character c = game.peekHint(page); c != null; c = game.peekHint(page)) {
            letter(page, c, true).performClick();
            GameTestSupport.idle(300);
        }
        GameTestSupport.idle(3000);
    }

    private static Button letter(LetterGameFragment page, char c, boolean right) {
        for (MaterialButton b : page.letterButtons) {
            Character shown = WordLetters.readButtonLetter(b);
            if (b.isEnabled() && shown != null && (Character.toLowerCase(shown) == Character.toLowerCase(c)) == right) return b;
        }
        throw new AssertionError("no letter button for " + c);
    }
}
