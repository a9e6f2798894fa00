package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvotix.base.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The app's BackgroundTasks run on a thread pool and post their results to the main looper, which
 * Robolectric runs only when asked; its clock moves on 50 ms a turn, so delayed posts run too.
 */
public final class TestUtil {
    public static void waitFor(BooleanSupplier done) {
        // A 60 s wall-clock limit, so a result that never comes fails instead of hanging.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each turn moves the looper clock on 50 ms and runs what falls due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The short sleep gives pool threads time to post their results.
            pause();
        }
    }

    static void pause() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The first shown view of the type under root that passes the test. */
    public static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        // A hidden view is skipped with its whole subtree.
        if (!root.isShown()) return null;
        if (type.isInstance(root) && test.test(type.cast(root))) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, test);
                if (found != null) return found;
            }
        return null;
    }

    public static TextView text(View root, String text) {
        return find(root, TextView.class, v -> text.equals(v.getText().toString()));
    }

    /** Taps the row of a level list that shows text. */
    public static View tapRow(View level, String text) {
        View row = text(level, text);
        while (row.getId() != R.id.touch_wrapper) row = (View) row.getParent();
        row.performClick();
        return row;
    }
}
