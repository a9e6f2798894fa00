/*
 * Runs one letter-puzzle page made of ten letter buttons, a letter display, a hint label and icon,
 * and a help button. The PuzzleLoader game judges each letter, gives out hint letters and reveal
 * timing, and gameHost moves on to the next page. A click goes through ButtonClickListener to
 * onLetterButtonClicked. The help button takes the next letter from the game and clicks the
 * matching button. Once no letter is left, scheduleHint starts a delayed finishLevel. hintPending
 * and levelAdvanced are saved so a pending finish survives recreation and the advance is asked for
 * once.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotix.base.R;

import com.norvotix.base.ui.components.MaterialButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PuzzleGameFragment extends BaseGameFragment<PuzzleLoader>
{
	/**
	 * The order of the ids is the order of letterButtons.
	 */
	private static final int[] buttonIds = new int[]
	{
		R.id.ispuzzlec_butLetter1, R.id.ispuzzlec_butLetter2, R.id.ispuzzlec_butLetter3,
		R.id.ispuzzlec_butLetter4, R.id.ispuzzlec_butLetter5, R.id.ispuzzlec_butLetter6,
		R.id.ispuzzlec_butLetter7, R.id.ispuzzlec_butLetter8, R.id.ispuzzlec_butLetter9,
		R.id.ispuzzlec_butLetter10
	};

	private boolean animate = true;
	private boolean finished = false;

	public List< MaterialButton > letterButtons = null;
	public ImageView hintIcon;
	public TextView letterView, hintLabel;

	private ImageButton helpButton;
	private ButtonClickListener clickListener;
	private Handler handler;
	/**
	 * hintPending is set while a delayed finishLevel is scheduled. levelAdvanced is set once
	 * gameHost.advance has been asked for or skipped on this page.
	 */
	private boolean hintPending;
	private boolean levelAdvanced;
	private AnimationEndListener animationListener;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		if ( savedInstanceState != null )
		{
			if ( !finished )
				animate = savedInstanceState.getBoolean( "si1" );

			hintPending = savedInstanceState.getBoolean( "si2" );
			levelAdvanced = savedInstanceState.getBoolean( "si3" );
		}
		else
			hintPending = levelAdvanced = false;

		// finished is set only by onReady, after which a restored advance flag is ignored.
		if ( finished )
			levelAdvanced = false;

		handler = new Handler();
		animationListener = new AnimationEndListener( this );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		if ( gameHost == null || game == null )
		{
			// The log message names whichever field was null. With no view, letterButtons stays
			// null, so onResume and onDestroyView skip the buttons.
			Analytics.logException( new RuntimeException( ( gameHost == null ? "leGame_" : "gameController_" ) + "is null" ), false );
			return null;
		}

		clickListener = new ButtonClickListener( this );
		View result = inflater.inflate( R.layout.fragment_v_is_puzzle_choice, container, false );
		result.setTag( Integer.valueOf( this.getPosition() ) );
		initViews( result );
		game.showCard( this );

		// When the language is "it", the hint label is hidden and the view ispuzzlec_textHelp is
		// shown instead.
		if ( language.equals( "it" ) )
		{
			hintLabel.setVisibility( View.GONE );
			result.findViewById( R.id.ispuzzlec_textHelp ).setVisibility( View.VISIBLE );
		}

		// Posted so a finish still pending from saved state runs after the view has been built.
		new Handler().post( new Runnable()
		{
			@Override
			public void run()
			{
				if ( hintPending )
				{
					hintPending = false;
					finishLevel();
				}
			}
		} );

		return result;
	}

	@Override
	public void onReady()
	{
		super.onReady();
		// Resets the flags and cancels any pending hint timer.
		hintPending = levelAdvanced = false;
		animate = true;
		finished = true;

		if ( handler != null )
			handler.removeCallbacksAndMessages( null );
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// letterButtons is only filled when onCreateView built the view; with a null view the
		// loop is skipped.
		if ( letterButtons != null )
			for ( Button b : letterButtons )
				this.applyButtonState( b, true );

		this.scheduleStartCheck();
	}

	@Override
	public void onPageSelected()
	{
		super.onPageSelected();
	}

	@Override
	public void onRefresh()
	{
		super.onRefresh();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Cancels the hint timer but leaves hintPending set, so a saved state still carries it
		// into the post in onCreateView.
		if ( handler != null )
			handler.removeCallbacksAndMessages( null );
	}

	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		// Stores true once the page has finished, whatever animate holds.
		outState.putBoolean( "si1", ( finished ? true : animate ) );
		outState.putBoolean( "si2", hintPending );
		outState.putBoolean( "si3", levelAdvanced );
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		if ( gameHost == null || game == null || letterButtons == null )
			return;

		for ( Button b : letterButtons )
		{
			if ( b != null )
			{
				b.setOnClickListener( null );
				b.setAnimation( null );
			}
		}

		if ( clickListener != null )
			clickListener.detach();

		clickListener = null;

		if ( animationListener != null )
			animationListener.clear();
	}

	@Override
	public void onTransform( View page, float position )
	{
		super.onTransform( page, position );
	}

	/**
	 * Tag 0 marks a locked button and tag 1 an unlocked one. The state is then applied through
	 * applyButtonState with locked as the enabled argument.
	 */
	public void setButtonLocked( Button button, boolean locked )
	{
		button.setTag( Integer.valueOf( locked ? 0 : 1 ) );
		applyButtonState( button, locked );
	}

	/**
	 * Traced for enabled true, as onResume passes it: an untagged button or one with tag 0 is
	 * enabled, and one with tag 1 is disabled. A tag that is not an Integer is read as 0. With
	 * enabled false every button is disabled.
	 */
	private void applyButtonState( Button button, boolean enabled )
	{
		if ( button.getTag() == null )
		{
			if ( button.isEnabled() != enabled )
				button.setEnabled( enabled );

			return;
		}

		int value = 0;

		try
		{
			value = ( ( Integer ) button.getTag() ).intValue();
		}
		catch ( Exception ex )
		{
		}

		if ( value == 1 && enabled )
			button.setEnabled( false );
		else if ( button.isEnabled() != enabled )
			button.setEnabled( enabled );
	}

	private void initViews( View v )
	{
		letterButtons = new ArrayList< MaterialButton >( buttonIds.length );

		for ( int id : buttonIds )
		{
			MaterialButton b = ( MaterialButton ) v.findViewById( id );
			letterButtons.add( b );
			b.setOnClickListener( clickListener );
			b.setIsSquare( true );
		}

		hintIcon = ( ImageView ) v.findViewById( R.id.ispuzzlec_hintPlay );
		letterView = ( TextView ) v.findViewById( R.id.ispuzzlec_letter );
		hintLabel = ( TextView ) v.findViewById( R.id.ispuzzlec_hintLabel );
		helpButton = ( ImageButton ) v.findViewById( R.id.ispuzzlec_help );
		helpButton.setImageResource( R.drawable.ic_lightbulb_outline_black_24dp );
		helpButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				hintNextLetter();
			}
		} );
		helpButton.setTag( R.id.vt_tag, Tutorial.TutorialTag.VT_HELP );
		AppGlobal.requireInstance() .getLessonManager() .registerView( getActivity(), Tutorial.ActivityType.AT_GAME, Tutorial.TutorialTag.VT_HELP );

		// API 21 and later get letter spacing. Older versions load a monospace font from assets,
		// and a load failure leaves the default font.
		if ( Build.VERSION.SDK_INT >= 21 )
			AppUtils.setLetterSpacing( letterView, 0.05f );

		else
		{
			try
			{
				Typeface typeface = Typeface.createFromAsset( getActivity().getAssets(), "font/RobotoMono-Regular.ttf" );
				letterView.setTypeface( typeface );
			}
			catch ( Exception ex )
			{
			}
		}
	}

	/**
	 * Returns true, after trying to start the reveal timer, when the game has no letter left.
	 */
	private boolean showHintIfNoLetter()
	{
		if ( game.peekLetter( this ) != null )
			return false;

		this.scheduleHint();
		return true;
	}

	/**
	 * Letters are compared without accents. Only the first button whose text contains the letter
	 * is passed on, and onLetterButtonClicked ignores it if it is disabled.
	 */
	private void hintNextLetter()
	{
		if ( showHintIfNoLetter() )
			return;

		Character c = game.consumeLetter( this );

		for ( Button b : letterButtons )
		{
			String expected = AppUtils.removeAccents( b.getText().toString() );
			String given = AppUtils.removeAccents( c.toString() );

			if ( expected.contains( given ) )
			{
				onLetterButtonClicked( b );
				return;
			}
		}
	}

	/**
	 * Returns false while the game is not ready to reveal. Otherwise it shows the warning icon
	 * and, only if no timer is running, schedules finishLevel after game.getLimit milliseconds.
	 */
	private boolean scheduleHint()
	{
		if ( !game.revealIfReady( this ) )
			return false;

		helpButton.setImageResource( R.drawable.ic_warning_white_24px );

		if ( hintPending )
			return true;

		hintPending = true;
		final int limit = game.getLimit( this );

		handler.postDelayed( new Runnable()
		{
			@Override
			public void run()
			{
				hintPending = false;
				// Clears every other queued callback on this handler before finishing the page.
				handler.removeCallbacksAndMessages( null );
				finishLevel();
			}
		}, limit );

		return true;
	}

	/**
	 * The command is sent on every call. The host is told to advance at most once per page, and
	 * not while it is already advancing.
	 */
	private void finishLevel()
	{
		sendCommand( this.getPosition() + 1, game.getCount() );

		if ( !levelAdvanced && !gameHost.isAdvancing() )
			gameHost.advance();

		levelAdvanced = true;
	}

	/**
	 * If no letter is left at resume, it checks again after 250 ms and finishes the page only if
	 * the activity is alive and still no letter is left. A fresh Handler is used, so onPause and
	 * onReady do not cancel this check.
	 */
	private void scheduleStartCheck()
	{
		if ( game == null )
			return;

		try
		{
			if ( game.peekLetter( this ) != null )
				return;

			new Handler().postDelayed( new Runnable()
			{
				@Override
				public void run()
				{
					if ( getActivity() == null || getActivity().isFinishing() )
						return;

					if ( game == null )
						return;

					if ( game.peekLetter( PuzzleGameFragment.this ) != null )
						return;

					finishLevel();
				}
			}, 250 );
		}
		catch ( Exception e )
		{
		}
	}

	private void onLetterButtonClicked( View v )
	{
		MaterialButton button = ( MaterialButton ) v;

		if ( !button.isEnabled() )
			return;

		// On a correct letter the ripple plays and the listener is pointed at this
		// button; the title is shown again on the next loop pass, then the hint timer is tried.
		if ( game.checkLetter( this, button ) )
		{
			animationListener.setTarget( button, true );
			button.startRipple( R.color.list_hr, -1, 1000, animationListener, true );
			game.showTitle( this );
			game.showChoices( this );

			handler.post( new Runnable()
			{
				@Override
				public void run()
				{
					PuzzleLoader opaquePuzzle = game;
					opaquePuzzle.showTitle( PuzzleGameFragment.this );
					scheduleHint();
				}
			} );
		}
		else if ( !showHintIfNoLetter() )
			button.startRipple( R.color.answer_wrong, -1, 1000, null, true );
	}

	private void onCorrectAnimationEnd( View v )
	{
	}

	private void onWrongAnimationEnd( View v )
	{
	}

	/**
	 * detach is called from onDestroyView so clicks arriving after the view is gone do nothing.
	 */
	static final class ButtonClickListener implements View.OnClickListener
	{
		PuzzleGameFragment fragment;

		public ButtonClickListener( PuzzleGameFragment game )
		{
			this.fragment = game;
		}

		@Override
		public void onClick( View v )
		{
			if ( fragment != null )
				fragment.onLetterButtonClicked( v );
		}

		public void detach()
		{
			this.fragment = null;
		}
	}

	// Holds the fragment and the animated view only weakly
	static final class AnimationEndListener implements Animation.AnimationListener
	{
		final WeakReference< PuzzleGameFragment > fragmentRef;
		boolean isCorrect;
		WeakReference< View > viewRef;

		public AnimationEndListener( PuzzleGameFragment fragment )
		{
			fragmentRef = new WeakReference< PuzzleGameFragment >( fragment );
		}

		/**
		 * Only one target is held at a time. Each call replaces the previous one, and
		 * onAnimationEnd clears it after reporting.
		 */
		public void setTarget( View v, boolean isCorrectAnim )
		{
			this.isCorrect = isCorrectAnim;
			this.viewRef = new WeakReference< View >( v );
		}

		@Override
		public void onAnimationEnd( Animation animation )
		{
			if ( fragmentRef.get() != null && viewRef != null && viewRef.get() != null )
			{
				if ( isCorrect )
					fragmentRef.get().onCorrectAnimationEnd( viewRef.get() );
				else
					fragmentRef.get().onWrongAnimationEnd( viewRef.get() );
			}

			this.viewRef = null;
		}

		@Override
		public void onAnimationRepeat( Animation animation )
		{
		}

		@Override
		public void onAnimationStart( Animation animation )
		{
		}

		void clear()
		{
			fragmentRef.clear();
			viewRef = null;
		}
	}
}
