/*
 * Abstract controller that drives a navigation drawer whose ListView shows a tree of NavItem
 * entries. Subclasses build the tree in populateRoot and map list ids or positions to items in
 * findItem. The controller is also the ItemAdapter's view factory. A click travels from
 * ItemClickHandler to onItemClicked and then to adapter.pushLevel; when that returns false,
 * selectItem is posted to a Handler, which notifies the weakly held listener and applies the
 * item's action. Drawer events go first to the toggle and then to the listener. setupToggle must
 * run before attachDrawer, because attachDrawer calls syncState on the toggle without a null
 * check.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvotix.base.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class NavDrawerController implements DrawerLayout.DrawerListener, ItemAdapter.ViewFactory {
    // Held weakly so the controller does not keep the listener alive; every callback checks get()
    // for null before using it.
    private final WeakReference<NavDrawerListener> listener;
    private final Context context;

    // Replaced by resetListView and set to null by release.
    protected ItemAdapter adapter;
    private DrawerLayout drawerLayout;
    protected NavItem rootItem;

    protected Context getContext() {
        return context;
    }

    // Stays null until setupToggle runs; every delegating method except attachDrawer checks for
    // null first.
    public ActionBarDrawerToggle drawerToggle;

    // populateRoot is abstract and runs here, before the subclass constructor body, so a
    // subclass's own fields are still unset when it fills the tree.
    public NavDrawerController(Context context, NavDrawerListener listener) {
        this.listener = new WeakReference<>(listener);
        this.context = context;
        this.drawerToggle = null;

        this.rootItem = new NavItem(0, "", -1);
        populateRoot(this.rootItem);
        this.adapter = new ItemAdapter(this, this.rootItem);
    }

    public void setupToggle(Activity activity, DrawerLayout layout, int openResId, int closeResId) {
        drawerToggle = new ActionBarDrawerToggle(activity, layout, openResId, closeResId);
    }

    // Precondition: setupToggle has already run; otherwise the syncState call below dereferences a
    // null toggle.
    protected void attachDrawer(DrawerLayout drawerLayout) {
        drawerLayout.addDrawerListener(this);
        this.drawerLayout = drawerLayout;
        this.drawerToggle.syncState();
    }

    protected void setupListView(ListView listView) {
        listView.setOnItemClickListener(new ItemClickHandler(this));
        listView.setAdapter(this.adapter);
    }

    // Builds a fresh tree and adapter and hands the new adapter to the list. The old adapter still
    // refers to the discarded root, so reusing it would show stale rows.
    protected void resetListView(ListView listView) {
        rootItem = new NavItem(0, "", -1);
        populateRoot(this.rootItem);
        adapter = new ItemAdapter(this, this.rootItem);
        listView.setAdapter(adapter);
    }

    public void setListEnabled(ListView listView, boolean enabled) {
        listView.setEnabled(enabled);
    }

    // The home button is offered to the adapter first; a true result from popLevel consumes the
    // press. Other items, or a home press the adapter declines, go to the toggle. Without a toggle
    // the result is false.
    public boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (adapter.popLevel())
                return true;
        }
        if (drawerToggle != null)
            return drawerToggle.onOptionsItemSelected(item);
        return false;
    }

    public void syncState() {
        if (drawerToggle != null)
            drawerToggle.syncState();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (drawerToggle != null)
            drawerToggle.onConfigurationChanged(newConfig);
    }

    // Only the position of the adapter's current item is saved, under "siNDLPos".
    public void saveState(Bundle bundle) {
        NavItem item = adapter.getCurrent();
        bundle.putInt("siNDLPos", item.position);
    }

    // A null bundle, a missing key (-1) or position 0 (the root's position) leaves the adapter
    // where it is. For example, a saved 3 calls findItem(3) and pushes that item.
    public void restoreState(Bundle bundle) {
        if (bundle == null)
            return;
        int pos = bundle.getInt("siNDLPos", -1);
        if (pos <= 0)
            return;
        NavItem item = findItem(pos);
        adapter.pushLevel(item);
    }

    // Fields are cleared and the drawer listener is unregistered from the drawer layout.
    protected void release() {
        if (drawerLayout != null)
            drawerLayout.removeDrawerListener(this);
        adapter = null;
        drawerToggle = null;
        drawerLayout = null;
    }

    public void openDrawer() {
        setDrawerOpen(true);
    }

    // The flag is passed to DrawerLayout as its animate argument: true slides the drawer open and
    // false opens it at once. Both call syncState so the toggle icon matches.
    public void setDrawerOpen(boolean open) {
        if (drawerLayout == null)
            return;
        drawerLayout.openDrawer(Gravity.START, open);
        syncState();
    }

    public void closeDrawer() {
        setDrawerClosed(true);
    }

    // As with setDrawerOpen, the flag is the animate argument of closeDrawer, not a choice of
    // whether to close.
    public void setDrawerClosed(boolean closed) {
        if (drawerLayout == null)
            return;
        drawerLayout.closeDrawer(GravityCompat.START, closed);
        syncState();
    }

    public boolean isDrawerOpen() {
        if (drawerLayout == null)
            return false;
        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        if (drawerToggle != null)
            drawerToggle.onDrawerSlide(drawerView, slideOffset);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        if (drawerToggle != null)
            drawerToggle.onDrawerOpened(drawerView);
        if (listener != null && listener.get() != null)
            listener.get().onNavDrawerOpened();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Pushing the root on every close means the next opening starts at the top level, whatever
        // submenu was showing.
        adapter.pushLevel(rootItem);
        if (drawerToggle != null)
            drawerToggle.onDrawerClosed(drawerView);
        if (listener != null && listener.get() != null)
            listener.get().onNavDrawerClosed();
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    // Subclasses fill the root with NavItem.addItem and addSeparator and resolve ids back to
    // items. findItem may return null, and every caller except restoreState checks for that.
    protected abstract void populateRoot(NavItem rootItem);
    protected abstract NavItem findItem(int position);

    // Called from onItemClicked when pushLevel accepts the item; the default does nothing.
    protected void onItemReselected(NavItem navItem) {

    }

    // Handler() binds to the calling thread's looper, so this must run on a looper thread. Posting
    // defers the selection until the current click dispatch has finished.
    protected void scheduleItemSelection(final NavItem item, final View view) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                NavDrawerController.this.selectItem(item.position, item);
            }
        });
    }

    // The listener hears of the selection before the action runs. INM_CLOSE and the default branch
    // close all drawers, INM_RETURN goes back to the root level, and INM_STAY leaves the drawer as
    // it is.
    protected void selectItem(int position, NavItem item) {
        if (listener != null && listener.get() != null)
            listener.get().onNavDrawerListOptionSelected(position);

        switch (item.action) {
            case INM_CLOSE:
                if (drawerLayout != null) drawerLayout.closeDrawers();
                break;
            case INM_RETURN:
                if (adapter != null) adapter.pushLevel(rootItem);
                break;
            case INM_STAY:
                break;
            default:
                if (drawerLayout != null) drawerLayout.closeDrawers();
                break;
        }
    }

    protected String getString2(int resId) {
        return context.getString(resId);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent, NavItem.ItemType type) {
        // A layout is inflated only when no recycled view is supplied; each ItemType has its own
        // layout.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int layout = -1;
            switch (type) {
                case IT_DEFAULT:
                    layout = R.layout.view_navigation_item;
                    break;
                case IT_SEPARATOR:
                    layout = R.layout.view_navigation_item_separator;
                    break;
                case IT_SWITCH:
                    layout = R.layout.view_navigation_item_switch;
                    break;
                case IT_BACK:
                    layout = R.layout.view_navigation_item_back;
                    break;
            }
            convertView = inflater.inflate(layout, parent, false);
        }
        // Separator, switch and back rows are returned as inflated with no data bound; only
        // IT_DEFAULT rows get icon, title and chevron.
        if (type != NavItem.ItemType.IT_DEFAULT) {
            return convertView;
        }
        NavItem item = findItem(position);
        if (item == null)
            return null;

        ImageView icon = (ImageView) convertView.findViewById(R.id.navIcon);
        TextView title = (TextView) convertView.findViewById(R.id.navText);
        ImageView disc  = (ImageView) convertView.findViewById(R.id.disc);

        icon.setImageResource(item.iconRes);
        title.setText(item.title);
        title.setTextColor(AppUtils.getColorCompat(context, R.color.drawer_item_tc));
        disc.setImageResource(R.drawable.ic_chevron_right);
        // INVISIBLE rather than GONE keeps the chevron's space, so the rows stay aligned; the
        // chevron shows only when the item has children.
        disc.setVisibility(item.childCount() > 0 ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    // Tree node for one drawer row. position is the key used by findItem, findChildByPosition and
    // saved state, and action defaults to INM_CLOSE.
    public static final class NavItem {
        public static enum ItemAction {
            INM_CLOSE,
            INM_RETURN,
            INM_STAY
        }

        public static enum  ItemType {
            IT_DEFAULT,
            IT_SWITCH,
            IT_SEPARATOR,
            IT_BACK
        }

        public final int position;
        public final String title;
        public final int iconRes;
        public ItemType type;
        public NavItem parent;
        public ItemAction action;
        public List<NavItem> children;

        public NavItem(int position, String title, int iconRes, ItemType type) {
            this.parent = null;
            this.position = position;
            this.title = title;
            this.iconRes = iconRes;
            this.type = type;
            this.children = new ArrayList<NavItem>();
            this.action = ItemAction.INM_CLOSE;
        }

        public NavItem(int position, String title, int iconRes) {
            this(position, title, iconRes, ItemType.IT_DEFAULT);
        }

        /**
         * Uses the given list itself as the children and sets each entry's parent to this item. A
         * null list leaves the empty list created by the four-argument constructor.
         */
        public NavItem(int position, String title, int iconRes, List<NavItem> children) {
            this(position, title, iconRes, ItemType.IT_DEFAULT);
            if (children != null)
                this.children = children;
            else
                this.children.clear();
            for (int i = 0; i < this.children.size(); i++) {
                this.children.get(i).parent = this;
            }
        }

        /**
         * Separator node: position -1, no title, and a null children list. findChildByPosition
         * checks for that null, while childCount and getChild expect a list.
         */
        public NavItem() {
            this.type = ItemType.IT_SEPARATOR;
            this.position = -1;
            this.title = null;
            this.parent = null;
            this.iconRes = 0;
            this.children = null;
            this.action = ItemAction.INM_CLOSE;
        }

        /**
         * The type is set after construction because the children constructor always sets
         * IT_DEFAULT.
         */
        public NavItem addItem(int pos, String title, int iconRes, ItemType type, List<NavItem> children) {
            NavItem item = new NavItem(pos, title, iconRes, children);
            item.parent = this;
            item.type = type;
            this.children.add(item);
            return item;
        }

        public void addSeparator() {
            NavItem item = new NavItem();
            item.parent = this;
            this.children.add(item);
        }

        public void setAction(ItemAction action) {
            this.action = action;
        }

        public int childCount() {
            return this.children.size();
        }

        /**
         * An index out of range gives null instead of throwing.
         */
        public NavItem getChild(int index) {
            if (index < 0 || index >= this.children.size())
                return null;
            return this.children.get(index);
        }

        /**
         * Searches only the direct children and returns the first match; null entries are skipped.
         */
        public NavItem findChildByPosition(int position) {
            if (this.children == null)
                return null;
            for (NavItem item : this.children) {
                if (item != null && item.position == position)
                    return item;
            }
            return null;
        }
    }

    // Holds the controller weakly, so a list that outlives the controller does not keep it alive.
    static final class ItemClickHandler implements ListView.OnItemClickListener {
        public final WeakReference<NavDrawerController> owner;

        public ItemClickHandler(NavDrawerController context) {
            owner = new WeakReference<>(context);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (owner != null && owner.get() != null) {
                // The row id supplied by the adapter, not the list position, is the key passed on
                // to findItem.
                owner.get().onItemClicked(id, view);
            }
        }
    }

    // pushLevel false means the item is handled as a selection, posted for later; true sends it to
    // onItemReselected instead.
    private void onItemClicked(long id, View view) {
        NavItem item = findItem((int) id);
        if (item != null) {
            if (!adapter.pushLevel(item))
                scheduleItemSelection(item, view);
            else
                onItemReselected(item);
        }
    }

    // Receives drawer open and close events and the position of each selected item.
    public interface NavDrawerListener {
        void onNavDrawerClosed();
        void onNavDrawerOpened();
        void onNavDrawerListOptionSelected(int position);
    }
}
