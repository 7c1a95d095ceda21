/*
 * Backs an ExpandableListView of records grouped by type: typeList gives one group per type, and
 * emrLists at the same index holds that group's records, so both lists must line up in size and
 * order. Group rows show the type icon, the name and an up or down arrow for the expanded state;
 * child rows show a type label, an image, the doctor and a date. Both kinds of row tag themselves
 * with their group and child positions under two keys, with -1 as the child position on group
 * rows. Tapping a record image asks the hosting screen to show it large.
 */
package com.valtaren.valtaren.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.Emr;
import com.valtaren.valtaren.model.EmrType;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.ui.patient.ActivityEmrListNew;

import java.util.List;

public class EmrListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<EmrType> typeList;
    private List<List<Emr>> emrLists;

    public EmrListAdapter(Context context, List<List<Emr>> emrLists, List<EmrType> typeList) {
        this.context = context;
        this.emrLists = emrLists;
        this.typeList = typeList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Indexes emrLists by group first, then by child within that group.
        return emrLists.get(groupPosition).get(childPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return emrLists.get(groupPosition).size();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within a group, so the same id appears in different groups.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        final Emr emr = emrLists.get(groupPosition).get(childPosition);
        ChildHolder childHolder;
        // Only a fresh row is inflated and looked up; a recycled row returns its holder from the
        // plain tag.
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.activity_emr_list_item, parent, false);
            childHolder = new ChildHolder();
            childHolder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
            childHolder.img = (ImageView) convertView.findViewById(R.id.img);
            childHolder.tvDoctor = (TextView) convertView.findViewById(R.id.tv_doctor);
            childHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }

        // The label comes from each record's own type code through a static lookup on User, not
        // from the group.
        childHolder.tvType.setText(User.getReportTypeStr(emr.getRecordType()));
        BaseActivity.loadImage(context, false, emr.getPhotoPath(), childHolder.img);

        // A new listener is attached on every bind so it captures this row's record; the cast
        // requires the context to be ActivityEmrListNew, and a record without a photo path ignores
        // the tap.
        childHolder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context != null && emr.getPhotoPath() != null) {
                    ((ActivityEmrListNew) (context)).showBigImg(v, emr.getPhotoPath());
                }
            }
        });
        childHolder.tvDoctor.setText(emr.getDoctorName());
        childHolder.tvDate.setText(emr.getRecordDate());
        // Keyed tags are stored apart from the holder set with setTag(Object), so both survive;
        // they let code reading the row find which group and child it shows.
        convertView.setTag(R.id.tag_i, groupPosition);
        convertView.setTag(R.id.tag_j, childPosition);
        return convertView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return typeList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return typeList.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        EmrType emrType = typeList.get(groupPosition);
        final GroupHolder groupHolder;
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.emr_type_item, parent, false);
            groupHolder = new GroupHolder();
            groupHolder.imgTypeIcon = (ImageView) convertView.findViewById(R.id.imgTypeIcon);
            groupHolder.tvTypeName = (TextView) convertView.findViewById(R.id.tvTypeName);
            groupHolder.imgDir = (ImageView) convertView.findViewById(R.id.imgDir);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        groupHolder.imgTypeIcon.setImageResource(emrType.getTypeIcon());

        groupHolder.tvTypeName.setText(emrType.getTypeName());
        // The arrow follows the expanded state passed in, so it is reset on every bind of a
        // recycled group row.
        if (isExpanded) {
            groupHolder.imgDir.setImageResource(R.drawable.dir_up);
        } else {
            groupHolder.imgDir.setImageResource(R.drawable.dir_down);
        }
        convertView.setTag(R.id.tag_i, groupPosition);
        // -1 marks a group row, since no child position is negative.
        convertView.setTag(R.id.tag_j, -1);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    // 所有的item的子项都可以点击
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holder for group rows, kept in the plain tag of each inflated group view.
     */
    class GroupHolder {
        TextView tvTypeName;
        ImageView imgDir, imgTypeIcon;
    }

    class ChildHolder {
        TextView tvType, tvDoctor, tvDate;
        ImageView img;
    }

}
