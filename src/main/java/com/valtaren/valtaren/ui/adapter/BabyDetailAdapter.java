/*
 * Shows patient photos as image rows, loading each through BaseActivity.loadImage and forcing
 * every row to a width and height set by the caller. setItemSize must be called before rows get a
 * visible size, since both dimensions start at 0. Changing the size rebinds all rows.
 */
package com.valtaren.valtaren.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.PatientPhotoInfo;

import java.util.List;

public class BabyDetailAdapter extends BaseAdapter {

    private Context context;
    private List<PatientPhotoInfo> infos;

    /**
     * Size in pixels given to each row's layout params; both are 0 until setItemSize is called, so
     * rows get 0 by 0 params before that.
     */
    private int itemWidth, itemHeight;

    public BabyDetailAdapter(Context context, List<PatientPhotoInfo> infos) {
        this.context = context;
        this.infos = infos;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        PatientPhotoInfo info = infos.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.baby_detail_item, null);
            viewHolder = new ViewHolder();

            viewHolder.imgBaby = (ImageView) convertView.findViewById(R.id.imgBaby);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A non-empty stored address is treated as a path and prefixed with the server base; an
        // empty or null one is passed unchanged to loadImage.
        String urlStr = info.getAddr();
        if (!TextUtils.isEmpty(urlStr)){
            urlStr="http://203.0.113.10:8080"+urlStr;
        }
        BaseActivity.loadImage(context,false,urlStr,viewHolder.imgBaby);
        // New layout params are set on each bind, so a size change also reaches recycled rows.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(itemWidth, itemHeight);
        convertView.setLayoutParams(layoutParams);
        return convertView;
    }

    public void setItemSize(int width, int height) {
        // Only a real change triggers notifyDataSetChanged; for example, calling setItemSize(300,
        // 300) twice refreshes the rows once.
        if (width != itemWidth || height != itemHeight) {
            itemWidth = width;
            itemHeight = height;
            notifyDataSetChanged();
        }
    }

    class ViewHolder {
        ImageView imgBaby;
    }
}
