/*
 * Shows an expandable list of headers and their children, where tapping a child toggles its check
 * flag. Headers come from a list. Each header's children come from a map keyed by the header
 * object, so every lookup first takes the header at a group position and then reads the map. The
 * models' check flags are the only selection state. The click handler in getChildView changes them
 * in place, and both view methods paint rows from them, so whoever built the lists sees every
 * change. Checking a child flags its header; unchecking rebuilds the header flag from its
 * children.
 */
package info.ixvavio.kartushe.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import info.ixvavio.kartushe.Models.ExpandableCheckModels;
import info.ixvavio.kartushe.R;

import java.util.HashMap;
import java.util.List;

public class ExpandableCheckListAdapter extends BaseExpandableListAdapter {

    /**
     * Used only to reach the layout inflater when a row arrives without a recycled view.
     */
    private Context _context;
    private List<ExpandableCheckModels> _listDataHeader; // header titles
    // child items keyed by their header
    private HashMap<ExpandableCheckModels, List<ExpandableCheckModels>> _listDataChild;

    /**
     * Holds the header label bound most recently by getGroupView; each call overwrites it.
     */
    TextView lblListHeader;

    /**
     * The list and map are stored as given, so flags changed here show up in the caller's objects.
     * Every header in the list needs an entry in the map.
     */
    public ExpandableCheckListAdapter(Context context, List<ExpandableCheckModels> listDataHeader,
                                      HashMap<ExpandableCheckModels, List<ExpandableCheckModels>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // If the map has no list for this header, get returns null and this throws
        // NullPointerException; every other map lookup below works the same way.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final String childText = this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosition).title;

        // A recycled row already has the list_item layout, so only a fresh row is inflated.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // It is inflated with no parent, so layout parameters on the XML root element are not
            // applied.
            convertView = infalInflater.inflate(R.layout.list_item, null);
        }

        final TextView txtListChild = (TextView) convertView
                .findViewById(R.id.lblListItem);



        // Colour and icon are set in both branches because a recycled row still shows whatever the
        // previous child had.
        if ((_listDataChild.get(_listDataHeader.get(groupPosition)).get(childPosition).check)) {
            txtListChild.setBackgroundColor(Color.parseColor("#ffdd00"));
            txtListChild.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checked_ic, 0);
        }
        else {
            txtListChild.setBackgroundColor(Color.parseColor("#f1f0f0"));
            txtListChild.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // Each bind installs a new listener with the captured positions, so a recycled row acts on
        // the child it now shows.
        txtListChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checking a child also sets its header's flag; the header stays flagged while any
                // of its children is checked. The catch-all entry, the first child with id "0", is
                // not checked beside picked entries.
                if(!(_listDataChild.get(_listDataHeader.get(groupPosition)).get(childPosition).check)){
                    txtListChild.setBackgroundColor(Color.parseColor("#ffdd00"));
                    txtListChild.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checked_ic, 0);

                    ExpandableCheckModels subcat = _listDataChild.get(_listDataHeader.get(groupPosition)).get(childPosition);
                    subcat.check = true;

                    ExpandableCheckModels cat = _listDataHeader.get(groupPosition);
                    cat.check = true;

                    _listDataChild.get(_listDataHeader.get(groupPosition)).set(childPosition,subcat);
                    _listDataHeader.set(groupPosition,cat);

                    // This throws if group 0 has no children, because child 0 is read
                    // unconditionally on every check.
                    ExpandableCheckModels none = _listDataChild.get(_listDataHeader.get(0)).get(0);
                    // The identity test keeps a tap on the catch-all entry itself from clearing it
                    // right after it was set. notifyDataSetChanged redraws the catch-all row,
                    // which txtListChild does not point to.
                    if (none != subcat && "0".equals(none.id) && none.check) {
                        none.check = false;
                        _listDataHeader.get(0).check = false;
                        notifyDataSetChanged();
                    }
                }
                else{
                    // Unchecking clears the child and then lets its siblings decide the header
                    // flag.
                    txtListChild.setBackgroundColor(Color.parseColor("#f1f0f0"));
                    txtListChild.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    ExpandableCheckModels subcat = _listDataChild.get(_listDataHeader.get(groupPosition)).get(childPosition);
                    subcat.check = false;
                    _listDataChild.get(_listDataHeader.get(groupPosition)).set(childPosition,subcat);

                    ExpandableCheckModels cat = _listDataHeader.get(groupPosition);
                    cat.check = false;
                    // The header becomes the OR of all its children, including the one just
                    // cleared. With children [on, on], clearing the first leaves the header on;
                    // with [on, off], it turns the header off.
                    for (ExpandableCheckModels other : _listDataChild.get(cat)) {
                        cat.check |= other.check;
                    }

                    _listDataChild.get(_listDataHeader.get(groupPosition)).set(childPosition,subcat);
                    _listDataHeader.set(groupPosition,cat);
                }

            }
        });


        txtListChild.setText(childText);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        String headerTitle = this._listDataHeader.get(groupPosition).title;
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }

        // The header label is looked up again on every bind, and recycled group rows are included.
        lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(null, Typeface.BOLD);


        lblListHeader.setText(headerTitle);

        // The header background follows its flag and is set in both branches for recycled rows.
        if(_listDataHeader.get(groupPosition).check){
            lblListHeader.setBackgroundColor(Color.parseColor("#ffdd00"));
        }else{
            lblListHeader.setBackgroundColor(Color.parseColor("#c9c9c9"));
        }
        return convertView;
    }


    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Reporting every child as selectable lets the list deliver child clicks.
        return true;
    }
}
