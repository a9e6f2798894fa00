/*
 * Asks the user whether they like the app and reports the answer, with a short code string, to the
 * host activity, which must implement LikeListener. onCreate randomly picks one of two text
 * variants and computes _stage2Yes by comparing the stored like-message count with the sum of
 * three StatTracker counts. onCreateView applies the chosen variant's texts and tags the buttons
 * (yes=1, no=0). Clicks go through ClickHandler to handleClick, which dismisses the dialog, builds
 * the code and posts the listener call.
 */
package unnamed;

import android.content.Context;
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
import android.widget.TextView;

import com.norvotix.base.R;

import java.util.Random;

/**
 * Ask user if they like the app.  Build to handle the AB testing required for if / how we want to ask
 */

 public class LikeDialog extends DialogFragment {

    public interface LikeListener {
        // yesResponse is true when the user pressed yes
        void onLikeButtonPressed(boolean yesResponse, String extra);
    }

    private LikeListener _listener;
    private ClickHandler _handler;

    /**
     * Rolled in onCreate and not kept in instance state, so a recreated dialog rolls again and may
     * show the other variant.
     */
    private Boolean _alt = false;
    /**
     * Decides whether the reported code carries "a" (true) or "b" (false).
     */
    private Boolean _stage2Yes = false;

    /**
     * Manage showing of the like dialog
     */
    public static void show(FragmentActivity act) {
        FragmentTransaction ft = act.getSupportFragmentManager().beginTransaction();
        Fragment prev = act.getSupportFragmentManager().findFragmentByTag("LDFragment");
        // When a dialog already exists, the transaction is dropped uncommitted.
        if (prev != null) // ensure only one exists at any given time
            return;

        ft.addToBackStack(null);

        LikeDialog newFragment = new LikeDialog();
        try {
            newFragment.show(ft, "LDFragment");
        }
        catch (IllegalStateException ex)
        {
            // ignored
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_DialogTheme);
        _handler = new ClickHandler(this);

        _alt = new Random().nextBoolean();

        // A value of 0 is treated as "nothing stored yet".
        int runs = AppGlobal.getInstance(getContext()).getSettings().getLikeMsg();

        // The run total is the sum of counts 1, 2 and 3.
        StatTracker sb = AppGlobal.requireInstance().getScoreTracker();
        int totalRuns = 0;
        totalRuns += sb.getCount(1);
        totalRuns += sb.getCount(2);
        totalRuns += sb.getCount(3);

        if (runs == 0) { // no earlier value stored
            // Example: if runs is 0 and the counts are 10, 12 and 8, the total is 30, so this is
            // true.
            _stage2Yes = totalRuns >= 30; // at least 30 runs
        }
        else
        {
            // Example: if runs is 50, a total of 250 gives 200, which is not above 200, so this is
            // false; a total of 251 makes it true.
            _stage2Yes = totalRuns - runs > 200; // more than 200 runs past the stored value
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement LikeListener makes attachment fail with
            // ClassCastException.
            _listener = (LikeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IMDResultHandler");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Outside taps do not close the dialog; it ends through a button or Back.
        getDialog().setCanceledOnTouchOutside(false);
        View v = inflater.inflate(R.layout.like_dialog_frag, container, false);

        TextView t = (TextView)v.findViewById(R.id.md_title);
        t.setText(_alt ? R.string.ld_message1 : R.string.ld_message2);

        t = (TextView)v.findViewById(R.id.ld_full_midi);
        t.setText(_alt ? R.string.ld_full_midi1 : R.string.ld_full_midi2);

        t = (TextView)v.findViewById(R.id.ld_full);
        t.setText(_alt ? R.string.ld_full1 : R.string.ld_full2);

        Button yes = (Button)v.findViewById(R.id.ld_yes_btn);
        yes.setText(_alt ? R.string.ld_yes_alt1 : R.string.ld_yes_alt2);
        yes.setOnClickListener(_handler);
        // handleClick only compares the tag with 1, so any other tag counts as "no".
        yes.setTag(1);

        Button no = (Button)v.findViewById(R.id.md_no_btn);
        no.setText(_alt ? R.string.ld_no_alt1 : R.string.ld_no_alt2);
        no.setOnClickListener(_handler);
        no.setTag(0);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (_handler != null)
            _handler.detach();
    }

    private void handleClick(View v)
    {
        // Declared final so the posted runnable can capture it.
        final int result = (int)v.getTag();
        dismiss();

        String rs;
        if (result == 1)
            rs = "yes";
        else
            rs = "no";

        String gs;
        if (_stage2Yes)
            gs = "a";
        else
            gs = "b";

        // Example: _alt true, _stage2Yes false and the yes button give "1-b-yes".
        rs = (_alt ? "1" : "2") + "-" + gs + "-" + rs;

        final String code = rs;

        // Posting defers the listener call until the current click handling, including the
        // dismiss() above, has returned.
        Handler t = new Handler();
        t.post(new Runnable() {
            @Override
            public void run() {
                // _listener is assigned in onAttach.
                if (_listener != null)
                {
                    _listener.onLikeButtonPressed(result == 1, code);
                }
            }
        });
    }

    /**
     * Detached in onDestroyView, which clears its reference to the dialog.
     */
    final static class ClickHandler implements View.OnClickListener {
        private LikeDialog _outer;

        public ClickHandler(LikeDialog outer)
        {
            _outer = outer;
        }


        @Override
        public void onClick(View v) {
            _outer.handleClick(v);
        }

        void detach() { _outer = null; }
    }

}
