// Stand-in for the Zendesk support SDK (feedback requests, help articles, unread replies): there is
// no support server here, so requests and article look-ups are written to the log, never sent, and
// no reply is ever pending.
package unnamed;

import android.app.Activity;
import android.util.Log;

import java.util.List;

import zendesk.support.CustomField;

public class ZendeskSupport {
    private static final String TAG = "ZendeskSupport";

    /** Support replies not read yet: without a server none ever arrives. */
    public int getPendingCount() {
        return 0;
    }

    /** Help articles of a section, filtered by labels: there is no help centre to show them from. */
    public void requestStats(Activity activity, List<String> labels, long sectionId) {
        Log.i(TAG, "help articles of section " + sectionId + " with labels " + labels + ": no help centre here");
    }

    /** A feedback request with the app and device details as custom fields; logged, not sent. */
    public void sendFeedback(Activity activity, String message) {
        List<CustomField> fields = AppUtils.buildFeedbackFields(activity);
        Log.i(TAG, "feedback not sent (no support server): " + message + " " + fields);
    }
}
