/*
 * Runs the shared write-game scenario on Listen and write, taking the expected letter and the word
 * id from the running LetterLoader and using the expand button as the bulb.
 */
package unnamed;

import com.norvotix.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListenWriteGameTest {

    @Test
    public void wrongLetterIsRefusedRightLettersWriteTheWordAndTheNextSoundFollows() {
        GameTestSupport.<LetterGameFragment>playWriteGame("Listen and write", page -> page.wordText, page -> page.letterButtons,
                page -> game().peekHint(page), page -> game().getItemId(page), R.id.expand_button);
    }

    private static LetterLoader game() {
        return (LetterLoader) GameTestSupport.game().getGame();
    }
}
