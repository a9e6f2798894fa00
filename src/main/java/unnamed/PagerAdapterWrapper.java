/*
 * Decorates a PagerAdapter by forwarding every item, title, width, position, state, update-cycle
 * and observer call to the adapter given at construction. A subclass overrides only the calls it
 * changes and reaches the inner adapter through getWrapped. Observers are stored on the inner
 * adapter, so change notifications raised there reach anything registered through the wrapper.
 */
package unnamed;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter that hands every call to the wrapped PagerAdapter, so subclasses can override only the calls they
 * need to change.
 */
public class PagerAdapterWrapper extends PagerAdapter {
    /**
     * Every overridden call is forwarded to this adapter; it is fixed for the wrapper's lifetime.
     */
    private final PagerAdapter wrapped;

    /**
     * Protected, so instances come from subclasses or from this package.
     */
    protected PagerAdapterWrapper(PagerAdapter wrapped) {
        this.wrapped = wrapped;
    }

    public PagerAdapter getWrapped() {
        return wrapped;
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return wrapped.isViewFromObject(view, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return wrapped.getPageTitle(position);
    }

    @Override
    public float getPageWidth(int position) {
        return wrapped.getPageWidth(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return wrapped.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return wrapped.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        wrapped.destroyItem(container, position, object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        wrapped.setPrimaryItem(container, position, object);
    }

    @Override
    public void notifyDataSetChanged() {
        // Notifies the pager attached to the wrapper, then the wrapped adapter's observers, because
        // registration is forwarded too.
        super.notifyDataSetChanged();
        wrapped.notifyDataSetChanged();
    }

    /**
     * Observers are added to the wrapped adapter, not to this one, so a notifyDataSetChanged
     * called directly on the wrapped adapter still reaches them.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        wrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrapped.unregisterDataSetObserver(observer);
    }

    /**
     * Saved and restored state belongs to the wrapped adapter, so the wrapper adds nothing of its
     * own to the Parcelable.
     */
    @Override
    public Parcelable saveState() {
        return wrapped.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        wrapped.restoreState(state, loader);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        wrapped.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        wrapped.finishUpdate(container);
    }
}
