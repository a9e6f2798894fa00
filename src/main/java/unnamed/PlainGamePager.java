/*
 * Hosts a PuzzleLoader game in PuzzleGameFragment pages on a square layout, with paging turned off
 * when a pager is attached.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.norvotix.base.ui.components.UserViewPager;

public final class PlainGamePager extends GamePager<PuzzleLoader> {

	public PlainGamePager(int pagePos, ContentIndexer config) {
		super(pagePos, config);
	}

	@Override
	protected BaseGameFragment<PuzzleLoader> createFragment(int position, Bundle extras) {
		return new PuzzleGameFragment();
	}

	@Override
	public int getPageCount() {
		return 4;
	}

	@Override
	protected PuzzleLoader createGame(Context context, int pageType) {
		return new PuzzleLoader(this, context, this.pageType, config, pageType);
	}

	@Override
	protected void onPagerAttached(UserViewPager pager) {
		super.onPagerAttached(pager);
		pager.setPagingEnabled(false);
	}

	@Override
	protected void computeLayout(int widthPixels, int heightPixels) {
		// boxSize is the shorter side, for example 720 for a 720 by 1280 area, and is used for
		// both width and height.
		int boxSize = Math.min(widthPixels, heightPixels);
		setLayoutSize(boxSize, boxSize);
	}
}
