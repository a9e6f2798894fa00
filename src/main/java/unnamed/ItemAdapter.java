/*
 * Lists the children of one node of a navigation tree and lets callers move down into a child with
 * pushLevel or up to the parent with popLevel, each of which refreshes the list. Row views come
 * from a weakly held ViewFactory, which receives the item's position field as its id and the item
 * type chosen by getItemViewType. Each produced view is tagged with that id and recorded weakly in
 * viewCache, which is emptied on every refresh.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;

public class ItemAdapter extends BaseAdapter {

    public interface ViewFactory {

        View createView(int iid, View reuse, ViewGroup parent,
                        NavDrawerController.NavItem.ItemType type);
    }

    private NavDrawerController.NavItem data;
    private final WeakReference<ViewFactory> factoryRef;
    private final SparseArray<WeakReference<View>> viewCache;

    public ItemAdapter(ViewFactory factory, NavDrawerController.NavItem root) {
        super();

        this.data = root;
        this.factoryRef = new WeakReference<>(factory);
        this.viewCache = new SparseArray<>();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        this.viewCache.clear();
    }

    public boolean popLevel() {
        // At the root there is no parent, so nothing changes and false is returned.
        if (data.parent == null)
            return false;

        data = data.parent;
        notifyDataSetChanged();
        return true;
    }

    public boolean pushLevel(NavDrawerController.NavItem item) {
        // Only items with children can become the current level.
        if (item.childCount() <= 0)
            return false;

        data = item;
        notifyDataSetChanged();
        return true;
    }

    public NavDrawerController.NavItem getCurrent() {
        return data;
    }

    /**
     * Searches only the current level's direct children, matching the position field rather than
     * the list index.
     */
    public NavDrawerController.NavItem findById(int iid) {
        for (int i = 0 ; i < data.childCount() ; i++) {
            NavDrawerController.NavItem item = data.getChild(i);

            if (item != null && item.position == iid)
                return item;
        }

        return null;
    }

    @Override
    public int getCount() {
        return data.childCount();
    }

    @Override
    public Object getItem(int position) {
        return data.getChild(position);
    }

    @Override
    public long getItemId(int position) {
        NavDrawerController.NavItem item = data.getChild(position);
        // A missing child yields id 0.
        return item != null ? item.position : 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewParent) {
        int iid = (int) getItemId(position);
        ViewFactory factory = factoryRef != null ? factoryRef.get() : null;

        View result = factory != null ? factory.createView(iid, view, viewParent,
                NavDrawerController.NavItem.ItemType.values()[getItemViewType(position)]) : null;

        if (result != null) {
            result.setTag(iid);
            viewCache.put(iid, new WeakReference<>(result));
        }

        return result;
    }

    @Override
    public int getItemViewType(int position) {
        NavDrawerController.NavItem item = data.getChild(position);
        return item != null ? item.type.ordinal() : NavDrawerController.NavItem.ItemType.IT_DEFAULT.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return NavDrawerController.NavItem.ItemType.values().length;
    }
}
