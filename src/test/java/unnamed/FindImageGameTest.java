/*
 * Plays the find-image game through two words: a wrong card then the right one on the first page,
 * the right card at once on the second. Cards are told apart by comparing each card's view id with
 * the counter text's id, which serves as the word id.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.norvotix.base.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindImageGameTest {

    @Test
    public void wrongCardIsLockedRightCardMovesToTheNextWord() {
        GameActivity activity = GameTestSupport.openGame("Find the image");
        CardGridFragment page = GameTestSupport.page(0);
        int answer = page.counterText.getId();
        View wrong = card(page, answer, false);

        // A wrong card is locked and the word is recorded as missed.
        wrong.performClick();
        // Idling lets the delayed handling of the click run before the checks.
        GameTestSupport.idle(1000);
        assertFalse(wrong.isEnabled());
        assertEquals(LearningState.AnswerState.WSL_WRONG, GameTestSupport.answerOf(answer));
        // A wrong card leaves the game on the first page.
        assertEquals(0, GameTestSupport.currentPage(activity));
        assertEquals("0 right, 1 wrong", GameTestSupport.today());

        // The right card locks the grid, and the next word follows.
        card(page, answer, true).performClick();
        GameTestSupport.idle(2000);
        for (View card : page.cardViews) assertFalse(card.isEnabled());
        assertEquals(1, GameTestSupport.currentPage(activity));

        // Right at the first try counts as known.
        CardGridFragment next = GameTestSupport.page(1);
        int second = next.counterText.getId();
        card(next, second, true).performClick();
        GameTestSupport.idle(2000);
        assertEquals(LearningState.AnswerState.WSL_CORRECT, GameTestSupport.answerOf(second));
        // The first word stays WSL_WRONG though it was later answered right.
        assertEquals(LearningState.AnswerState.WSL_WRONG, GameTestSupport.answerOf(answer));
        assertEquals(2, GameTestSupport.currentPage(activity));
        assertEquals("1 right, 1 wrong", GameTestSupport.today());
    }

    private static View card(CardGridFragment page, int answer, boolean right) {
        // With right true it returns the card whose id equals answer; with false, the first card
        // that differs; with no match it fails.
        for (View card : page.cardViews)
            if ((card.getId() == answer) == right) return card;
        throw new AssertionError("no card");
    }
}
