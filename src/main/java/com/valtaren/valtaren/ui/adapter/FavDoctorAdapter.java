/*
 * Shows a read-only list of FavDoctor rows. It uses the same row layout and ViewHolder as
 * FamousDoctorAdapter, but hides the attention icon. The caller's list is held by reference and
 * can be swapped through refresh, and getView fills each row from the FavDoctor at that position.
 */
package com.valtaren.valtaren.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.FavDoctor;
import com.valtaren.valtaren.view.CircleImageView;

import java.util.List;

public class FavDoctorAdapter extends BaseAdapter {
    private List<FavDoctor> doctors;
    private Context context;

    public FavDoctorAdapter(Context context, List<FavDoctor> doctors) {
        this.context = context;
        this.doctors = doctors;
    }

    @Override
    public int getCount() {
        return doctors.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the FavDoctor.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void refresh(List<FavDoctor> doctors) {
        // Keeps the given list without copying it, then asks the view to redraw.
        this.doctors = doctors;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses FamousDoctorAdapter's holder, since both adapters inflate the same layout with the
        // same view ids.
        FamousDoctorAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new FamousDoctorAdapter.ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_main_doctor_item_new, parent, false);

            viewHolder.imgHead = (CircleImageView) convertView.findViewById(R.id.imgHead);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvJobCaste = (TextView) convertView.findViewById(R.id.tvJobCaste);
            viewHolder.tvGoodAt = (TextView) convertView.findViewById(R.id.tvGoodAt);
            viewHolder.tvAttentionNum = (TextView) convertView.findViewById(R.id.tvAttentionNum);
            viewHolder.imgAttention = (ImageView) convertView.findViewById(R.id.imgAttention);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FamousDoctorAdapter.ViewHolder) convertView.getTag();
        }
        FavDoctor dot = doctors.get(position);
        viewHolder.tvName.setText("" + dot.getName());
        // The FavDoctor title fills the view that shows the job caste in the doctor list. goodAt
        // and attentions fill the specialty and count views the same way.
        viewHolder.tvJobCaste.setText("" + dot.getTitle());
        viewHolder.tvGoodAt.setText("擅长：" + dot.getGoodAt());
        String url = dot.getPictrueUrl();
        // The picture path is joined to the host with no empty check.
        url = "http://www.health-app.example/" + url;
        BaseActivity.loadImage(context, false, url, viewHolder.imgHead);
        viewHolder.tvAttentionNum.setText("" + dot.getAttentions());
        // Hidden on every bind, so no follow action is reachable from this list, even on a row
        // recycled from another adapter's layout.
        viewHolder.imgAttention.setVisibility(View.GONE);

        return convertView;
    }

    static class ViewHolder {
        CircleImageView imgHead;
        TextView tvName;
        TextView tvJobCaste;
        TextView tvGoodAt;
        TextView tvAttentionNum;
        ImageView imgAttention;
    }

}
