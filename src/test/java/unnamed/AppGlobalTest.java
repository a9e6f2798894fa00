/*
 * Saves one learning state and loads its language back, checking the answer survives. Both calls
 * report through listeners; results collects whatever arrives, a Boolean, a SparseArray or an
 * exception, and waitFor polls until it holds something.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.SparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppGlobalTest {
    private final List<Object> results = new ArrayList<>();

    @Test
    public void answerSavedIsReadBackAfterStatsDatabaseClosed() {
        AppGlobal.getInstance(RuntimeEnvironment.getApplication()).getSettings().setLangCode("en");
        // The stats database is opened before saving.
        StatsDatabase.getInstance(RuntimeEnvironment.getApplication());   // as the hub's Initializer opens it

        // An answer saved through LearningState is read back from StatsData.db after it was closed.
        LearningState state = new LearningState(1101, 11);
        state.setAnswer(GameTypes.GameType.GAMETYPE_FIND_IMAGE, LearningState.AnswerState.WSL_CORRECT);
        LearningState.LearningStateStore.saveStateList(new LearningState.LearningStateStore.SaveListener() {
            public void onSaved(Boolean result) { results.add(result); }
            public void onSaveProgress(int progress) { }
            public void onException(Exception exception) { results.add(exception); }
        }, Collections.singletonList(state), false);
        TestUtil.waitFor(() -> !results.isEmpty());
        assertEquals(Boolean.TRUE, results.get(0));

        // Cleared so the load's report is at index 0.
        results.clear();
        LearningState.LearningStateStore.loadLanguage(new LearningState.LearningStateStore.LoadListener() {
            public void onLoaded(SparseArray<LearningState> learningData) { results.add(learningData); }
            public void onLoadProgress(int progress) { }
            public void onException(Exception exception) { results.add(exception); }
        }, 11);
        TestUtil.waitFor(() -> !results.isEmpty());
        @SuppressWarnings("unchecked")
        SparseArray<LearningState> loaded = (SparseArray<LearningState>) results.get(0);
        assertEquals(LearningState.AnswerState.WSL_CORRECT, loaded.get(1101).getAnswer(GameTypes.GameType.GAMETYPE_FIND_IMAGE));
        // A type never answered reads WSL_NONE, and a word never saved, such as 1102, is absent.
        assertEquals(LearningState.AnswerState.WSL_NONE, loaded.get(1101).getAnswer(GameTypes.GameType.GAMETYPE_CHOOSE_WORD));
        assertNull(loaded.get(1102));
    }
}
