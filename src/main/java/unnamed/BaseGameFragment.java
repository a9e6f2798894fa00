/*
 * Base for one page of the game pager: onCreate takes the page index from the arguments or saved
 * state, looks up the session's current pager and registers itself with it, and
 * onSaveInstanceState keeps that index for recreation. Start, resume and pause maintain the active
 * flag, while subclasses override the empty hooks.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

/**
 * Base fragment for one page of a game pager.
 */
public abstract class BaseGameFragment<GC extends BaseDataLoader> extends Fragment {
	protected GamePager<GC> gameHost;
	protected GC game;
	protected String language;
	private int position;
	private boolean resumed;

	protected BaseGameFragment() {
		position = -1;
		resumed = false;
		Log.i("GF", "constructor >> this = " + this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppGlobal app = AppGlobal.requireInstance();
		this.language = app.getSettings().getLangCode();
		Bundle tmpArgies = getArguments();

		// Bundle.getInt gives 0 for a missing key, so the saved index is used only when the
		// argument holds a negative value; a still negative index throws.
		this.position = tmpArgies.getInt("ba0");
		boolean userSelected = tmpArgies.getBoolean("ba1");
		if (this.position < 0 && savedInstanceState != null) {
			this.position = savedInstanceState.getInt("frPos");
		}
		if (this.position < 0) {
			throw new RuntimeException("invalid fragmentPosition_");
		}

		// Unchecked cast; with no current game both gameHost and game stay null, and sendCommand
		// needs a non-null gameHost.
		gameHost = (GamePager<GC>) app.getGameSession().getCurrentGame();
		if (gameHost != null) {
			game = gameHost.getGame();
		} else {
			game = null;
		}
		if (gameHost != null) {
			gameHost.putPage(this.position, this);

		} else {
			// no pager to host this page
			if (userSelected) {
				// Removal happens only when the 'ba1' argument is true; otherwise the page stays
				// attached with a null game.
				FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
				trans.remove(this);
				trans.commit();
			}
		}
	}

	/**
	 * Opacity is 0 at or below -1 and 1 from 0 upward; in between it rises linearly from 0 at
	 * -0.15 to 1 at 0, so -0.075 gives about 0.5 and anything at or below -0.15 gives 0.
	 */
	protected static float computeAlpha(float position) {
		float alpha;
		if (position <= -1.0F) {
			alpha = 0.0F;
		} else if (position >= 1.0F) {
			alpha = 1.0F;
		} else {
			if (position < 0.0F) {
				alpha = (float) Math.max(0.0, (position + 0.14999998F) * 6.666667726304964);
			} else {
				alpha = 1.0F;
			}
		}
		return alpha;
	}

	public void onPageSelected() {
	}

	public void onTransform(View view, float position) {
	}

	public void onReady() {

	}

	public void onRefresh() {
	}

	public int getPosition() {
		return this.position;
	}

	public boolean isActive() {
		return resumed;
	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	public void onStart() {
		super.onStart();
		resumed = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
	}

	protected void sendCommand(int command_, int level) {
		gameHost.notifyPageProgress(command_, level);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("frPos", this.position);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
