/*
 * Runs a quiz page of four tappable cards: onCreateView ties each card to a CardHolder and a
 * TextSwitcher, then game.loadItems fills them. A tap goes to game.checkAnswer. A right answer
 * disables every card and queues one advance a second later, and a wrong one disables only the
 * tapped card. The flags expanded, pendingAdvance and advanced are saved in the Bundle and
 * restored in onCreate. onReady sets resetOnCreate, so the next onCreate clears expanded and
 * advanced whatever was restored. The hint button's clicks go through a weakly held listener that
 * onDestroyView clears.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.norvotix.base.R;

import com.norvotix.base.ui.components.DynamicPosLayout;
import com.norvotix.base.ui.components.RippleCardView;
import com.norvotix.base.ui.components.RippleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class CardsGameFragment extends BaseGameFragment<ListenChoosePage> implements CardHolder.CardHolderListener
{
    /**
     * Chosen once in onCreate from language; decides whether each card shows its word switcher or
     * its letter switcher.
     */
    private boolean isItalian;
    private boolean expanded;
    private Handler handler;
    /**
     * True while an advance is queued, so repeated correct taps queue only one; saved so a
     * recreated page can run the advance from onCreateView.
     */
    private boolean pendingAdvance;
    /**
     * Set once advanceLevel has done its work, so later calls do nothing until onReady or
     * resetOnCreate clears it.
     */
    private boolean advanced;
    /**
     * Blocks openHelpDialog for one second after each accepted call; not saved, so a new instance
     * starts unblocked.
     */
    private boolean busy;
    /**
     * Set by onReady and consumed by the next onCreate, where it overrides any restored expanded
     * and advanced values.
     */
    private boolean resetOnCreate;

    private ImageButton expandButton;
    public TextView infoText;
    private List<CardHolder> cardHolders;
    /**
     * cardViews, cardImages, cardSwitchers and cardHolders are all filled in the same card order,
     * but lookups go by view id, not by index.
     */
    public List<View> cardViews;
    public List<ImageView> cardImages;
    public List<TextSwitcher> cardSwitchers;
    private WeakClickListener clickHandler;
    public ImageButton hintButton;
    private ImageButton nextButton;
    private DynamicPosLayout cardLayout;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        isItalian = language.equals("it");

        if(savedInstanceState != null)
        {
            expanded = savedInstanceState.getBoolean("si0");
            pendingAdvance = savedInstanceState.getBoolean("si1");
            advanced = savedInstanceState.getBoolean("si2");
        }
        else
        {
            expanded = false;
            pendingAdvance = false;
            advanced = false;
        }

        // Runs after the Bundle restore on purpose, so a finished round is not restored as
        // expanded or advanced.
        if(resetOnCreate)
        {
            expanded = false;
            advanced = false;
            resetOnCreate = false;
        }

        busy = false;
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Without a host or game the page builds no view; cardLayout then stays null, which
        // onResume checks before calling updateNavigation.
        if((gameHost == null) || (game == null))
        {
            Analytics.logException(new RuntimeException(((gameHost == null) ? "leGame_" : "gameController_") + "is null"), false);
            return null;
        }

        View result = inflater.inflate(R.layout.page_game_cards, container, false);
        result.setTag(getPosition());

        clickHandler = new WeakClickListener(this);
        View.OnClickListener lsn = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onCardClick(v);
            }
        };

        hintButton = result.findViewById(R.id.hint_button);
        expandButton = result.findViewById(R.id.expand_button);
        infoText = result.findViewById(R.id.info_text);

        cardViews = new ArrayList<>(4);
        cardViews.add(result.findViewById(R.id.card0));
        cardViews.add(result.findViewById(R.id.card1));
        cardViews.add(result.findViewById(R.id.card2));
        cardViews.add(result.findViewById(R.id.card3));

        cardImages = new ArrayList<>(4);
        cardSwitchers = new ArrayList<>(4);
        cardHolders = new ArrayList<>(4);

        // Fixed at four to match card0 to card3 in the layout; each card shares one click listener
        // and gets its own CardHolder.
        for(int i = 0; i < 4; i++)
        {
            RippleCardView currentCard = (RippleCardView) cardViews.get(i);
            ImageView image = currentCard.findViewById(R.id.card_image);
            TextSwitcher switcher = currentCard.findViewById(R.id.card_text_switcher);

            currentCard.setOnClickListener(lsn);
            switcher.setVisibility(isItalian ? View.GONE : View.VISIBLE);
            View letter = currentCard.findViewById(R.id.card_letter_switcher);
            letter.setVisibility(isItalian ? View.VISIBLE : View.GONE);

            cardImages.add(image);
            cardSwitchers.add(switcher);
            cardHolders.add(new CardHolder(this, currentCard, (RippleImageView) image, true));

            AppUtils.setViewEnabled(currentCard, true);

            // Each switcher builds its text views here: centred, at most two lines, auto-sized in
            // 1 px steps between the min and max dimensions.
            switcher.setFactory(new ViewSwitcher.ViewFactory()
            {

                @Override
                public View makeView()
                {
                    AppCompatTextView t = new AppCompatTextView(getActivity());
                    t.setTextColor(AppUtils.getResourceColor(getResources(), R.color.card_title));

                    int minSize = (int)getResources().getDimension(R.dimen.card_text_min_size);
                    int maxSize = (int)getResources().getDimension(R.dimen.card_text_max_size);
                    t.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxSize);
                    t.setGravity(Gravity.CENTER);
                    t.setMaxLines(2);

                    int padding = getResources().getDimensionPixelSize(R.dimen.text_padding_small);
                    t.setPadding(padding, 0, padding, 0);

                    t.setAutoSizeTextTypeUniformWithConfiguration(minSize, maxSize, 1, TypedValue.COMPLEX_UNIT_PX);

                    return t;
                }
            });

            switcher.setInAnimation(getActivity(), R.anim.card_in);
            switcher.setOutAnimation(getActivity(), R.anim.card_out);
            // The first text set on a switcher appears without the card_in animation; later
            // changes animate.
            switcher.setAnimateFirstView(false);
        }

        hintButton.setOnClickListener(clickHandler);
        // Info text starts hidden and is shown again only for the "it" language setting when info
        // is not disabled.
        hideHints();

        boolean showInfo = AppGlobal.requireInstance().getSettings().getLangCode().equals("it") && !AppGlobal.requireInstance().getSettings().isInfoDisabled();
        if(showInfo)
        {
            infoText.setVisibility(View.VISIBLE);
        }

        nextButton = result.findViewById(R.id.next_button);
        cardLayout = result.findViewById(R.id.card_layout);

        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openHelpDialog(true);
            }
        });

        // Creates the SoundPlayer instance for this context before the no-argument getInstance
        // below is used.
        SoundPlayer.getInstance(getContext());

        // Without volume control the next button is removed. Otherwise a long press on either
        // button swaps its place, and updateNavigation aligns the first slot with game.isActive(),
        // animating only when restoring state.
        if(!SoundPlayer.getInstance().supportsVolumeControl())
        {
            cardLayout.removeView(nextButton);
        }
        else
        {
            View.OnLongClickListener longClick = new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    cardLayout.switchViews(v, DynamicPosLayout.Direction.D_RIGHT, true);
                    return true;
                }
            };

            nextButton.setOnLongClickListener(longClick);
            hintButton.setOnLongClickListener(longClick);

            updateNavigation(savedInstanceState != null);

            // Takes the first child after updateNavigation has possibly swapped the buttons, so
            // the tutorial tag follows the current order.
            View firstButton = cardLayout.getChildAt(0);
            firstButton.setTag(R.id.vt_tag, Tutorial.TutorialTag.VT_SLOW_PLAY);
        }

        game.loadItems(this, showInfo);
        // onDestroyView drops the delayed advance queued before recreation, so a restored
        // pendingAdvance is run here once the view is in place.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (pendingAdvance) {
                    pendingAdvance = false;
                    advanceLevel();
                }
            }
        });
        return result;
    }

    private void hideHints()
    {
        expandButton.setVisibility(View.INVISIBLE);
        infoText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onReady()
    {
        super.onReady();
        expanded = false;
        // Read by the next onCreate of this instance; pendingAdvance is cleared here directly
        // because onCreate does not reset it.
        resetOnCreate = true;
        pendingAdvance = false;
        advanced = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // cardLayout is only set when onCreateView built the view.
        if (cardLayout != null)
            updateNavigation(true);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Keys si0 to si2 must match the reads in onCreate.
        outState.putBoolean("si0", expanded);
        outState.putBoolean("si1", pendingAdvance);
        outState.putBoolean("si2", advanced);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if(clickHandler != null)
        {
            // After clear the hint button's clicks reach no fragment.
            clickHandler.clear();
        }

        // Cancels a queued advance so it cannot run against a destroyed view.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onTransform(View page, float position)
    {
        super.onTransform(page, position);
        applyAlpha(position);
    }

    @Override
    public void onPageSelected()
    {
        super.onPageSelected();
        updateNavigation(true);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void applyAlpha(float position)
    {
        // Transform callbacks can arrive before onCreateView has set the views.
        if(expandButton == null)
        {
            return;
        }

        float alpha = computeAlpha(position);

        expandButton.setAlpha(alpha);
        hintButton.setAlpha(alpha);
        infoText.setAlpha(alpha);
    }

    private void onHeaderClick(View view)
    {
        if(view.getId() == R.id.expand_button)
        {
            toggleExpanded();
        }
        else if(view.getId() == R.id.hint_button)
        {
            openHelpDialog(false);
        }
    }

    /**
     * Accepted calls are spaced at least 1000 ms apart: a tap at 0 ms runs applyItem, one at 400
     * ms is dropped, one at 1100 ms runs. allowCancel is true from the next button and false from
     * the hint button.
     */
    private void openHelpDialog(boolean allowCancel)
    {
        if(busy)
        {
            return;
        }

        busy = true;
        game.applyItem(this, true, allowCancel);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                busy = false;
            }
        }, 1000);
    }

    private void toggleExpanded()
    {
        if(!expanded)
        {
            expanded = true;
            infoText.setVisibility(View.VISIBLE);
            expandButton.setImageResource(R.drawable.up);
        }
        else
        {
            expanded = false;
            infoText.setVisibility(View.INVISIBLE);
            expandButton.setImageResource(R.drawable.down);
        }
    }

    /**
     * Finds the holder and card that share the switcher's id, shows the given result on the
     * holder, and always disables the card.
     */
    public void setCardState(TextSwitcher switcher, boolean enabled) {
        CardHolder holder = findCardHolder(switcher, cardHolders);
        View view = findMatchingView(switcher, cardViews);
        holder.applyResult(enabled, true);
        AppUtils.setViewEnabled(view, false);
    }

    /**
     * A right answer updates the label and disables all four cards; a wrong one updates the tapped
     * switcher's text and disables only that card. The holder then shows and animates the result.
     */
    private void onCardClick(View v)
    {
        TextSwitcher switcher = (TextSwitcher)findMatchingView(v, cardSwitchers);
        boolean correct = game.checkAnswer(this, switcher.getId());

        if(correct)
        {
            game.updateLabel(this);

            for(View vc : cardViews)
            {
                AppUtils.setViewEnabled(vc, false);
            }
        }
        else
        {
            game.updateSwitcherText(this, switcher);
            AppUtils.setViewEnabled(v, false);
        }

        CardHolder holder = findCardHolder(v, cardHolders);

        holder.showResult(correct);
        holder.animateResult(correct);

        if(correct)
        {
            // Queues at most one advance; the runnable clears the flag before calling
            // advanceLevel.
            if (!pendingAdvance)
            {
                pendingAdvance = true;
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        pendingAdvance = false;
                        advanceLevel();
                    }
                }, 1000);
            }
        }
    }

    private void advanceLevel()
    {
        // Records in game whether the user has put the next button first, sends the next position
        // with the item count, and asks the host to advance unless it already is.
        if(!advanced)
        {
            game.setActive(cardLayout.getChildAt(0).getId() == R.id.next_button);
            sendCommand(getPosition() + 1, game.getCount());
            if (!gameHost.isAdvancing())
                gameHost.advance();

            advanced = true;
        }
    }

    /**
     * With animate, an active game moves the next button into the first slot; an inactive game
     * moves it out whether or not animate is set.
     */
    private void updateNavigation(boolean animate)
    {
        View currentChild = cardLayout.getChildAt(0);

        if(animate && game.isActive() && (currentChild.getId() != R.id.next_button))
        {
            cardLayout.switchViews(currentChild, DynamicPosLayout.Direction.D_RIGHT, false);
        }

        if(!game.isActive() && (currentChild.getId() == R.id.next_button))
        {
            cardLayout.switchViews(currentChild, DynamicPosLayout.Direction.D_RIGHT, false);
        }
    }

    /**
     * Linear search by view id; returns null when no entry matches.
     */
    private static View findMatchingView(View source, List<? extends View> others)
    {
        for(int i = 0; i < others.size(); i++)
        {
            View currentOther = others.get(i);

            if(source.getId() == currentOther.getId())
            {
                return currentOther;
            }
        }

        return null;
    }

    /**
     * Same search as findMatchingView but against each holder's stored view id.
     */
    private static CardHolder findCardHolder(View source, List<CardHolder> others)
    {
        for(int i = 0; i < others.size(); i++)
        {
            CardHolder currentOther = others.get(i);

            if(source.getId() == currentOther.getViewId())
            {
                return currentOther;
            }
        }

        return null;
    }

    @Override
    public void onTimeout()
    {
    }

    /**
     * Holds the fragment weakly so the button does not keep it reachable; clicks after clear are
     * ignored.
     */
    final static class WeakClickListener implements View.OnClickListener
    {
        private final WeakReference<CardsGameFragment> fragment;

        public WeakClickListener(CardsGameFragment frg)
        {
            fragment = new WeakReference<>(frg);
        }

        @Override
        public void onClick(View v)
        {
            if(fragment.get() != null)
            {
                fragment.get().onHeaderClick(v);
            }
        }

        public void clear()
        {
            fragment.clear();
        }
    }
}
