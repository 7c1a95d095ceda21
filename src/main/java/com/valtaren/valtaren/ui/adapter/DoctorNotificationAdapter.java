/*
 * Fills list rows with each Notification's title and message, using the layout id given to the
 * constructor. The two TextViews are cached in a ViewHolder set as the row tag, so findViewById
 * runs only when a row is first inflated and recycled rows are only rebound.
 */
package com.valtaren.valtaren.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtaren.valtaren.R;
import com.valtaren.valtaren.bmob.Notification;

import java.util.List;

/**
 * 医生公告列表，每行显示标题和内容。
 * short公告的内容是一段话；long公告的内容是用“;”分隔的多条，逐条换行显示。
 */
public class DoctorNotificationAdapter extends ArrayAdapter<Notification> {

	/**
	 * Layout id passed in by the caller, inflated for every new row.
	 */
	private int resource;

	public DoctorNotificationAdapter(Context context, int resource, List<Notification> notifications) {
		super(context, resource, notifications);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Notification notification = getItem(position);
		viewHolder.tvTitle.setText(notification.getTitle());
		// A null message becomes empty text, so replace is never called on null.
		String message = notification.getMessage() == null ? "" : notification.getMessage();
		// Only the exact style "long" is split; a null or any other style shows the text
		// unchanged. Example: "a;b" shows as two lines, a and b.
		if ("long".equals(notification.getStyle())) {
			viewHolder.tvContent.setText(message.replace(";", "\n"));
		} else {
			viewHolder.tvContent.setText(message);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvTitle;
		TextView tvContent;
	}
}
