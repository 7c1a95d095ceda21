/*
 * Lists recharge records, one row per record, showing its creation date, money amount, health coin
 * amount, status and trade number as returned by the record's getters. Rows are recycled through a
 * ViewHolder kept in each view's tag, and all five fields are set again on every bind.
 */
package com.valtaren.valtaren.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.Chongzhi;

import java.util.List;

public class ChongzhiAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, so records the caller adds appear after notifyDataSetChanged.
     */
    private List<Chongzhi> records;

    public ChongzhiAdapter(Context context, List<Chongzhi> list) {
        this.context = context;
        records = list;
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
        ViewHolder viewHolder;

        // A holder and a view are created only when no recycled view is offered; otherwise the
        // holder is taken from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.act_user_chongzhi_list_item, parent, false);

            viewHolder.tvCreateDate = (TextView) convertView.findViewById(R.id.tvCreateDate);
            viewHolder.tvHealthCoin = (TextView) convertView.findViewById(R.id.tvHealthCoin);
            viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            viewHolder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
            viewHolder.tvTradeNo = (TextView) convertView.findViewById(R.id.tvTradeNo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The record is read after the view is ready, and every field is overwritten so no value
        // from a recycled row remains.
        Chongzhi record = records.get(position);
        viewHolder.tvCreateDate.setText(record.getCreateDate());
        viewHolder.tvMoney.setText(record.getMoney());
        viewHolder.tvHealthCoin.setText(record.getHealthCoin());
        viewHolder.tvStatus.setText(record.getStatus());
        viewHolder.tvTradeNo.setText(record.getTradeNo());
        return convertView;
    }

    class ViewHolder {
        TextView tvCreateDate, tvHealthCoin, tvStatus, tvMoney,tvTradeNo;
    }
}
