package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ExpandableListView;

import com.norvotix.base.GameActivity;
import com.norvotix.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LessonPhonemesTest {

    @Test
    public void checkOpensTheWordsSpellingUnits() {
        GameActivity activity = GameTestSupport.openGame("Vocabulary");
        Word first = ((VocabularyFragment) GameTestSupport.game().getGame()).getCurrentItem();
        activity.findViewById(R.id.game_btn_check).performClick();
        GameTestSupport.idle(1000);
        ExpandableListView sounds = TestUtil.find(activity.findViewById(R.id.game_pager), ExpandableListView.class, v -> true);
        assertNotNull(sounds);
        StringBuilder units = new StringBuilder();
        for (int i = 0; i < sounds.getExpandableListAdapter().getGroupCount(); i++)
            units.append(((GlossaryParser.GlossaryGroup) sounds.getExpandableListAdapter().getGroup(i)).text);
        assertEquals(first.text.replaceAll("[ ']", ""), units.toString());
    }
}
