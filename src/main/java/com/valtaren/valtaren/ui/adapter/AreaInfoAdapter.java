/*
 * Shows area names as plain text rows, one row per string in the given list, and reuses recycled
 * rows through a ViewHolder kept in each view's tag.
 */
package com.valtaren.valtaren.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtaren.valtaren.R;

import java.util.List;

public class AreaInfoAdapter extends BaseAdapter {

    /**
     * Kept by reference, so the caller can change the names and call notifyDataSetChanged to
     * update the rows.
     */
    private List<String> areaNames;
    private Context context;

    public AreaInfoAdapter(Context context, List<String> areaNames) {
        this.context = context;
        this.areaNames = areaNames;
    }

    @Override
    public Object getItem(int position) {
        return areaNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position; no separate key is used.
        return position;
    }

    @Override
    public int getCount() {
        return areaNames.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        String info = areaNames.get(position);

        // A view is inflated only when no recycled one is offered; the text itself is set on every
        // bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.area_info_item_layout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvAdreaName = (TextView) convertView.findViewById(R.id.tvAreaName);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvAdreaName.setText(info);

        return convertView;
    }

    class ViewHolder {
        TextView tvAdreaName;
    }
}
