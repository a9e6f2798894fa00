/*
 * Keeps the heard word list and the check flag given to setWords, and renders them into two text
 * views once the view exists. showWords is called both from setWords and from onCreateView, so
 * words set before the view is created still appear when it is built. The listener is held weakly.
 * It supplies the current word for the check and receives the close tap.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.norvotix.base.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Speech practice panel of a lesson page: shows what the recogniser heard and whether the page's
 * word was among it.
 */
public class SpeechFragment extends Fragment
{
    public interface SpeechListener
    {
        void onSpeechClosed();
        Word getCurrentItem();
    }

    /**
     * A weak reference, so the fragment does not keep the listener alive; each use checks both the
     * reference and its referent for null.
     */
    private WeakReference<SpeechListener> listenerRef;
    private ArrayList<String> words;
    private boolean check;
    private boolean animate;
    private TextView resultView;
    private TextView wordsView;

    public static SpeechFragment newInstance(int page)
    {
        SpeechFragment fragment = new SpeechFragment();
        Bundle args = new Bundle();
        // The page number goes into the arguments bundle under "arg0", which the fragment
        // framework keeps when it re-creates the fragment.
        args.putInt("arg0", page);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(SpeechListener listener)
    {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * The heard words replace the ones shown; with check set they are compared with the page's
     * word.
     */
    public void setWords(ArrayList<String> words, boolean check, boolean animate)
    {
        this.words = words;
        this.check = check;
        this.animate = animate;
        showWords();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_speech, container, false);
        resultView = (TextView) view.findViewById(R.id.speech_result);
        wordsView = (TextView) view.findViewById(R.id.speech_words);
        view.findViewById(R.id.speech_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listenerRef != null && listenerRef.get() != null)
                    listenerRef.get().onSpeechClosed();
            }
        });
        showWords();
        return view;
    }

    private void showWords()
    {
        // resultView is null until onCreateView runs, so a setWords call before then returns here
        // and the later onCreateView call shows the words; words is null until setWords is called.
        if (resultView == null || words == null)
            return;

        wordsView.setText(TextUtils.join("\n", words));

        // With no listener, or one that has been collected, word stays null and the verdict line
        // is hidden.
        Word word = listenerRef != null && listenerRef.get() != null ? listenerRef.get().getCurrentItem() : null;
        if (check && word != null && word.text != null)
        {
            resultView.setText(isHeard(word.text) ? R.string.speech_right : R.string.speech_wrong);
            resultView.setVisibility(View.VISIBLE);
        }
        else
            resultView.setVisibility(View.GONE);

        // The fade-in replays on every showWords call while animate stays set, including the call
        // made from onCreateView.
        if (animate)
            resultView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
    }

    /**
     * Case and accents are ignored, so "Caffè" matches a heard "caffe".
     */
    private boolean isHeard(String text)
    {
        // Both sides are trimmed, lower-cased and stripped of accents before an exact equals, so a
        // heard " casa " matches the text "casa".
        String target = AppUtils.removeAccents(AppUtils.toLowerItalian(text.trim()));
        for (String heard : words)
        {
            // Null entries are skipped; the first match returns true, and an empty list gives
            // false.
            if (heard != null && AppUtils.removeAccents(AppUtils.toLowerItalian(heard.trim())).equals(target))
                return true;
        }
        return false;
    }
}
