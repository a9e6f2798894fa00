/*
 * Control page of the player: a main panel with text, an image and buttons, and a slide panel that
 * holds either a phonemes list or a speech fragment as a child fragment. phonemesOn and speechOn
 * record which mode is showing. They are saved in the bundle, and on recreation they decide which
 * panel is visible, with no animation. togglePhonemes, startSpeech and stopSpeech switch modes:
 * the panel slides in when coming from neither mode and slides out when the last mode closes. The
 * favorite flag comes from the listener's page data, and each change is reported back with
 * onFavoriteChanged. Child fragments are tagged "pf_" or "vf_" plus wPosition so they can be found
 * again after recreation.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotix.base.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PlayerControlsFragment extends ControlFragment implements SpeechFragment.SpeechListener
{
    private ViewGroup phonemesContainer;
    private ViewGroup speechContainer;
    private ViewGroup mainPanel;
    private ViewGroup slidePanel;

    private View phonemesButton;
    private View speechButton;
    private ImageButton favoriteButton;

    private WeakReference<SpeechFragment> speechFragmentRef;
    private ImageView imageView = null;
    private TextView textView = null;

    /**
     * Modes: the methods below leave at most one of these two true.
     */
    private boolean phonemesOn;
    private boolean speechOn;
    private boolean favorite;
    private ControlClickHandler clickHandler;

    public PlayerControlsFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without saved state both modes start off, so a new page shows the main panel.
        if (savedInstanceState != null)
        {
            phonemesOn = savedInstanceState.getBoolean("siPhonemes");
            speechOn = savedInstanceState.getBoolean("siSpeech");
        }
        else
        {
            phonemesOn = false;
            speechOn = false;
        }
    }

    /**
     * textView and imageView exist only after createView, so setText and setImage must not be
     * called earlier.
     */
    public void setText(CharSequence text)
    {
        textView.setText(text);
    }

    public void setImage(Bitmap bitmap)
    {
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Created before initViews, which attaches it to the buttons.
        clickHandler = new ControlClickHandler(this);

        final View view = inflater.inflate(2131361914, container, false);

        initViews(view);

        AppGlobal app = AppGlobal.requireInstance();
        String lang = app.getSettings().getLangCode();
        // For the language code "it", the page text is hidden and the forum link view is shown in
        // its place.
        if (lang.equals("it"))
        {
            textView.setVisibility(View.GONE);
            View vLinkToForum = view.findViewById(R.id.txtLinkToForum);
            vLinkToForum.setVisibility(View.VISIBLE);
        }

        // After recreation with a mode on, the slide panel is shown and the main panel hidden at
        // once, with no animation. The speech container is shown only for speech; the phonemes
        // container keeps its layout visibility.
        boolean swap = phonemesOn || speechOn;

        mainPanel.setVisibility(swap ? View.INVISIBLE : View.VISIBLE);
        slidePanel.setVisibility(swap ? View.VISIBLE : View.INVISIBLE);

        if (speechOn)
            speechContainer.setVisibility(View.VISIBLE);

        // Registers this page with the listener before its page data is read.
        listener.get().onChildAttached(this);

        // The field is set before setFavorite, so the values match and no onFavoriteChanged is
        // sent on creation; only the icon is set.
        favorite = listener.get().getPageData(getWPosition()).getMarked();
        setFavorite(favorite);

        // A speech fragment restored by the child manager needs this page set as its listener
        // again.
        restoreSpeech();

        return view;
    }

    private void initViews(View view)
    {
        textView = (TextView) view.findViewById(R.id.pagesTextView);
        imageView = (ImageView) view.findViewById(R.id.iv_picture);

        mainPanel = (ViewGroup) view.findViewById(R.id.player_main_panel);
        phonemesContainer = (ViewGroup) view.findViewById(R.id.pf_container);
        speechContainer = (ViewGroup) view.findViewById(R.id.vf_container);
        slidePanel = (ViewGroup) view.findViewById(R.id.player_slide_panel);

        // The phonemes and speech buttons use the same ids and tags as the prev and next buttons
        // of AdCardFragment, and clicks reach the same listener calls through onControlClick.
        phonemesButton = view.findViewById(R.id.pc_prev_button);
        phonemesButton.setTag(0);
        phonemesButton.setOnClickListener(clickHandler);

        speechButton = view.findViewById(R.id.pc_next_button);
        speechButton.setTag(1);
        speechButton.setOnClickListener(clickHandler);

        View btnNext = view.findViewById(R.id.pc_skip_button);
        btnNext.setTag(2);
        btnNext.setOnClickListener(clickHandler);

        if (!AppUtils.isSkipEnabled((Context) getActivity()))
            btnNext.setVisibility(View.GONE);

        favoriteButton = (ImageButton) view.findViewById(R.id.pc_favorite);
        // Each tap flips the favorite flag through setFavorite, which also reports the change and
        // updates the icon.
        favoriteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setFavorite(!favorite);
            }
        });

        favoriteButton.setVisibility(View.VISIBLE);
        // Tags the button and registers it so the game-screen tutorial can refer to it.
        favoriteButton.setTag(R.id.vt_tag, Tutorial.TutorialTag.VT_FAVORITE);
        AppGlobal.requireInstance().getLessonManager().registerView(getActivity(),
                Tutorial.ActivityType.AT_GAME,
                Tutorial.TutorialTag.VT_FAVORITE);

        phonemesButton.setOnTouchListener(touchListener);
        speechButton.setOnTouchListener(touchListener);

        final View parent = view.findViewById(R.id.player_buttons);
        observeLayout(parent);
    }

    /**
     * Reports the button row's width and height to the banner manager once, after its first
     * layout. If the observer is no longer alive, nothing is reported.
     */
    private void observeLayout(final View btnParent)
    {
        ViewTreeObserver vto = btnParent.getViewTreeObserver();
        if (vto.isAlive())
        {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    // Removed on the first call so later layouts do not report again; the observer
                    // is fetched afresh because the one captured earlier may have died.
                    btnParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    final int width = btnParent.getWidth();
                    final int height = btnParent.getHeight();
                    AppGlobal.requireInstance().getSoundManager().setBannerLayout(width, height);
                }
            });
        }
    }

    @Override
    public void resetState()
    {
        super.resetState();
        phonemesOn = false;
        speechOn = false;

        if (listener != null && listener.get() != null)
            listener.get().onChildAttached(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("siPhonemes", phonemesOn);
        outState.putBoolean("siSpeech", speechOn);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (clickHandler != null)
            clickHandler.release();
    }

    public boolean isPhonemesOn()
    {
        return phonemesOn;
    }

    public boolean isSpeechOn()
    {
        return speechOn;
    }

    /**
     * needShow is true only when neither mode is on. With both off: phonemes turn on, the list is
     * shown, panels slide in, and it returns true. From speech: phonemes turn on and the
     * containers swap with no slide, and speech turns off. From phonemes: the panels hide and it
     * returns false.
     */
    public boolean togglePhonemes(boolean slide)
    {
        boolean needShow = !phonemesOn && !speechOn;

        phonemesOn = !phonemesOn;

        if (phonemesOn)
        {
            try
            {
                // Failures while adding the child fragment are logged and not rethrown, so the
                // flags and panels still change.
                showPhonemes();
            }
            catch (Exception e)
            {
                Analytics.logException(e, false);
            }

            if (needShow)
                slideInPanels();
        }
        else
        {
            hidePanels(slide);
        }

        if (phonemesOn)
            speechOn = false;

        return phonemesOn;
    }

    /**
     * Turns speech on and always returns true. Called again while speech is on, it only passes the
     * new words to the existing speech fragment; it slides panels in only when neither mode was
     * on.
     */
    public boolean startSpeech(ArrayList<String> speechText, boolean slide)
    {
        boolean needShow = !phonemesOn && !speechOn;

        speechOn = true;

        try
        {
            showSpeech(speechText, slide);
        }
        catch (Exception e)
        {
            Analytics.logException(e, false);
        }

        if (needShow)
            slideInPanels();

        phonemesOn = false;

        return speechOn;
    }

    /**
     * Does nothing unless speech is on, so phonemes mode is left as it is.
     */
    public void stopSpeech(boolean slide)
    {
        if (speechOn)
        {
            speechOn = false;

            hidePanels(slide);
        }
    }

    /**
     * onFavoriteChanged is sent only when the value changes and a listener is reachable; the icon
     * is set every time. favoriteButton must already be bound.
     */
    public void setFavorite(boolean val)
    {
        if (val != this.favorite)
        {
            if (listener != null && listener.get() != null)
            {
                listener.get().onFavoriteChanged();
            }
        }

        this.favorite = val;
        favoriteButton.setImageResource(val ? 2131165751 : 2131165750);
    }

    @Override
    public void onSpeechClosed()
    {
        // Tells the listener phonemes are off, then closes speech with the slide animation.
        if (listener != null && listener.get() != null)
            listener.get().onPhonemesChanged(false);

        stopSpeech(true);
    }

    @Override
    public Word getCurrentItem()
    {
        // Null when no listener is set or it has been collected.
        return listener != null && listener.get() != null ? listener.get().getPageData(getWPosition()) : null;
    }

    /**
     * The list fragment is created at most once per page tag. executePendingTransactions makes the
     * add happen now, so the next call finds it by tag and does not add another. The transaction
     * is on the back stack, so the back button can remove it.
     */
    private void showPhonemes()
    {
        int page = getWPosition();

        String tag = "pf_" + page;
        FragmentManager fragmentManager = this.getChildFragmentManager();
        Fragment fPh = fragmentManager.findFragmentByTag(tag);

        if (fPh == null)
        {
            fPh = GroupListFragment.newInstance(page);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(phonemesContainer.getId(), fPh, tag);
            ft.addToBackStack((String) null);
            ft.commit();
            fragmentManager.executePendingTransactions();
        }

        phonemesContainer.setVisibility(View.VISIBLE);
        speechContainer.setVisibility(View.GONE);
    }

    /**
     * Same lookup as showPhonemes, but for the speech child. A new fragment gets this page as its
     * listener, and each call hands it the words.
     */
    private void showSpeech(ArrayList<String> words, boolean slide)
    {
        int page = getWPosition();

        final String tag = "vf_" + page;
        FragmentManager fragmentManager = this.getChildFragmentManager();
        Fragment fVf = fragmentManager.findFragmentByTag(tag);

        if (fVf == null)
        {
            fVf = SpeechFragment.newInstance(page);
            speechFragmentRef = new WeakReference<>((SpeechFragment) fVf);
            ((SpeechFragment) fVf).setListener(this);

            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(speechContainer.getId(), fVf, tag);
            ft.addToBackStack((String) null);
            ft.commit();
            fragmentManager.executePendingTransactions();
        }

        ((SpeechFragment) fVf).setWords(words, true, slide);

        phonemesContainer.setVisibility(View.GONE);
        speechContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The listener is not saved with the fragment, so it has to be set again on a speech fragment
     * that survived recreation.
     */
    private void restoreSpeech()
    {
        int page = getWPosition();
        final String tag = "vf_" + page;
        FragmentManager fragmentManager = this.getChildFragmentManager();
        Fragment fVf = fragmentManager.findFragmentByTag(tag);
        if (fVf != null)
            ((SpeechFragment) fVf).setListener(this);
    }

    /**
     * Slides the slide panel in while the main panel animates out. The main panel is made
     * INVISIBLE only when its animation ends, and fillAfter holds its last frame until then.
     */
    private void slideInPanels()
    {
        slidePanel.setVisibility(View.VISIBLE);

        final Animation inAnimation = AnimationUtils.loadAnimation(getActivity(), 2130771996);
        final Animation outAnimation = AnimationUtils.loadAnimation(getActivity(), 2130771998);

        outAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                if (mainPanel != null)
                    mainPanel.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        outAnimation.setFillAfter(true);
        mainPanel.setAnimation(outAnimation);
        slidePanel.setAnimation(inAnimation);
        inAnimation.start();
        outAnimation.start();
    }

    /**
     * The main panel is made visible first in both cases. Without slide, the slide panel is hidden
     * at once. With slide, the slide panel is hidden only when its out animation ends, so it stays
     * visible while it animates.
     */
    private void hidePanels(boolean slide)
    {
        mainPanel.setVisibility(View.VISIBLE);

        if (!slide)
        {
            mainPanel.clearAnimation();

            if (slidePanel != null)
                slidePanel.setVisibility(View.INVISIBLE);

            return;
        }

        final Animation inAnimation = AnimationUtils.loadAnimation(getActivity(), 2130771997);
        final Animation outAnimation = AnimationUtils.loadAnimation(getActivity(), 2130771999);

        outAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                if (slidePanel != null)
                    slidePanel.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        mainPanel.setAnimation(inAnimation);
        slidePanel.setAnimation(outAnimation);
        inAnimation.start();
        outAnimation.start();
    }

    /**
     * Same mapping as in AdCardFragment: tag 0 onPageChanged, tag 1 showNextPage, tag 2 onNext.
     */
    private void onControlClick(final View v)
    {
        int tag = (Integer) v.getTag();

        switch (tag)
        {
            case 0:
                listener.get().onPageChanged(position);
                break;

            case 1:
                listener.get().showNextPage(position);
                break;

            case 2:
                listener.get().onNext();
                break;
        }
    }

    /**
     * Holds the fragment weakly; after release, onClick ignores clicks.
     */
    static final class ControlClickHandler implements View.OnClickListener
    {
        private final WeakReference<PlayerControlsFragment> viewRef;

        ControlClickHandler(PlayerControlsFragment viewComponent)
        {
            viewRef = new WeakReference<>(viewComponent);
        }

        @Override
        public void onClick(View v)
        {
            if (viewRef.get() != null)
                viewRef.get().onControlClick(v);
        }

        public void release()
        {
            this.viewRef.clear();
        }
    }
}
