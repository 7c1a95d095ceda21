/*
 * Shows shop order line items like the plain item adapter, with an added prescription panel for
 * items whose isSignSnap is nonzero. The panel has an upload button, a phone field, a submit
 * button and three radio buttons that mark which step the user is on. Upload opens
 * ActivityEmrUpload with the cached user's favorite doctor id and marks step two. Submit marks
 * step three and checks that a phone number was entered. The listeners on the three radios keep
 * exactly one of them checked.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.ShopOrderItemInfo;
import com.valtaren.valtaren.ui.patient.ActivityEmrUpload;
import com.valtaren.valtaren.util.SPUtil;

import java.text.DecimalFormat;
import java.util.List;

public class OrderItemAdapterRx extends BaseAdapter {

    private Context context;
    private List<ShopOrderItemInfo> orderItemInfos;

    public OrderItemAdapterRx(Context context, List<ShopOrderItemInfo> orderItemInfos) {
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
        // A final alias of the holder, so the anonymous listeners below can refer to it.
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.order_item_layout_rx, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivOrderItem = (ImageView) convertView.findViewById(R.id.ivOrderItem);
            viewHolder.tvOrderItemTitle = (TextView) convertView.findViewById(R.id.tvOrderItemTitle);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
            viewHolder.btnUpload = (Button)convertView.findViewById(R.id.btn_upload);
            viewHolder.etPhoneNum = (EditText)convertView.findViewById(R.id.edt_phone_num);
            viewHolder.btnSubmit =(Button) convertView.findViewById(R.id.btn_submit);
            viewHolder.rb1 = (RadioButton)convertView.findViewById(R.id.rb_1);
            viewHolder.rb2 = (RadioButton)convertView.findViewById(R.id.rb_2);
            viewHolder.rb3 = (RadioButton)convertView.findViewById(R.id.rb_3);
            viewHolder.llRxInfo = (LinearLayout)convertView.findViewById(R.id.ll_rx_info_tip);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String urlStr = info.getThumbSnap();
        if(!TextUtils.isEmpty(urlStr)){
           // Non-empty thumbnail paths get the host prefix, and null or empty values pass through
           // unchanged.
           urlStr = "http://203.0.113.10:8080"+urlStr;
        }
        BaseActivity.loadImage(context,false, urlStr, viewHolder.ivOrderItem);
        viewHolder.tvOrderItemTitle.setText(info.getTitleSnap());
        viewHolder.tvNum.setText("x"+info.getItemCount());
        DecimalFormat df = new DecimalFormat("#0.00");
        // Hundredths are shown with two decimals, so 999 becomes ￥9.99.
        viewHolder.tvPrice.setText("￥"+df.format(info.getUnitPrice()/100.0));

        // Zero hides the panel and any other value shows it. Both branches are needed because a
        // recycled row keeps the visibility it had for its previous item.
        if (info.getIsSignSnap() == 0) {
            viewHolder.llRxInfo.setVisibility(View.GONE);
        } else {
            viewHolder.llRxInfo.setVisibility(View.VISIBLE);
        }
        viewHolder.etPhoneNum.setFocusable(true);
        holder = viewHolder;
        holder.btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking rb2 fires its listener, which clears rb1 and rb3.
                holder.rb2.setChecked(true);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFromAcitvityItemDisplay", true);
                // The user cache is read at click time, so the current favorite doctor is used.
                bundle.putString("doctorId", SPUtil.getUserCache(context).getFavoriteDoctorId());
                Intent intent = new Intent(context, ActivityEmrUpload.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        holder.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.rb3.setChecked(true);
                // Surrounding whitespace is trimmed, so input made only of spaces counts as empty.
                String phone = holder.etPhoneNum.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(context, "请输入联系方式", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "提交成功，请等待医生联系", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Each bind resets the row to step one, so a step chosen earlier is lost when the row
        // scrolls away and is bound again. This runs before the new listeners are attached, so any
        // listeners left from the row's previous bind react to it. They point at the same holder,
        // so the effect is the same.
        holder.rb1.setChecked(true);
        holder.rb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the checked transition acts. The setChecked(false) calls fire with
                // isChecked false and do nothing, and CompoundButton notifies only on a real
                // change, so the calls do not recurse.
                if (isChecked) {
                    holder.rb1.setChecked(true);
                    holder.rb2.setChecked(false);
                    holder.rb3.setChecked(false);
                }
            }
        });
        holder.rb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    holder.rb1.setChecked(false);
                    holder.rb2.setChecked(true);
                    holder.rb3.setChecked(false);
                }
            }
        });
        holder.rb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    holder.rb1.setChecked(false);
                    holder.rb2.setChecked(false);
                    holder.rb3.setChecked(true);
                }
            }
        });
        return convertView;
    }

    /**
     * Holds the row's views, including the prescription panel controls, so the listeners can reach
     * their sibling radios.
     */
    class ViewHolder {
        ImageView ivOrderItem;
        TextView tvOrderItemTitle;
        TextView tvPrice;
        TextView tvNum;
        EditText etPhoneNum;
        Button btnUpload;
        Button btnSubmit;
        RadioButton rb1;
        RadioButton rb2;
        RadioButton rb3;
        LinearLayout llRxInfo;
    }
}
