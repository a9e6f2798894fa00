/*
 * Shows a two-step rating prompt as a support-library dialog fragment and reports the user's final
 * answer to the hosting activity. The dialog opens in PS_ENJOY. The first tap moves it to PS_RATE
 * or PS_FEEDBACK, and the second tap ends it. A shared RateButtonListener sends taps to
 * onButtonClick, which switches state through applyState. After the second tap the dialog builds a
 * result string from the random text variant and both answers, dismisses itself after a short
 * delay, and calls the activity's RateResultHandler.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotix.base.R;

import java.util.Random;

public class RateDialog extends DialogFragment {
    /**
     * Routes both buttons' clicks to the dialog. After detach the dialog reference is null, so
     * further taps do nothing.
     */
    static final class RateButtonListener implements Button.OnClickListener {

        private RateDialog rateDialog;

        public RateButtonListener(RateDialog dialog)
        {
            rateDialog = dialog;
        }

        @Override
        public void onClick(View v) {
            if (rateDialog != null) {
                rateDialog.onButtonClick((Button)v);
            }
        }

        void detach()
        {
            rateDialog = null;
        }

    }

    /**
     * Shows at most one instance. If a fragment tagged "RDFragment" already exists, the call
     * returns without adding a second one. The transaction goes on the back stack, so Back pops
     * the dialog.
     */
    public static void show(FragmentActivity activity)
    {
        Fragment prevFragment = activity.getSupportFragmentManager().findFragmentByTag("RDFragment");
        if (prevFragment != null)
            return;

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

        ft.addToBackStack((String) null);

        DialogFragment dialog = new RateDialog();

        // If show throws IllegalStateException, the exception is caught here. The caller then gets
        // no dialog and no error.
        try {

            dialog.show(ft, "RDFragment");

        } catch (IllegalStateException e) {

        }
    }

    /**
     * Removes the tagged dialog with a plain commit, without calling the result handler. If no
     * dialog is shown, nothing happens.
     */
    public static void dismissFromActivity(FragmentActivity activity)
    {
        Fragment dlg = activity.getSupportFragmentManager().findFragmentByTag("RDFragment");
        if (dlg != null) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.remove(dlg);
            ft.commit();
        }
    }

    /**
     * The ordinal of the current state is saved in the instance bundle and read back through
     * values(). The order of these constants therefore decides which state a saved index restores
     * to.
     */
    public enum RateState {
        PS_ENJOY,
        PS_FEEDBACK,
        PS_RATE
    }

    /**
     * Each button stores the ordinal of one of these constants as its tag, and onButtonClick turns
     * the tag back into a constant with values().
     */
    public enum RateChoice {
        EP_OK,
        EP_FEEDBACK,
        EP_CANCEL
    }

    /**
     * The hosting activity must implement this interface, or onAttach throws. The version argument
     * has the form "<variant+1>-<first answer>-<second answer>", for example "3-yes-no".
     */
    public interface RateResultHandler
    {
        void onRateDialogResult(RateChoice result, String version);
    }

    private RateButtonListener buttonListener;

    private RateResultHandler resultHandler;

    private ImageView imageView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;

    /**
     * The current step. It is written only by applyState and by onCreate's restore.
     */
    private RateState state;
    /**
     * Selects one of three sets of texts, 0 to 2, and is kept across recreation. Any other value
     * would make the text getters return empty strings.
     */
    private int variant;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // dialog style and theme
        setStyle(1, 2131689778);

        buttonListener = new RateButtonListener(this);

        // A saved bundle brings back the step and text variant, so a rotation resumes the same
        // step with the same wording.
        if (savedInstanceState != null) {

            state = RateState.values()[savedInstanceState.getInt("ps")];
            variant = savedInstanceState.getInt("variant");

        } else {

            state = RateState.PS_ENJOY;
            // one of three text variants is picked at random
            variant = new Random().nextInt(3);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The cast is checked here, at attach time, so a missing interface fails immediately
            // instead of at the final callback.
            resultHandler = (RateResultHandler)activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IRDResultHandler");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131361889, container, false);

        imageView = (ImageView)view.findViewById(R.id.iconImage);
        messageView = (TextView)view.findViewById(R.id.messageLabel);

        positiveButton = (Button)view.findViewById(R.id.yesButton);
        positiveButton.setOnClickListener(buttonListener);

        negativeButton = (Button)view.findViewById(R.id.noButton);
        negativeButton.setOnClickListener(buttonListener);

        // Runs again each time the view is rebuilt, so restored state shows the matching texts,
        // icon and button tags.
        applyState(state);

        return view;
    }

    /**
     * Sets the step first, because the three text getters read the field. Then it sets the icon
     * and stores a RateChoice ordinal on each button. The negative button always gets EP_CANCEL.
     * The positive button gets EP_FEEDBACK in PS_FEEDBACK and EP_OK otherwise.
     */
    private void applyState(final RateState state)
    {
        this.state = state;

        messageView.setText(getMessageText());
        positiveButton.setText(getPositiveLabel());
        negativeButton.setText(getNegativeLabel());

        switch (state) {
            case PS_ENJOY:
                imageView.setImageResource(2131165355);
                positiveButton.setTag(RateChoice.EP_OK.ordinal());
                negativeButton.setTag(RateChoice.EP_CANCEL.ordinal());
                break;

            case PS_FEEDBACK:
                imageView.setImageResource(2131165388);
                positiveButton.setTag(RateChoice.EP_FEEDBACK.ordinal());
                negativeButton.setTag(RateChoice.EP_CANCEL.ordinal());
                break;

            case PS_RATE:
                imageView.setImageResource(2131165688);
                positiveButton.setTag(RateChoice.EP_OK.ordinal());
                negativeButton.setTag(RateChoice.EP_CANCEL.ordinal());
                break;
        }
    }

    /**
     * Picks the message by variant, then by step, giving nine strings. For example, variant 1 in
     * PS_RATE takes the sixth entry of that grid. If no case matches, the result is empty.
     */
    private String getMessageText()
    {
        String result = "";
        switch (variant) {

            case 0:

                switch (state) {

                    case PS_ENJOY:
                        result = getString(2131624254);
                        break;

                    case PS_FEEDBACK:
                        result = getString(2131624263);
                        break;

                    case PS_RATE:
                        result = getString(2131624272);
                        break;
                }
                break;

            case 1:

                switch (state) {

                    case PS_ENJOY:
                        result = getString(2131624255);
                        break;

                    case PS_FEEDBACK:
                        result = getString(2131624264);
                        break;

                    case PS_RATE:
                        result = getString(2131624273);
                        break;
                }
                break;

            case 2:

                switch (state) {

                    case PS_ENJOY:
                        result = getString(2131624256);
                        break;

                    case PS_FEEDBACK:
                        result = getString(2131624265);
                        break;

                    case PS_RATE:
                        result = getString(2131624274);
                        break;
                }
                break;
        }

        return result;
    }

    /**
     * Same variant-by-step lookup as getMessageText, but for the positive button's label.
     */
    private String getPositiveLabel()
    {
        String result = "";
        switch (variant) {

            case 0:

                switch (state) {

                    case PS_ENJOY:
                        result = getString(2131624251);
                        break;

                    case PS_FEEDBACK:
                        result = getString(2131624260);
                        break;

                    case PS_RATE:
                        result = getString(2131624269);
                        break;
                }
                break;

            case 1:

                switch (state) {

                    case PS_ENJOY:
                        result = getString(2131624252);
                        break;

                    case PS_FEEDBACK:
                        result = getString(2131624261);
                        break;

                    case PS_RATE:
                        result = getString(2131624270);
                        break;
                }
                break;

            case 2:

                switch (state) {

                    case PS_ENJOY:
                        result = getString(2131624253);
                        break;

                    case PS_FEEDBACK:
                        result = getString(2131624262);
                        break;

                    case PS_RATE:
                        result = getString(2131624271);
                        break;
                }
                break;
        }

        return result;
    }

    /**
     * Same lookup again, for the negative button's label.
     */
    private String getNegativeLabel()
    {
        String result = "";
        switch (variant) {

            case 0:

                switch (state) {

                    case PS_ENJOY:
                        result = getString(2131624248);
                        break;

                    case PS_FEEDBACK:
                        result = getString(2131624257);
                        break;

                    case PS_RATE:
                        result = getString(2131624266);
                        break;
                }
                break;

            case 1:

                switch (state) {

                    case PS_ENJOY:
                        result = getString(2131624249);
                        break;

                    case PS_FEEDBACK:
                        result = getString(2131624258);
                        break;

                    case PS_RATE:
                        result = getString(2131624267);
                        break;
                }
                break;

            case 2:

                switch (state) {

                    case PS_ENJOY:
                        result = getString(2131624250);
                        break;

                    case PS_FEEDBACK:
                        result = getString(2131624259);
                        break;

                    case PS_RATE:
                        result = getString(2131624268);
                        break;
                }
                break;

        }

        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the ordinal, which onCreate turns back into a RateState.
        outState.putInt("ps", state.ordinal());
        outState.putInt("variant", variant);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cuts the listener's link to this fragment once the views are gone, so a late click
        // cannot reach views that no longer exist.
        if (buttonListener != null)
            buttonListener.detach();
    }

    /**
     * Back or a tap outside only dismisses the dialog. onButtonClick never runs, so the result
     * handler is never called in that case.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        dismiss();
    }

    /**
     * In PS_ENJOY a tap only moves to the next step and returns. Positive goes to PS_RATE ("yes"
     * path) and negative goes to PS_FEEDBACK ("no" path). In the second step, the tap fixes the
     * answer. For example, variant 0, first tap negative, then feedback accepted, gives "1-no-yes"
     * with EP_FEEDBACK.
     */
    private void onButtonClick(Button button)
    {
        // The tag holds an int set by applyState. The cast unboxes it and values() maps it back to
        // the choice.
        RateChoice choice = RateChoice.values()[(Integer)button.getTag()];
        String variantResult = "";

        switch (state) {

            case PS_ENJOY:

                if (choice == RateChoice.EP_OK) {

                    applyState(RateState.PS_RATE);

                } else {

                    applyState(RateState.PS_FEEDBACK);
                }

                return;

            case PS_FEEDBACK:

                if (choice == RateChoice.EP_FEEDBACK)
                {
                    variantResult = "no-yes";
                    break;

                } else {

                    variantResult = "no-no";
                }

                break;

            case PS_RATE:

                if (choice == RateChoice.EP_OK)
                {
                    variantResult = "yes-yes";
                    break;

                } else {

                    variantResult = "yes-no";
                }
                break;
        }

        // Converts the zero-based variant to one-based, so variant 2 gives the prefix "3-".
        variantResult = String.valueOf(variant + 1) + "-" + variantResult;
        final String vr = variantResult;
        // The answer is final: later taps are ignored.
        buttonListener.detach();

        // The Handler is made with the current thread's looper. Clicks arrive on the UI thread, so
        // the Runnable runs there too, 500 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the fragment was removed during the delay, the Runnable stops before
                // dismissing or calling the handler, so no result is reported.
                if (!isAdded())
                    return;
                // State-loss dismissal lets the Runnable close the dialog even after the activity
                // has saved its state.
                dismissAllowingStateLoss();
                resultHandler.onRateDialogResult(choice, vr);
            }
        }, 500);

    }
}
