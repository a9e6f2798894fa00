/*
 * Backs an expandable list where each group comes from splitting a definitions string with
 * GlossaryParser, and each group's children are the source's samples for that group's id. Groups
 * with a negative id are dropped while loading, and children are stored under the group's position
 * in the list, so group and child lookups share one index. Row views carry the group or entry id
 * as their tag and share one click listener, and child text is rendered as HTML with '/' delimited
 * spans colored in the link color. clearData drops all data and the context, after which view
 * requests return null.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvotix.base.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GroupedListAdapter extends BaseExpandableListAdapter {

    private List<GlossaryParser.GlossaryGroup> groups;
    private SparseArray<List<GlossaryParser.GlossaryEntry>> childrenMap;
    private final WeakReference<Context> contextRef;
    private final int linkColor;
    private View.OnClickListener clickListener;

    public GroupedListAdapter(Context context, GlossaryParser.GlossarySource source,
                              String definitions, View.OnClickListener clickListener) {

        contextRef = new WeakReference<>(context);
        this.clickListener = clickListener;

        loadData(source, definitions);
        linkColor = AppUtils.getResourceColor(context.getResources(), R.color.text_link);
    }

    private void loadData(GlossaryParser.GlossarySource source, String definitions) {
        // definitions.length() only sizes the initial capacity; the real number of groups can be
        // smaller.
        childrenMap = new SparseArray<>(definitions.length());
        groups = new ArrayList<>(definitions.length());

        int entryIndex = 0;
        for (GlossaryParser.GlossaryGroup group : GlossaryParser.splitIntoPhonemes(source, definitions)) {
            if (group.id < 0)
                continue;

            groups.add(group);
            List<GlossaryParser.GlossaryEntry> entries = source.getSamplesByPhonemeId(group.id);
            // Keyed by the running group index rather than by group.id, which keeps childrenMap
            // aligned with groups even after skipped entries.
            childrenMap.append(entryIndex++, entries);
        }
    }

    @Override
    public boolean hasStableIds() {
        // Group and child ids are the parser's ids, not list positions.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<GlossaryParser.GlossaryEntry> list = childrenMap.get(groupPosition);
        return list.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        List<GlossaryParser.GlossaryEntry> list = childrenMap.get(groupPosition);
        return list.get(childPosition).id;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean lastChild, View convertView, ViewGroup parent) {

        Context context = contextRef.get();
        // The context is held weakly; once it is collected or cleared by clearData, no row can be
        // built.
        if (context == null) return null;

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated without a parent, so layout params from the row's root element are not
            // applied.
            convertView = infalInflater.inflate(R.layout.definitions_list_item, null, true);
        }

        GlossaryParser.GlossaryEntry entry = (GlossaryParser.GlossaryEntry) getChild(groupPosition, childPosition);
        TextView textView = (TextView) convertView.findViewById(R.id.defText);
        ImageButton arrow = (ImageButton) convertView.findViewById(R.id.defArrow);

        textView.setText(Html.fromHtml(colorizeText(entry.text, linkColor)));
        // Both the row and its arrow are tagged with the entry id, so either view passed to the
        // shared click listener carries it.
        arrow.setTag(entry.id);

        convertView.setTag(entry.id);
        convertView.setOnClickListener(clickListener);
        arrow.setOnClickListener(clickListener);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group added in loadData has a list stored at the same index, since every add is
        // followed by an append.
        return childrenMap.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groups.get(groupPosition).id;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        Context context = contextRef.get();
        if (context == null) return null;

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = infalInflater.inflate(R.layout.definitions_list_group_item, parent, false);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.defText);
        ImageButton arrow = (ImageButton) convertView.findViewById(R.id.defArrow);
        GlossaryParser.GlossaryGroup header = (GlossaryParser.GlossaryGroup) getGroup(groupPosition);

        textView.setText(header.text);
        arrow.setTag(header.id);

        convertView.setTag(header.id);
        // Only the arrow gets the click listener here, unlike child rows, where the whole row gets
        // it too.
        arrow.setOnClickListener(clickListener);
        return convertView;
    }

    public void clearData() {
        groups.clear();
        childrenMap.clear();
        // Clearing the reference makes later getChildView and getGroupView calls return null.
        contextRef.clear();
        clickListener = null;
    }

    // wraps every pair of '/' delimited segments in a colored font tag
    private static String colorizeText(String t, int color) {
        // %06x prints the int in hex, which is eight digits for an opaque ARGB color, and
        // substring(2) drops the alpha byte: 0xFF3366CC becomes ff3366cc, then 3366CC.
        String c = String.format("%06x", color).substring(2).toUpperCase(Locale.ROOT);
        String b = "<font color=\"#" + c + "\">";
        String e = "</font>";

        StringBuilder sb = new StringBuilder(t);
        boolean begin = true;

        for (int i = 0 ; i < sb.length() ; i++) {
            if (sb.charAt(i) == '/') {
                // Slashes alternate between opening and closing tags: "a /b/ c" becomes "a <font
                // color="#3366CC">b</font> c". An odd number of slashes leaves the last tag open.
                sb.replace(i, i + 1, begin ? b : e);
                // Jumps past the inserted tag so its characters are not scanned again for slashes.
                i += begin ? b.length() : e.length();

                begin = !begin;
            }
        }

        return sb.toString();
    }
}
