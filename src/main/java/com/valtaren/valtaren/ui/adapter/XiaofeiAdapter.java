/*
 * Binds a list of Xiaofei records to list rows, each showing created date, type, beizhu and health
 * money. Rows are recycled through a ViewHolder kept in the row's tag. The money text is colored
 * red when it contains a minus sign, and the top bar color otherwise.
 */
package com.valtaren.valtaren.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.Xiaofei;

import java.util.List;

public class XiaofeiAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list by reference, so changes made to it appear only after the caller
	 * notifies the adapter.
	 */
	private List<Xiaofei> records;
	private Context context;

	public XiaofeiAdapter(Context context, List<Xiaofei> records) {
		this.context = context;
		this.records = records;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row, so one is inflated and its four text
		// views are looked up once and cached in the tag; recycled rows then skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.act_user_xiaofei_list_item, parent,false);
			holder.tvCreateDate = (TextView) convertView
					.findViewById(R.id.tvCreateDate);
			holder.tvBeizhu = (TextView) convertView
					.findViewById(R.id.tvBeizhu);
			holder.tvtype = (TextView) convertView
					.findViewById(R.id.tvtype);
			holder.tvHealthMoney = (TextView) convertView
					.findViewById(R.id.tvHealthMoney);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Xiaofei record = records.get(position);
		holder.tvCreateDate.setText(record.getCreatedOn());
		holder.tvtype.setText(record.getType());
		holder.tvBeizhu.setText(record.getBeizhu());
		
		String money=record.getHealthMoney();
		
		holder.tvHealthMoney.setText(money);
		
		// The sign is detected from the text alone, so any "-" in the string, as in "-20.00",
		// gives red, while "20.00" gets the top bar color. Both branches set a color because a
		// recycled row would otherwise keep the previous record's color.
		if(money.contains("-"))
		{
			holder.tvHealthMoney.setTextColor(context.getResources().getColor(R.color.red));
		}
		else
		{
			holder.tvHealthMoney.setTextColor(context.getResources().getColor(R.color.topBar_bg_color));
		}
		return convertView;
	}

	class ViewHolder {

		private TextView tvCreateDate;
		private TextView tvBeizhu;
		private TextView tvtype;
		private TextView tvHealthMoney;
		

	}

}
