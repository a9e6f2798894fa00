package com.norvotix.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import unnamed.TestUtil;

/**
 * Starts the app on the desktop (not a test: its name keeps it out of mvn test):
 * mvn -q -o test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dlang=de]
 * It opens MainActivity as the launcher does and prints what the screen shows, then the drawer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The native language the first start asks for (LanguageDialog): en, de or es; the
        // shuffle hint counts as seen.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE)
                .edit().putString("uLangCode", System.getProperty("lang", "en")).putBoolean("hint_VT_SHUFFLE", true).commit();
        // setup() runs create, start and resume, so the screen is in the state a launcher start
        // leaves it in.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View level3 = activity.findViewById(R.id.fragmentLevel3);
        // The level-3 list fills after setup returns; dumping earlier would print it empty.
        TestUtil.waitFor(() -> !MainActivityTest.shownTexts(level3, R.id.list_item_text).isEmpty());

        StringBuilder out = new StringBuilder("=== " + activity.getTitle() + " (MainActivity) ===\n");
        dump(activity.findViewById(R.id.content_frame), "", out);
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        android.support.v4.widget.DrawerLayout drawer = (android.support.v4.widget.DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // computeScroll steps the drawer's slide, which would otherwise never settle, so
        // isDrawerOpen could stay false.
        TestUtil.waitFor(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(android.view.Gravity.START); });
        out.append("=== drawer (menu button) ===\n");
        dump(activity.findViewById(R.id.drawer_list), "", out);
        System.out.print(out);
    }

    /** One line per visible text, button or image description, indented by depth. */
    private static void dump(View v, String indent, StringBuilder out) {
        // isShown is false if any ancestor is hidden too, so a hidden subtree is skipped whole.
        if (!v.isShown()) return;
        String line = null;
        // Button is tested before TextView because Button extends it; swapped, buttons would print
        // without brackets.
        if (v instanceof Button) line = "[" + ((Button) v).getText() + "]";
        else if (v instanceof TextView && ((TextView) v).getText().length() > 0) line = ((TextView) v).getText().toString();
        else if (v instanceof ImageView && v.isClickable())
            line = "[" + (v.getContentDescription() != null ? v.getContentDescription() : "button") + "]";
        if (line != null) out.append(indent).append(line).append('\n');
        if (v instanceof ViewGroup) {
            // List rows get a "- " marker; other containers indent only under a printed line, so
            // layout-only groups add no depth.
            String inner = v instanceof android.widget.AdapterView || v instanceof android.support.v7.widget.RecyclerView
                    ? indent + "- " : indent + (line != null ? "  " : "");
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                dump(((ViewGroup) v).getChildAt(i), inner, out);
        }
    }
}
