/*
 * Runs a vocabulary game whose pages step forward on a timer. pause() sets playing and posts
 * advanceTask, which waits one game timeout, asks the current GameFragment to show its next page
 * if it can advance, and then reposts itself. resume() and pauseSpeaking() drop any pending step,
 * and resume() also clears playing so that a step already queued returns at once. Pages are
 * GameFragments on a square layout, with paging turned off.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.norvotix.base.ui.components.UserViewPager;

public final class AutoAdvanceGamePager extends GamePager<VocabularyLoader> {
	private final Handler handler;
	private Runnable advanceTask;
	private boolean playing;

	public AutoAdvanceGamePager(int pagePos, ContentIndexer config) {
		super(pagePos, config);

		// disable the pager
		if (pagerRef != null && pagerRef.get() != null) {
			pagerRef.get().setEnabled(false);
		}

		playing = false;
		// The no-argument Handler binds to the Looper of the thread that builds the pager, so it
		// must be constructed on a thread that has one, normally the main thread.
		handler = new Handler();
		advanceTask = new Runnable() {
			@Override
			public void run() {
				if (pagerRef == null || pagerRef.get() == null) {
					return;
				}

				if (!playing) {
					return;
				}

				GameFragment fragment = (GameFragment) getPage(pagerRef.get().getCurrentItem());

				// The task reposts itself only inside this check, so the loop ends once no
				// fragment is registered for the current item.
				if (fragment != null) {
					if (fragment.canAdvance()) {
						fragment.showNextPage(fragment.getCurrentPage());
					}

					// reschedule itself while the current page exists
					handler.postDelayed(advanceTask, getGame().getTimeout());
				}
			}
		};
	}

	@Override
	protected BaseGameFragment<VocabularyLoader> createFragment(int position, Bundle extras) {
		return new GameFragment();
	}

	@Override
	public int getPageCount() {
		return 4;
	}

	@Override
	protected VocabularyLoader createGame(Context context, int pageType) {
		return new VocabularyLoader(this, context, this.pageType, config, pageType);
	}

	@Override
	protected void onPagerAttached(UserViewPager pager) {
		super.onPagerAttached(pager);
		pager.setPagingEnabled(false);
	}

	@Override
	protected void computeLayout(int widthPixels, int heightPixels) {
		int imageBox = Math.min(widthPixels, heightPixels);
		setLayoutSize(imageBox, imageBox);
	}

	@Override
	public void reset() {
		super.reset();
		AppGlobal.requireInstance().getSoundManager().destroyBanner();
	}

	@Override
	public void pause() {
		super.pause();

		playing = true;
		// Clearing first keeps a single pending step when pause is called again, instead of
		// stacking a second timer.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(advanceTask, getGame().getTimeout());

		GameFragment fragment = (GameFragment) getPage(0);
		if (fragment != null) {
			fragment.setPlaying(false);
		}
	}

	@Override
	public void pauseSpeaking() {
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void resume() {
		super.resume();
		playing = false;
		handler.removeCallbacksAndMessages(null);
	}
}
