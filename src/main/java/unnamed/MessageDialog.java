package unnamed;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotix.base.R;

/**
 * Display a simple message dialog on the screen.  Will generate a call back when user dismisses or chooses
 */

public class MessageDialog extends DialogFragment {

    private int resultCode;

    /**
     * Message types
     */
    public enum MessageType {
        MDT_MESSAGE,
        MDT_ERROR,
    }

    /*
     * The listener for button clicks
     */
    public interface ResultHandler {
        void onMessageDialogResult(int button);
    }

    public interface DismissListener {
        void onDismissed();
    }

    /**
     * Send a message dialog to the ui
     * @param act The current given activity to be associated with a dialog
     * @param what The message type
     * @param title The main title of the dialog or blank
     * @param details The message text
     * @param retVal The same value returned by a button click
     */
    public static MessageDialog show(FragmentActivity act, MessageType what, String title, String details, int retVal) {
        FragmentTransaction ft = act.getSupportFragmentManager().beginTransaction();
        Fragment prev = act.getSupportFragmentManager().findFragmentByTag("MDFragment");
        // An existing dialog is returned as is, and its arguments are not updated with the new
        // title, text or code.
        if (prev != null) // ensure only one exists at any given time
            return (MessageDialog) prev;

        ft.addToBackStack(null);

        MessageDialog newFragment = new MessageDialog();
        Bundle args = newFragment.getArguments();
        if (args == null)
            args = new Bundle();

        // The type travels as its ordinal, so reordering MessageType changes what restored dialogs
        // read back.
        args.putInt("mdType", what.ordinal());
        args.putString("dTitle", title);
        args.putString("dMessage", details);
        args.putInt("retResult", retVal);
        newFragment.setArguments(args);

        try {
            newFragment.show(ft, "MDFragment");
        }
        catch (IllegalStateException ex)
        {
            // if activity not ready to show a fragment, just go right back with the result
            ((ResultHandler)act).onMessageDialogResult(retVal);
        }

        return newFragment;
    }

    private String title;
    private String message;
    private MessageType type;

    private ResultHandler resultHandler;
    private MessageButtonListener clickListener;

    private Button negativeButton;
    private Button positiveButton;
    private TextView titleView;
    private TextView messageView;
    private ImageView iconView;
    private View titleDivider;

    private DismissListener dismissListener;

    private boolean hasNegative = false;
    private String negativeText;
    private int negativeCode;

    private String positiveText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        title = args.getString("dTitle");
        message = args.getString("dMessage");
        resultCode = args.getInt("retResult");
        // The ordinal must fall within MessageType's range or this index throws.
        type = MessageType.values()[args.getInt("mdType")];

        // we want NO title
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_DialogTheme);
        clickListener = new MessageButtonListener(this);

        // Button settings made after show() live only in fields, so they are restored here across
        // recreation.
        if (savedInstanceState != null)
        {
            hasNegative = savedInstanceState.getBoolean("si1");
            negativeText = savedInstanceState.getString("si2");
            positiveText = savedInstanceState.getString("si3");
            negativeCode = savedInstanceState.getInt("si0");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            resultHandler = (ResultHandler) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IMDResultHandler");
        }
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.message_dialog_frag, container, false);

        positiveButton = (Button) v.findViewById(R.id.md_ok_btn);
        messageView = (TextView) v.findViewById(R.id.md_message);
        negativeButton = (Button) v.findViewById(R.id.md_no_btn);
        titleView = (TextView) v.findViewById(R.id.md_title);
        iconView = (ImageView) v.findViewById(R.id.md_icon_error);
        titleDivider = v.findViewById(R.id.md_title_divider);

        // A null title throws here; an empty title swaps the title row for the icon.
        if (title.isEmpty()) {
            iconView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            titleDivider.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            iconView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            titleDivider.setVisibility(View.VISIBLE);
        }

        messageView.setText(message);

        positiveButton.setOnClickListener(clickListener);
        negativeButton.setOnClickListener(clickListener);

        // The negative tag is set even when the button is hidden, so setNegativeButton before the
        // view exists still takes effect.
        negativeButton.setTag(negativeCode);
        positiveButton.setTag(resultCode);

        if (hasNegative) {
            negativeButton.setText(negativeText);
            negativeButton.setVisibility(View.VISIBLE);
        }
        else
        {
            negativeButton.setVisibility(View.GONE);
        }

        // A null or empty text keeps the layout's default positive label.
        if (positiveText != null && !positiveText.isEmpty()) {
            positiveButton.setText(positiveText);
        }

        return v;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null)
            dismissListener.onDismissed();
    }

    @Override
    public void onSaveInstanceState(Bundle out)
    {
        super.onSaveInstanceState(out);

        out.putBoolean("si1", hasNegative);
        out.putString("si2", negativeText);
        out.putInt("si0", negativeCode);
        out.putString("si3", positiveText);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (clickListener != null)
            clickListener.detach();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling reports the same code as the positive button.
        resultHandler.onMessageDialogResult(resultCode);
    }

    /**
     * Handle a button click by calling the activities handler with proper button id for what was clicked
     */
    private void onButtonClicked(Button source)
    {
        // Dismiss first, so the handler may show another dialog under the same tag.
        dismiss();
        resultHandler.onMessageDialogResult((int)source.getTag());
    }

    /**
     * Add a negative button
     * @param text The text to add
     * @param code The same type of return code as used for the dialog.  Should be different than result code to avoid confusion.
     */
    public void setNegativeButton(String text, int code)
    {
        // Before the view exists only the fields are stored, and onCreateView applies them later.
        if (negativeButton != null) {
            negativeButton.setText(text);
            negativeButton.setTag(code);
            negativeButton.setVisibility(View.VISIBLE);
            hasNegative = true;
            negativeText = text;
        }
        else
        {
            hasNegative = true;
            negativeText = text;
        }

        // Stored in both cases so the code survives save and restore.
        negativeCode = code;
    }

    /**
     * Change the positive button text
     * @param text The text to use
     */
    public void setPositiveButton(String text) {
        if (positiveButton != null)
        {
            positiveButton.setText(text);
        }

        // Stored so later recreation reapplies the text.
        positiveText = text;
    }


    /**
     * Forwards button clicks to the dialog
     */
    final static class MessageButtonListener implements View.OnClickListener {
        private MessageDialog _m;

        public MessageButtonListener(MessageDialog m)
        {
            _m = m;
        }

        @Override
        public void onClick(View v) {
            // Null after detach, so clicks on a destroyed view are ignored.
            if (_m != null)
                _m.onButtonClicked((Button)v);
        }

        void detach()  { _m = null; }
    }

}
