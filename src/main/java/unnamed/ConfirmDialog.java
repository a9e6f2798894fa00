/*
 * Shows a no-title yes/no confirmation dialog in which "yes" asks the hosting MainActivity to
 * refresh its navigation drawer, and either button closes the dialog. show() builds the fragment
 * transaction, onCreate sets the style and creates one shared click listener, and onCreateView
 * tags and wires both buttons to it. Clicks reach onChoiceClicked through that listener until
 * onDestroyView cuts its link back to the dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norvotix.base.MainActivity;
import com.norvotix.base.R;

public class ConfirmDialog extends DialogFragment {

    /**
     * Show the ConfirmDialog
     * @param act The current given activity
     */
    public static void show(FragmentActivity act) {
        FragmentTransaction ft = act.getSupportFragmentManager().beginTransaction();
        // Any fragment already under the "PDFragment" tag is detached and removed in this same
        // transaction, so the new dialog replaces it rather than stacking on top of it.
        Fragment prev = act.getSupportFragmentManager().findFragmentByTag("PDFragment");
        if (prev != null) // remove any old fragment
        {
            ft.detach(prev);
            ft.remove(prev);
        }

        // Putting the transaction on the back stack lets Back pop the dialog.
        ft.addToBackStack(null);

        DialogFragment newFragment = new ConfirmDialog();
        Bundle args = newFragment.getArguments();
        if (args == null)
            args = new Bundle();

        newFragment.setArguments(args);

        // show() commits the transaction; if it throws IllegalStateException, the exception is
        // dropped and no dialog appears.
        try {
            newFragment.show(ft, "PDFragment");
        }
        catch (IllegalStateException ex)
        {
        }
    }


    /**
     * Shared by both buttons; onDestroyView detaches it, so a click arriving after the view is
     * gone does nothing.
     */
    private ChoiceClickListener _buttonH;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_DialogTheme);
        _buttonH = new ChoiceClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Taps outside the dialog do not close it, so only a button or Back ends it.
        getDialog().setCanceledOnTouchOutside(false);
        View v = inflater.inflate(R.layout.decision_dialog_frag, container, false);

        Button btn = (Button)v.findViewById(R.id.md_ok_btn);
        // The tags tell the buttons apart in onChoiceClicked: 1 means yes and 2 means no.
        btn.setTag(1);
        btn.setText(R.string.dd_yes);

        btn = (Button)v.findViewById(R.id.md_no_btn);
        btn.setTag(2);
        btn.setText(R.string.dd_no);

        btn = (Button)v.findViewById(R.id.md_ok_btn);
        btn.setOnClickListener(_buttonH);

        btn = (Button)v.findViewById(R.id.md_no_btn);
        btn.setOnClickListener(_buttonH);

        return v;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if (_buttonH != null)
            _buttonH.detach();
    }


    private void onChoiceClicked(Button source)
    {
        // A tag of 2 skips the yes branch, so "no" only dismisses.
        int btnTag = (int)source.getTag();
        if (btnTag == 1) // yes
        {
            // The cast requires the host activity to be a MainActivity.
            MainActivity act = (MainActivity)getActivity();
            act.refreshNavDrawer();
        }

        dismiss();
    }


    @Override
    public void onCancel(DialogInterface dialog) {

    }


    /**
     * A static nested class holding an explicit reference, so detach() can clear that reference.
     */
    static final class ChoiceClickListener implements View.OnClickListener {
        private ConfirmDialog _outer;


        public ChoiceClickListener(ConfirmDialog outer)
        {
            _outer = outer;
        }

        @Override
        public void onClick(View v) {
            if (_outer != null)
                _outer.onChoiceClicked((Button)v);
        }

        void detach()
        {
            _outer = null;
        }
    }
}
