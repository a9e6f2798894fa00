/*
 * Hosts a ListenChoosePage game in CardsGameFragment pages. Each game is set to four choices, and
 * paging is disabled on attach.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.norvotix.base.ui.components.UserViewPager;

public final class ScaledBoostedGamePager extends GamePager<ListenChoosePage> {

	public ScaledBoostedGamePager(int pagePos, ContentIndexer config) {
		super(pagePos, config);
	}

	@Override
	protected BaseGameFragment<ListenChoosePage> createFragment(int position, Bundle extras) {
		return new CardsGameFragment();
	}

	@Override
	public int getPageCount() {
		return 4;
	}

	@Override
	protected ListenChoosePage createGame(Context context, int pageType) {
		ListenChoosePage game = new ListenChoosePage(this, context, this.pageType, config, pageType);
		game.setChoiceCount(4);

		return game;
	}

	@Override
	protected void onPagerAttached(UserViewPager pager) {
		super.onPagerAttached(pager);
		pager.setPagingEnabled(false);
	}

	@Override
	protected void computeLayout(int widthPixels, int heightPixels) {
		// The square side is the larger of about 40 percent of the width and 30 percent of the
		// height: for 1000 by 600, 500-100=400 and 300-120=180, so the side is 400.
		int imageBox = Math.max(
				widthPixels / 2 - (int) (widthPixels * 0.1),
				heightPixels / 2 - (int) (heightPixels * 0.2));

		setLayoutSize(imageBox, imageBox);
	}
}
