/*
 * Binds each MyInBox message to a row from my_inbox_item_layout, showing title, sender and time as
 * given by the model. Views are looked up once per inflated row and kept in a ViewHolder tag;
 * recycled rows are only refilled. The caller's list is read directly for count, item and row.
 */
package com.valtaren.valtaren.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.MyInBox;

import java.util.List;

/**
 * 收件箱消息列表：标题、发送人和时间，点开看正文
 */
public class MyInBoxArticleAdapter extends BaseAdapter {

	private List<MyInBox> messages;
	private Context context;

	/**
	 * Keeps the caller's list reference, so additions show once the adapter is notified.
	 */
	public MyInBoxArticleAdapter(Context context, List<MyInBox> messages) {
		this.context = context;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated against the parent without attaching, which the ListView does itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.my_inbox_item_layout, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			viewHolder.tvCreatedBy = (TextView) convertView.findViewById(R.id.tvCreatedBy);
			viewHolder.tvCreatedOn = (TextView) convertView.findViewById(R.id.tvCreatedOn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Text fields are set as they come from the model, with no formatting.
		MyInBox inBox = messages.get(position);
		viewHolder.tvTitle.setText(inBox.getTitle());
		viewHolder.tvCreatedBy.setText(inBox.getCreatedBy());
		viewHolder.tvCreatedOn.setText(inBox.getCreatedOn());
		return convertView;
	}

	/**
	 * Holds the three TextViews found at inflation time.
	 */
	class ViewHolder {
		TextView tvTitle;
		TextView tvCreatedBy;
		TextView tvCreatedOn;
	}
}
