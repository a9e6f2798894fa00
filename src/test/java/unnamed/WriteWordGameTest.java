/*
 * Runs the shared write-game scenario on Write the word, taking the expected letter and the word
 * id from the running PuzzleLoader and using the puzzle help button as the bulb.
 */
package unnamed;

import com.norvotix.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WriteWordGameTest {

    @Test
    public void wrongLetterIsRefusedRightLettersCompleteTheWordAndTheNextWordFollows() {
        GameTestSupport.<PuzzleGameFragment>playWriteGame("Write the word", page -> page.letterView, page -> page.letterButtons,
                page -> game().peekLetter(page), page -> game().getItemId(page), R.id.ispuzzlec_help);
    }

    private static PuzzleLoader game() {
        return (PuzzleLoader) GameTestSupport.game().getGame();
    }
}
