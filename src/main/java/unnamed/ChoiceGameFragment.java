/*
 * Shows one word-choice question with two buttons, an image and a title, filled in by
 * game.bindQuestion. A tap asks game.onAnswerClicked whether the button is right, then markAnswer
 * plays a ripple on it. A wrong choice disables only that button. A right choice disables both
 * buttons, sets answerPending and posts a delayed move to the next page. answerPending is saved in
 * the instance state, so a page re-created mid-answer still moves on, and onReady or onDestroyView
 * cancel the delayed move through the shared Handler.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotix.base.R;

import com.norvotix.base.ui.components.MaterialButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChoiceGameFragment extends BaseGameFragment <ChooseWordLoader>
{
    public List<Button> choiceButtons;

    public ImageView imageView = null;
    public TextView titleText = null;

    private WeakAnimationListener animListener;
    /**
     * True from a right answer until the page has advanced, and saved under "siCS" so the advance
     * survives re-creation.
     */
    private boolean answerPending;
    /**
     * All delayed advances go through this one Handler, so removeCallbacksAndMessages(null) can
     * cancel every pending one at once.
     */
    private Handler handler;

    public ChoiceGameFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(savedInstanceState!=null)
            answerPending = savedInstanceState.getBoolean("siCS");
        else
            answerPending = false;

        animListener = new WeakAnimationListener(this);
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Without a host or game the page cannot work, so the problem is logged and no view is
        // returned.
        if (gameHost == null || game == null)
        {
            Exception e = new RuntimeException((gameHost == null ? "leGame_" : "gameController_") + "is null");
            Analytics.logException(e, false);
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_game_choice, container, false);
        view.setTag(getPosition());

        animListener = new WeakAnimationListener(this);

        imageView = (ImageView)view.findViewById(R.id.ImageViewWord);
        titleText = (TextView)view.findViewById(R.id.gameTitleText);

        // Two buttons only; the click handlers and setButtonsEnabled loop over this list, so any
        // new button must be added here.
        choiceButtons = new ArrayList<Button>(2);

        choiceButtons.add((Button)view.findViewById(R.id.buttonWordA));
        choiceButtons.add((Button)view.findViewById(R.id.buttonWordB));

        for(int i=0;i< choiceButtons.size();i++)
        {
            choiceButtons.get(i).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onChoiceClicked((Button) v);
                }
            });
        }

        setButtonsEnabled(true);

        // Italian pages hide the title and show the translation text instead.
        if(language.equals("it"))
        {
            titleText.setVisibility(View.GONE);
            view.findViewById(R.id.translationText).setVisibility(View.VISIBLE);
        }

        game.bindQuestion(this);

        // an answer pending from the saved state moves on once the view is ready
        new Handler().post(new Runnable()
        {
            public void run()
            {
                if(answerPending)
                {
                    answerPending = false;
                    goToNextLevel();
                }
            }
        });

        return view;
    }

    @Override
    public void onReady()
    {
        // A page made ready again starts clean: a saved or scheduled advance is dropped, so the
        // player has to answer afresh.
        super.onReady();
        answerPending = false;

        if(handler!=null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("siCS", answerPending);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if(animListener!=null)
            animListener.clearReferences();

        // Without buttons there is nothing to detach; callbacks are removed last so no delayed
        // advance runs after the view is gone.
        if (gameHost == null || game == null || choiceButtons==null)
            return;

        for(int i=0;i< choiceButtons.size();i++)
        {
            choiceButtons.get(i).setOnClickListener(null);
            choiceButtons.get(i).setAnimation(null);
        }

        if(handler!=null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRefresh()
    {
        super.onRefresh();
        setButtonsEnabled(true);
    }

    @Override
    public void onTransform(View page, float position)
    {
        super.onTransform(page, position);
    }

    /**
     * One flag picks both the background and the enabled state, so a button marked wrong is also
     * disabled.
     */
    public void setButtonState(Button btn, boolean positive)
    {
        btn.setBackgroundResource(positive ? R.drawable.choice_button_aqua_bg : R.drawable.choice_button_green_buy_from_tasty_bg);
        AppUtils.setViewEnabled(btn, positive);

    }

    private void onChoiceClicked(Button button)
    {
        // The game judges the answer before the button is checked for being enabled, so a tap on a
        // disabled button still reaches onAnswerClicked.
        boolean res=game.onAnswerClicked(this, button);
        markAnswer(button, res);

        if(res)
            game.setAnswerFlag(this, false);
    }

    private void markAnswer(Button button, boolean positive)
    {
        // A button already disabled by an earlier answer gets no second ripple or scheduling.
        if (!button.isEnabled())
            return;

        MaterialButton mb= (MaterialButton)button;

        int cr=positive ?R.color.button_material_ripple_green : R.color.button_material_ripple_tasty;
        int co=positive ? R.drawable.choice_button_aqua_bg : R.drawable.choice_button_green_buy_from_tasty_bg;
        // Delay in milliseconds before the page advances after a right answer; the ripple itself
        // lasts a fixed 1000 ms.
        int time=game.getDisplayTime(this);

        if(positive)
        {
            animListener.setAnimView(button);
            setButtonsEnabled(false);

            // Guards against scheduling a second advance when a right answer is already waiting.
            if (!answerPending)
            {
                Log.i("GameFragmentCW", "onAnimationEnd >> checking if " + button.getText() + " is correct");

                answerPending = true;
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onAnimationFinished(button);
                    }
                }, time);
            }
        }
        else
            AppUtils.setViewEnabled(button, positive);

        // Only a right answer passes the listener, so only its ripple end clears the recorded
        // view.
        mb.startRipple(cr, co, 1000, positive ? animListener: null);
    }

    private void clearAnimView(View v)
    {
        animListener.setAnimView(null);
    }

    private void onAnimationFinished(Button btn)
    {
        // Only a right answer schedules this, and the tap has recorded it: the page moves on.
        goToNextLevel();

        answerPending = false;
    }

    private void goToNextLevel()
    {
        // Announces the next page index with the total count; when nextPage returns false the host
        // ends the game.
        sendCommand(getPosition() + 1,  game.getCount());
        if (!gameHost.nextPage())
            gameHost.notifyGameOver();
    }

    private void setButtonsEnabled(boolean enable)
    {
        if(choiceButtons==null) return;

        for(Button btn : choiceButtons)
            AppUtils.setViewEnabled(btn, enable);
    }

    /**
     * Holds the fragment and the rippling view weakly, so a running animation does not keep a
     * destroyed page alive.
     */
    static final class WeakAnimationListener implements Animation.AnimationListener
    {
        WeakReference<ChoiceGameFragment> gameRef;
        WeakReference<View> animViewRef;

        public WeakAnimationListener(ChoiceGameFragment fragment)
        {
            gameRef = new WeakReference<ChoiceGameFragment>(fragment);
            animViewRef = new WeakReference<View>(null);
        }

        public void setAnimView(View view)
        {
            animViewRef = new WeakReference<View>(view);
        }

        @Override
        public void onAnimationStart(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation)
        {
            if(gameRef.get()==null) return;

            gameRef.get().clearAnimView(animViewRef.get());
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}

        /**
         * Nulls both references, so this listener cannot be used after the fragment's view is
         * destroyed.
         */
        void clearReferences()
        {
            gameRef=null;
            animViewRef = null;
        }
    }
}
