/*
 * Robolectric tests of the Vocabulary lesson, opened through GameTestSupport.openGame. One test
 * steps through the words, the lives page and the session's following games. One test feeds speech
 * recognition results back to the activity, and one checks the spelling units list.
 * GameTestSupport.game() gives the running game and its loader, and GameTestSupport.idle advances
 * looper time so timed steps run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norvotix.base.GameActivity;
import com.norvotix.base.R;
import com.norvotix.base.StoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LessonGameTest {

    @Test
    public void lessonShowsTheWordsMovesOnAndGoesToTheNextGame() {
        GameActivity activity = GameTestSupport.openGame("Vocabulary");
        // The loader's current item is the word on screen, and its fields are compared with the
        // title view.
        VocabularyLoader lesson = (VocabularyLoader) GameTestSupport.game().getGame();
        TextView title = (TextView) activity.findViewById(R.id.text_title);

        // The first card shows a shipped word of set 11; showing it counts as known.
        Word first = lesson.getCurrentItem();
        assertEquals(11, first.parentId);
        assertEquals(first.text, title.getText().toString());
        assertEquals(LearningState.AnswerState.WSL_CORRECT, GameTestSupport.answerOf(first.wordId));

        // Skip lets the lesson go on by itself to the second word once the first has been heard.
        TestUtil.find(activity.findViewById(R.id.game_pager), View.class, v -> v.getId() == R.id.pc_skip_button).performClick();
        // Only advancing 6000 ms of looper time lets the lesson pass the first word without a tap.
        GameTestSupport.idle(6000);
        String second = title.getText().toString();
        assertNotEquals(first.text, second);

        // Next moves to the third word.
        activity.findViewById(R.id.game_btn_next).performClick();
        GameTestSupport.idle(1000);
        assertNotEquals(second, title.getText().toString());
        // After the last word the lives page offers the store, and the session moves on.
        Intent store = null;
        // Capped at 15 Next taps so the loop ends even if the game type never changes; it stops as
        // soon as the game is no longer Vocabulary.
        for (int i = 0; i < 15 && GameTestSupport.game().getGameType() == GameTypes.GameType.GAMETYPE_VOCABULARY; i++) {
            View more = TestUtil.find(activity.findViewById(R.id.game_pager), View.class, v -> v.getId() == R.id.getMoreBtn);
            // Only the first appearance of getMoreBtn is tapped; its result Intent is taken off
            // the queue and kept in store.
            if (more != null && store == null) {
                more.performClick();
                store = shadowOf(activity).getNextStartedActivityForResult().intent;
            }
            activity.findViewById(R.id.game_btn_next).performClick();
            GameTestSupport.idle(1000);
        }
        // If the lives page never appeared, store is still null and this line throws.
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(GameTypes.GameType.GAMETYPE_FIND_IMAGE, GameTestSupport.game().getGameType());

        // The session plays the set's other games, then the group's next sets up to its last,
        // the category's review set (16926 + 8), and then ends.
        GameSession session = AppGlobal.requireInstance().getGameSession();
        Set<Integer> sets = new LinkedHashSet<>();
        // nextGame is called until it returns null; the LinkedHashSet keeps each page type once in
        // first-seen order, so several games of one set make one entry.
        for (GamePager<?> next = session.nextGame(); next != null; next = session.nextGame()) sets.add(next.getPageType());
        assertEquals(Arrays.asList(11, 12, 16934), new ArrayList<>(sets));
    }

    @Test
    public void speechPracticeTellsTheWordFromAnother() {
        GameActivity activity = GameTestSupport.openGame("Vocabulary");
        Word first = ((VocabularyLoader) GameTestSupport.game().getGame()).getCurrentItem();
        assertEquals(activity.getString(R.string.speech_right), speak(activity, first.text));
        assertEquals(activity.getString(R.string.speech_wrong), speak(activity, "la casa"));
    }

    private static String speak(GameActivity activity, String heard) {
        activity.findViewById(R.id.play_speech).performClick();
        // play_speech starts the recognizer for a result, and the shadow hands back that Intent so
        // that a result can be delivered to it.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(asked);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        // receiveResult delivers RESULT_OK to the activity with EXTRA_RESULTS holding only the
        // heard phrase.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(heard))));
        // 4000 ms of looper time gives the result text time to appear.
        GameTestSupport.idle(4000);
        TextView result = TestUtil.find(activity.findViewById(android.R.id.content), TextView.class,
                v -> v.getId() == R.id.speech_result);
        assertNotNull(result);
        return result.getText().toString();
    }

    @Test
    public void checkOpensTheWordsSpellingUnits() {
        GameActivity activity = GameTestSupport.openGame("Vocabulary");
        Word first = ((VocabularyLoader) GameTestSupport.game().getGame()).getCurrentItem();
        activity.findViewById(R.id.game_btn_check).performClick();
        GameTestSupport.idle(1000);
        // The first ExpandableListView in the pager is taken as the spelling units list.
        ExpandableListView sounds = TestUtil.find(activity.findViewById(R.id.game_pager), ExpandableListView.class, v -> true);
        assertNotNull(sounds);
        StringBuilder units = new StringBuilder();
        for (int i = 0; i < sounds.getExpandableListAdapter().getGroupCount(); i++)
            units.append(((GlossaryParser.GlossaryGroup) sounds.getExpandableListAdapter().getGroup(i)).text);
        // The group texts joined in order must equal the word with spaces and apostrophes removed.
        assertEquals(first.text.replaceAll("[ ']", ""), units.toString());
    }
}
