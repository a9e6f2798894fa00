/*
 * Hosts a LetterLoader game shown through LetterGameFragment pages, with swiping disabled once a
 * pager is attached.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.norvotix.base.ui.components.UserViewPager;

public final class FixedGamePager extends GamePager<LetterLoader> {

	public FixedGamePager(int pagePos, ContentIndexer config) {
		super(pagePos, config);
	}

	@Override
	protected BaseGameFragment<LetterLoader> createFragment(int position, Bundle extras) {
		return new LetterGameFragment();
	}

	@Override
	public int getPageCount() {
		return 4;
	}

	@Override
	protected LetterLoader createGame(Context context, int pageType) {
		return new LetterLoader(this, context, this.pageType, config, pageType);
	}

	@Override
	protected void onPagerAttached(UserViewPager pager) {
		super.onPagerAttached(pager);
		pager.setPagingEnabled(false);
	}

	@Override
	protected void computeLayout(int widthPixels, int heightPixels) {
		// The page box is a square sized by the shorter side: for 1080 by 1920 pixels, both width
		// and height become 1080.
		int imageBox = Math.min(widthPixels, heightPixels);
		setLayoutSize(imageBox, imageBox);
	}
}
