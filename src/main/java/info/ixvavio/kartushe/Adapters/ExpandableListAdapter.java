/*
 * Feeds an expandable list from a header list and a map from each header's text to its child
 * titles. Group order comes from the list, and children are found by looking up the header text in
 * the map, so two equal headers share one child list. Row views are inflated once and then reused,
 * with their text set again on every call.
 */
package info.ixvavio.kartushe.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import info.ixvavio.kartushe.R;

import java.util.HashMap;
import java.util.List;

/**
 * Two-level list of titles: headers and, under each, its children (the region picker).
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private List<String> _listDataHeader;
    /**
     * Keyed by header text, not by position. A header with no entry reports zero children, so the
     * list never expands it.
     */
    private HashMap<String, List<String>> _listDataChild;

    public ExpandableListAdapter(Context context, List<String> listDataHeader,
                                 HashMap<String, List<String>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Two lookups: the header at groupPosition, then that header's child list at
        // childPosition.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within one group, so children of different groups can share an id;
        // hasStableIds returns false accordingly.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(_context).inflate(R.layout.list_item, null);
        }
        ((TextView) convertView.findViewById(R.id.lblListItem)).setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<String> children = this._listDataChild.get(this._listDataHeader.get(groupPosition));
        // A header missing from the map counts as 0 children rather than failing.
        return children == null ? 0 : children.size();
    }

    /**
     * The child's place among all children, group after group: its index in a flat list filled in
     * that order, where titles may repeat.
     */
    public int flatChildPosition(int groupPosition, int childPosition) {
        // Adds the child counts of all earlier groups: with groups of 3 and 2 children, group 2
        // child 1 gives 1 + 3 + 2 = 6.
        int flat = childPosition;
        for (int g = 0; g < groupPosition; g++) {
            flat += getChildrenCount(g);
        }
        return flat;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null header list means zero groups.
        return this._listDataHeader == null ? 0 : this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(_context).inflate(R.layout.list_group, null);
        }
        TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
        // Bold is set again on each bind, since a reused view may come from any group.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
