/*
 * Collects free-text feedback and, on OK, passes it to sendFeedback on the app-wide color manager.
 * show() refuses to add a second instance under the same tag. Typed text survives recreation:
 * onSaveInstanceState stores it under "bbk2", onCreate reads it back into _savedMessage, and
 * setupViews puts it into the EditText. When the force_portrait_mode resource is true, onCreate
 * locks the activity to portrait and onDismiss hands rotation back to the user. onStart focuses
 * the input shortly after the dialog starts.
 */
package unnamed;

import android.app.Service;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norvotix.base.R;

/**
 * Built to handle user-feedback content.
 * launch with static show(Activity) function
 */
public class FeedbackFragment extends DialogFragment {
    /**
     * Carries the text between saving state and rebuilding the view; it starts empty, so a first
     * launch shows an empty input.
     */
    private String _savedMessage = "";
    private EditText _input;

    /**
     * Remembered so that onDismiss only resets the orientation if onCreate locked it.
     */
    private Boolean _lockOrientation = false;


    /**
     * Show the FeedBack dialog on a current given activity: singleton
     */
    public static void show(FragmentActivity act) {
        FragmentTransaction ft = act.getSupportFragmentManager().beginTransaction();
        Fragment prev = act.getSupportFragmentManager().findFragmentByTag("FeedbackFragment");
        // When a dialog already exists, the transaction that was begun is dropped without being
        // committed.
        if (prev != null) // ensure only one exists at any given time
            return;

        ft.addToBackStack(null);

        FeedbackFragment newFragment = new FeedbackFragment();
        try {
            newFragment.show(ft, "FeedbackFragment");
        }
        catch (IllegalStateException ex)
        {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle out)
    {
        // Reads the live text only when the view exists; otherwise the previously restored value
        // is saved again.
        if (_input != null)
            _savedMessage = _input.getText().toString();

        out.putString("bbk2", _savedMessage);

        super.onSaveInstanceState(out);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception here is swallowed, and because restoring the text sits in the same block,
        // a failure in the resource or orientation step also leaves _savedMessage at "".
        try {
            _lockOrientation = getResources().getBoolean(R.bool.force_portrait_mode);
            if (_lockOrientation)
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            if (savedInstanceState != null)
                _savedMessage = savedInstanceState.getString("bbk2", "");
        }
        catch (Exception ex)
        {
        }

        // we want NO title
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_DialogTheme);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_feedback_frag, container, false);
        setupViews(v);
        return v;
    }


    // manage UI related stuff
    private void setupViews(View v)
    {
        // Runs after onCreate, so _savedMessage already holds any restored text.
        _input = (EditText)v.findViewById(R.id.fbInput);
        if (_savedMessage != null)
            _input.setText(_savedMessage);

        // A tap on the background container closes the soft keyboard.
        LinearLayout ll = (LinearLayout)v.findViewById(R.id.fbContainer);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { hideKeyboard(); }
        });

        final Button ok = (Button) v.findViewById(R.id.fbOkBtn);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text must be at least 2 characters long: "a" does nothing and keeps the
                // dialog open, while "ok" is sent. Whitespace counts toward the length.
                if (_input != null && _input.getText() != null && _input.getText().toString().length() > 1)
                {
                    AppGlobal.requireInstance().getColorManager().sendFeedback(getActivity(), _input.getText().toString());
                    dismiss();
                }
            }
        });
    }

    // hide the keyboard
    private void hideKeyboard()
    {
        // Before the view exists there is no window token to hide the keyboard from.
        if (_input == null)
            return;

        try {
            // Any failure, such as getActivity() returning null after detach, is swallowed.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(_input.getWindowToken(), 0);
        }
        catch (Exception ignored)
        {
        }
    }


    @Override
    public void onStart()
    {
        super.onStart();

        // after a short delay, focus the input and fake a tap on it so the soft keyboard opens
        Handler t = new Handler();
        // The Handler is created in onStart on the main thread, so the runnable runs on that
        // thread 100 ms later. Both synthetic events use coordinates (0,0) in the input's own
        // space.
        t.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (_input != null)
                {
                    _input.requestFocus();
                    _input.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    _input.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                }
            }
        }, 100);
    }

    /**
     * Cancelling through Back is routed to dismiss(), which in turn reaches onDismiss.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog){
        super.onDismiss(dialog);
        // give screen rotation back to the user if it was locked
        try {
            // getActivity() can be null once the fragment is detached, so the orientation reset is
            // skipped then.
            if (_lockOrientation && getActivity() != null)
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        catch (Exception ignored)
        { }
    }
}
