/*
 * Modal dialog that shows progress from the current to the needed number of stars and offers ok,
 * store, like and plus-one actions. The chosen UnlockResult, with a code from the caller, goes to
 * the host activity as an UnlockResultListener. show() puts every value into the arguments bundle
 * and onCreate reads them back, so they survive recreation. UnlockType picks which content panels
 * and action row are visible. Each button carries an UnlockResult ordinal as its tag, and
 * onButtonClick turns it back into a result, dismisses the dialog and calls the listener.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.plus.PlusOneButton;
import com.norvotix.base.R;

import java.util.Locale;

public class UnlockDialogFragment extends DialogFragment
{
    /**
     * Ordinals are stored in view tags and read back with values(), so the order of these
     * constants is part of the mapping.
     */
    public enum UnlockResult
    {
        UD_CANCEL,
        UD_OK,
        UD_LIKE,
        UD_WATCH,
        UD_PLUSONE,
        UD_STORE;
    }

    /**
     * Passed through the arguments as an ordinal, so its order matters too.
     */
    public enum UnlockType
    {
        UDT_INTER,
        UDT_ADV,
        UDT_ADV_PLUS,
        UDT_INTER_LIKE;
    };

    public interface UnlockResultListener
    {
        public void onUnlockDialogResult(UnlockResult result, int resultCode);
    }

    private UnlockResultListener resultListener;
    private UnlockType dialogType;
    private UnlockClickHandler clickHandler;

    private Button okButton;
    private Button storeButton;
    private TextView currentStarsText;
    private TextView neededStarsText;
    private ImageView imageView;

    private ProgressBar progressBar;

    private PlusOneButton plusOneButton;

    private int resultCode;
    private int currentStars;
    private int neededStars;
    private int imageId;

    /**
     * Allows one unlock dialog at a time: if one with the tag already exists, it returns without
     * showing another. The back stack entry lets the back button remove the dialog.
     */
    public static void show(FragmentActivity activity, int current, int needed, int image, int rc, UnlockType type)
    {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentUnlock");
        if (prev != null)
            return;

        ft.addToBackStack((String) null);

        UnlockDialogFragment df = new UnlockDialogFragment();

        // A new fragment has no arguments yet, so a fresh bundle is made.
        Bundle bundle = df.getArguments();
        if (bundle == null)
            bundle = new Bundle();

        bundle.putInt("retResult", rc);
        bundle.putInt("stCurrent", current);
        bundle.putInt("stNeeded", needed);
        bundle.putInt("drawableId", image);
        bundle.putInt("dialog type", type.ordinal());

        df.setArguments(bundle);

        df.show(ft, "DialogFragmentUnlock");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(1, 2131689778);

        Bundle bundle = getArguments();

        resultCode = bundle.getInt("retResult");
        currentStars = bundle.getInt("stCurrent");
        neededStars = bundle.getInt("stNeeded");
        imageId = bundle.getInt("drawableId");
        // Needs arguments set by show(); an ordinal out of range throws here.
        dialogType = UnlockType.values()[bundle.getInt("dialog type")];

        clickHandler = new UnlockClickHandler(this);
    }

    @Override
    public void onAttach(Context activity)
    {
        super.onAttach(activity);

        try
        {
            // The host activity must implement UnlockResultListener; if not, attaching fails with
            // a ClassCastException.
            resultListener = (UnlockResultListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement IUDResultHandler");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Touches outside do not close the dialog; the back button still cancels it, which reaches
        // onCancel.
        getDialog().setCanceledOnTouchOutside(false);

        final View view = inflater.inflate(2131361891, container, false);

        okButton = (Button) view.findViewById(R.id.dlg_unlock_ok);
        storeButton = (Button) view.findViewById(R.id.dlg_unlock_store);
        currentStarsText = (TextView) view.findViewById(R.id.dlg_unlock_need_stars_current);
        neededStarsText = (TextView) view.findViewById(R.id.dlg_unlock_need_stars);
        imageView = (ImageView) view.findViewById(R.id.dlg_unlock_image);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Example: needed 10, current 4 fills the bar to 4/10; current above needed shows a full
        // bar.
        progressBar.setMax(neededStars);
        progressBar.setProgress(currentStars);

        okButton.setTag(UnlockResult.UD_OK.ordinal());
        storeButton.setTag(UnlockResult.UD_STORE.ordinal());

        okButton.setOnClickListener(clickHandler);
        storeButton.setOnClickListener(clickHandler);

        storeButton.setText(2131624398);

        final Locale lc = AppUtils.currentLocale();

        currentStarsText.setText(String.format(lc, "%d", currentStars));
        neededStarsText.setText(String.format(lc, "%d", neededStars));

        imageView.setImageResource(imageId);

        // The plus-one button may be missing from the layout, so it is null-checked; the views
        // above and below are used without checks.
        plusOneButton = (PlusOneButton) view.findViewById(R.id.dlg_unlock_plus_one);
        if (plusOneButton != null)
        {
            plusOneButton.setTag(UnlockResult.UD_PLUSONE.ordinal());
            plusOneButton.setOnClickListener(clickHandler);
        }

        Button likeButton = (Button) view.findViewById(R.id.dlg_unlock_like);
        likeButton.setTag(UnlockResult.UD_LIKE.ordinal());
        likeButton.setOnClickListener(clickHandler);

        // The button with id dlg_like leads to the store result and dlg_close to ok, so both
        // action rows end in the same results.
        Button storeBtn = (Button) view.findViewById(R.id.dlg_like);
        storeBtn.setTag(UnlockResult.UD_STORE.ordinal());
        storeBtn.setOnClickListener(clickHandler);

        Button okBtn = (Button) view.findViewById(R.id.dlg_close);
        okBtn.setTag(UnlockResult.UD_OK.ordinal());
        okBtn.setOnClickListener(clickHandler);

        final View interPanel = view.findViewById(R.id.dlg_unlock_inter);
        final View advPanel = view.findViewById(R.id.dlg_unlock_have);
        final View advPlusPanel = view.findViewById(R.id.dlg_unlock_have_plus);
        final View likePanel = view.findViewById(R.id.dlg_like_content);
        final View mainActions = view.findViewById(R.id.dlg_like_main_actions);
        final View likeActions = view.findViewById(R.id.dlg_like_like_actions);

        // The two inter types show the inter panel and hide the adv panel; UDT_INTER_LIKE also
        // shows the like content and swaps the main action row for the like row. The adv types
        // show the adv panel, and the plus panel only for UDT_ADV_PLUS. Panels a branch does not
        // touch keep their layout visibility.
        switch (dialogType)
        {
            case UDT_INTER:
                advPanel.setVisibility(View.GONE);
                interPanel.setVisibility(View.VISIBLE);
                likePanel.setVisibility(View.GONE);
                mainActions.setVisibility(View.VISIBLE);
                likeActions.setVisibility(View.GONE);
                break;

            case UDT_INTER_LIKE:
                advPanel.setVisibility(View.GONE);
                interPanel.setVisibility(View.VISIBLE);
                likePanel.setVisibility(View.VISIBLE);
                mainActions.setVisibility(View.GONE);
                likeActions.setVisibility(View.VISIBLE);
                break;

            case UDT_ADV:
                interPanel.setVisibility(View.GONE);
                advPanel.setVisibility(View.VISIBLE);
                advPlusPanel.setVisibility(View.GONE);
                mainActions.setVisibility(View.VISIBLE);
                likeActions.setVisibility(View.GONE);
                break;

            case UDT_ADV_PLUS:
                interPanel.setVisibility(View.GONE);
                advPanel.setVisibility(View.VISIBLE);
                advPlusPanel.setVisibility(View.VISIBLE);
                mainActions.setVisibility(View.VISIBLE);
                likeActions.setVisibility(View.GONE);
                break;
        }

        // Without a network the plus-one button is hidden but keeps its space in the layout.
        if (!ReachabilityChecker.isNetworkAvailable(getContext())
            && plusOneButton != null)
            plusOneButton.setVisibility(View.INVISIBLE);

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The plus-one button is set up on every resume. When tapped with an intent, it starts
        // that intent from the host activity with request code 10, then reports UD_PLUSONE through
        // onButtonClick; a null intent does nothing.
        if (plusOneButton != null)
            plusOneButton.initialize("https://play.google.com/store/apps/details?id=com.example.italian", new PlusOneButton.OnPlusOneClickListener()
            {
                @Override
                public void onPlusOneClick(Intent plusOneClientIntent)
                {
                    if (plusOneClientIntent != null)
                    {
                        UnlockDialogFragment.this.getActivity().startActivityForResult(plusOneClientIntent, 10);
                        onButtonClick(plusOneButton);
                    }
                }
            });
    }

    public void onDestroyView()
    {
        super.onDestroyView();
        // After release, clicks on the old views are ignored.
        if (clickHandler != null)
            clickHandler.release();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Runs when the user cancels, such as with the back button, not when dismiss() is called
        // in onButtonClick, so each close path reports one result.
        resultListener.onUnlockDialogResult(UnlockResult.UD_CANCEL, resultCode);
    }

    private void onButtonClick(final View v)
    {
        // Turns the tag set in onCreateView back into a result; each handled case dismisses before
        // telling the listener.
        final UnlockResult btnId = UnlockResult.values()[(Integer) v.getTag()];
        switch (btnId)
        {
            case UD_OK:
                dismiss();
                resultListener.onUnlockDialogResult(UnlockResult.UD_OK, resultCode);
                break;

            case UD_STORE:
                dismiss();
                resultListener.onUnlockDialogResult(UnlockResult.UD_STORE, resultCode);
                break;

            case UD_WATCH:
                dismiss();
                resultListener.onUnlockDialogResult(UnlockResult.UD_WATCH, resultCode);
                break;

            case UD_LIKE:
                // Opens the page through AppUtils, turns off the like prompt and its notification
                // the first time, and reports with the fixed code 2 instead of resultCode.
                AppUtils.openFacebookPage((Context) getActivity());

                if (AppGlobal.requireInstance().getSettings().isLikePrompt())
                {
                    AppGlobal.requireInstance().getSettings().disableLikePrompt();
                    AppGlobal.requireInstance().getSettings().removeNotification(7);
                }

                dismiss();
                resultListener.onUnlockDialogResult(UnlockResult.UD_LIKE, 2);
                Analytics.logUserAction(Analytics.UserAction.EUA_LIKE, "yes");
                break;

            case UD_PLUSONE:
                dismiss();
                resultListener.onUnlockDialogResult(UnlockResult.UD_PLUSONE, resultCode);
                break;

            default:
                break;
        }
    }

    /**
     * Holds the dialog directly; release sets it to null so later clicks are ignored.
     */
    static final class UnlockClickHandler implements View.OnClickListener
    {
        private UnlockDialogFragment dialog;

        public UnlockClickHandler(UnlockDialogFragment df)
        {
            this.dialog = df;
        }

        @Override
        public void onClick(View v)
        {
            if (dialog != null)
                dialog.onButtonClick(v);
        }

        void release()
        {
            this.dialog = null;
        }
    };
}
