/*
 * Binds each Discuss in a list to one ListView row: the commenter's name, the comment text with a
 * fixed marker removed, and, when a reply exists, the doctor's name and the reply in a section
 * that is hidden otherwise. Rows are recycled through a ViewHolder kept as the view's tag, so each
 * call to getView must reset every view it may have changed.
 */
package com.valtaren.valtaren.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.Discuss;

import java.util.List;

public class DiscussLiveAdapter extends BaseAdapter {
    private List<Discuss> discusses;
    private Context context;

    /**
     * The caller's list is stored as is, so getCount and getView always read its current contents.
     */
    public DiscussLiveAdapter(Context context, List<Discuss> discusses) {
        this.discusses = discusses;
        this.context = context;
    }

    @Override
    public Object getItem(int position) {
        return discusses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items ahead of it are
        // inserted or removed.
        return position;
    }

    @Override
    public int getCount() {
        return discusses.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Discuss discuss = discusses.get(position);
        ViewHolder viewHolder;
        // Inflation and the five lookups happen only for a fresh row; a recycled row gets its
        // holder back from the tag set below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.discuss_live_adapter, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvPatient = (TextView) convertView.findViewById(R.id.tvPatient);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            viewHolder.tvDoctor = (TextView) convertView.findViewById(R.id.tvDoctor);
            viewHolder.tvReply = (TextView) convertView.findViewById(R.id.tvReply);
            viewHolder.lilReply = (LinearLayout) convertView.findViewById(R.id.lilReply);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvPatient.setText(discuss.getUserName() + ":");

        String content = discuss.getContent().replace("(直播)", "");// 去掉直播评论的标识
        viewHolder.tvContent.setText(content);
        // The reply is trimmed before the check, so a reply of only spaces counts as none and
        // hides the section; both branches set visibility because a recycled row may still show
        // the state of an earlier item.
        if (!TextUtils.isEmpty(discuss.getReply().trim())) {
            viewHolder.lilReply.setVisibility(View.VISIBLE);
            viewHolder.tvDoctor.setText(discuss.getDoctorName() + "医生:");
            // Only the text before the first "##dorretro##" separator is shown.
            viewHolder.tvReply.setText(discuss.getReply().split("##dorretro##")[0]);
        } else {
            viewHolder.lilReply.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        TextView tvPatient;
        TextView tvContent;
        TextView tvDoctor;
        TextView tvReply;

        LinearLayout lilReply;

    }

}
