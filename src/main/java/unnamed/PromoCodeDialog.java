/*
 * Collects a promo code from the user, validates it against a promo server on a background task,
 * and reports a PromoCodeResult to the hosting activity. The submit button is enabled only while
 * the input is non-empty, and pressing it or the keyboard's Done action starts a ValidateTask. The
 * task checks that the server can be reached, calls its isvalid endpoint, and maps the JSON reply,
 * or the JSON error body of a 400 reply, to a result. The result comes back through deliverResult,
 * which holds it in pendingResult while instance state is saved and replays it in onResume. It
 * then dismisses the dialog and calls the activity, which onAttach requires to implement
 * PromoCodeResultHandler.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvotix.base.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoCodeDialog extends DialogFragment {

    /**
     * Runs the server check off the UI and hands the outcome back to the dialog through
     * onPostExecute, or through onFailure when the task fails.
     */
    static class ValidateTask extends BackgroundTask<String, Integer, PromoCodeDialog.PromoCodeResult> {

        /**
         * Both ids are compile-time constants, which is what lets doInBackground use them as
         * switch case labels.
         */
        private final String removeAdsProductId = "words.android.removeads";
        private final String unlockLevelsProductId = "words.android.all";

        /**
         * Weak references keep a running task from holding the dialog in memory; if the dialog has
         * been collected, the callbacks below drop the result.
         */
        final WeakReference<PromoCodeResultHandler> handlerRef;
        final WeakReference<PromoCodeDialog> dialogRef;

        public ValidateTask(PromoCodeResultHandler handler, PromoCodeDialog parentDialog)
        {
            handlerRef = new WeakReference<PromoCodeResultHandler>(handler);
            dialogRef = new WeakReference<PromoCodeDialog>(parentDialog);
        }

        @Override
        public PromoCodeResult doInBackground(String... params)
        {
            // Stays PCR_CANCELED whenever the reply matches no product, for example value "0", or
            // value "1" with an unknown name.
            PromoCodeResult result = PromoCodeResult.PCR_CANCELED;
            int responseCode = -1;

            HttpURLConnection urlConnection = null;
            try {

                // The promo server is one setting (runs and tests: -Dpromo.server=http://127.0.0.1:PORT);
                // set, the reachability probe asks that server, unset the code's own probe stays.
                String promoServer = System.getProperty("promo.server");
                URL server = new URL(promoServer == null ? "https://promocodes.example" : promoServer);
                // When the configured server URL has no explicit port, getPort() returns -1 and
                // the scheme's default is probed instead, for example 80 for http or 443 for
                // https.
                if (promoServer == null ? !isHostReachable(dialogRef.get().getContext(), "www.google.com", 80)
                        : !isHostReachable(dialogRef.get().getContext(), server.getHost(), server.getPort() < 0 ? server.getDefaultPort() : server.getPort())) {
                    return PromoCodeResult.PCR_NO_INTERNET;
                }

                StringBuilder json = new StringBuilder();
                // Encoding keeps spaces and separators in the code from breaking the query: "AB
                // C&D" is sent as "AB+C%26D".
                URL url = new URL(server + "/isvalid?promocode=" + URLEncoder.encode(params[0], "UTF-8"));

                urlConnection = (HttpURLConnection)url.openConnection();
                // The status is read before the body because getInputStream throws on a 400, and
                // the catch block needs responseCode to decide whether to parse the error body.
                responseCode = urlConnection.getResponseCode();

                BufferedInputStream data = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(data));

                String line;
                while ((line = reader.readLine()) != null) {
                    json.append(line);
                }

                // A body that is not JSON, or that lacks "commands", "name" or "value", throws
                // JSONException; with status 200 the result then stays PCR_CANCELED.
                JSONObject root = new JSONObject(json.toString());
                if (root != null) {
                    JSONObject commands = root.getJSONObject("commands");
                    if (commands != null) {

                        String productId = commands.getString("name");
                        String productValue = commands.getString("value");

                        if (productValue.equalsIgnoreCase("1")) {

                            // Example: {"commands":{"name":"words.android.removeads","value":"1"}}
                            // yields PCR_REMOVE_ADS.
                            switch (productId) {

                                case removeAdsProductId:
                                    result = PromoCodeResult.PCR_REMOVE_ADS;
                                    break;

                                case unlockLevelsProductId:
                                    result = PromoCodeResult.PCR_UNLOCK_LEVELS;
                                    break;
                            }
                        }
                    }
                }

            } catch (IOException | JSONException e) {
                // a rejected code is answered with 400 and an error description
                if (urlConnection != null && responseCode == 400) {
                    result = parseErrorResponse(urlConnection);
                }
            } finally {
                // Runs on every path, including the early return; on that path urlConnection is
                // still null, so nothing is closed.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return result;
        }

        @Override
        public void onPostExecute(PromoCodeDialog.PromoCodeResult result)
        {
            super.onPostExecute(result);
            // Delivers the result only if the dialog still exists; otherwise the result is dropped
            // and the handler is never called.
            if (dialogRef.get() != null)
            {
                dialogRef.get().deliverResult(result);
            }
        }

        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);

            // A failed task reports PCR_CANCELED, the same as a dismissed dialog.
            if (dialogRef.get() != null)
            {
                dialogRef.get().deliverResult(PromoCodeResult.PCR_CANCELED);
            }
        }

        /**
         * True only when a network is available, the host resolves to an address and the port
         * answers; any failed step gives false.
         */
        private boolean isHostReachable(Context context, String hostName, int port) {
            if (ReachabilityChecker.isNetworkAvailable(context)) {
                InetAddress address = ReachabilityChecker.resolveHost(hostName);
                return address != null && ReachabilityChecker.isPortReachable(address, port);
            }
            return false;
        }

        /**
         * Defaults to PCR_INVALID, so an unreadable or malformed error body, or any failure inside
         * the try, still counts as a rejected code.
         */
        private PromoCodeResult parseErrorResponse(HttpURLConnection urlConnection)
        {
            StringBuilder json = new StringBuilder();
            PromoCodeResult result = PromoCodeResult.PCR_INVALID;

            try {

                BufferedInputStream err = new BufferedInputStream(urlConnection.getErrorStream());
                BufferedReader errReader = new BufferedReader(new InputStreamReader(err));

                String line;
                while ((line = errReader.readLine()) != null) {
                    json.append(line);
                }

                JSONObject root = new JSONObject(json.toString());
                if (root != null) {
                    JSONObject error = root.getJSONObject("error");
                    if (error != null) {

                        String message = error.getString("message");

                        // Matching is exact and case-sensitive. {"error":{"message":"Promo code
                        // already used"}} gives PCR_ALREADY_USED, and any other message stays
                        // PCR_INVALID.
                        switch (message) {

                            case "Promo code not found":
                                result = PromoCodeResult.PCR_INVALID;
                                break;

                            case "Promo code already used":
                                result = PromoCodeResult.PCR_ALREADY_USED;
                                break;

                        }
                    }
                }


            } catch (Exception ex) {

            }

            return result;
        }
    }

    /**
     * Shared by both buttons; after clearDialog, clicks do nothing instead of reaching a dialog
     * whose view is gone.
     */
    static final class PromoButtonListener implements View.OnClickListener {
        private PromoCodeDialog dialog;

        public PromoButtonListener(PromoCodeDialog promoDialog)
        {
            dialog = promoDialog;
        }

        @Override
        public void onClick(View v) {
            if (dialog != null)
            {
                dialog.onButtonClick((Button)v);
            }
        }

        void clearDialog()
        {
            dialog = null;
        }
    }

    private EditText codeInput;
    private Button submitButton;
    private Button cancelButton;

    private PromoButtonListener buttonListener;

    private PromoCodeResultHandler resultHandler;

    /**
     * Set between onSaveInstanceState and onResume; only one pending result is kept, so a later
     * one replaces an earlier one.
     */
    private boolean stateSaved;
    private PromoCodeResult pendingResult;

    public interface PromoCodeResultHandler
    {
        public void onPromoCodeDialogResult(PromoCodeResult result);
    }

    public enum PromoCodeResult
    {
        PCR_CANCELED,
        PCR_INVALID,
        PCR_UNLOCK_LEVELS,
        PCR_REMOVE_ADS,
        PCR_NO_INTERNET,
        PCR_ALREADY_USED
    }

    /**
     * Adds the dialog to the back stack under the tag "pcf".
     */
    public static void show(FragmentActivity host)
    {
        FragmentTransaction ft = host.getSupportFragmentManager().beginTransaction();
        Fragment prevFragment = host.getSupportFragmentManager().findFragmentByTag("pcf");
        // A fragment already tagged "pcf" means the dialog is showing, so no second copy is added.
        if (prevFragment != null)
            return;

        ft.addToBackStack((String) null);
        DialogFragment dialog = new PromoCodeDialog();

        // If the fragment manager rejects the transaction with IllegalStateException, the dialog
        // is simply not shown.
        try {
            // just show it
            dialog.show(ft, "pcf");
        } catch (IllegalStateException e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();

        // dialog style and theme
        setStyle(1, 2131689778);
        buttonListener = new PromoButtonListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host activity must implement PromoCodeResultHandler; otherwise attaching fails
            // with a ClassCastException naming the context.
            resultHandler = (PromoCodeResultHandler)context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IRWResultHandler");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the buttons and the back key can close the dialog; back goes through onCancel.
        getDialog().setCanceledOnTouchOutside(false);

        View v = inflater.inflate(2131361888, container, false);

        submitButton = (Button)v.findViewById(R.id.submitButton);
        cancelButton = (Button)v.findViewById(R.id.cancelButton);
        codeInput = (EditText)v.findViewById(R.id.promoCodeInput);

        submitButton.setText(2131624313);
        // tag 1 submits, tag 2 cancels
        submitButton.setTag(1);

        cancelButton.setTag(2);

        submitButton.setOnClickListener(buttonListener);
        cancelButton.setOnClickListener(buttonListener);

        // Starts disabled because the input starts empty; the watcher below re-enables it on each
        // text change.
        submitButton.setEnabled(false);
        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    showKeyboard(codeInput);
                } else {
                    hideKeyboard();
                }
            }
        });

        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done submits only non-empty text but is consumed either way; returning false for
                // other actions leaves them to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    if (v.getText() != null && v.getText().toString().length() > 0) {
                        submitCode();
                    }

                    return true;
                }
                return false;
            }
        });

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // After this point dismiss() would commit a fragment transaction after state saving, so
        // deliverResult queues results instead.
        stateSaved = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        stateSaved = false;

        // A result that arrived while paused is delivered now, and the dialog closes without
        // showing the keyboard.
        if (pendingResult != null) {
            PromoCodeResult result = pendingResult;
            pendingResult = null;
            deliverResult(result);
            return;
        }

        // Posting defers the keyboard request until the view is attached to a window, where
        // showSoftInput can take effect.
        codeInput.post(new Runnable() {
            @Override
            public void run() {
                showKeyboard(codeInput);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (buttonListener != null)
        {
            // Detaches the listener from this dialog so clicks that are still queued are ignored.
            buttonListener.clearDialog();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        hideKeyboard();
        // Reached through the back key; reports cancellation without calling dismiss, because
        // cancelling already closes the dialog.
        resultHandler.onPromoCodeDialogResult(PromoCodeResult.PCR_CANCELED);
    }

    private void showKeyboard(View v)
    {
        v.requestFocus();

        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    private void onButtonClick(Button button)
    {
        hideKeyboard();
        // The tag was stored as an autoboxed int in onCreateView; 1 submits and 2 cancels, and any
        // other value does nothing.
        int buttonId = (Integer)button.getTag();

        if (buttonId == 1) {

            submitCode();

        } else if (buttonId == 2) {

            // Dismisses first, then notifies the activity.
            dismiss();
            resultHandler.onPromoCodeDialogResult(PromoCodeResult.PCR_CANCELED);
        }
    }

    /**
     * Called by the task's callbacks. Order matters: dismissing while state is saved would throw,
     * so the result waits for onResume.
     */
    void deliverResult(PromoCodeResult result)
    {
        if (stateSaved) {
            pendingResult = result;
            return;
        }
        dismiss();
        resultHandler.onPromoCodeDialogResult(result);
    }

    private void submitCode()
    {
        String code = codeInput.getText().toString();
        // Blocks repeat submits while the task runs; only a later text change enables the button
        // again.
        submitButton.setEnabled(false);

        ValidateTask task = new ValidateTask(resultHandler, this);
        task.execute(code);
    }

    /**
     * Any non-empty text enables submit, whitespace included: "" disables the button, while " " or
     * "A" enables it.
     */
    private void updateSubmitState(String truthName)
    {
        submitButton.setEnabled(truthName.length() > 0);
    }

}
