/*
 * Hosts a ChooseWordLoader game in ChoiceGameFragment pages, with paging turned off on attach and
 * a square page sized to the shorter screen side.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.norvotix.base.ui.components.UserViewPager;

// page size is the smaller of the available width and height
public class MinSizeGamePager extends GamePager<ChooseWordLoader> {

	public MinSizeGamePager(int pagePos, ContentIndexer config) {
		super(pagePos, config);
	}

	@Override
	protected BaseGameFragment<ChooseWordLoader> createFragment(int position, Bundle extras) {
		return new ChoiceGameFragment();
	}

	@Override
	public int getPageCount() {
		return 4;
	}

	@Override
	protected ChooseWordLoader createGame(Context context, int pageType) {
		return new ChooseWordLoader(this, context, this.pageType, config, pageType);
	}

	@Override
	protected void onPagerAttached(UserViewPager pager) {
		super.onPagerAttached(pager);
		pager.setPagingEnabled(false);
	}

	@Override
	protected void computeLayout(int widthPixels, int heightPixels) {
		// In landscape at 1280 by 720 the square side is 720, so the page fits inside the area in
		// both directions.
		int imageBox = Math.min(widthPixels, heightPixels);
		setLayoutSize(imageBox, imageBox);
	}
}
