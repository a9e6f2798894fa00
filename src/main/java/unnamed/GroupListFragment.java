/*
 * Shows one group of a vocabulary model as an expandable list, and briefly swaps a row's icon
 * image when a group is expanded or an icon is clicked. onCreate reads the group index from the
 * "arg0" argument that newInstance sets, takes the current game from AppGlobal and builds the
 * adapter. onCreateView binds that adapter only when this setup succeeded. Expansion and icon
 * clicks both lead to flashButton, which notifies the model, sets one image, and sets another
 * after 1100 ms; busyIds makes it ignore an id whose swap is still running. Rows call back through
 * a weakly held listener, which onDestroy releases.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.norvotix.base.R;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class GroupListFragment extends Fragment {
    private VocabularyLoader model = null;
    private int groupIndex = -1;
    private GroupedListAdapter adapter;
    private ExpandableListView listView;
    private WeakClickListener clickListener;
    /**
     * Ids whose icon swap is running. An id is added when the first image is set and removed by
     * the delayed runnable, so flashButton ignores that id in between.
     */
    private Set<Integer> busyIds;

    public GroupListFragment() {
        super();
    }

    public static GroupListFragment newInstance(int nGroupIndex) {
        GroupListFragment fragment = new GroupListFragment();

        // Update the arguments
        Bundle bundle = new Bundle();
        // The key must match the one read in onCreate. The platform keeps arguments across
        // re-creation, so the index survives it.
        bundle.putInt("arg0", nGroupIndex);

        // Attach the arguments to the fragment
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        busyIds = new HashSet<>();
        // Any failure here is swallowed: missing arguments, no current game, a game that is not a
        // VocabularyLoader, or a bad index. Any of these leaves adapter null, and onCreateView
        // then returns the bare layout with no list bound.
        try {
            groupIndex = getArguments().getInt("arg0");
            model = (VocabularyLoader) AppGlobal.requireInstance().getGameSession().getCurrentGame().getGame();
            // The listener is created before the adapter because the adapter receives it for its
            // row icons.
            clickListener = new WeakClickListener(this);
            Word group = model.getItemAt(groupIndex);
            adapter = new GroupedListAdapter(getActivity(), model.getState(), group.text, clickListener);
        } catch (Exception ignored) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(2131361949, container, false);
        if (adapter != null) {
            listView = (ExpandableListView) root.findViewById(R.id.listView);
            listView.setAdapter(adapter);
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning false keeps the list's default expand and collapse, which is what
                    // fires onGroupExpand below.
                    return false;
                }
            });

            listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    onGroupExpanded(groupPosition);
                }
            });

        }
        return root;
    }

    private void onIconClick(View view) {
        try {
            // The clicked view's tag must be an Integer item id. Any other tag makes the cast
            // throw, and the click is ignored.
            flashButton((int) view.getTag());
        } catch (Exception ignored) {
            // Ignore
        }
    }

    private void onGroupExpanded(int groupPosition) {
        if (adapter != null && model != null) {
            // Adapter groups are expected to be GlossaryGroup. A null group at this position means
            // there is nothing to flash.
            GlossaryParser.GlossaryGroup group = (GlossaryParser.GlossaryGroup) adapter.getGroup(groupPosition);
            if (group == null) {
                return;
            }

            flashButton(group.id);
        }
    }

    private void flashButton(final int id) {
        // Returning here also skips model.selectItem, so a repeat within the 1100 ms window does
        // not notify the model again.
        if (busyIds.contains(id)) {
            return;
        }

        try {
            // Notify the model
            model.selectItem(id);
            // Get the view
            View view = listView.findViewWithTag(id);

            // Detect type
            ImageButton image;
            // The view found by tag is either the button itself or a row that holds the button as
            // rowIcon. If no view has the tag, the lookup below throws, and the catch ends the
            // call.
            if (view instanceof ImageButton) {
                image = (ImageButton) view;
            } else {
                image = (ImageButton) view.findViewById(R.id.rowIcon);
            }

            // If the image is not found, cancel
            if (image == null) {
                return;
            }

            //Load anim asset
            image.setImageResource(2131165513);
            // The id is marked busy only once an image exists, so a row that is not on screen
            // leaves the id free.
            busyIds.add(id);

            // Delay
            final ImageButton finalImage = image;
            // A Handler created without arguments posts to the calling thread's looper, so the
            // runnable runs back on the UI thread that handled the click.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finalImage.setImageResource(2131165512);
                    busyIds.remove(id);
                }
            }, 1100);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (clickListener != null) {
            // Clearing the weak reference turns later clicks from rows still holding the listener
            // into no-ops.
            clickListener.release();
        }

        if (adapter != null) {
            adapter.clearData();
        }

        model = null;
    }

    static class WeakClickListener implements View.OnClickListener {
        private WeakReference<GroupListFragment> fragmentRef;

        WeakClickListener(GroupListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onClick(View view) {
            // fragmentRef is null after release, and the fragment may already have been collected.
            // In both cases the click is dropped.
            GroupListFragment fragment = fragmentRef != null ? fragmentRef.get() : null;
            if (fragment != null) {
                fragment.onIconClick(view);
            } else {
                release();
            }
        }

        /**
         * Called by onDestroy and onClick; after it, onClick does nothing because fragmentRef is
         * null.
         */
        public void release() {
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
            fragmentRef = null;
        }
    }
}
