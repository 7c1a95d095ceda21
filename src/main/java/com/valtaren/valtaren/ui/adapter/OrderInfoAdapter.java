/*
 * Binds a list of appointment orders to list rows and gives each waiting order three actions:
 * navigate to the hospital, upload a voucher, and cancel. getView reuses rows through a ViewHolder
 * and sets new click listeners on every bind, so each listener acts on the order the row shows
 * now. navi and cancle send asynchronous GET requests. cancle changes the shared order object in
 * place and then calls notifyDataSetChanged, so the row redraws with its new state. The context
 * must be an ActivityUserOrderListNew, because navi and upload cast it to show and dismiss its
 * dialogs and to open its upload dialog.
 */
package com.valtaren.valtaren.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.baidumap.ActivityBaiduMap;
import com.valtaren.valtaren.baidumap.HospitalLocationInfo;
import com.valtaren.valtaren.model.AppInfo;
import com.valtaren.valtaren.model.OrderInfoNew;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.ui.ActivityUserOrderListNew;
import com.valtaren.valtaren.util.LogUtil;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OrderInfoAdapter extends BaseAdapter {
    private Context context;
    /**
     * This is the caller's list, held by reference, so status changes made by cancle land in the
     * caller's own order objects.
     */
    private List<OrderInfoNew> orderList;
    /**
     * Read once at construction. cancle sends this user's id and password, so a later change to
     * the cached user is not seen until a new adapter is built.
     */
    private User user;

    public OrderInfoAdapter(Context context, List<OrderInfoNew> orderList){
        this.context = context;
        this.orderList = orderList;
        user = SPUtil.getUserCache(context);
    }

    @Override
    public int getCount() {
        return orderList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so that the click listeners below capture this row's order.
        final OrderInfoNew orderInfo = orderList.get(position);
        ViewHolder viewHolder = null;
        // Rows are inflated only when no recycled view is offered. The holder is stored as the
        // view's tag, so findViewById runs once per row view instead of once per bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.activity_user_order_list_item_new, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvVisitDate = (TextView) convertView.findViewById(R.id.tvVisitDate);
            viewHolder.tvOrderState = (TextView) convertView.findViewById(R.id.tvOrderState);
            viewHolder.tvDoctorName = (TextView) convertView.findViewById(R.id.tvDoctorName);
            viewHolder.tvHospital = (TextView) convertView.findViewById(R.id.tvHospital);
            viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
            viewHolder.tvOrderNo = (TextView) convertView.findViewById(R.id.tvOrderNo);
            viewHolder.btnNavi = (Button) convertView.findViewById(R.id.btnNavi);
            viewHolder.btnUpload = (Button) convertView.findViewById(R.id.btnUpload);
            viewHolder.btnCancle = (Button) convertView.findViewById(R.id.btnCancle);
            viewHolder.lilButtons = (LinearLayout) convertView.findViewById(R.id.lilButtons);

            convertView.setTag(viewHolder);

        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvVisitDate.setText(orderInfo.getTitle());
        viewHolder.tvOrderState.setText(User.getOrderState(orderInfo.getStatus()));
        viewHolder.tvDoctorName.setText(orderInfo.getDoctorName());
        viewHolder.tvHospital.setText(orderInfo.getHospitalName());
        // Joins the hospital name with the part of the department name before the first
        // underscore. For example, "Pediatrics_3" adds "Pediatrics", and a name with no underscore
        // is added whole.
        viewHolder.tvAddress.setText(orderInfo.getHospitalName() + orderInfo.getDepartName().split("_")[0]);
        viewHolder.tvOrderNo.setText(orderInfo.getOrderNo()+"");

        // The action buttons show only for AppInfo.waitOrder. The else branch is needed because a
        // recycled row may still be VISIBLE from a waiting order it showed before.
        if(orderInfo.getStatus() == AppInfo.waitOrder){
            viewHolder.lilButtons.setVisibility(View.VISIBLE);
        }else{
            viewHolder.lilButtons.setVisibility(View.GONE);
        }
        // Listeners are set again on every bind so that a recycled row never acts on its previous
        // order.
        viewHolder.btnNavi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navi(orderInfo);
            }
        });
        viewHolder.btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload(orderInfo);
            }
        });
        viewHolder.btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancle(orderInfo);
            }
        });
        return convertView;
    }

    /**
     * Shows the activity's progress dialog and asks the hospital endpoint for a single hospital by
     * id. On success it opens ActivityBaiduMap with the latitude, longitude, city and name as
     * extras.
     */
    private void navi(OrderInfoNew order){
        ((ActivityUserOrderListNew)context).showDialog();
        RequestParams params = new RequestParams();
        params.put("gettype", "single");
        params.put("hpid", order.getHospitalId());
        AsyncHttpClient httpClient = new AsyncHttpClient();
        // The timeout is 8 seconds, given in milliseconds.
        httpClient.setTimeout(8*1000);
        httpClient.get("http://cms.clinic.example/api/gethospital.ashx", params, new AsyncHttpResponseHandler() {
            // Both callbacks dismiss the dialog first, so it closes whatever the outcome. An empty
            // body or a null parse result only closes the dialog. A parse or start exception is
            // logged and shows a "no navigation info" toast.
            @Override
            public void onSuccess(String content) {
                ((ActivityUserOrderListNew)context).dismissDialog();
                LogUtil.getInstance().i("FragmentMainHome2New", "onSuccess:" + content);
                if (!TextUtils.isEmpty(content)) {
                    try {
                        HospitalLocationInfo locationInfo = JSON.parseObject(content, HospitalLocationInfo.class);
                        if (locationInfo != null) {
                            Intent intent = new Intent(context, ActivityBaiduMap.class);
                            intent.putExtra("latitude", locationInfo.getLatitude());
                            intent.putExtra("longitude", locationInfo.getLongitude());
                            intent.putExtra("city",locationInfo.getCity());
                            intent.putExtra("hospitalName", locationInfo.getName());
                            context.startActivity(intent);
                        }

                    } catch (Exception e) {
                        LogUtil.getInstance().e("FragmentMainHome2New", e.getMessage());
                        Toast.makeText(context, "暂无该医院导航信息", Toast.LENGTH_SHORT).show();
                    }

                }
            }

            // A network or HTTP failure closes the dialog and asks the user to check the network.
            @Override
            public void onFailure(Throwable error, String content) {
                ((ActivityUserOrderListNew)context).dismissDialog();
                LogUtil.getInstance().e("response", "fail");
                Toast.makeText(context, "获取医院数据失败，请检查网络是否正常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void test() {
        while (true){
        }
    }

    /**
     * Asks for confirmation before cancelling. On the positive button, and only when a network is
     * connected, it sends the user id, password and order id to the cancel endpoint with a
     * 60-second timeout. The negative button just closes the dialog.
     */
    private void cancle(final OrderInfoNew order){
        new AlertDialog.Builder(context).setTitle("提示").setMessage("确定取消本次预约吗？").
                setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (NetworkUitls.getInstance().isNetworkConnected(context)){
                            AsyncHttpClient httpclient = new AsyncHttpClient();
                            httpclient.setTimeout(60*1000);
                            RequestParams params = new RequestParams();
                            params.add("UserId",user.getUserId());
                            params.add("Password",user.getPassword());
                            params.add("OrderId",order.getId());
                            httpclient.get("http://api.clinic.example/Order/Cancel", params,
                                    new AsyncHttpResponseHandler() {

                                        @Override
                                        public void onSuccess(String content) {
                                            if (TextUtils.isEmpty(content)) {
                                                Toast.makeText(context, "取消失败", Toast.LENGTH_SHORT).show();
                                            }else{
                                                try{
                                                    Result result = JSON.parseObject(content,Result.class);
                                                    // A result of "1" means success. The status is then
                                                    // set to alreadycancle locally, and the redraw hides
                                                    // the buttons because the status is no longer
                                                    // waitOrder. Any other result shows the server's
                                                    // data text in a dialog.
                                                    if (result.getResult().equals("1")){
                                                        order.setStatus(AppInfo.alreadycancle);
                                                        OrderInfoAdapter.this.notifyDataSetChanged();
                                                    }else {
                                                        new AlertDialog.Builder(context).setTitle("提示").setMessage(result.getData()).
                                                                setPositiveButton("确定",null).show();
                                                    }
                                                }catch (Exception e){
                                                    // A parse failure, including a null result, is only
                                                    // printed, and the user sees nothing.
                                                    e.printStackTrace();
                                                }
                                            }

                                        }

                                        @Override
                                        public void onFailure(Throwable error, String content) {
                                            // A transport failure shows a "cancel failed" toast
                                            // and leaves the order unchanged.
                                            Toast.makeText(context, "取消失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }


                    }
                })
                .setNegativeButton("取消", null).show();
    }

    /**
     * Lets the upload dialog open only once the visit time has passed. It then hands the order id
     * to the activity's CreateDialog.
     */
    private void upload(OrderInfoNew order){
        String orderDateString = order.getVisitDate();
        // A date-only value in "yyyy-MM-dd" form (10 characters or fewer) gets 08:00:00 appended.
        // Upload for a day-only visit therefore opens at 8 in the morning that day.
        if (orderDateString.length()<=10){
            orderDateString = orderDateString+" 08:00:00";
        }
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            Date orderDate = df.parse(orderDateString);
            Date curDate = new Date(System.currentTimeMillis());
            // A positive difference means the visit is still in the future, so a notice is shown
            // and the method returns before the dialog opens.
            if (orderDate.getTime()-curDate.getTime()>0){
                new AlertDialog.Builder(context).setTitle("提示").setMessage("该段时间不能上传凭证哦~~").setPositiveButton("取消",null).show();
                return;
            }
        } catch (ParseException e) {
            // If the string cannot be parsed, the time check is skipped and CreateDialog is still
            // reached.
            e.printStackTrace();
        }
        ((ActivityUserOrderListNew)context).CreateDialog(order.getId());
    }

    String[] lib = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };

    /**
     * Caches one row's child views so that rebinding avoids repeated lookups.
     */
    class ViewHolder{
        TextView tvVisitDate;
        TextView tvOrderState;
        TextView tvDoctorName;
        TextView tvHospital;
        TextView tvAddress;
        TextView tvOrderNo;
        Button btnNavi;
        Button btnUpload;
        Button btnCancle;
        LinearLayout lilButtons;
    }

}
