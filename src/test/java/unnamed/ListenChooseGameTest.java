/*
 * Drives Listen and choose through GameTestSupport: on the first page a wrong card and then the
 * right one are tapped, on the second page the right one. It checks which cards lock, what text
 * they show, the answers recorded, the pager position and today's counts. The heard word's id
 * comes from the hint button's tag, and cards are matched to it by their view id.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.norvotix.base.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListenChooseGameTest {

    @Test
    public void wrongCardShowsItsWordRightCardMovesToTheNextSound() {
        GameActivity activity = GameTestSupport.openGame("Listen and choose");
        CardsGameFragment page = GameTestSupport.page(0);
        // The hint button's tag holds the heard word's id; the same id is each card's view id,
        // which is what card() and word() rely on.
        int answer = (Integer) page.hintButton.getTag();
        View wrong = card(page, answer, false);
        Word wrongWord = GameTestSupport.word(wrong.getId());

        // A wrong card is locked and turns to its Italian word; the heard word counts as missed.
        wrong.performClick();
        GameTestSupport.idle(1000);
        assertFalse(wrong.isEnabled());
        assertTrue(shown(page, wrong.getId()).contains(wrongWord.text));
        // The heard word, not the tapped card's word, is the one marked missed.
        assertEquals(LearningState.AnswerState.WSL_WRONG, GameTestSupport.answerOf(answer));
        assertEquals(0, GameTestSupport.currentPage(activity));
        assertEquals("0 right, 1 wrong", GameTestSupport.today());

        // The right card shows the heard word, locks the cards, and the next sound follows.
        card(page, answer, true).performClick();
        // 2000 ms of drawn frames lets the card switch and the page scroll to position 1 finish.
        GameTestSupport.idle(2000);
        Word heard = GameTestSupport.word(answer);
        assertTrue(shown(page, answer).contains(heard.text));
        for (View card : page.cardViews) assertFalse(card.isEnabled());
        assertEquals(1, GameTestSupport.currentPage(activity));

        CardsGameFragment next = GameTestSupport.page(1);
        int second = (Integer) next.hintButton.getTag();
        card(next, second, true).performClick();
        GameTestSupport.idle(2000);
        assertEquals(LearningState.AnswerState.WSL_CORRECT, GameTestSupport.answerOf(second));
        assertEquals(2, GameTestSupport.currentPage(activity));
        // The first word's late right tap adds no right answer: the single right comes from the
        // second word.
        assertEquals("1 right, 1 wrong", GameTestSupport.today());
    }

    /**
     * With right false this returns the first card whose id is not the answer; with true, the
     * answer's card.
     */
    private static View card(CardsGameFragment page, int answer, boolean right) {
        for (View card : page.cardViews)
            if ((card.getId() == answer) == right) return card;
        throw new AssertionError("no card");
    }

    /** The texts the card's switcher holds (the shown one and the one it switched from). */
    private static String shown(CardsGameFragment page, int id) {
        // Both children are joined with "|" so contains() passes whichever child the switcher
        // currently shows.
        for (TextSwitcher s : page.cardSwitchers)
            if (s.getId() == id)
                return ((TextView) s.getChildAt(0)).getText() + "|" + ((TextView) s.getChildAt(1)).getText();
        throw new AssertionError("no switcher");
    }
}
