package nt.cleanmydevice.adapters;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nt.cleanmydevice.R;
import nt.cleanmydevice.models.JunkGroup;
import nt.cleanmydevice.models.JunkInfo;

/**
 * Phone Clean's junk list: a row per JunkGroup, at the position of its type (the map's key), with
 * a checkbox for all its entries, and under it a row per JunkInfo with its own checkbox. Every
 * change of selection reports the selected byte total through the callback.
 */
public class JunkExpanderAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Keyed by position: getGroup looks up the key equal to the position, so the keys must run 0
     * to size-1. A missing key gives null and fails in getChildrenCount.
     */
    private HashMap<Integer, JunkGroup> mapJunkGroups;
    private JunkCallback junkCallback;

    public JunkExpanderAdapter(Context context, HashMap<Integer, JunkGroup> mapJunkGroups) {
        this.context = context;
        this.mapJunkGroups = mapJunkGroups;
    }

    /**
     * Must be set before updateJunkGround or any tap, since selectionChanged calls it with no null
     * check.
     */
    public void setJunkCallback(JunkCallback junkCallback) {
        this.junkCallback = junkCallback;
    }

    /**
     * Reports the new selected total at once.
     */
    public void updateJunkGround(HashMap<Integer, JunkGroup> mapJunkGroups) {
        this.mapJunkGroups = mapJunkGroups;
        selectionChanged();
    }

    /**
     * Every entry of every group, selected or not.
     */
    public List<JunkInfo> getAllJunk() {
        List<JunkInfo> junkInfos = new ArrayList<>();
        for (JunkGroup junkGroup : mapJunkGroups.values()) {
            junkInfos.addAll(junkGroup.getChildren());
        }
        return junkInfos;
    }

    /**
     * Redraws the checkboxes and reports the bytes of the selected entries.
     */
    private void selectionChanged() {
        // Redraws the group rows too, whose checkbox depends on their entries' selection.
        notifyDataSetChanged();
        long total = 0;
        for (JunkInfo junkInfo : getAllJunk()) {
            if (junkInfo.isSelected()) {
                // For example, selected entries of 1,000 and 2,500 bytes and an unselected one of
                // 4,000 report 3,500.
                total += junkInfo.getSize();
            }
        }
        junkCallback.totalSelected(total);
    }

    @Override
    public int getGroupCount() {
        return mapJunkGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getGroup(groupPosition).getChildren().size();
    }

    @Override
    public JunkGroup getGroup(int groupPosition) {
        return mapJunkGroups.get(groupPosition);
    }

    @Override
    public JunkInfo getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions; hasStableIds is false, so the list does not rely on them across
        // changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The group's checkbox is ticked while it has entries and all of them are selected; ticking it
     * selects or clears them all.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View row = inflate(convertView, R.layout.item_junk_group, parent);
        JunkGroup junkGroup = getGroup(groupPosition);
        // An empty group starts false and stays unchecked; with 3 entries and 2 selected it is
        // unchecked too.
        boolean allSelected = !junkGroup.getChildren().isEmpty();
        for (JunkInfo junkInfo : junkGroup.getChildren()) {
            allSelected &= junkInfo.isSelected();
        }
        // The size shown is the group's stored size, whatever is selected.
        CheckBox chkSelect = bindRow(row, junkGroup.getName(), junkGroup.getSize(), allSelected);
        // Set again on every bind because rows are reused; it captures this bind's group.
        chkSelect.setOnClickListener(v -> {
            for (JunkInfo junkInfo : junkGroup.getChildren()) {
                // By the time the click listener runs, the checkbox has already toggled, so
                // isChecked is the new state.
                junkInfo.setSelected(chkSelect.isChecked());
            }
            selectionChanged();
        });
        return row;
    }

    /**
     * Tapping the entry's row asks for its details; its checkbox selects it.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View row = inflate(convertView, R.layout.item_junk_child, parent);
        JunkInfo junkInfo = getChild(groupPosition, childPosition);
        ((ImageView) row.findViewById(R.id.img_icon)).setImageDrawable(junkInfo.getAppIcon());
        CheckBox chkSelect = bindRow(row, junkInfo.getName(), junkInfo.getSize(), junkInfo.isSelected());
        chkSelect.setOnClickListener(v -> {
            junkInfo.setSelected(chkSelect.isChecked());
            selectionChanged();
        });
        // The row's click listener fires for taps outside the checkbox, which has its own
        // listener.
        row.setOnClickListener(v -> junkCallback.detailsJunk(junkInfo));
        return row;
    }

    private View inflate(View convertView, int layoutId, ViewGroup parent) {
        // The list recycles group and child rows separately, so a reused row already has the right
        // layout.
        return convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    private CheckBox bindRow(View row, String name, long size, boolean checked) {
        ((TextView) row.findViewById(R.id.lbl_name)).setText(name);
        ((TextView) row.findViewById(R.id.lbl_size)).setText(Formatter.formatFileSize(context, size));
        CheckBox chkSelect = row.findViewById(R.id.chk_select);
        // setChecked fires no click listener, so binding never changes the selection.
        chkSelect.setChecked(checked);
        return chkSelect;
    }

    public interface JunkCallback {
        void totalSelected(long total);

        void detailsJunk(JunkInfo junkInfo);
    }
}
