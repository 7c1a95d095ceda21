/*
 * Adapts a list of return or exchange requests to adapter rows. getCount and getItem read the
 * constructor's list. getView inflates a row only when none is recycled, keeps its seven text
 * views in a ViewHolder tag, and writes the order name, dates, request type, reason, handling
 * status and handling reply into them.
 */
package com.valtaren.valtaren.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.ReturnApplyInfo;

import java.util.List;

public class ReturnApplyInfoAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so getCount reports the caller's list as it is at that moment; a null
     * list makes getCount throw.
     */
    private List<ReturnApplyInfo> returnApplyInfos;

    public ReturnApplyInfoAdapter(Context context, List<ReturnApplyInfo> returnApplyInfos) {
        this.context = context;
        this.returnApplyInfos = returnApplyInfos;
    }

    @Override
    public Object getItem(int position) {
        return returnApplyInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return returnApplyInfos.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReturnApplyInfo returnApplyInfo = returnApplyInfos.get(position);
        ViewHolder viewHolder;
        // A recycled row already holds its ViewHolder as its tag, so the seven lookups happen once
        // per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.return_apply_info_item_adapter, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvOrderTitle = (TextView) convertView.findViewById(R.id.tvOrderTitle);
            viewHolder.tvCreateTime = (TextView) convertView.findViewById(R.id.tvCreateTime);
            viewHolder.tvType = (TextView) convertView.findViewById(R.id.tvType);
            viewHolder.tvReturnReason = (TextView) convertView.findViewById(R.id.tvReturnReason);
            viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            viewHolder.tvHandleReason = (TextView) convertView.findViewById(R.id.tvHandleReason);
            viewHolder.tvHandleDate = (TextView) convertView.findViewById(R.id.tvHandleDate);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvOrderTitle.setText(returnApplyInfo.getOrderName());
        // Only a non-empty create time is written, cut to its first 11 characters, so a non-empty
        // value shorter than 11 characters makes substring throw.
        if (!TextUtils.isEmpty(returnApplyInfo.getCreateTime())) {
            viewHolder.tvCreateTime.setText(returnApplyInfo.getCreateTime().substring(0, 11));
        }
        // True shows the return label and false the exchange label.
        viewHolder.tvType.setText(returnApplyInfo.getIsReturn() ? "退货" : "换货");
        viewHolder.tvReturnReason.setText(returnApplyInfo.getReturnReason());
        // Codes 0, 1 and 2 map to pending, agreed and not accepted; any other code writes no
        // status text at all.
        int treatStatus = returnApplyInfo.getTreatStatus();
        if (treatStatus == 0) {
            viewHolder.tvStatus.setText("等待处理中");
        } else if (treatStatus == 1) {
            viewHolder.tvStatus.setText("同意");
        } else if (treatStatus == 2) {
            viewHolder.tvStatus.setText("不予受理");
        }

        viewHolder.tvHandleReason.setText(returnApplyInfo.getTreatReason());
        // The update time is shown in full, unlike the create time, which is cut to 11 characters.
        viewHolder.tvHandleDate.setText(returnApplyInfo.getUpdateTime());
        return convertView;
    }

    class ViewHolder {
        TextView tvOrderTitle;
        TextView tvCreateTime;
        TextView tvType;
        TextView tvReturnReason;
        TextView tvStatus;
        TextView tvHandleReason;
        TextView tvHandleDate;
    }
}
