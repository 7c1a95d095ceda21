/*
 * Shows the read-only line items of a shop order, each with a thumbnail, a title, a quantity and a
 * unit price. getView reuses rows through a ViewHolder. Before calling BaseActivity.loadImage it
 * prefixes the thumbnail path with the server base, and it formats the price from hundredths into
 * a two-decimal amount.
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
import com.valtaren.valtaren.model.ShopOrderItemInfo;

import java.text.DecimalFormat;
import java.util.List;

public class OrderItemAdapter extends BaseAdapter {

    private Context context;
    private List<ShopOrderItemInfo> orderItemInfos;

    public OrderItemAdapter(Context context, List<ShopOrderItemInfo> orderItemInfos) {
        this.context = context;
        this.orderItemInfos = orderItemInfos;
    }

    @Override
    public Object getItem(int position) {
        return orderItemInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return orderItemInfos.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopOrderItemInfo info = orderItemInfos.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.order_item_layout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivOrderItem = (ImageView) convertView.findViewById(R.id.ivOrderItem);
            viewHolder.tvOrderItemTitle = (TextView) convertView.findViewById(R.id.tvOrderItemTitle);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String urlStr = info.getThumbSnap();
        // Only non-empty paths get the host prefix. A null or empty value is passed to loadImage
        // unchanged.
        if(!TextUtils.isEmpty(urlStr)){
           urlStr = "http://203.0.113.10:8080"+urlStr;
        }
        BaseActivity.loadImage(context,false, urlStr, viewHolder.ivOrderItem);
        viewHolder.tvOrderItemTitle.setText(info.getTitleSnap());
        // The quantity is shown as "x" followed by the count, for example "x3".
        viewHolder.tvNum.setText("x"+info.getItemCount());
        DecimalFormat df = new DecimalFormat("#0.00");
        // The unit price is stored in hundredths and divided by 100.0, and the pattern always
        // keeps two decimals. For example, 1250 shows as ￥12.50 and 5 shows as ￥0.05.
        viewHolder.tvPrice.setText("￥"+df.format(info.getUnitPrice()/100.0));
        return convertView;
    }

    class ViewHolder {
        ImageView ivOrderItem;
        TextView tvOrderItemTitle;
        TextView tvPrice;
        TextView tvNum;
    }
}
