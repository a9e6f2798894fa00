/*
 * Checks that GameActivity, started only from intent extras as after the process was ended,
 * finishes at once and starts MainActivity instead of showing a game.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameActivityFreshProcessTest {

    @Test
    public void gameRestoredInAFreshProcessHandsOverToTheHub() {
        // As when the system restores the game screen after the process was ended: nothing is loaded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("gameType", 1).putExtra("levelId", 11).putExtra("stageId", 8);
        // setup() drives the activity through create, start and resume in a fresh test application
        // with no game data loaded.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();

        assertTrue(activity.isFinishing());
        // getNextStartedActivity returns the oldest intent the activity started and that has not
        // yet been consumed.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
