/*
 * Runs one page of a four-card quiz where each card shows either an image (Italian mode) or a
 * word. A tap goes through WeakClickListener to onCardClicked, which finds the card's image and
 * text views by id and asks game.checkAnswer. A right answer disables all four cards, a wrong one
 * only the tapped card, and the matching CardHolder shows and animates the result. onTimeout
 * starts a delayed check that moves the pager to the next page, or ends the game, once
 * game.isChosen reports a choice; the busy flag keeps these checks from overlapping.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotix.base.R;

import com.norvotix.base.ui.components.ARCardView;
import com.norvotix.base.ui.components.RippleCardView;
import com.norvotix.base.ui.components.RippleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CardGridFragment extends BaseGameFragment <FindImagePage> implements CardHolder.CardHolderListener
{
    public List<View> cardViews;
    public List<ImageView> imageViews;
    public List<TextView> textViews;
    /**
     * Its view id is written to the saved state under "trID" and set again on re-creation, and its
     * alpha follows the page's scroll position.
     */
    public TextView counterText;

    /**
     * Built in the same loop as imageViews and textViews, so entry i belongs to card i, but
     * lookups match on view id rather than on index.
     */
    private List<CardHolder> cardControllers;
    private WeakClickListener clickListener;
    /**
     * Set while a delayed page check is in flight; cleared when that check finds no choice yet,
     * the page is inactive, or a new view or onReady starts.
     */
    private boolean busy;
    private boolean italian;

    public CardGridFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        busy = false;
        // Decides once per fragment whether cards show their image or their text, and is passed to
        // every CardHolder.
        italian=language.equals("it");

        clickListener = new WeakClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (gameHost == null || game == null)
        {
            Exception e = new RuntimeException((gameHost == null ? "leGame_ " : "gameController_ ") + "is null");
            Analytics.logException(e, false);
            return null;
        }

        busy=false;

        View view= inflater.inflate(R.layout.fragment_game_cardgrid, container, false);
        view.setTag(getPosition());

        // Created again here because onDestroyView clears the previous listener's reference, after
        // which it ignores taps.
        clickListener = new WeakClickListener(this);

        counterText=(TextView) view.findViewById(R.id.exampleTV);

        // Card views ...
        cardViews = new ArrayList<View>(4);

        cardViews.add(view.findViewById(R.id.cardView1));
        cardViews.add(view.findViewById(R.id.cardView2));
        cardViews.add(view.findViewById(R.id.cardView3));
        cardViews.add(view.findViewById(R.id.cardView4));

        imageViews=new ArrayList<ImageView>(4);
        textViews=new ArrayList<TextView>(4);
        cardControllers = new ArrayList<CardHolder>(4);

        // Four cards are hard-wired; each layout cardViewN must be a RippleCardView whose
        // ImageView child is a RippleImageView, or the casts here and in onDestroyView throw.
        for(int i=0;i<4;i++)
        {
            RippleCardView cv=(RippleCardView)cardViews.get(i);
            ImageView iv1 =(ImageView) cv.findViewById(R.id.ImageView);
            TextView tv=(TextView) cv.findViewById(R.id.textView);

            cv.setOnClickListener(clickListener);
            cv.setARLayoutMode(ARCardView.LayoutMode.ARL_IMAGE);

            // Exactly one of the two views is visible: Italian shows the image and hides the text,
            // any other language does the reverse.
            iv1.setVisibility(italian ? View.VISIBLE : View.INVISIBLE);
            tv.setVisibility(italian ? View.INVISIBLE : View.VISIBLE);

            imageViews.add(iv1);
            textViews.add(tv);
            cardControllers.add(new CardHolder(this, cv, (RippleImageView)iv1, italian));
            AppUtils.setViewEnabled(cv, true);
        }

        if(savedInstanceState!=null)
            counterText.setId(savedInstanceState.getInt("trID"));

        // The second argument is true only on a fresh start, and false when rebuilding from saved
        // state.
        game.loadItems(this, savedInstanceState==null);

        return view;
    }

    @Override
    public void onReady()
    {
        busy=false;
        if(cardViews!=null)
            for(View v:cardViews)
                if(v!=null) AppUtils.setViewEnabled(v, true);

        super.onReady();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Nothing is saved if onCreateView bailed out early, because counterText was then never
        // bound.
        if (gameHost == null || game == null || counterText==null)
            return;

        outState.putInt("trID", counterText.getId());
    }

    @Override
    public void onDestroyView()
    {
        // Taps that arrive after this point find no fragment and do nothing.
        clickListener.clearReference();

        if(imageViews!=null)
        {
            for(ImageView i:imageViews)
                ((RippleImageView)i).reset();

            imageViews = null;
        }

        cardViews = null;
        System.gc();

        super.onDestroyView();
    }

    @Override
    public void onTransform(View page, float position)
    {
        super.onTransform(page, position);
        updateAlpha(position);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void updateAlpha(float position)
    {
        if (counterText == null)
            return;

        float alpha = computeAlpha(position);
        counterText.setAlpha(alpha);
    }

    public void setCardResult(TextView tv, boolean positive)
    {
        // Both lookups match on tv's id, so the text view must share its id with a card controller
        // and a card view.
        CardHolder ch =findCardController(tv,cardControllers);
        View view=findMatchingView(tv, cardViews);

        ch.applyResult(positive, italian);
        AppUtils.setViewEnabled(view, false);
    }

    private void onCardClicked(View v)
    {
        // Lookups compare ids, so they return a view only when an entry of each list has the same
        // id as the tapped card.
        ImageView iv = (ImageView)findMatchingView(v, imageViews);
        TextView tv = (TextView)findMatchingView(v, textViews);

        boolean positive =game.checkAnswer(this, tv, iv);

        // A right answer locks the whole grid so no second card can be scored; a wrong one locks
        // only the missed card so the player can try another.
        if(positive)
        {
            tv.setVisibility(View.INVISIBLE);

            for(View card : cardViews)
                AppUtils.setViewEnabled(card, false);
        }
        else
            AppUtils.setViewEnabled(v, false);

        CardHolder ch = findCardController(v, cardControllers);
        ch.showResult(positive);
        ch.animateResult(positive);
    }

    @Override
    public void onTimeout()
    {
        scheduleCheck();
    }

    private void scheduleCheck()
    {
        // The value from computeTextSize serves as the delay in milliseconds before the check
        // runs.
        int time=game.computeTextSize(this);

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // If a check is already in progress when the delay ends, the flag is cleared
                // instead of queueing a second check.
                if(!busy)
                {
                    busy=true;

                    new Handler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Posting again defers the check to a later message-loop pass, and an
                            // inactive page drops busy so a later timeout can retry.
                            if (isActive())
                                advanceIfReady();
                            else
                                busy = false;
                        }
                    });
                }
                else
                    busy=false;
            }
        }, time);
    }

    private void advanceIfReady()
    {
        if(game.isChosen(this))
        {
            // Announces the next page index with the total count; when nextPage returns false
            // there is no next page and the host ends the game.
            sendCommand(getPosition() + 1, game.getCount());
            if (!gameHost.nextPage())
                gameHost.notifyGameOver();
        }
        else
            busy=false;
    }

    /**
     * Returns the first entry whose id equals v's id, or null when none match or the list is
     * empty.
     */
    private static View findMatchingView(View v, List<? extends View> list)
    {
        for(int i=0;i<list.size();i++)
        {
            View tts=list.get(i);

            if (v.getId() == tts.getId())
                return tts;
        }

        return null;
    }

    private static CardHolder findCardController(View tv, List<CardHolder> list)
    {
        for(int i=0;i<list.size();i++)
        {
            CardHolder tts=list.get(i);

            if(tv.getId()==tts.getViewId())
                return tts;
        }

        return null;
    }

    private void onCardTap(View v)
    {
        onCardClicked(v);
    }

    /**
     * Holds the fragment weakly so a card view outliving the fragment does not keep it alive.
     */
    static final class WeakClickListener implements View.OnClickListener
    {
        private final WeakReference<CardGridFragment> fragmentRef;

        public WeakClickListener(CardGridFragment fragment)
        {
            fragmentRef = new WeakReference<CardGridFragment>(fragment);
        }

        @Override
        public void onClick(View v)
        {
            if(fragmentRef!=null && fragmentRef.get()!=null)
                fragmentRef.get().onCardTap(v);
        }

        public void clearReference(){fragmentRef.clear();}
    }
}
