/*
 * Shows PatientPhotoInfo entries as rows, each with a thumbnail and a title, using a ViewHolder
 * kept in the row's tag. The thumb path is joined to the server host only when it is not empty, so
 * an empty path goes to loadImage as it is.
 */
package com.valtaren.valtaren.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.PatientPhotoInfo;

import java.util.List;

public class FlagDetailAdapter extends BaseAdapter {
	private Context context;
	private List<PatientPhotoInfo> infos;
	
	public FlagDetailAdapter(Context context,List<PatientPhotoInfo> infos){
		this.context = context;
		this.infos = infos;
	}

	@Override
	public Object getItem(int position) {
		// Unlike the doctor adapters, this returns the actual list element.
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PatientPhotoInfo info = infos.get(position);
		ViewHolder viewHolder;
		if(convertView == null){
			// Inflated with no parent, so the row's own root layout parameters are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.flag_detail_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imgFlag = (ImageView) convertView.findViewById(R.id.imgFlag);
			viewHolder.tvFlagName = (TextView) convertView.findViewById(R.id.tvFlagName);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String urlStr = info.getThumb();
		// The host is added only to a non-empty path. A null or empty thumb goes to loadImage
		// unchanged, so loadImage decides what to show.
		if(!TextUtils.isEmpty(urlStr)){
			urlStr ="http://203.0.113.10:8080" + urlStr;
		}
		BaseActivity.loadImage(context, false, urlStr, viewHolder.imgFlag);
		viewHolder.tvFlagName.setText(info.getTitle());
		return convertView;
	}
	class ViewHolder{
		ImageView imgFlag;
		TextView tvFlagName;
	}
}
