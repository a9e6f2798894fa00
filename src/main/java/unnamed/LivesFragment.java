/*
 * Builds a control page that offers more lives: a bonus line, an unlimited-lives line, a store
 * button, left and right paging buttons and an optional help button. Each button carries an
 * integer tag, and a weakly held click listener sends the tag to handleClick, which picks the
 * action. Texts depend on the difficulty setting and on data from the page listener, which must be
 * set before the view is built. onDestroyView detaches the click listener so taps after teardown
 * are ignored.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotix.base.R;

import com.norvotix.base.StoreActivity;

import unnamed.GameTypes.PlaySource;

import java.lang.ref.WeakReference;

public class LivesFragment extends ControlFragment
{
    private ImageView iconView;
    private TextView livesText;
    private TextView bonusText;
    private Button storeButton;
    private CardView cardView;
    private View leftButton;
    private View rightButton;
    private WeakClickListener clickListener;

    public LivesFragment(){}

    @Override
    public View createView(LayoutInflater inflate, ViewGroup container, Bundle saveState)
    {
        View view = inflate.inflate(R.layout.fragment_lives, container, false);
        clickListener = new WeakClickListener(this);

        cardView = (CardView) view.findViewById(R.id.cardView);
        // Must run after clickListener is created, because it attaches that listener to the store
        // button.
        bindViews(view);

        leftButton = view.findViewById(R.id.leftButton);
        leftButton.setTag(0);
        leftButton.setOnClickListener(clickListener);

        rightButton = view.findViewById(R.id.rightButton);
        rightButton.setTag(1);
        rightButton.setOnClickListener(clickListener);

        // The paging buttons take both the shared touch listener and the tagged click listener.
        leftButton.setOnTouchListener(touchListener);
        rightButton.setOnTouchListener(touchListener);

        View helpButton = view.findViewById(R.id.helpBtn);
        helpButton.setTag(2);
        helpButton.setOnClickListener(clickListener);

        // The help button is hidden, not removed, when help is unavailable; its tag stays 2.
        if (!AppUtils.isHelpAvailable((Context) getActivity()))
            helpButton.setVisibility(View.GONE);

        return view;
    }

    private void bindViews(View view)
    {
        iconView = (ImageView) view.findViewById(R.id.iconView);
        livesText = (TextView) view.findViewById(R.id.txtNoAds);
        bonusText = (TextView) view.findViewById(R.id.actionBarHeader);
        storeButton = (Button) view.findViewById(R.id.getMoreBtn);
        storeButton.setTag(4);
        storeButton.setOnClickListener(clickListener);

        // Difficulty runs from 0 to 3 here; 3 is the top level, which hides both offer texts.
        int level=AppGlobal.requireInstance().getSettings().getDifficulty();
        Word currentWord = (listener.get() != null ? listener.get().getCurrentData() : null);

        // The bonus text needs a listener and current word; without them, or at top difficulty, it
        // stays invisible.
        if (level<3 && listener.get()!=null && currentWord != null)
        {
            int sumUpto=0;

            // count the items of all levels above the current one
            for(int i=level+1;i<=3; i++)
                sumUpto+=listener.get().getPageType(i);

            // Example: at level 1 the sum is getPageType(2) + getPageType(3); a total of zero
            // hides the text rather than offering nothing.
            if (sumUpto>0)
            {
                bonusText.setText(String.format(AppUtils.currentLocale(), getString(R.string.want_more_lives), sumUpto, currentWord.translation));
                bonusText.setVisibility(View.VISIBLE);
            }
            else
                bonusText.setVisibility(View.INVISIBLE);
        }
        else
            bonusText.setVisibility(View.INVISIBLE);

        if (level<3)
        {
            // Levels map to amounts as 0 → 6000, 1 → 5000, 2 → 3000, formatted together with the
            // label of level 3.
            int sec = 3000;

            if(level<2)sec=5000;
            if(level<1)sec=6000;

            livesText.setText(String.format(AppUtils.currentLocale(), getString(R.string.get_unlimited_lives), Integer.toString(sec), AppUtils.getLevelLabel(getActivity(), 3)));
        }
        else
            livesText.setVisibility(View.INVISIBLE);
    }

    private void handleClick(View v)
    {
        // Tags: 0 goes to onPageChanged, 1 to showNextPage, 2 to help, and 4 opens the store; any
        // other tag does nothing, and the listener must still be present for cases 0, 1 and 2.
        switch((Integer)v.getTag())
        {
            case 0:
                listener.get().onPageChanged(position);
                break;
            case 1:
                listener.get().showNextPage(position);
                break;
            case 4:
                Intent intents=new Intent(getActivity(), StoreActivity.class);
                intents.putExtra("pSource", PlaySource.VOCAB_OUR_AD);
                intents.putExtra("startIAB", true);
                // The store is started from the activity with request code 15, so its result is
                // delivered to the activity.
                getActivity().startActivityForResult(intents, 15);
                break;
              case 2:
                listener.get().onHelpPressed();
                break;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Clearing the weak reference makes later taps on views that outlive this call do nothing.
        if(clickListener!=null)
        {
            clickListener.clearReference();
            clickListener = null;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Only the view fields are released; cardView is left as it is.
        iconView = null;
        livesText = null;
        bonusText = null;
        storeButton = null;
        leftButton = null;
        rightButton = null;
    }

    static final class WeakClickListener implements View.OnClickListener
    {
        private final WeakReference<LivesFragment> fragmentRef;

        public WeakClickListener(LivesFragment fragment)
        {
            fragmentRef = new WeakReference<LivesFragment>(fragment);
        }

        @Override
        public void onClick(View v)
        {

            if(fragmentRef.get()!=null)
                fragmentRef.get().handleClick(v);
        }

        public void clearReference(){fragmentRef.clear();}
    }
}
