/*
 * Robolectric tests of the hub's dialogs. Each test starts MainActivity and opens a dialog through
 * a drawer option code or a static show method. It then clicks the dialog's buttons and checks
 * what the hub did: the dialog closed, a setting changed, an activity started or the hub finished.
 * Dialogs are found by fragment tag after the main looper is idled, so shown and dismissed dialogs
 * are already committed when checked. The promo tests point the app at a local HttpServer through
 * the promo.server system property, which tearDown clears after stopping the server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvotix.base.MainActivity;
import com.norvotix.base.R;
import com.norvotix.base.StoreActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Each dialog opened from the hub (MainActivity), its buttons answered by the hub. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Kept so that a test can drive the lifecycle (pause, stop, start, resume) after start().
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    AppPreferences settings;
    /**
     * Created only by the server-backed promo test and null in the others, hence the null check in
     * tearDown.
     */
    HttpServer server;

    @Before
    public void setUp() {
        // Not the first start: the hub's shuffle hint and the intro video were seen before.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE)
                .edit().putBoolean("hint_" + Tutorial.TutorialTag.VT_SHUFFLE.name(), true).commit();
        // The settings object comes from the app's AppGlobal instance, the same one the activity
        // uses, so later asserts see what the dialogs wrote.
        settings = AppGlobal.getInstance(RuntimeEnvironment.getApplication()).getSettings();
        settings.setLangCode("en");
        settings.setIntroVideoSeen(true);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
        // System properties are global to the JVM; clearing this keeps later tests from sending
        // requests to a stopped server.
        System.clearProperty("promo.server");
    }

    void start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // start must run before any helper that uses activity; it returns only once the storage
        // reports the language as ready.
        TestUtil.waitFor(() -> AppGlobal.requireInstance().getStorage().isLangReady());
    }

    Fragment dialog(String tag) {
        // Idling first runs pending fragment transactions and posted work, so a dialog just shown
        // or dismissed is reflected by findFragmentByTag.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    View view(String tag, int id) {
        // The tag must be present: dialog returns null otherwise and this line throws.
        return dialog(tag).getView().findViewById(id);
    }

    void click(String tag, int id) throws Exception {
        view(tag, id).performClick();
        // Advances the main looper's clock by 600 ms, so work that the click posts with a delay of
        // up to that length also runs before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    String message() throws Exception {
        // The message dialog can appear only after background work such as the promo request, so
        // it is waited for before its text is read.
        TestUtil.waitFor(() -> dialog("MDFragment") != null);
        return ((TextView) view("MDFragment", R.id.md_message)).getText().toString();
    }

    Intent started() {
        // Each call takes the next Intent off the shadow's queue, so two calls in a row return
        // different intents, or null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void messageAndConfirmDialogsAnswerTheHub() throws Exception {
        start();
        // Option 39 is expected to show the no-internet message here.
        activity.onNavDrawerListOptionSelected(39);
        assertEquals(activity.getString(R.string.error_no_internet), message());
        click("MDFragment", R.id.md_ok_btn);
        assertNull(dialog("MDFragment"));
        // The plain message's OK closes only the dialog and leaves the hub running.
        assertFalse(activity.isFinishing());

        // The hub's fatal code (1): its OK closes the hub. An empty title shows the error icon.
        MessageDialog.show(activity, MessageDialog.MessageType.MDT_ERROR, "", "broken", 1);
        assertEquals("broken", message());
        assertEquals(View.VISIBLE, view("MDFragment", R.id.md_icon_error).getVisibility());
        click("MDFragment", R.id.md_ok_btn);
        // isFinishing turns true as soon as finish() has been called, before the activity is
        // destroyed.
        assertTrue(activity.isFinishing());

        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
        // The drawer adapter's identity tells whether the confirmation acted: No keeps the same
        // adapter and OK replaces it.
        ListAdapter before = drawer.getAdapter();
        ConfirmDialog.show(activity);
        click("PDFragment", R.id.md_no_btn);
        assertNull(dialog("PDFragment"));
        assertSame(before, drawer.getAdapter());
        ConfirmDialog.show(activity);
        click("PDFragment", R.id.md_ok_btn);
        assertNotSame(before, drawer.getAdapter());
    }

    @Test
    public void rateDialogRatesOrAsksForFeedback() throws Exception {
        start();
        activity.onNavDrawerListOptionSelected(12);
        click("RDFragment", R.id.yesButton);   // enjoys the app: now asked to rate
        assertNotNull(dialog("RDFragment"));
        // This first tap is not followed by idling, so both taps are handled before either's
        // effect is checked; the one store Intent below shows that the second tap did not open it
        // again.
        view("RDFragment", R.id.yesButton).performClick();   // tapped twice: the store opens once
        click("RDFragment", R.id.yesButton);
        assertNull(dialog("RDFragment"));
        assertTrue(settings.isUserRateDoing());
        // Only the scheme and the path prefix of the store URI are checked.
        assertTrue(started().getData().toString().startsWith("market://details?id="));
        // A null here proves that no second Intent was queued.
        assertNull(started());

        activity.onNavDrawerListOptionSelected(12);
        click("RDFragment", R.id.noButton);    // does not enjoy it: asked for feedback
        click("RDFragment", R.id.yesButton);
        assertNotNull(dialog("FeedbackFragment"));

        ((EditText) view("FeedbackFragment", R.id.fbInput)).setText("x");
        click("FeedbackFragment", R.id.fbOkBtn);
        // A one-character text is not sent and leaves the dialog open.
        assertNotNull(dialog("FeedbackFragment"));   // too short to send
        // The log is cleared so that entry 0 below comes from this send.
        ShadowLog.clear();
        ((EditText) view("FeedbackFragment", R.id.fbInput)).setText("Mi piace");
        click("FeedbackFragment", R.id.fbOkBtn);
        assertNull(dialog("FeedbackFragment"));
        // The sent feedback text is expected in the first log entry under the ZendeskSupport tag.
        assertTrue(ShadowLog.getLogsForTag("ZendeskSupport").get(0).msg.contains("Mi piace"));
    }

    @Test
    public void likeTrialAndUnlockDialogs() throws Exception {
        start();
        activity.onNavDrawerListOptionSelected(7);
        click("LDFragment", R.id.ld_yes_btn);
        assertNull(dialog("LDFragment"));
        // Yes turns off the like prompt and starts an ACTION_VIEW Intent.
        assertFalse(settings.isLikePrompt());
        assertEquals(Intent.ACTION_VIEW, started().getAction());

        TrialDialog.show(activity);
        click("TDFragment", R.id.cancelButton);
        assertNull(dialog("TDFragment"));
        // Cancel closes the dialog without starting anything.
        assertNull(started());
        TrialDialog.show(activity);
        click("TDFragment", R.id.okButton);
        Intent store = started();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        // pSource tells the store which dialog sent the user, and the trial and unlock dialogs
        // pass different PlaySource values.
        assertEquals(GameTypes.PlaySource.DIALOG, store.getSerializableExtra("pSource"));

        // Advanced is above the ad level: the unlock gate shows the Intermediate stars needed.
        activity.onNavDrawerListOptionSelected(21);
        assertEquals("500",
                ((TextView) view("DialogFragmentUnlock", R.id.dlg_unlock_need_stars)).getText().toString());
        click("DialogFragmentUnlock", R.id.dlg_unlock_store);
        assertNull(dialog("DialogFragmentUnlock"));
        assertEquals(GameTypes.PlaySource.UNLOCK_DIALOG, started().getSerializableExtra("pSource"));
    }

    @Test
    public void difficultyPickedInItsPanelReachesTheHub() throws Exception {
        start();
        DifficultyFragment panel = new DifficultyFragment();
        Bundle args = new Bundle();
        // sfd0 to sfd3 are filled with a count, a three-entry int array, a matching three-entry
        // boolean array and one more int; the panel reads them as its arguments.
        args.putInt("sfd0", 3);
        args.putIntArray("sfd1", new int[]{1, 2, 3});
        args.putBooleanArray("sfd2", new boolean[]{true, false, false});
        args.putInt("sfd3", 1);
        panel.setArguments(args);
        // commitNow runs the transaction at once, so getView is ready on the next line even though
        // the panel has no container.
        activity.getSupportFragmentManager().beginTransaction().add(panel, "DiffFragment").commitNow();
        panel.getView().findViewById(R.id.diffBtnNormal).performClick();
        // The Normal button stores difficulty 2 in the shared settings.
        assertEquals(2, settings.getDifficulty());
    }

    @Test
    public void promoCodeEmptyOrWithoutNetwork() throws Exception {
        start();
        activity.onNavDrawerListOptionSelected(3);
        EditText input = (EditText) view("pcf", R.id.promoCodeInput);
        // On empty input Submit stays disabled, and Done on the keyboard neither closes the dialog
        // nor shows a message.
        assertFalse(view("pcf", R.id.submitButton).isEnabled());
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dialog("pcf"));
        assertNull(dialog("MDFragment"));

        input.setText("SUMMER");
        assertTrue(view("pcf", R.id.submitButton).isEnabled());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the submit ends in the no-internet message, and the promo
        // dialog closes.
        shadowOf(cm).setActiveNetworkInfo(null);
        click("pcf", R.id.submitButton);
        assertEquals(activity.getString(R.string.error_no_internet), message());
        assertNull(dialog("pcf"));
    }

    /**
     * Opens the promo dialog, submits code, reads the message and dismisses it, so several calls
     * can follow one another.
     */
    String promo(String code) throws Exception {
        activity.onNavDrawerListOptionSelected(3);
        ((EditText) view("pcf", R.id.promoCodeInput)).setText(code);
        click("pcf", R.id.submitButton);
        String text = message();
        click("MDFragment", R.id.md_ok_btn);
        return text;
    }

    @Test
    public void promoCodeCheckedByTheServer() throws Exception {
        final List<String> asked = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back below for promo.server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/isvalid", exchange -> {
            // The query is promocode=<code>; the prefix is removed and the rest URL-decoded, so
            // "NO ADS" arrives with its space.
            String code = URLDecoder.decode(exchange.getRequestURI().getRawQuery().replace("promocode=", ""), "UTF-8");
            asked.add(code);
            // Two codes get a commands object with status 200; any other gets an error message
            // with status 400, "already used" for OLD and "not found" for the rest.
            String body = code.equals("NO ADS") ? "{\"commands\":{\"name\":\"words.android.removeads\",\"value\":\"1\"}}"
                    : code.equals("ALL") ? "{\"commands\":{\"name\":\"words.android.all\",\"value\":\"1\"}}"
                    : "{\"error\":{\"message\":\"Promo code " + (code.equals("OLD") ? "already used" : "not found") + "\"}}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body.contains("error") ? 400 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
        });
        server.start();
        // Set before start so the address is in place by the time the hub sends a request.
        System.setProperty("promo.server", "http://127.0.0.1:" + server.getAddress().getPort());
        start();
        try {
            assertEquals(activity.getString(R.string.hub_promo_ads), promo("NO ADS"));
            assertTrue(settings.isUserAdRemoved());
            assertEquals(activity.getString(R.string.hub_promo_levels), promo("ALL"));
            assertTrue(settings.isUserLevelUnlocked());
            assertEquals(activity.getString(R.string.hub_promo_used), promo("OLD"));
            assertEquals(activity.getString(R.string.hub_promo_invalid), promo("WRONG"));
            // Each code reached the server once, in the order sent.
            assertEquals("[NO ADS, ALL, OLD, WRONG]", asked.toString());

            // An answer that comes while the hub is in the background shows when it is back.
            activity.onNavDrawerListOptionSelected(3);
            ((EditText) view("pcf", R.id.promoCodeInput)).setText("WRONG");
            view("pcf", R.id.submitButton).performClick();
            // The hub is paused and stopped and has saved its state before the answer arrives.
            controller.pause().stop().saveInstanceState(new Bundle());
            // The fifth request shows that the last code was sent; the sleep and the idle let its
            // answer be handled while the hub is stopped.
            TestUtil.waitFor(() -> asked.size() == 5);
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            controller.start().resume();
            // After resume the message held back in the background is shown.
            assertEquals(activity.getString(R.string.hub_promo_invalid), message());
        } finally {
            // Reset in finally so that a failed assert still clears the unlocked flags.
            settings.setUserLevelUnlocked(false);
            settings.setUserAdRemoved(false);
        }
    }

    @Test
    public void firstStartLanguageChoiceChangesTheTranslations() throws Exception {
        // A null language code makes the hub show the first-start language dialog.
        settings.setLangCode(null);
        start();
        TestUtil.waitFor(() -> dialog("SLFragment") != null);
        // With no cancel button and Back ignored, a language must be picked to go on.
        assertEquals(View.GONE, view("SLFragment", R.id.cancelButton).getVisibility());
        ((DialogFragment) dialog("SLFragment")).getDialog().onBackPressed();   // back does not skip it
        assertNotNull(dialog("SLFragment"));
        ListView list = (ListView) view("SLFragment", R.id.langList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((Category) list.getAdapter().getItem(i)).label);
        // The names are the adapter's Category labels in list order.
        assertEquals("[Deutsch, English, Español, Italiano, Other]", names.toString());

        // Picking German names the languages in German.
        list.performItemClick(null, 0, 0);
        // A fresh row for position 1 shows the detail text as the adapter now renders it.
        View english = list.getAdapter().getView(1, null, list);
        assertEquals("Englisch", ((TextView) english.findViewById(R.id.langDetail)).getText().toString());
        click("SLFragment", R.id.okButton);
        assertNull(dialog("SLFragment"));
        assertEquals("de", settings.getLangCode());
    }
}
