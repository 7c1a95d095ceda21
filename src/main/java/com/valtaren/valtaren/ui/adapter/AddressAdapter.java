/*
 * Lists receiver addresses, one row per entry of the given list, showing the name, phone and
 * shipping address. Each row's delete control opens a confirmation dialog. Only a confirmed choice
 * reaches the owning ActivityMyAddress, through deleteAddress with the entry's id. The adapter
 * never changes the list itself, so the activity has to update the list and refresh the adapter
 * before the row goes away.
 */
package com.valtaren.valtaren.ui.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.ReciverInfo;
import com.valtaren.valtaren.ui.patient.ActivityMyAddress;

import java.util.List;

public class AddressAdapter extends BaseAdapter {


    /**
     * Held by reference, so changes the activity makes to this list show after
     * notifyDataSetChanged.
     */
    private List<ReciverInfo> reciverInfos;
    /**
     * Typed as the concrete activity rather than a plain Context because the delete confirmation
     * calls its deleteAddress method.
     */
    private ActivityMyAddress context;

    public AddressAdapter(ActivityMyAddress context, List<ReciverInfo> reciverInfos) {
        this.context = context;
        this.reciverInfos = reciverInfos;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return reciverInfos.get(position);
    }

    @Override
    public int getCount() {
        return reciverInfos.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final ReciverInfo info = reciverInfos.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.address_item_adapter_layout, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.tvReciverName = (TextView) convertView.findViewById(R.id.tvReciverName);
            viewHolder.tvReciverPhone = (TextView) convertView.findViewById(R.id.tvReciverPhone);
            viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
            viewHolder.rlDeleteAddress = (RelativeLayout) convertView.findViewById(R.id.rl_delete_address);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvReciverName.setText(info.getReciverName());
        viewHolder.tvReciverPhone.setText(info.getPhone());
        viewHolder.tvAddress.setText(info.getShipTo());
        // A fresh listener is set on every bind, so a recycled row deletes the entry at its
        // current position, not the one it showed before.
        viewHolder.rlDeleteAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle("提示");
                dialog.setMessage("确定要删除该地址吗？");
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The entry is read from the list again at confirm time, using the
                        // position captured when the row was bound.
                        ReciverInfo info = reciverInfos.get(position);
                        context.deleteAddress(info.getId());
                    }
                });
                // A null listener means the negative button only dismisses the dialog.
                dialog.setNegativeButton("取消",null);
                dialog.show();
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView tvReciverName, tvReciverPhone, tvAddress;
        RelativeLayout rlDeleteAddress;
    }
}
