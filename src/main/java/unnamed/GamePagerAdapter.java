/*
 * Feeds a ViewPager with fragments for every vocabulary entry plus two optional extra pages: one
 * inserted at a random interior position and one appended after all others. toDataPosition maps
 * page positions to entry positions and toAdapterPosition maps them back, both skipping the
 * inserted page. getItem builds fragments and instantiateItem receives the ones the superclass
 * hands back; both record them weakly in holderRefs by page position and push the page position,
 * entry position and page listener into them. notifyDataSetChanged resets every cached fragment,
 * empties the cache and recounts the pages from the source, keeping the random position.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.Random;

public class GamePagerAdapter extends FragmentStatePagerAdapter {

    private final WeakReference<ControlFragment.PageListener> listenerRef;
    private final WeakReference<VocabularyLoader> sourceRef;
    private final SparseArray<WeakReference<ControlFragment>> holderRefs;

    private final boolean randomEnabled;
    private int randomIndex;
    private int count;

    private boolean reviewEnabled;
    private int reviewIndex;

    public GamePagerAdapter(FragmentManager host, VocabularyLoader source,
                     ControlFragment.PageListener listener, boolean randomEnabled, boolean reviewEnabled) {

        super(host);
        this.sourceRef = new WeakReference<>(source);
        this.count = source.getMax();
        this.holderRefs = new SparseArray<>(count);
        this.listenerRef = new WeakReference<>(listener);

        this.randomEnabled = randomEnabled;
        if (this.randomEnabled) {
            // nextInt(count - 2) + 1 yields 1 to getMax() - 2, so the random page is never first
            // and never follows the last entry. getMax() must be at least 3 or nextInt rejects the
            // bound. With 5 entries and a roll of 1, the page sits at 2 and count becomes 6.
            this.randomIndex = new Random().nextInt(count - 2) + 1;
            count += 1;
        } else {
            this.randomIndex = -1;
        }

        this.reviewEnabled = reviewEnabled;
        if (this.reviewEnabled) {
            // The review page takes the index after all other pages; in the example above it is 6
            // and count ends at 7.
            this.reviewIndex = count;
            count += 1;
        } else {
            this.reviewIndex = -1;
        }
    }

    public ControlFragment getCachedFragment(int position) {
        WeakReference<ControlFragment> ref = holderRefs.get(position);
        return ref != null ? ref.get() : null;
    }

    public boolean isRandomPage(int p) {
        return randomEnabled && p == randomIndex;
    }

    public boolean isReviewPage(int p) {
        return reviewEnabled && p == reviewIndex;
    }

    /**
     * Returns -1 for either extra page and shifts positions past the random page back by one; with
     * the random page at 2, page 1 gives 1, page 2 gives -1 and page 3 gives 2.
     */
    public int toDataPosition(int p) {
        if (p == reviewIndex || p == randomIndex)
            return -1;
        else if (!randomEnabled || p < randomIndex)
            return p;
        else
            return p - 1;
    }

    /**
     * Inverse of toDataPosition for entry positions: with the random page at 2, entry 2 maps to
     * page 3.
     */
    public int toAdapterPosition(int p) {
        if (!randomEnabled || p < randomIndex)
            return p;
        else
            return p + 1;
    }

    public int getRandomIndex() {
        return randomIndex;
    }

    /**
     * count - 1 is the review page because it is always last; notifyDataSetChanged then recounts
     * from the source anyway, now without the review page.
     */
    public void removeReviewPage() {
        if (!reviewEnabled) return;

        reviewEnabled = false;
        reviewIndex = -1;

        int pos = count - 1;
        holderRefs.delete(pos);
        count = pos;
        notifyDataSetChanged();
    }

    /**
     * Changes the page mapping at once but sends no notification to the pager.
     */
    public void setRandomIndex(int randomIndex) {
        this.randomIndex = randomIndex;
    }

    @Override
    public void notifyDataSetChanged() {
        // Without the source the count cannot be rebuilt, so the whole refresh, including the
        // pager notification, is skipped.
        if (sourceRef.get() == null) return;

        releaseFragments();
        holderRefs.clear();

        count = sourceRef.get().getMax();

        if (randomEnabled)
            count += 1;

        if (reviewEnabled) {
            reviewIndex = count;
            count += 1;
        }

        super.notifyDataSetChanged();
    }

    private void releaseFragments() {
        for (int i = 0 ; i < holderRefs.size() ; i++) {
            WeakReference<ControlFragment> ref = holderRefs.valueAt(i);

            if (ref != null && ref.get() != null)
                ref.get().resetState();
        }
    }

    @Override
    public Fragment getItem(int position) {
        // A fragment still held weakly is reused; otherwise a new one is created and cached for
        // this position.
        WeakReference<ControlFragment> ref = holderRefs.get(position);
        ControlFragment fragment = ref != null ? ref.get() : null;

        if (fragment == null)
            fragment = createFragment(position);

        fragment.setPosition(position);
        fragment.setListener(listenerRef.get());
        fragment.setWPosition(toDataPosition(position));
        return fragment;
    }

    private ControlFragment createFragment(int position) {
        ControlFragment fragment;

        // The page type follows the position: the random page, the review page, or an entry page.
        if (randomEnabled && position == randomIndex)
            fragment = new AdCardFragment();
        else if (reviewEnabled && position == reviewIndex)
            fragment = new LivesFragment();
        else
            fragment = new PlayerControlsFragment();

        holderRefs.append(position, new WeakReference<ControlFragment>(fragment));
        return fragment;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment it restored from saved state rather than one from
        // getItem, so the fragment is reconfigured and its cache entry replaced.
        ControlFragment f = (ControlFragment) super.instantiateItem(container, position);
        f.setPosition(position);
        f.setWPosition(toDataPosition(position));
        f.setListener(listenerRef.get());
        holderRefs.put(position, new WeakReference<>(f));
        return f;
    }

    @Override
    public float getPageWidth(int position) {
        return 1f;
    }
}
