/*
 * Binds product records to adapter rows. getView inflates a row only when none is recycled and
 * keeps the image and three text views in a ViewHolder tag. It then loads the thumbnail from a
 * fixed host and shows the settle price and a struck-through original price. Both prices are
 * stored in hundredths and formatted to two decimals.
 */
package com.valtaren.valtaren.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.ShopItemInfo;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 商品列表adapter
 */
public class ShopItemAdapter extends BaseAdapter {

    private Context context;
    private List<ShopItemInfo> shopItemInfos;

    public ShopItemAdapter(Context context, List<ShopItemInfo> shopItemInfos) {
        this.context = context;
        this.shopItemInfos = shopItemInfos;
    }

    @Override
    public Object getItem(int position) {
        return shopItemInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public int getCount() {
        return shopItemInfos.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopItemInfo shopItemInfo = shopItemInfos.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.shop_item_layout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imgGoods = (ImageView) convertView.findViewById(R.id.imgGoodsItem);
            viewHolder.tvItemTitle = (TextView) convertView.findViewById(R.id.tvItemTitle);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            viewHolder.tvOriginPrice = (TextView) convertView.findViewById(R.id.tvOriginPrice);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String urlStr = shopItemInfo.getThumb();
        // Any non-empty thumb gets the host prefix, with no check for a leading slash, so
        // "/img/x.jpg" becomes the prefix followed by "/img/x.jpg". An empty or null thumb is
        // passed on as is.
        if (!TextUtils.isEmpty(urlStr)) {
            urlStr = "http://203.0.113.10:8080" + urlStr;
        }

        BaseActivity.loadImage(context, false, urlStr, viewHolder.imgGoods);
        viewHolder.tvItemTitle.setText(shopItemInfo.getTitle());
        // The pattern "#0.00" prints at least one integer digit and exactly two decimals, so 12345
        // hundredths shows as "123.45" and 5 shows as "0.05".
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        viewHolder.tvPrice.setText("¥" + decimalFormat.format(shopItemInfo.getSettlePrice() / 100.0));
        viewHolder.tvOriginPrice.setText("市场价：¥" + decimalFormat.format(shopItemInfo.getOriginalPrice() / 100.0));
        // setFlags swaps the paint's entire flag set for strike-through alone.
        viewHolder.tvOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        return convertView;
    }

    class ViewHolder {
        ImageView imgGoods;
        TextView tvItemTitle;
        TextView tvPrice;
        TextView tvOriginPrice;
    }
}
