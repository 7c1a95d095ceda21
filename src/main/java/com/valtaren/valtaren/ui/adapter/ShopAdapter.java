/*
 * Shows a list of shop name strings, one underlined text per row. getView reuses recycled rows
 * through a ViewHolder tag, so the single TextView is looked up once per inflated row.
 */
package com.valtaren.valtaren.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtaren.valtaren.R;

import java.util.List;

public class ShopAdapter extends BaseAdapter {

    private List<String> shopNames;
    private Context context;

    public ShopAdapter(Context context, List<String> shopNames) {
        this.context = context;
        this.shopNames = shopNames;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return shopNames.get(position);
    }

    @Override
    public int getCount() {
        return shopNames.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String shopName = shopNames.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_text_layout, parent, false);
            holder = new ViewHolder();
            holder.tvShopName = (TextView) convertView.findViewById(R.id.tvShopName);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvShopName.setText(shopName);
        // setFlags replaces the paint's whole flag set with underline alone. That is why
        // anti-aliasing is switched back on straight after, and the two calls must stay in this
        // order.
        holder.tvShopName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        holder.tvShopName.getPaint().setAntiAlias(true);
        return convertView;
    }

    class ViewHolder {
        TextView tvShopName;
    }
}
