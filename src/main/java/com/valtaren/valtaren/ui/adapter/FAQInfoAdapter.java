/*
 * Binds each FAQInfo to a row from faq_info_item_layout, showing the question and the answer each
 * behind a fixed label. Rows are recycled through a ViewHolder tag, so the two TextViews are
 * looked up only once per inflated row.
 */
package com.valtaren.valtaren.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.FAQInfo;

import java.util.List;

/**
 * 商品常见问题：每行一问一答
 */
public class FAQInfoAdapter extends BaseAdapter {

	private List<FAQInfo> faqInfos;
	private Context context;

	/**
	 * Keeps the caller's list itself, so count and rows follow later changes to it once the
	 * adapter is told the data changed.
	 */
	public FAQInfoAdapter(Context context, List<FAQInfo> faqInfos) {
		this.context = context;
		this.faqInfos = faqInfos;
	}

	@Override
	public int getCount() {
		return faqInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return faqInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.faq_info_item_layout, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tvQuestion = (TextView) convertView.findViewById(R.id.tvQuestion);
			viewHolder.tvAnswer = (TextView) convertView.findViewById(R.id.tvAnswer);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		FAQInfo info = faqInfos.get(position);
		// String concatenation puts the label in front; a null question or answer shows after the
		// label as the text "null".
		viewHolder.tvQuestion.setText("问：" + info.getQuestion());
		viewHolder.tvAnswer.setText("答：" + info.getAnswer());
		return convertView;
	}

	class ViewHolder {
		TextView tvQuestion;
		TextView tvAnswer;
	}
}
