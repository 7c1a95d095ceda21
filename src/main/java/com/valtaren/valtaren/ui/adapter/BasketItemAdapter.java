/*
 * Shows shopping basket items with a checkbox, image, title, unit price and quantity, and lets the
 * user edit a quantity and save it to the server. Checked rows are tracked by position in the
 * status map, which drives isAllChecked and getTotalPrice. The host hears of checkbox changes
 * through OnItemCheckedChangeListener and of every notifyDataSetChanged through
 * OnDataChangeListener. The plus and minus buttons change only the shown count; only a successful
 * save writes the new count and total price back into the item and refreshes the list.
 */
package com.valtaren.valtaren.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.BasketItemInfo;
import com.valtaren.valtaren.ui.ActivityCustomerService;
import com.valtaren.valtaren.util.SPUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasketItemAdapter extends BaseAdapter {
    private Context context;
    private List<BasketItemInfo> itemInfos;
    private OnItemCheckedChangeListener onItemCheckedChangeListener;
    /**
     * Keys are row positions, and a key is present only while that row is checked; the value
     * stored is always true, so callers test for presence, not the value.
     */
    private Map<Integer, Boolean> status = new HashMap<>();
    /**
     * True only when the last check found an entry for every position from 0 to getCount() - 1;
     * any uncheck sets it false.
     */
    private boolean isAllChecked = false;
    private OnDataChangeListener onDataChangeListener;

    public BasketItemAdapter(Context context, List<BasketItemInfo> itemInfos) {
        this.context = context;
        this.itemInfos = itemInfos;
    }

    @Override
    public Object getItem(int position) {
        return itemInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return itemInfos.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final BasketItemInfo info = itemInfos.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.basket_item_info_layout, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
            viewHolder.tvGoodTitle = (TextView) convertView.findViewById(R.id.tv_intro);
            viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
            viewHolder.tvNum2 = (TextView) convertView.findViewById(R.id.tvNum2);
            viewHolder.btnEdit = (Button) convertView.findViewById(R.id.btnEdit);
            viewHolder.btnSave = (Button) convertView.findViewById(R.id.btnSave);
            viewHolder.ivAdd = (ImageView) convertView.findViewById(R.id.ivAdd);
            viewHolder.ivReduce = (ImageView) convertView.findViewById(R.id.ivReduce);
            viewHolder.ivCustomerService=(ImageView)convertView.findViewById(R.id.ivCustomerService);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.imgGood = (ImageView) convertView.findViewById(R.id.iv_adapter_list_pic);
            viewHolder.llNumNormal = (LinearLayout) convertView.findViewById(R.id.llNumNormal);
            viewHolder.llNumEdit = (LinearLayout) convertView.findViewById(R.id.llNumEdit);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String urlStr = info.getThumbSnap();
        if (!TextUtils.isEmpty(urlStr)) {
            urlStr = "http://203.0.113.10:8080" + urlStr;
        }
        BaseActivity.loadImage(context, false, urlStr, viewHolder.imgGood);
        viewHolder.tvGoodTitle.setText(info.getTitleSnap());
        viewHolder.tvNum.setText("购买数量：" + info.getItemCount());
        // tvNum is the read-only label; tvNum2 is the editable count that the plus, minus and save
        // handlers parse back as an integer.
        viewHolder.tvNum2.setText(info.getItemCount() + "");
        // A recycled row may still be in another item's edit mode: each bind shows the count.
        viewHolder.llNumEdit.setVisibility(View.GONE);
        viewHolder.llNumNormal.setVisibility(View.VISIBLE);
        DecimalFormat df = new DecimalFormat("#0.00");
        // The unit price is kept in hundredths and shown with two decimals, e.g. 1999 becomes
        // ¥19.99 and 5 becomes ¥0.05.
        viewHolder.tvPrice.setText("¥" + df.format(info.getUnitPrice() / 100.00));

        // The new listener is attached before setChecked below, so restoring the state of a
        // recycled row fires the listener for this position rather than for the one the row showed
        // before.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    status.put(position, isChecked);
                    // Starts by assuming all rows are checked, then scans. With three rows and
                    // positions 0 and 1 already in the map, checking row 2 leaves it true. The
                    // first position without an entry stops the scan and sets it false.
                    isAllChecked = true;
                    int len = getCount();
                    for (int i = 0; i < len; i++) {
                        if (status.get(i) == null) {
                            isAllChecked = false;
                            break;
                        }
                    }
                } else {
                    status.remove(position);
                    isAllChecked = false;
                }
                if (onItemCheckedChangeListener != null) {
                    onItemCheckedChangeListener.onItemCheckedChange();
                }
            }
        });
        // Checkbox state comes from the map, not from the recycled view, so it follows the item's
        // position.
        viewHolder.checkBox.setChecked(status.get(position) != null);

        // Final copy so the click and network callbacks below can reach this row's views.
        final ViewHolder holder = viewHolder;
        // Edit mode swaps the count label for the plus, minus and save controls.
        viewHolder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.llNumNormal.setVisibility(View.GONE);
                holder.llNumEdit.setVisibility(View.VISIBLE);
            }
        });
        viewHolder.ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increments have no upper limit, and the new count stays only on screen until
                // saved.
                int num = Integer.valueOf(holder.tvNum2.getText().toString());
                num++;
                holder.tvNum2.setText("" + num);
            }
        });
        viewHolder.ivReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = Integer.valueOf(holder.tvNum2.getText().toString());
                num--;
                // Counts below 1 are refused: at 1, pressing minus computes 0, shows a toast and
                // leaves the text at 1.
                if (num <= 0) {
                    Toast.makeText(context, "购买数量不能小于1", Toast.LENGTH_SHORT).show();
                } else {
                    holder.tvNum2.setText("" + num);
                }

            }
        });
        viewHolder.btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int itemCount = Integer.valueOf(holder.tvNum2.getText().toString());
                JSONObject jsonObject = new JSONObject();
                // The request carries a single data parameter holding JSON with the cached user's
                // id, the basket item id and the shown count; the call times out after 6000 ms.
                jsonObject.put("patientId", SPUtil.getUserCache(context).getUserId());
                jsonObject.put("basketItemId", info.getId());
                jsonObject.put("itemCount", Integer.valueOf(holder.tvNum2.getText().toString()));
                RequestParams params = new RequestParams();
                params.put("data", jsonObject.toJSONString());
                AsyncHttpClient httpclient = new AsyncHttpClient();
                httpclient.setTimeout(6000);
                httpclient.post("http://203.0.113.10:8080/operate-basket-update-item.htm", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        // The save counts as successful only when the reply parses to an item with
                        // a non-empty id other than "0"; any other reply leaves the row in edit
                        // mode without a message.
                        if (!TextUtils.isEmpty(content)) {
                            BasketItemInfo tmp = JSON.parseObject(content, BasketItemInfo.class);
                            if (tmp != null && !TextUtils.isEmpty(tmp.getId()) && !tmp.getId().equals("0")) {
                                Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                                holder.tvNum.setText("购买数量：" + tmp.getItemCount());

                                // Writing the server's count and total price into the item is what
                                // makes getTotalPrice reflect the change; the refresh below also
                                // calls the data change listener.
                                info.setItemCount(tmp.getItemCount());
                                info.setTotalPrice(tmp.getTotalPrice());

                                holder.llNumEdit.setVisibility(View.GONE);
                                holder.llNumNormal.setVisibility(View.VISIBLE);
                                notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        Toast.makeText(context, "修改失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        holder.tvNum2.setText(info.getItemCount() + "");
                        holder.llNumEdit.setVisibility(View.GONE);
                        holder.llNumNormal.setVisibility(View.VISIBLE);
                        error.printStackTrace();
                    }
                });
            }
        });

        // Opens the customer service screen with scene type 3 and the basket item's id as the
        // scene id.
        viewHolder.ivCustomerService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putInt("scenceType", 3);
                bundle.putString("scenceId", info.getId());
                Intent intent=new Intent(context, ActivityCustomerService.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (onDataChangeListener != null) {
            onDataChangeListener.onDataChange();
        }
    }

    public void setOnItemCheckedChangeListener(OnItemCheckedChangeListener onItemCheckedChangeListener) {
        this.onItemCheckedChangeListener = onItemCheckedChangeListener;
    }

    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        this.onDataChangeListener = onDataChangeListener;
    }

    /**
     * Returns the live map rather than a copy, so changes made by the caller affect checkbox state
     * and totals.
     */
    public Map<Integer, Boolean> getStatus() {
        return status;
    }

    public boolean isAllChecked() {
        return isAllChecked;
    }

    /**
     * Sums the stored total price of each checked row, in the same hundredths as the unit price;
     * checked rows with totals 1000 and 2500 give 3500. With nothing checked or an empty list it
     * returns 0.
     */
    public int getTotalPrice() {
        int len = getCount();
        int totalPrice = 0;
        for (int i = 0; i < len; i++) {
            if (status.get(i) != null) {
                totalPrice += itemInfos.get(i).getTotalPrice();
            }
        }
        return totalPrice;
    }

    class ViewHolder {
        TextView tvGoodTitle, tvNum, tvPrice, tvNum2;
        CheckBox checkBox;
        ImageView imgGood, ivAdd, ivReduce,ivCustomerService;
        Button btnEdit, btnSave;
        LinearLayout llNumNormal, llNumEdit;
    }

    /**
     * Called after each checkbox change, once the status map and isAllChecked have been updated.
     */
    public interface OnItemCheckedChangeListener {
        public void onItemCheckedChange();
    }

    /**
     * Called after every notifyDataSetChanged on this adapter.
     */
    public interface OnDataChangeListener {
        public void onDataChange();
    }
}
