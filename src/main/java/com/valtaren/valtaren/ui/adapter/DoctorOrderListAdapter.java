/*
 * Lists a doctor's schedule entries; each row shows a title, the hospital and a status line that
 * is either the count of open slots with a health-coin price or a fixed full or stopped label. The
 * status is settled in steps where later checks override earlier ones: the remaining count first,
 * then the entry's own stop flag, then the doctor's stop flag.
 */
package com.valtaren.valtaren.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.Doctor;
import com.valtaren.valtaren.model.Order;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DoctorOrderListAdapter extends BaseAdapter {

    private Doctor doctor;
    private List<Order> orders;
    private Context context;

    public DoctorOrderListAdapter(Context context, Doctor doctor) {
        this.context = context;
        this.doctor = doctor;
        // A null doctor yields an empty list, so getCount returns 0 and the ListView asks for no
        // rows, which keeps the doctor.getIsStop call in getView from running.
        if (doctor != null) {
            orders = doctor.getOrders();
        } else {
            orders = new ArrayList<Order>();
        }

    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Order order = orders.get(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_doctor_detail_item,
                    parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvHospital = (TextView) convertView.findViewById(R.id.tvhospital);
            viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
            viewHolder.tvSpecialty = (TextView) convertView.findViewById(R.id.tvSpecialty);
            viewHolder.tvHealthyMoney = (TextView) convertView.findViewById(R.id.tv_healthy_money);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvHospital.setText(order.getTitle());
        String tit = "约满";

        // A positive count shows it before the fixed slot text in the attention colour, and the
        // price is formatted with pattern "0", giving a whole number with no decimal places.
        if (order.getRemainCount() > 0) {
            tit = order.getRemainCount() + "个可预约号源";
            viewHolder.tvSpecialty.setTextColor(context.getResources().getColor(R.color.attention));
            //设置医生健康币
            DecimalFormat df = new DecimalFormat("0");
            String money = df.format(order.getHealthMoney());
            viewHolder.tvHealthyMoney.setText("健康币:"+money);
            viewHolder.tvHealthyMoney.setVisibility(View.VISIBLE);

        }
        else if (order.getRemainCount() <= 0) {
            tit = "约满";
            viewHolder.tvSpecialty.setTextColor(context.getResources().getColor(R.color.gray));
            viewHolder.tvHealthyMoney.setVisibility(View.GONE);
        }


        // Checked after the count, so a stopped entry overrides even an open one; the flag is
        // compared as the text "1".
        if (order.getIsStop().equals("1")) {
            tit = "已停诊";
            viewHolder.tvSpecialty.setTextColor(context.getResources().getColor(R.color.gray));
            viewHolder.tvHealthyMoney.setVisibility(View.GONE);
        }

        // Applied last, so a stopped doctor overrides every per-entry status above.
        if (doctor.getIsStop().equals("1")) {
            tit = "已停诊";
            viewHolder.tvSpecialty.setTextColor(context.getResources().getColor(R.color.gray));
            viewHolder.tvHealthyMoney.setVisibility(View.GONE);
        }

        viewHolder.tvSpecialty.setText(tit);

        // Set visible on every bind, so no row depends on the state a recycled view was left in.
        viewHolder.tvAddress.setVisibility(View.VISIBLE);
        viewHolder.tvAddress.setText(order.getHospital());

        return convertView;
    }

    class ViewHolder {
        TextView tvHospital, tvAddress, tvSpecialty, tvHealthyMoney;
    }

}
