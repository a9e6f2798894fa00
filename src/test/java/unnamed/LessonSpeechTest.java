package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.TextView;

import com.norvotix.base.GameActivity;
import com.norvotix.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LessonSpeechTest {

    @Test
    public void speechPracticeTellsTheWordFromAnother() {
        GameActivity activity = GameTestSupport.openGame("Vocabulary");
        Word first = ((VocabularyFragment) GameTestSupport.game().getGame()).getCurrentItem();
        assertEquals(activity.getString(R.string.speech_right), speak(activity, first.text));
        assertEquals(activity.getString(R.string.speech_wrong), speak(activity, "la casa"));
    }

    private static String speak(GameActivity activity, String heard) {
        activity.findViewById(R.id.play_speech).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(asked);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(heard))));
        GameTestSupport.idle(4000);
        TextView result = TestUtil.find(activity.findViewById(android.R.id.content), TextView.class,
                v -> v.getId() == R.id.speech_result);
        assertNotNull(result);
        return result.getText().toString();
    }
}
