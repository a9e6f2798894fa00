/*
 * Hosts a FindImagePage game in CardGridFragment pages, sized as a square derived from the
 * available area and not swipeable once attached.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.norvotix.base.ui.components.UserViewPager;

// adjust game page proportionately to the context size
public class ScaledGamePager extends GamePager<FindImagePage> {

	public ScaledGamePager(int pagePos, ContentIndexer config) {
		super(pagePos, config);
	}

	@Override
	protected BaseGameFragment<FindImagePage> createFragment(int position, Bundle extras) {
		return new CardGridFragment();
	}

	@Override
	public int getPageCount() {
		return 4;
	}

	@Override
	protected FindImagePage createGame(Context context, int pageType) {
		return new FindImagePage(this, context, this.pageType, config, pageType);
	}

	@Override
	protected void onPagerAttached(UserViewPager pager) {
		super.onPagerAttached(pager);
		pager.setPagingEnabled(false);
	}

	@Override
	protected void computeLayout(int widthPixels, int heightPixels) {
		// Integer halving and truncation apply to each side separately: for 720 by 1280,
		// 360-72=288 and 640-256=384, so the side is 384.
		int imageBox = Math.max(
				widthPixels / 2 - (int) (widthPixels * 0.1),
				heightPixels / 2 - (int) (heightPixels * 0.2));

		setLayoutSize(imageBox, imageBox);
	}
}
