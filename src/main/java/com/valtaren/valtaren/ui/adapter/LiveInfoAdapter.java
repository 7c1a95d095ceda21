/*
 * Shows LiveInfo entries as rows with a name, a start date, a time range and a thumbnail. The date
 * and times are cut from the start and end time strings at fixed character positions. The
 * thumbnail path is joined to the server host only when it is not empty.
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
import com.valtaren.valtaren.model.LiveInfo;

import java.util.List;

public class LiveInfoAdapter extends BaseAdapter {
	
	private List<LiveInfo> liveInfos;
	private Context context;
	public LiveInfoAdapter(Context context,List<LiveInfo> liveInfos){
		this.liveInfos = liveInfos;
		this.context = context;
	}

	@Override
	public Object getItem(int position) {
		// Returns the actual LiveInfo element.
		return liveInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return liveInfos.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LiveInfo info = liveInfos.get(position);
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.live_info_adapter, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tvLiveName = (TextView) convertView.findViewById(R.id.tvLiveName);
			viewHolder.tvStartDate = (TextView) convertView.findViewById(R.id.tvStartDate);
			viewHolder.tvLiveTime = (TextView) convertView.findViewById(R.id.tvLiveTime);
			viewHolder.imgPic = (ImageView) convertView.findViewById(R.id.imgPic);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvLiveName.setText(info.getName());
		// Assumes a "yyyy-MM-dd HH:mm..." shape. Characters 0–9 are the date, and 11–15 are HH:mm.
		// A start time shorter than 10 characters throws StringIndexOutOfBoundsException.
		viewHolder.tvStartDate.setText(info.getStartTime().substring(0, 10));
		// Builds "HH:mm - HH:mm" from the start and end strings. Both must be at least 16
		// characters long, or substring throws.
		viewHolder.tvLiveTime.setText(info.getStartTime().substring(11,16) +" - " + info.getOverTime().substring(11, 16));
		String urlStr = info.getThumb();
		if(!TextUtils.isEmpty(urlStr)){
			// The host is added only to a non-empty path. A null or empty thumb goes to loadImage
			// unchanged.
			urlStr = "http://203.0.113.10:8080" + urlStr;
		}
		BaseActivity.loadImage(context, false, urlStr, viewHolder.imgPic);
		return convertView;
	}
	
	class ViewHolder{
		TextView tvLiveName;
		TextView tvStartDate;
		TextView tvLiveTime;
		ImageView imgPic;
	}

}
