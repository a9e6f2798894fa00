/*
 * Checks that the statistics screen turns stored learning data into its counters and badges.
 * openFromDrawer starts the hub, waits until its word list and the player profile are ready, then
 * runs the caller's Runnable so the test can plant answers before Statistics reads them. It then
 * clicks the drawer entry with id 1, builds StatsActivity from the intent the hub started, and
 * scrolls until the last section appears. The test plants three words and today's answer counts
 * and compares the screen against them.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppGlobal;
import unnamed.GameTypes.GameType;
import unnamed.LearningState;
import unnamed.StatisticsManager;
import unnamed.TestUtil;

@RunWith(RobolectricTestRunner.class)
public class StatsActivityTest {

    /** Starts the hub as on a device that has run before, waits for its data, opens Statistics from the drawer. */
    static StatsActivity openFromDrawer(Runnable played) throws Exception {
        // commit() writes synchronously, so the language and the flags are in place before the hub
        // reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE)
                .edit().putString("uLangCode", "en").putBoolean("ivid", true).putBoolean("hint_VT_SHUFFLE", true).commit();
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        View level3 = hub.findViewById(R.id.fragmentLevel3);
        // Both conditions are needed: the list fills once the dictionary has loaded, and a
        // non-null status means the profile exists for played to replace its words.
        TestUtil.waitFor(() -> MainActivityTest.shownTexts(level3, R.id.list_item_text).contains("Vocabulary")
                && AppGlobal.requireInstance().getPlayerProfile().getStatus() != null);
        played.run();

        ListView drawer = (ListView) hub.findViewById(R.id.drawer_list);
        // The entry is found by its adapter id, not its position, so the click still reaches
        // Statistics if the drawer's order changes.
        for (int i = 0; i < drawer.getCount(); i++)
            if (drawer.getItemIdAtPosition(i) == 1)
                drawer.performItemClick(null, i, 1);
        Intent[] started = new Intent[1];
        // The hub may start the activity later, so the poll keeps asking for the next started
        // intent; the one-element array lets the lambda hand it out.
        TestUtil.waitFor(() -> (started[0] = shadowOf(hub).getNextStartedActivity()) != null);
        assertEquals(StatsActivity.class.getName(), started[0].getComponent().getClassName());

        StatsActivity stats = Robolectric.buildActivity(StatsActivity.class, started[0]).setup().get();
        TestUtil.waitFor(() -> stats.findViewById(R.id.pbLoading).getVisibility() == View.GONE);
        // Sections fade in one by one as the learner scrolls down to them (and keeps moving at the bottom).
        ViewGroup scroll = (ViewGroup) stats.findViewById(R.id.scrollView);
        int[] step = {0};
        // Each poll scrolls 20 pixels further, capped at the bottom minus 0 or 1 by the parity of
        // step, so the position keeps changing at the end. With bottom 100: step 5 gives min(100,
        // 99) = 99, step 6 gives min(120, 100) = 100.
        TestUtil.waitFor(() -> {
            int bottom = scroll.getChildAt(0).getHeight() - scroll.getHeight();
            scroll.scrollTo(0, Math.min(++step[0] * 20, bottom - step[0] % 2));
            return stats.findViewById(R.id.wordsTargetsSection).getVisibility() == View.VISIBLE;
        });
        return stats;
    }

    static String text(StatsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAnswersStoredByPlayedGames() throws Exception {
        StatsActivity stats = openFromDrawer(() -> {
            // What played games store: each word's answer per game type, and today's answer counts.
            SparseArray<LearningState> words = new SparseArray<>();
            // This word is right in every type but GAMETYPE_INVALID, so it is the one word counted
            // as learned.
            LearningState dog = new LearningState(1101, 11);
            for (GameType type : GameType.values())
                if (type != GameType.GAMETYPE_INVALID) dog.setAnswer(type, LearningState.AnswerState.WSL_CORRECT);
            // Horse's only right answer is in listen-and-choose, and rabbit has only a wrong one.
            LearningState horse = new LearningState(1105, 11);
            horse.setAnswer(GameType.GAMETYPE_FIND_IMAGE, LearningState.AnswerState.WSL_WRONG);
            horse.setAnswer(GameType.GAMETYPE_LISTEN_CHOOSE, LearningState.AnswerState.WSL_CORRECT);
            LearningState rabbit = new LearningState(1109, 11);
            rabbit.setAnswer(GameType.GAMETYPE_CHOOSE_WORD, LearningState.AnswerState.WSL_WRONG);
            words.put(1101, dog);
            words.put(1105, horse);
            words.put(1109, rabbit);
            // setWords replaces the profile's words before the screen opens, which is why planting
            // happens inside the Runnable.
            AppGlobal.requireInstance().getPlayerProfile().setWords(words);
            StatisticsManager.DailyStats today = AppGlobal.requireInstance().getDictionary().getDailyStats();
            // Of these counts, only the 2 wrong answers appear on screen below.
            today.addRightAnswers(9);
            today.addWrongAnswers(2);
        });

        // Today: words learned (all seven game types right) and today's wrong answers.
        assertEquals("1", text(stats, R.id.countCarnLearned));
        // Equals the addWrongAnswers(2) call.
        assertEquals("2", text(stats, R.id.targetCarnLeft));
        // Overall: right recognition answers (find image, choose word, match words) and words learned today.
        assertEquals("3", text(stats, R.id.tvCarnAnswers));
        assertEquals("1", text(stats, R.id.tvCarnLevels));
        // The first badge (1 word) is achieved, the second (5 words) is not.
        assertEquals(R.drawable.badge_label_achieved,
                shadowOf(stats.findViewById(R.id.tvStepOne).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.badge_label,
                shadowOf(stats.findViewById(R.id.tvStepTwo).getBackground()).getCreatedFromResId());
    }
}
