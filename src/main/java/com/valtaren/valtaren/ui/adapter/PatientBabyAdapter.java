/*
 * Shows patient photos as items made of an image and a title. getView reuses rows through a
 * ViewHolder and passes each photo address to BaseActivity.loadImage. An address is prefixed with
 * the server base only when it begins with "/".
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

public class PatientBabyAdapter extends BaseAdapter {

	private Context context;
	private List<PatientPhotoInfo> patientPhotoInfos;

	public PatientBabyAdapter(Context context, List<PatientPhotoInfo> patientPhotoInfos) {
		this.context = context;
		this.patientPhotoInfos = patientPhotoInfos;
	}

	@Override
	public Object getItem(int position) {
		return patientPhotoInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return patientPhotoInfos.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item at this position supplies both the image address and the caption.
		PatientPhotoInfo info = patientPhotoInfos.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.patient_baby_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.imgBaby = (ImageView) convertView.findViewById(R.id.imgBaby);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			convertView.setTag(viewHolder);

		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String urlString = info.getAddr();
		// Unlike the order item adapters, which prefix any non-empty path, only server-relative
		// paths such as "/photos/a.jpg" get the host. Addresses that already carry a scheme, as
		// well as null or empty ones, pass through unchanged.
		if(!TextUtils.isEmpty(urlString) && urlString.startsWith("/")){
			urlString = "http://203.0.113.10:8080"+urlString;
		}
		BaseActivity.loadImage(context,false, urlString, viewHolder.imgBaby);
		viewHolder.tvTitle.setText(info.getTitle());
		return convertView;
	}

	/**
	 * Caches the image and title views of one row so that rebinding skips findViewById.
	 */
	class ViewHolder{
		ImageView imgBaby;
		TextView tvTitle;
	}
}
