/*
 * Registration builds, per screen, a list of tags in first-registration order with no duplicates.
 * startTutorial searches the content view tree for each tag and keeps the views that are visible
 * and not yet seen. It then adds a full-screen overlay, and each tap drops the current target and
 * highlights the next; after the last target it removes the overlay and calls the listener. Seen
 * state lives in shared preferences under "hint_" plus the tag name.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvotix.base.R;
import com.norvotix.base.ui.components.TutorialLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Shows each screen's hints once: views register the hint they carry (tagged with R.id.vt_tag),
 * and startTutorial highlights the unseen ones one after another on a TutorialLayout laid over the
 * screen. A hint counts as seen once it has been shown.
 */
public class TutorialManager {
    /**
     * Indexed by TutorialTag.ordinal(), so the entries must follow the enum's declaration order,
     * one per tag: six entries for six tags.
     */
    private static final int[] HINT_TEXTS = {R.string.hint_shuffle, R.string.hint_help, R.string.hint_favorite,
            R.string.hint_slow_play, R.string.hint_phoneme, R.string.hint_speech_recognition};

    public enum TutorialShape {
        VS_NONE,
        VS_RECT,
        VS_CIRCLE,
        VS_ROUND_RECT,
    }

    public static class TutorialViewUtils {
        /**
         * The bounds of view in the coordinates of base.
         */
        public static Rect rectBetween(View view, View base) {
            int[] viewPos = new int[2];
            int[] basePos = new int[2];
            view.getLocationInWindow(viewPos);
            base.getLocationInWindow(basePos);
            // Window positions are subtracted. For example, a view at window (120, 300) inside a
            // base at (0, 80) gives the rect (120, 220, 120+width, 220+height).
            int left = viewPos[0] - basePos[0];
            int top = viewPos[1] - basePos[1];
            return new Rect(left, top, left + view.getWidth(), top + view.getHeight());
        }
    }

    private final SharedPreferences prefs;
    private TutorialLayout running;
    /**
     * Keyed by screen; each list's order is the order in which its hints are shown.
     */
    private final Map<Tutorial.ActivityType, List<Tutorial.TutorialTag>> registered = new EnumMap<>(Tutorial.ActivityType.class);

    public TutorialManager(Context context) {
        prefs = context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
    }

    /**
     * A tag that has never been shown has no key and reads as unseen.
     */
    private boolean isSeen(Tutorial.TutorialTag tag) {
        return prefs.getBoolean("hint_" + tag.name(), false);
    }

    /**
     * A tag already registered for the screen keeps its first position, and a screen's list is
     * created on first use.
     */
    public void registerView(Activity activity, Tutorial.ActivityType area, Tutorial.TutorialTag tag) {
        List<Tutorial.TutorialTag> tags = registered.get(area);
        if (tags == null) {
            tags = new ArrayList<>();
            registered.put(area, tags);
        }
        if (!tags.contains(tag)) tags.add(tag);
    }

    /**
     * True once every hint registered for the screen has been seen.
     */
    public boolean hasTracked(Tutorial.ActivityType area) {
        // A screen with nothing registered counts as done.
        List<Tutorial.TutorialTag> tags = registered.get(area);
        if (tags != null) {
            for (Tutorial.TutorialTag tag : tags) {
                if (!isSeen(tag)) return false;
            }
        }
        return true;
    }

    public void startTutorial(final Activity activity, final Tutorial.ActivityType area, final Tutorial.TutorialListener listener) {
        // A tutorial still on screen goes on; a second one is not laid over it.
        if (running != null && running.isAttachedToWindow()) return;
        // android.R.id.content is the frame that holds the activity's layout, so an overlay added
        // to it covers the screen.
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        final List<View> targets = new ArrayList<>();
        List<Tutorial.TutorialTag> tags = registered.get(area);
        if (content != null && tags != null) {
            for (Tutorial.TutorialTag tag : tags) {
                View view = findTagged(content, tag);
                // A registered tag is skipped if no view in the tree carries it, if it was already
                // seen, or if its view is not currently shown.
                if (view != null && !isSeen(tag) && view.isShown()) targets.add(view);
            }
        }
        // With nothing to show, the listener is still told the screen is finished, so the caller's
        // flow continues.
        if (targets.isEmpty()) {
            if (listener != null) listener.onTutorialFinished(area);
            return;
        }

        // running blocks a second start while this overlay is attached; once it is removed from
        // content it is detached, and a new tutorial may start.
        final TutorialLayout overlay = running = new TutorialLayout(activity);
        final TextView hint = new TextView(activity);
        hint.setTextColor(0xFFFFFFFF);
        overlay.addView(hint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The head of targets is the hint on screen; removing it makes the next target the
                // head.
                targets.remove(0);
                if (targets.isEmpty()) {
                    content.removeView(overlay);
                    if (listener != null) listener.onTutorialFinished(area);
                } else {
                    showHint(overlay, hint, targets.get(0), content);
                }
            }
        });
        content.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showHint(overlay, hint, targets.get(0), content);
    }

    private void showHint(TutorialLayout overlay, TextView hint, View target, View content) {
        // findTagged matched the view by this tag, so the cast gets back the TutorialTag.
        Tutorial.TutorialTag tag = (Tutorial.TutorialTag) target.getTag(R.id.vt_tag);
        // The hint is marked seen when it is displayed, not when it is dismissed, so leaving the
        // screen mid-tutorial does not show it again.
        prefs.edit().putBoolean("hint_" + tag.name(), true).apply();
        hint.setText(HINT_TEXTS[tag.ordinal()]);
        // Clears the previous target's highlight before the new rect is set.
        overlay.resetHighlight();
        overlay.setActiveElement(TutorialViewUtils.rectBetween(target, content), TutorialShape.VS_RECT, null);
        overlay.setTextLayout(hint);
        overlay.invalidate();
    }

    private static View findTagged(View view, Tutorial.TutorialTag tag) {
        // Depth-first, parent before children. Only the first view in tree order carrying the tag
        // is found, and == is enough because enum constants are single instances.
        if (view.getTag(R.id.vt_tag) == tag) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findTagged(group.getChildAt(i), tag);
                if (found != null) return found;
            }
        }
        return null;
    }
}
