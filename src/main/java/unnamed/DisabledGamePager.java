/*
 * Hosts a MatchWordsPanel game whose pages are GameHelpFragments, with paging turned off once a
 * pager is attached.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.norvotix.base.ui.components.UserViewPager;

public final class DisabledGamePager extends GamePager<MatchWordsPanel> {

	public DisabledGamePager(int pagePos, ContentIndexer config) {
		super(pagePos, config);

		if (pagerRef != null && pagerRef.get() != null) {
			pagerRef.get().setEnabled(false);
		}
	}

	@Override
	protected BaseGameFragment<MatchWordsPanel> createFragment(int position, Bundle extras) {
		return new GameHelpFragment();
	}

	@Override
	public int getPageCount() {
		return 4;
	}

	@Override
	protected MatchWordsPanel createGame(Context context, int pageType) {
		return new MatchWordsPanel(this, context, this.pageType, config, pageType);
	}

	@Override
	protected void onPagerAttached(UserViewPager pager) {
		super.onPagerAttached(pager);
		pager.setPagingEnabled(false);
	}

	@Override
	protected void computeLayout(int widthPixels, int heightPixels) {
		// The layout size is zero in both directions whatever space is offered, so getLayoutWidth
		// and getLayoutHeight report 0 for this pager.
		setLayoutSize(0, 0);
	}
}
