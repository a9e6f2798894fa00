/*
 * Shows a trial offer in one of three text variants and reports the user's choice to the host
 * activity. onCreate picks the variant at random for a new dialog and restores it from saved state
 * after recreation, so the wording stays the same across a rotation. The variant selects the
 * title, body and both button labels from string resources. Either button dismisses the dialog and
 * passes the host an id such as "2-yes" or "2-no", built from the variant plus one. The host must
 * implement TrialResultHandler.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norvotix.base.R;

import java.util.Random;

public class TrialDialog extends DialogFragment {

    public interface TrialResultHandler
    {
        void onTrialDialogOfferAccepted(String variantId);
        void onTrialDialogOfferRenounced(String variantId);
    }

    /**
     * Returns without showing anything when a fragment tagged "TDFragment" already exists, and
     * silently skips the dialog if the transaction throws IllegalStateException.
     */
    public static void show(FragmentActivity activity)
    {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment prevFragment = activity.getSupportFragmentManager().findFragmentByTag("TDFragment");
        if (prevFragment != null)
            return;

        ft.addToBackStack((String) null);
        TrialDialog dialog = new TrialDialog();

        Bundle args = dialog.getArguments();
        // A new fragment has no arguments yet, so this attaches an empty Bundle.
        dialog.setArguments(args == null ? new Bundle() : args);

        try {
            // just show it
            dialog.show(ft, "TDFragment");
        } catch (IllegalStateException e) {

        }
    }

    /**
     * Always 0, 1 or 2: nextInt(3) yields only those values, and a saved Bundle stores the value
     * already chosen.
     */
    private int variant = 0;

    private TrialResultHandler resultHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the variant saved under "variant2" in onSaveInstanceState, so a recreated
            // dialog keeps its wording instead of rolling a new one.
            variant = savedInstanceState.getInt("variant2");
        } else {
            // one of three text variants is picked at random
            variant = new Random().nextInt(3);
        }

        // dialog style and theme
        setStyle(1, 2131689778);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Fails attachment with a ClassCastException when the host activity does not implement
            // TrialResultHandler.
            resultHandler = (TrialResultHandler)context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IMDResultHandler");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().setCanceledOnTouchOutside(false);

        View v = inflater.inflate(2131361883, container, false);

        TextView titleText = (TextView)v.findViewById(R.id.titleText);
        titleText.setText(getTitleText());

        TextView bodyText = (TextView)v.findViewById(R.id.bodyText);
        bodyText.setText(getBodyText());

        View.OnClickListener btnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick((Button) v);
            }
        };

        Button yesButton = (Button)v.findViewById(R.id.okButton);
        yesButton.setText(getAcceptLabel());
        // Tag 1 marks accept and tag 0 marks renounce; onButtonClick switches on these values.
        yesButton.setTag(1);
        yesButton.setOnClickListener(btnListener);

        Button noButton = (Button)v.findViewById(R.id.cancelButton);
        noButton.setText(getRenounceLabel());
        noButton.setTag(0);
        noButton.setOnClickListener(btnListener);

        return v;
    }

    /**
     * Each text getter maps variant 0, 1 or 2 to its own string resource and returns an empty
     * string for any other value.
     */
    private String getTitleText()
    {
        String result = "";
        switch (variant) {

            case 0:
                result = getString(2131624422);
                break;

            case 1:
                result = getString(2131624423);
                break;

            case 2:
                result = getString(2131624424);
                break;

        }

        return result;
    }

    private String getBodyText()
    {
        String result = "";
        switch (variant) {

            case 0:
                result = getString(2131624419);
                break;

            case 1:
                result = getString(2131624420);
                break;

            case 2:
                result = getString(2131624421);
                break;


        }

        return result;
    }

    private String getAcceptLabel()
    {
        String result = "";
        switch (variant) {

            case 0:
                result = getString(2131624416);
                break;

            case 1:
                result = getString(2131624417);
                break;

            case 2:
                result = getString(2131624418);
                break;


        }

        return result;
    }

    private String getRenounceLabel()
    {
        String result = "";
        switch (variant) {

            case 0:
                result = getString(2131624413);
                break;

            case 1:
                result = getString(2131624414);
                break;

            case 2:
                result = getString(2131624415);
                break;


        }

        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the variant so that onCreate can restore it after recreation.
        super.onSaveInstanceState(outState);
        outState.putInt("variant2", variant);
    }

    /**
     * Dismisses before notifying. Example: with variant 1, accept sends "2-yes" to
     * onTrialDialogOfferAccepted and renounce sends "2-no" to onTrialDialogOfferRenounced.
     */
    private void onButtonClick(Button button)
    {
        dismiss();
        int buttonId = (Integer)button.getTag();
        switch (buttonId) {

            case 1:
                int number_offer = variant + 1;
                String offer = String.valueOf(number_offer) + "-yes";
                resultHandler.onTrialDialogOfferAccepted(offer);
                break;

            case 0:
                number_offer = variant + 1;
                offer = String.valueOf(number_offer) + "-no";
                resultHandler.onTrialDialogOfferRenounced(offer);
                break;
        }
    }
}
