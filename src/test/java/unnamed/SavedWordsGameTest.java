package unnamed;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;

import com.norvotix.base.GameActivity;
import com.norvotix.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SavedWordsGameTest {

    @Test
    public void everyGameTypeOpensOnTheSavedWordsAndChooseTheWordPlaysToItsEnd() {
        // Two words of a lesson are saved with the star.
        GameActivity lesson = GameTestSupport.openGame("Vocabulary");
        Set<Integer> saved = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            // The id is read before the star is tapped, because Next moves to another word.
            saved.add(((VocabularyLoader) GameTestSupport.game().getGame()).getCurrentItem().wordId);
            // find only searches shown views, so it reaches the star of the visible page.
            TestUtil.find(lesson.findViewById(R.id.game_pager), View.class, v -> v.getId() == R.id.pc_favorite).performClick();
            lesson.findViewById(R.id.game_btn_next).performClick();
            GameTestSupport.idle(1000);
        }

        // Each game type of My words > Saved words opens on them (padded with words of their level).
        GameActivity activity = null;
        for (String type : new String[] {"Vocabulary", "Find the image", "Listen and choose", "Match the words",
                "Listen and write", "Write the word", "Choose the word"}) {
            activity = GameTestSupport.openGame(type, "My words", "Saved words");
            Set<Integer> marked = new HashSet<>();
            // Padding words are unmarked, so the marked set must equal the saved set exactly. The
            // type names the failing game.
            for (Word w : GameTestSupport.game().getGame().loader.words) if (w.getMarked()) marked.add(w.wordId);
            assertEquals(type, saved, marked);
        }

        // Choose the word plays to its end, each word right at the first try; the next type follows.
        int count = GameTestSupport.game().getGame().getCount();
        for (int i = 0; i < count; i++) {
            ChoiceGameFragment page = GameTestSupport.page(GameTestSupport.currentPage(activity));
            // A button's tag is true only on the right choice.
            for (Button b : page.choiceButtons) if ((Boolean) b.getTag()) b.performClick();
            GameTestSupport.idle(3000);
        }
        assertEquals(count + " right, 0 wrong", GameTestSupport.today());
        // Choose the word is followed by Listen and choose.
        assertEquals(GameTypes.GameType.GAMETYPE_LISTEN_CHOOSE, GameTestSupport.game().getGameType());
    }
}
