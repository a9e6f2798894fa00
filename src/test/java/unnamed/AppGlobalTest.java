package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.SparseArray;
import android.util.SparseIntArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppGlobalTest {
    private final List<Object> results = new ArrayList<>();

    @Test
    public void setupLoadsShippedWordsAndKeepsAnswers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AppGlobal app = AppGlobal.getInstance(activity);
        assertNotNull(app.getStorage());
        assertNotNull(app.getResourceLoader());
        assertNotNull(app.getProgressTracker());
        assertNotNull(app.getScoreTracker());
        assertNotNull(app.getLessonManager());
        app.getSettings().setLangCode("en");

        // Billing stand-in answers unpaid, then the word database and the stats database open.
        DataSyncController.LangListener listener = new DataSyncController.LangListener() {
            public void onLangLResult(Exception error) { results.add(error == null ? "ok" : error); }
            public void onLangLProgress(int progress, int total) { }
        };
        app.getStorage().setLangListener(listener);
        app.getStorage().connectBilling(activity);
        TestUtil.waitFor(() -> !results.isEmpty());
        Reference.reachabilityFence(listener);   // the controller holds it weakly
        assertEquals("ok", results.get(0));
        assertTrue(app.getStorage().isLangReady());
        assertNotNull(Category.CategoryHelper.findByName(app.getStorage().getInventory(), "it"));
        assertFalse(app.getSettings().isPurchased());

        // The shipped words of a word set, with their English translations.
        results.clear();
        Word.WordLists.queryWordsWithParent(new Word.WordLoadListener() {
            public void onLoadingWordsProgress(int progress) { }
            public void onLoadingWordsFinished(List<Word> words, SparseIntArray wordsPerLevel) { results.add(words); }
            public void onException(Exception e) { results.add(e); }
        }, 11, false, -1);
        TestUtil.waitFor(() -> !results.isEmpty());
        @SuppressWarnings("unchecked")
        List<Word> words = (List<Word>) results.get(0);
        assertFalse(words.isEmpty());
        Word first = words.get(0);
        assertEquals(11, first.parentId);

        // An answer saved through LearningState is read back from StatsData.db after it was closed.
        LearningState state = new LearningState(first.wordId, 11);
        state.setAnswer(GameTypes.GameType.GAMETYPE_FIND_IMAGE, LearningState.AnswerState.WSL_CORRECT);
        results.clear();
        LearningState.LearningStateStore.saveStateList(new LearningState.LearningStateStore.SaveListener() {
            public void onSaved(Boolean result) { results.add(result); }
            public void onSaveProgress(int progress) { }
            public void onException(Exception exception) { results.add(exception); }
        }, Collections.singletonList(state), false);
        TestUtil.waitFor(() -> !results.isEmpty());
        assertEquals(Boolean.TRUE, results.get(0));

        results.clear();
        LearningState.LearningStateStore.loadLanguage(new LearningState.LearningStateStore.LoadListener() {
            public void onLoaded(SparseArray<LearningState> learningData) { results.add(learningData); }
            public void onLoadProgress(int progress) { }
            public void onException(Exception exception) { results.add(exception); }
        }, 11);
        TestUtil.waitFor(() -> !results.isEmpty());
        @SuppressWarnings("unchecked")
        SparseArray<LearningState> loaded = (SparseArray<LearningState>) results.get(0);
        assertEquals(LearningState.AnswerState.WSL_CORRECT, loaded.get(first.wordId).getAnswer(GameTypes.GameType.GAMETYPE_FIND_IMAGE));
        assertEquals(LearningState.AnswerState.WSL_NONE, loaded.get(first.wordId).getAnswer(GameTypes.GameType.GAMETYPE_CHOOSE_WORD));
        assertNull(loaded.get(first.wordId + 1));
    }
}
