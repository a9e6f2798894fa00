/*
 * Robolectric tests of the hub screen (MainActivity) on a fixed 360×640 dp screen. The first test
 * seeds the shared preferences so that no first-start dialog or hint appears. It then drives the
 * three picker columns, the navigation drawer and its pages, the unlock dialog and the Play
 * button, and checks the Intent that starts GameActivity. The second test leaves the shuffle hint
 * unseen, draws the screen with native graphics to check that the tutorial overlay darkens it, and
 * taps the overlay away. The static helpers read only views that are actually shown, so hidden
 * rows and hidden subtrees never count.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import com.norvotix.base.ui.components.ISImageView;
import com.norvotix.base.ui.components.TutorialLayout;

import unnamed.GameTypes;
import unnamed.LevelListFragment;
import unnamed.TestUtil;

/**
 * The screen size qualifier fixes how many list rows are laid out and which are on screen, so the
 * shown-text helpers give the same results on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainActivityTest {

    /** Texts of the TextViews with the given id that are on screen under root. */
    static List<String> shownTexts(View root, int id) {
        // Texts come out in depth-first, child-index order, so the rows of a list appear top to
        // bottom as laid out; callers compare the result with ordered lists as well as sets.
        List<String> texts = new ArrayList<>();
        collect(root, id, texts);
        return texts;
    }

    /**
     * A view that is not shown ends the walk for its whole subtree, because isShown is false when
     * the view or any ancestor is not VISIBLE or the view is detached.
     */
    private static void collect(View v, int id, List<String> texts) {
        if (!v.isShown()) return;
        if (v.getId() == id && v instanceof TextView) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), id, texts);
    }

    /** Titles of the drawer rows that show a lock. */
    private static List<String> lockedRows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // navOverlay is looked up inside each laid-out row, and a row counts as locked only
            // when that overlay exists and is shown.
            View lock = list.getChildAt(i).findViewById(R.id.navOverlay);
            // All navText titles under the row are added, so a row that showed its title twice
            // would appear twice in the result.
            if (lock != null && lock.isShown()) texts.addAll(shownTexts(list.getChildAt(i), R.id.navText));
        }
        return texts;
    }

    private static void tapDrawerRow(ListView list, String title) {
        // The view holding the title is walked up to the list's direct child, because
        // getPositionForView only understands row views; the title must be on screen, or row is
        // null and the walk throws.
        View row = TestUtil.text(list, title);
        while (row.getParent() != list) row = (View) row.getParent();
        // performItemClick goes through the list's item click listener with the adapter position
        // and id, as a real tap on the row would.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /**
     * The steps share one activity and run in order: the drawer must be closed again before the
     * picker rows are tapped.
     */
    @Test
    public void pickerShowsShippedLevelsDrawerOpensAndPlayStartsTheGame() throws Exception {
        // English was picked in the first-start language dialog; the intro video and the shuffle
        // hint were seen.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE)
                .edit().putString("uLangCode", "en").putBoolean("ivid", true).putBoolean("hint_VT_SHUFFLE", true)
                .commit();
        // setup() takes the activity through create, start, resume and visible, but the picker
        // content loads later, so each check after this waits with TestUtil.waitFor instead of
        // asserting at once.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View level1 = activity.findViewById(R.id.fragmentLevel1);
        final View level2 = activity.findViewById(R.id.fragmentLevel2);
        final View level3 = activity.findViewById(R.id.fragmentLevel3);

        // The picker shows FELData.db's categories, word sets and game types.
        TestUtil.waitFor(() -> shownTexts(level1, R.id.list_item_text).contains("Animals")
                && shownTexts(level2, R.id.list_item_text).contains("Farm animals and pets")
                && shownTexts(level3, R.id.list_item_text).contains("Vocabulary"));
        // Checked only after the wait, as a second category of the same column that must have
        // loaded by then.
        assertTrue(shownTexts(level1, R.id.list_item_text).contains("Food"));

        // The drawer opens from the action bar's toggle, with its menu.
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // android.R.id.home is the item id that the action bar's toggle reports, so this follows
        // the same path as tapping it.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // (No drawing here: the drawer's slide runs in computeScroll, which a frame would call.)
        TestUtil.waitFor(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(GravityCompat.START); });
        // items keeps the main page's titles so that they can be compared with the list after the
        // round trip through the levels page.
        ListView drawerList = (ListView) activity.findViewById(R.id.drawer_list);
        List<String> items = shownTexts(drawerList, R.id.navText);
        assertTrue(items.toString(), items.contains(activity.getString(R.string.nav_settings)));
        assertTrue(items.toString(), items.contains(activity.getString(R.string.nav_sync)));
        // Each row shows its own title once and a lock only on a locked level, also after moving
        // between the level, main and settings pages; a locked level asks for its unlock target.
        String levels = activity.getString(R.string.nav_levels), settings = activity.getString(R.string.nav_settings);
        // Built the way the drawer shows the row: the level word, one space, then the current
        // level's name.
        String level = activity.getString(R.string.nav_level) + " " + activity.getString(R.string.level_beginner);
        tapDrawerRow(drawerList, settings);
        // The settings page has exactly five rows, so the count changing to five shows that the
        // adapter has switched pages.
        TestUtil.waitFor(() -> shownTexts(drawerList, R.id.navText).size() == 5);
        assertEquals(Arrays.asList(settings, activity.getString(R.string.nav_item4), activity.getString(R.string.nav_item3),
                activity.getString(R.string.nav_item40), activity.getString(R.string.nav_item12)), shownTexts(drawerList, R.id.navText));
        assertEquals(Collections.emptyList(), lockedRows(drawerList));
        // Tapping the settings row a second time goes back to the main page, where the level row
        // is waited for.
        tapDrawerRow(drawerList, settings);
        TestUtil.waitFor(() -> shownTexts(drawerList, R.id.navText).contains(level));
        tapDrawerRow(drawerList, level);
        TestUtil.waitFor(() -> shownTexts(drawerList, R.id.navText).contains(levels));
        // Only the two levels above Beginner are expected to show a lock, in this order.
        assertEquals(Arrays.asList(activity.getString(R.string.level_intermediate), activity.getString(R.string.level_advanced)),
                lockedRows(drawerList));
        tapDrawerRow(drawerList, activity.getString(R.string.level_intermediate));
        TestUtil.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentUnlock") != null);
        DialogFragment unlock = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentUnlock");
        TestUtil.waitFor(() -> unlock.getDialog() != null && unlock.getDialog().isShowing());
        // The unlock dialog shows as text the star count needed for Intermediate.
        assertEquals("1000", ((TextView) unlock.getDialog().findViewById(R.id.dlg_unlock_need_stars)).getText().toString());
        unlock.dismiss();
        tapDrawerRow(drawerList, levels);
        TestUtil.waitFor(() -> !shownTexts(drawerList, R.id.navText).contains(levels));
        // Compared as sets: after the round trip the main page shows the same titles as before,
        // whatever their order.
        assertEquals(new HashSet<>(items), new HashSet<>(shownTexts(drawerList, R.id.navText)));
        assertEquals(Collections.emptyList(), lockedRows(drawerList));
        // The drawer slides out only while computeScroll is pumped; isDrawerVisible stays true
        // until it is fully off screen, so the wait checks that rather than isDrawerOpen.
        activity.onBackPressed();
        TestUtil.waitFor(() -> { drawer.computeScroll(); return !drawer.isDrawerVisible(GravityCompat.START); });

        // Pick the word set and the game type, then Play.
        TestUtil.tapRow(level2, "Farm animals and pets");
        // Picking a word set fills the game-type column; a known game type appearing shows that it
        // has loaded.
        TestUtil.waitFor(() -> TestUtil.text(level3, "Find the image") != null);
        // The picked row's icon turns to its checked picture, which the image pack holds beside the
        // normal one (not the small blank that a missing picture gets).
        View row = TestUtil.text(level2, "Farm animals and pets");
        while (row.getId() != R.id.touch_wrapper) row = (View) row.getParent();
        // check_icon is a sibling of the touch_wrapper, so it is found from the wrapper's parent.
        final ISImageView icon = (ISImageView) ((View) row.getParent()).findViewById(R.id.check_icon);
        // Layers 0 and 1 of the TransitionDrawable hold the normal and checked pictures, and equal
        // bitmap widths show that both are full-size pictures.
        TestUtil.waitFor(() -> icon.getDrawableChecked() && icon.getDrawable() instanceof TransitionDrawable);
        TransitionDrawable pictures = (TransitionDrawable) icon.getDrawable();
        assertEquals(((BitmapDrawable) pictures.getDrawable(0)).getBitmap().getWidth(),
                ((BitmapDrawable) pictures.getDrawable(1)).getBitmap().getWidth());
        TestUtil.tapRow(level3, "Find the image");
        // Play is reached as the third child of the parent of lyt_show_hint, so a layout change
        // that moves it would break this lookup.
        final ImageButton play = (ImageButton) ((ViewGroup) activity.findViewById(R.id.lyt_show_hint).getParent())
                .getChildAt(2);
        // The game-type fragment sits in the child fragment manager of the fragment in
        // content_frame, not in the activity's own manager.
        final LevelListFragment types = (LevelListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame).getChildFragmentManager().findFragmentById(R.id.fragmentLevel3);
        // The wait checks both the scroll state and the current item's translation, so Play is
        // pressed only after the list has stopped on the picked type.
        final RecyclerView typeList = (RecyclerView) level3.findViewById(R.id.islevel_list);
        // Play once both picks are made and the game type list has come to rest on the pick.
        TestUtil.waitFor(() -> play.getId() == 1 && typeList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && types.getCurrentItem() != null && "Find the image".equals(types.getCurrentItem().translation));
        play.performClick();
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the Intent from the shadow's queue, so it is stored at
        // once in a one-element array that the lambda can write to.
        TestUtil.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);

        assertNotNull(started[0].getComponent());
        assertEquals(GameActivity.class.getName(), started[0].getComponent().getClassName());
        // gameType travels as the enum's ordinal, so reordering GameTypes.GameType changes the
        // expected value.
        assertEquals(GameTypes.GameType.GAMETYPE_FIND_IMAGE.ordinal(), started[0].getIntExtra("gameType", -1));
        // levelId 11 is the picked word set, the same set whose first word the lesson test finds.
        assertEquals(11, started[0].getIntExtra("levelId", -1));
        assertEquals(8, started[0].getIntExtra("stageId", -1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firstVisitShowsTheShuffleHintOverThePicker() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
        // hint_VT_SHUFFLE is left unset here, unlike in the first test, so the hub shows the
        // shuffle hint.
        prefs.edit().putString("uLangCode", "en").putBoolean("ivid", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        TutorialLayout[] hint = new TutorialLayout[1];
        // The hint is found by its type anywhere under the content view; the array lets the lambda
        // hand out the match.
        TestUtil.waitFor(() -> (hint[0] = TestUtil.find(content, TutorialLayout.class, v -> true)) != null);

        // The overlay darkens the screen around the highlighted button.
        Bitmap shown = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(shown));
        // Pixel (0, 0) is a corner away from the highlighted button, and a red channel below 80
        // there means the overlay's dark tint was drawn.
        assertTrue(Color.red(shown.getPixel(0, 0)) < 80);

        // A tap closes it, and it is not shown again.
        hint[0].performClick();
        // The overlay is gone from the view tree right after the click, without idling the looper.
        assertNull(TestUtil.find(content, TutorialLayout.class, v -> true));
        // The tap stores the same flag the first test sets beforehand to skip the hint.
        assertTrue(prefs.getBoolean("hint_VT_SHUFFLE", false));
    }
}
