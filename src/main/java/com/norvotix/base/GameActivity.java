package com.norvotix.base;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;

import com.norvotix.base.ui.components.UserViewPager;

import java.util.ArrayList;

import unnamed.AppGlobal;
import unnamed.BaseGameFragment;
import unnamed.GameFragment;
import unnamed.GamePager;
import unnamed.GameSession;
import unnamed.GameTypes;
import unnamed.MessageDialog;
import unnamed.StatisticsManager;

/**
 * Game screen: runs the session the hub picked (game type, word set, its group) one game after
 * another on one pager, until the group has no word set left.
 */
public class GameActivity extends AppCompatActivity implements GamePager.LoadingCallback, GamePager.GameListener,
        MessageDialog.ResultHandler
{
    /**
     * Request code whose result onActivityResult passes on to the lesson page currently shown.
     */
    private static final int REQUEST_SPEECH = 18;
    /**
     * MessageDialog code of error dialogs: closing one of them finishes this screen
     * (onMessageDialogResult).
     */
    private static final int RESULT_CLOSE = 1;

    private GameSession session;
    private GamePager<?> game;
    private UserViewPager pager;
    private ProgressBar progressBar;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Runs before super.onCreate, so anything restored there finds AppGlobal, and
        // requireInstance below has an instance.
        AppGlobal.getInstance(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        pager = (UserViewPager) findViewById(R.id.game_screen_pager);
        progressBar = (ProgressBar) findViewById(R.id.game_progress);
        loadingView = findViewById(R.id.game_loading);
        session = AppGlobal.requireInstance().getGameSession();

        // A screen rebuilt in the same process takes the running game back; the progress bar
        // restores its progress itself, but not its maximum.
        if (savedInstanceState != null && session.getCurrentGame() != null && session.getCurrentGame().getGame() != null)
        {
            play(session.getCurrentGame());
            // The maximum saved in onSaveInstanceState; if it is missing, the bar keeps its
            // current maximum.
            progressBar.setMax(savedInstanceState.getInt("progressMax", progressBar.getMax()));
            // Data that is already loaded gets its pager attached and the loading view hidden
            // here.
            if (session.getCurrentGame().getGame().isLoaded())
                onLoadingDataFinished();
        }
        else if (session.getCurrentStage() == null)
        {
            // A fresh process has neither the media index nor the level tree: the hub loads them.
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        else
            startSession();
    }

    private void startSession()
    {
        Intent intent = getIntent();
        // The extra is a GameType ordinal. A missing extra means ordinal 1, and a value outside
        // values() throws.
        GameTypes.GameType type = GameTypes.GameType.values()[intent.getIntExtra("gameType", 1)];
        // Missing ids reach startGame as -1.
        play(session.startGame(type, intent.getIntExtra("levelId", -1), intent.getIntExtra("stageId", -1), -1));
    }

    private void play(GamePager<?> next)
    {
        game = next;
        game.addListener(this);
        loadingView.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // A game that cannot start shows an error whose close finishes the screen.
        if (!game.startGame(this, metrics.widthPixels, metrics.heightPixels))
            showError(getString(R.string.app_error_title));
    }

    /**
     * One control does two things: while speech plays it only stops the speech, otherwise it
     * pauses the game.
     */
    public void togglePlayback()
    {
        if (game.isSpeaking())
            game.stopSpeaking();
        else
            game.pause();
    }

    @Override
    public void onLoadingDataProgress(int current, int count)
    {
        // The maximum is set before the progress, because ProgressBar clamps the progress to the
        // maximum it has at that moment.
        progressBar.setMax(count);
        progressBar.setProgress(current);
    }

    @Override
    public void onLoadingDataFinished()
    {
        loadingView.setVisibility(View.GONE);
        // The same bar goes on to show game progress, so it starts again from 0.
        progressBar.setProgress(0);
        // A statistics session starts each time a game's data finishes loading, once per game of
        // the session.
        AppGlobal.requireInstance().getDictionary().getDefaultStats().startSession();
        game.attachPager(pager, getSupportFragmentManager());
        // The first page is not reported by the pager itself; it is selected once it is laid out.
        pager.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The posted run may come after the screen has begun finishing or the game was
                // cleared, so both are checked.
                if (game != null && game.getGame() != null && !isFinishing())
                    game.onPageSelected(pager.getCurrentItem());
            }
        });
    }

    @Override
    public void onLoadingDataException(Exception e)
    {
        // Falls back to the error title when there is no exception or no message.
        showError(e != null && e.getMessage() != null ? e.getMessage() : getString(R.string.app_error_title));
    }

    private void showError(String message)
    {
        MessageDialog.show(this, MessageDialog.MessageType.MDT_ERROR, getString(R.string.app_error_title), message, RESULT_CLOSE);
    }

    @Override
    public void onGameProgress(int total, int count)
    {
        progressBar.setMax(count);
        progressBar.setProgress(total);
    }

    @Override
    public void onBeforeGameOver()
    {
        // The game's time and words go into the totals; the statistics screen collects them anew.
        StatisticsManager stats = AppGlobal.requireInstance().getDictionary();
        // Recorded before reset(), which clears what was collected.
        stats.getDefaultStats().recordGame(game.getTracker().getPageCount());
        stats.reset();
    }

    /**
     * The next game of the session (the next type, or the lesson of the next word set) replaces
     * this one; after the last the screen closes.
     */
    @Override
    public void onGameOver()
    {
        // Posted, so the pager's adapter is not replaced from inside the game's own callback.
        pager.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (isFinishing())
                    return;

                // Unhooked before reset(), so nothing the old game reports reaches this screen.
                // The adapter is dropped before its pages are reset.
                game.removeListener(GameActivity.this);
                pager.setAdapter(null);
                game.reset();

                GamePager<?> next = session.nextGame();
                if (next == null)
                {
                    // With game null, onDestroy leaves the session alone and a late recogniser
                    // result is ignored.
                    game = null;
                    finish();
                }
                else
                    play(next);
            }
        });
    }

    @Override
    public void onShowDialogMessage(MessageDialog.MessageType type, String title, String message)
    {
        // Code 0: closing these messages never finishes the screen.
        MessageDialog.show(this, type, title, message, 0);
    }

    @Override
    public void onMessageDialogResult(int button)
    {
        if (button == RESULT_CLOSE)
            finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("progressMax", progressBar.getMax());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // What the recogniser heard goes to the lesson page that asked for it.
        if (requestCode == REQUEST_SPEECH && resultCode == RESULT_OK && data != null && game != null)
        {
            ArrayList<String> heard = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            BaseGameFragment<?> page = game.getPage(pager.getCurrentItem());
            if (heard != null && page instanceof GameFragment)
                ((GameFragment) page).playWordSequence(heard);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (game != null)
        {
            game.removeListener(this);
            // The session's game is cleared only when the screen really ends. A rebuilt screen
            // takes the game back in onCreate.
            if (isFinishing() && game.getGame() != null)
                session.clearGame();
        }
    }
}
