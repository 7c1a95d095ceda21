/*
 * Lets the user confirm a shop order: shows its items and prices, loads and picks a delivery
 * address, works out postage, then updates the order on the server and starts the chosen payment.
 * onCreate lays out the views from the ShopOrderInfo passed in the intent, then asks the server
 * for the patient's latest address; a usable address sets isAddressPerfect and triggers
 * calculatePostPrice, which may fetch the area list to find the postage. The pay paths
 * (updateOrder, updateAndAliPay, updateAndWXPay) share reciverInfo, isAddressPerfect and
 * postPrice, and refuse to run until an address is known and postPrice is not negative. Each sends
 * the address and postage change to the update endpoint before it confirms the order, opens the
 * payment screen or hands off to WeChat payment.
 */
package com.valtaren.valtaren.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorretro.pns.utils.HttpUtil;
import com.javen205.jpay.JPay;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.AreaInfo;
import com.valtaren.valtaren.model.ReciverInfo;
import com.valtaren.valtaren.model.ShopOrderInfo;
import com.valtaren.valtaren.model.ShopOrderItemInfo;
import com.valtaren.valtaren.ui.adapter.OrderItemAdapterRx;
import com.valtaren.valtaren.ui.patient.ActivityMyAddress;
import com.valtaren.valtaren.ui.patient.ActivityMyOrderList;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;
import com.valtaren.valtaren.util.StringUtil;

import java.text.DecimalFormat;
import java.util.List;

public class ActivityShopOrderInfoRx extends BaseActivity {

    private TextView tvTotalPrice, tvPostPrice;
    private Button btnSubmit;
    /**
     * The order from the launching intent; updateOrder and updateAndWXPay replace it with the
     * server's updated order before the next request.
     */
    private ShopOrderInfo shopOrderInfo;
    private ListView lvOrderItems;
    private OrderItemAdapterRx adapter;
    private DecimalFormat df;
    /**
     * Postage in hundredths of the display unit, like the order prices. -1 means the lookup is
     * pending or failed, and that blocks every pay path except bank pay; it stays 0 until an
     * address with a region is set.
     */
    private int postPrice;

    private TextView tvReceiverName, tvPhoneNum, tvAddress;
    private LinearLayout llAddress, llAddressNo;
    /**
     * True once an address with a server id is loaded, or when ActivityMyAddress reports one. It
     * selects which address panel is shown and where a tap on it leads.
     */
    private boolean isAddressPerfect = false;
    /**
     * The address the order will ship to; set from the server's latest address or from
     * ActivityMyAddress, and read by calculatePostPrice and the pay paths.
     */
    private ReciverInfo reciverInfo;
    /**
     * Must be checked before submit goes on to the cash-on-delivery confirmation.
     */
    private CheckBox cbChoose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_order_info_layout_rx);
        // The launching intent has to carry a ShopOrderInfo extra under this key, since
        // findViewById reads its prices and items at once.
        shopOrderInfo = (ShopOrderInfo) getIntent().getExtras().get("shopOrderInfo");
        // Views are bound before the address request starts, because the request's callback writes
        // straight into tvReceiverName and the address panels.
        findViewById();
        getLatestAddress();
    }

    private void findViewById() {
        setTitle();
        tvTitle.setText("确认订单");
        btnLeft.setOnClickListener(this);
        btnRight.setVisibility(View.GONE);

        llAddress = (LinearLayout) findViewById(R.id.llAddress);
        llAddressNo = (LinearLayout) findViewById(R.id.llAddressNo);
        llAddress.setOnClickListener(this);
        llAddressNo.setOnClickListener(this);

        tvReceiverName = (TextView) findViewById(R.id.tvReceiverName);
        tvPhoneNum = (TextView) findViewById(R.id.tvPhoneNum);
        tvAddress = (TextView) findViewById(R.id.tvAddress);

        cbChoose = (CheckBox) findViewById(R.id.cb_choose);

        // On a fresh create the flag is still false, so the no-address panel shows until
        // getLatestAddress finds an address.
        if (isAddressPerfect) {
            llAddress.setVisibility(View.VISIBLE);
            llAddressNo.setVisibility(View.GONE);
        } else {
            llAddress.setVisibility(View.GONE);
            llAddressNo.setVisibility(View.VISIBLE);
        }

        tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
        df = new DecimalFormat("#0.00");
        tvPostPrice = (TextView) findViewById(R.id.tvPostPrice);
        // Prices are whole hundredths: a total of 12345 is divided by 100d and formatted with two
        // decimals as ￥123.45.
        tvTotalPrice.setText("￥" + df.format(shopOrderInfo.getTotalPrice() / 100d));
        tvPostPrice.setText("￥" + df.format(shopOrderInfo.getPostPrice() / 100d));

        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

        lvOrderItems = (ListView) findViewById(R.id.lvOrderList);
        List<ShopOrderItemInfo> infos = shopOrderInfo.getOrderItemInfos();
        adapter = new OrderItemAdapterRx(this, infos);
        lvOrderItems.setAdapter(adapter);
        // Must follow setAdapter, because setListView reads the adapter back from the list to
        // measure its rows.
        setListView();
        lvOrderItems.setFocusable(false);
    }

    /**
     * Posts the patient id from the user cache and, when the reply parses to an address with a
     * non-empty id, fills the address panel and starts the postage calculation. With no network
     * nothing is sent and the no-address panel stays.
     */
    private void getLatestAddress() {
        if (NetworkUitls.getInstance().isNetworkConnected(this)) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("patientId", SPUtil.getUserCache(this).getUserId());

            RequestParams params = new RequestParams();
            params.put("data", jsonObject.toJSONString());
            AsyncHttpClient client = new AsyncHttpClient();
            // Timeout in milliseconds, so a slow server gives up after six seconds and the failure
            // toast is shown.
            client.setTimeout(6000);
            showDialog();
            client.post("http://203.0.113.10:8080/query-last-reciver-info.htm", params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String content) {
                    dismissDialog();
                    // An empty reply or an address without an id only clears the flag; the visible
                    // panels are not changed.
                    if (!TextUtils.isEmpty(content)) {
                        reciverInfo = JSON.parseObject(content, ReciverInfo.class);
                        if (reciverInfo != null && !TextUtils.isEmpty(reciverInfo.getId())) {
                            isAddressPerfect = true;
                            tvReceiverName.setText(reciverInfo.getReciverName());
                            tvPhoneNum.setText(reciverInfo.getPhone());
                            tvAddress.setText(reciverInfo.getShipTo());
                            llAddress.setVisibility(View.VISIBLE);
                            llAddressNo.setVisibility(View.GONE);

                            // Runs after reciverInfo is assigned, because calculatePostPrice reads
                            // its region ids.
                            calculatePostPrice();
                        } else {
                            isAddressPerfect = false;
                        }
                    } else {
                        isAddressPerfect = false;
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    dismissDialog();
                    showToast("网络异常");
                    error.printStackTrace();
                }
            });
        }
    }

    /**
     * Sizes the list to the full height of all its rows so it does not scroll by itself. Each row
     * is built with getView, measured, and the heights are added, then the dividers between rows.
     * For example, three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px.
     */
    private void setListView() {
        OrderItemAdapterRx listAdapter = (OrderItemAdapterRx) lvOrderItems.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            int len = listAdapter.getCount();
            for (int i = 0; i < len; i++) {
                View listItem = listAdapter.getView(i, null, lvOrderItems);
                // Passing 0 for both specs means UNSPECIFIED, so each row reports the height it
                // wants rather than one squeezed by a parent.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            // The cast requires the list's parent in the layout to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lvOrderItems.getLayoutParams();
            params.height = totalHeight + (lvOrderItems.getDividerHeight() * (listAdapter.getCount() - 1));
            lvOrderItems.setLayoutParams(params);
            lvOrderItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The click position indexes the same list the adapter was built from, so row
                    // and item match while shopOrderInfo is unchanged.
                    ShopOrderItemInfo info = shopOrderInfo.getOrderItemInfos().get(position);
                    Bundle bundle = new Bundle();
                    bundle.putInt("shopItemId", info.getItemId());
                    goActivity(ActivityItemDetail.class, bundle);
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both panels share one handler: with a known address the user picks from the list
            // (request 1), otherwise adds a new one (request 2), and onActivityResult tells the
            // two apart by these codes.
            case R.id.llAddress:
            case R.id.llAddressNo:
                if (isAddressPerfect) {
                    Intent intent = new Intent(this, ActivityMyAddress.class);
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(this, ActivityAddAddressInfo.class);
                    startActivityForResult(intent, 2);
                }
                break;

            case R.id.btnSubmit:
                submit();
                break;

            case R.id.btn_left:
                finish();
                break;

            default:
                break;
        }
    }


    /**
     * This path only leads to cash on delivery: the checkbox must be ticked, then a confirmation
     * dialog's positive button calls updateOrder.
     */
    private void submit() {
        if (!cbChoose.isChecked()) {
            showToast("请选择支付方式");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("您选择了货到付款，我们将安排送货上门服务，送达时再支付所需费用");
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            updateOrder();
                        }
                    });
            builder.setNegativeButton("取消", null);
            builder.show();
        }
    }


    //网络获取不支持货到付款的医生列表的id，与我们医生的id比对，确定我们医生对货到付款的支持情况
    private void getUnsupportDoctors() {
        // Fetches the list of doctor ids and compares it with the cached favourite doctor id. A
        // non-200 status, an empty body or a parse error all end in the supporting popup, because
        // isContain stays false and the finally block still runs; a request failure shows the
        // non-supporting popup.
        httpUtil.get("http://203.0.113.10:8080/images/unsupport_doctors.jsp", new HttpUtil.OnResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                if (statusCode == 200) {
                    if (!TextUtils.isEmpty(content)) {
                        boolean isContain = false;
                        try {
                            JSONObject jsonObject = JSON.parseObject(content);
                            JSONArray jsonArray = jsonObject.getJSONArray("doctors");
                            List<String> ids = JSON.parseArray(jsonArray.toJSONString(), String.class);
                            String doctorId = SPUtil.getUserCache(ActivityShopOrderInfoRx.this).getFavoriteDoctorId();
                            if (ids.contains(doctorId)) isContain = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (isContain) {  //是否在不支持货到付款的名单中
                                showPopupWindowUnsupport();
                            } else {
                                showPopupWindowSupport();
                            }
                        }
                    } else {
                        showPopupWindowSupport();
                    }
                } else {
                    showPopupWindowSupport();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                error.printStackTrace();
                // A network failure is treated as no support, so cash on delivery is hidden.
                showPopupWindowUnsupport();
            }
        });
    }

    //支持货到付款的支付方式选择框
    private void supportDialog() {
        // The list index picks the action: 0 cash on delivery through a confirmation, 1
        // updateAndAliPay, 2 updateAndWXPay, 3 updateAndBankPay.
        String[] payWays = {"货到付款", "支付宝支付", "微信支付", "银行卡支付"};
        new AlertDialog.Builder(this).setTitle("请选择支付方式：")
                .setItems(payWays,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityShopOrderInfoRx.this);
                                        builder.setTitle("提示");
                                        builder.setMessage("您选择了货到付款，我们将安排送货上门服务，送达时再支付所需费用");
                                        builder.setPositiveButton("确定",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        updateOrder();
                                                    }
                                                });
                                        builder.setNegativeButton("取消", null);
                                        builder.show();
                                        break;
                                    case 1:
                                        updateAndAliPay();
                                        break;
                                    case 2:
                                        updateAndWXPay();
                                        break;
                                    case 3:
                                        updateAndBankPay();
                                        break;
                                }
                            }
                        }).show();
    }

    //支持货到付款的支付方式选择框
    public void showPopupWindowSupport() {
        // Builds the custom dialog with all four pay ways by inflating one row per entry into
        // ll_items, then shows it in a framework AlertDialog.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_choose_layout, null);
        LinearLayout llItems = (LinearLayout) view.findViewById(R.id.ll_items);
        TextView tvTitkle = (TextView) view.findViewById(R.id.tv_title);
        tvTitkle.setText("请选择支付方式");

        // This order differs from supportDialog, and the switch below follows this array: 0
        // WeChat, 1 updateAndAliPay, 2 cash on delivery, 3 bank pay.
        String[] payWays = {"微信支付", "支付宝支付", "货到付款", "银行卡支付"};
        for (int i = 0; i < payWays.length; i++) {
            View viewItem = LayoutInflater.from(this).inflate(R.layout.dialog_choose_item_layout, null);
            TextView tvItem = (TextView) viewItem.findViewById(R.id.tv_name);
            tvItem.setText(payWays[i]);
            // The row's id is set to its array index so the click handler can map the id back to
            // the chosen entry; reordering payWays means reordering the switch cases too.
            viewItem.setId(i);
            viewItem.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                switch (v.getId()) {
                                                    case 0:
                                                        updateAndWXPay();
                                                        break;
                                                    case 1:
                                                        updateAndAliPay();
                                                        break;
                                                    case 2:
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityShopOrderInfoRx.this);
                                                        builder.setTitle("提示");
                                                        builder.setMessage("您选择了货到付款，我们将安排送货上门服务，送达时再支付所需费用");
                                                        builder.setPositiveButton("确定",
                                                                new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        updateOrder();
                                                                    }
                                                                });
                                                        builder.setNegativeButton("取消", null);
                                                        builder.show();
                                                        break;
                                                    case 3:
                                                        updateAndBankPay();
                                                        break;
                                                }
                                            }
                                        }

            );
            llItems.addView(viewItem);
        }
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setView(view);
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    //不支持货到付款的支付方式选择框
    private void unsupportDialog() {
        // Same as supportDialog without the cash-on-delivery entry, so indexes 0 to 2 map to
        // WeChat, updateAndAliPay and bank pay.
        String[] payWays = {"微信支付", "支付宝支付", "银行卡支付"};
        new AlertDialog.Builder(this).setTitle("请选择支付方式：")
                .setItems(payWays,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        updateAndWXPay();
                                        break;
                                    case 1:
                                        updateAndAliPay();
                                        break;
                                    case 2:
                                        updateAndBankPay();
                                        break;
                                }
                            }
                        }).show();
    }

    //不支持货到付款的支付方式选择框
    public void showPopupWindowUnsupport() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_choose_layout, null);
        LinearLayout llItems = (LinearLayout) view.findViewById(R.id.ll_items);
        TextView tvTitkle = (TextView) view.findViewById(R.id.tv_title);
        tvTitkle.setText("请选择支付方式");

        // Order here is updateAndAliPay, WeChat, bank, and the switch below uses these indexes,
        // not the ones in unsupportDialog.
        String[] payWays = {"支付宝支付", "微信支付", "银行卡支付"};
        for (int i = 0; i < payWays.length; i++) {
            View viewItem = LayoutInflater.from(this).inflate(R.layout.dialog_choose_item_layout, null);
            TextView tvItem = (TextView) viewItem.findViewById(R.id.tv_name);
            tvItem.setText(payWays[i]);
            viewItem.setId(i);
            viewItem.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                switch (v.getId()) {
                                                    case 0:
                                                        updateAndAliPay();
                                                        break;
                                                    case 1:
                                                        updateAndWXPay();
                                                        break;
                                                    case 2:
                                                        updateAndBankPay();
                                                        break;
                                                }
                                            }
                                        }

            );
            llItems.addView(viewItem);
        }
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setView(view);
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the address list; on RESULT_OK its result must carry a ReciverInfo under
        // reciverInfo and the isPerfect flag.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                reciverInfo = (ReciverInfo) bundle.get("reciverInfo");
                isAddressPerfect = bundle.getBoolean("isPerfect");

                tvReceiverName.setText(reciverInfo.getReciverName());
                tvPhoneNum.setText(reciverInfo.getPhone());
                tvAddress.setText(reciverInfo.getShipTo());

                if (isAddressPerfect) {
                    llAddress.setVisibility(View.VISIBLE);
                    llAddressNo.setVisibility(View.GONE);
                    // A new address can change the postage, so it is recalculated here; an address
                    // not marked perfect keeps the old postPrice.
                    calculatePostPrice();
                } else {
                    llAddress.setVisibility(View.GONE);
                    llAddressNo.setVisibility(View.VISIBLE);
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                getLatestAddress();
            }
        }
    }

    /**
     * Saves the address and postage change on the order, then confirms it for cash on delivery.
     * With no network nothing happens and no message is shown.
     */
    private void updateOrder() {
        if (NetworkUitls.getInstance().isNetworkConnected(this)) {
            // A negative postPrice means the area lookup has not finished or found no match, so
            // the order would go out with unknown postage.
            if (!isAddressPerfect) {
                showToast("请先填写收货信息");
            } else if (postPrice < 0) {
                showToast("邮费计算失败，请重新选择地址");
            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("orderId", shopOrderInfo.getId());
                jsonObject.put("isNewReciverInfo", false);
                jsonObject.put("reciverName", reciverInfo.getReciverName());
                // The phone comes from the displayed text, which every address path fills from
                // reciverInfo.getPhone().
                jsonObject.put("phone", tvPhoneNum.getText());
                jsonObject.put("shipTo", reciverInfo.getShipTo());

                // Each region id and its name are sent only when the id is present, so an address
                // without a district leaves both district fields out.
                if (!TextUtils.isEmpty(reciverInfo.getProvinceId())) {
                    jsonObject.put("provinceId", reciverInfo.getProvinceId());
                    jsonObject.put("provinceName", reciverInfo.getProvinceName());
                }
                if (!TextUtils.isEmpty(reciverInfo.getCityId())) {
                    jsonObject.put("cityId", reciverInfo.getCityId());
                    jsonObject.put("cityName", reciverInfo.getCityName());
                }
                if (!TextUtils.isEmpty(reciverInfo.getDistrictId())) {
                    jsonObject.put("districtId", reciverInfo.getDistrictId());
                    jsonObject.put("districtName", reciverInfo.getDistrictName());
                }
                // Sends the change in postage, not the amount: if the order came with 1000 and the
                // new address costs 0, this sends -1000.
                jsonObject.put("postPrice", postPrice - shopOrderInfo.getPostPrice());

                RequestParams params = new RequestParams();
                params.add("data", jsonObject.toJSONString());
                AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(6000);
                showDialog();
                // The JSON goes as a single data query parameter on a GET, unlike the other
                // endpoints here, which are called with POST.
                client.get("http://203.0.113.10:8080/operate-update-shop-order.htm", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        dismissDialog();
                        if (!TextUtils.isEmpty(content)) {
                            // The updated order replaces the field, so later screens and requests
                            // use the server's ids and prices.
                            ShopOrderInfo orderInfo = shopOrderInfo = JSON.parseObject(content, ShopOrderInfo.class);
                            confirmOrder(orderInfo);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        dismissDialog();
                        showToast("网络异常");
                        error.printStackTrace();
                    }
                });
            }
        }
    }

    //货到付款
    private void confirmOrder(ShopOrderInfo orderInfo) {
        // Confirms the order with payMethod 3. A non-empty reply opens the order list and closes
        // this screen; an empty one leaves the user here.
        JSONObject obj = new JSONObject();
        obj.put("patientId", orderInfo.getPatientId());
        obj.put("orderId", orderInfo.getId());
        obj.put("payMethod", 3);
        RequestParams params = new RequestParams();
        params.put("data", obj.toJSONString());
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(6000);
        client.post("http://203.0.113.10:8080/operate-confirm-shop-order.htm", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (!TextUtils.isEmpty(content)) {
                    goActivity(ActivityMyOrderList.class);
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                error.printStackTrace();
                showToast("获取订单失败，请重试");
            }
        });
    }

    /**
     * Runs the same order update as updateOrder, then passes the server's order to ActivityShopPay
     * and closes this screen. The field shopOrderInfo is not replaced on this path.
     */
    private void updateAndAliPay() {
        if (NetworkUitls.getInstance().isNetworkConnected(this)) {
            if (!isAddressPerfect) {
                showToast("请先填写收货信息");
            } else if (postPrice < 0) {
                showToast("邮费计算失败，请重新选择地址");
            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("orderId", shopOrderInfo.getId());
                jsonObject.put("isNewReciverInfo", false);
                jsonObject.put("reciverName", reciverInfo.getReciverName());
                jsonObject.put("phone", tvPhoneNum.getText());
                jsonObject.put("shipTo", reciverInfo.getShipTo());

                if (!TextUtils.isEmpty(reciverInfo.getProvinceId())) {
                    jsonObject.put("provinceId", reciverInfo.getProvinceId());
                    jsonObject.put("provinceName", reciverInfo.getProvinceName());
                }
                if (!TextUtils.isEmpty(reciverInfo.getCityId())) {
                    jsonObject.put("cityId", reciverInfo.getCityId());
                    jsonObject.put("cityName", reciverInfo.getCityName());
                }
                if (!TextUtils.isEmpty(reciverInfo.getDistrictId())) {
                    jsonObject.put("districtId", reciverInfo.getDistrictId());
                    jsonObject.put("districtName", reciverInfo.getDistrictName());
                }
                jsonObject.put("postPrice", postPrice - shopOrderInfo.getPostPrice());

                RequestParams params = new RequestParams();
                params.add("data", jsonObject.toJSONString());
                AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(6000);
                showDialog();
                client.get("http://203.0.113.10:8080/operate-update-shop-order.htm", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        dismissDialog();
                        if (!TextUtils.isEmpty(content)) {
                            ShopOrderInfo orderInfo = JSON.parseObject(content, ShopOrderInfo.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("shopOrderInfo", orderInfo);
                            goActivity(ActivityShopPay.class, bundle);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        dismissDialog();
                        showToast("网络异常");
                        error.printStackTrace();
                    }
                });
            }
        }
    }

    /**
     * Only checks the address: it makes no network call, no postage check and no order update
     * before opening ActivityBankPay.
     */
    private void updateAndBankPay() {
        if (!isAddressPerfect) {
            showToast("请先填写收货信息");
        } else {
            goActivity(ActivityBankPay.class);
        }
    }

    /**
     * Runs the same order update as updateOrder, stores the server's order, then asks goWXPay to
     * confirm it and start WeChat payment.
     */
    private void updateAndWXPay() {
        if (NetworkUitls.getInstance().isNetworkConnected(this)) {
            if (!isAddressPerfect) {
                showToast("请先填写收货信息");
            } else if (postPrice < 0) {
                showToast("邮费计算失败，请重新选择地址");
            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("orderId", shopOrderInfo.getId());
                jsonObject.put("isNewReciverInfo", false);
                jsonObject.put("reciverName", reciverInfo.getReciverName());
                jsonObject.put("phone", tvPhoneNum.getText());
                jsonObject.put("shipTo", reciverInfo.getShipTo());

                if (!TextUtils.isEmpty(reciverInfo.getProvinceId())) {
                    jsonObject.put("provinceId", reciverInfo.getProvinceId());
                    jsonObject.put("provinceName", reciverInfo.getProvinceName());
                }
                if (!TextUtils.isEmpty(reciverInfo.getCityId())) {
                    jsonObject.put("cityId", reciverInfo.getCityId());
                    jsonObject.put("cityName", reciverInfo.getCityName());
                }
                if (!TextUtils.isEmpty(reciverInfo.getDistrictId())) {
                    jsonObject.put("districtId", reciverInfo.getDistrictId());
                    jsonObject.put("districtName", reciverInfo.getDistrictName());
                }
                jsonObject.put("postPrice", postPrice - shopOrderInfo.getPostPrice());

                RequestParams params = new RequestParams();
                params.add("data", jsonObject.toJSONString());
                AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(6000);
                showDialog();
                client.get("http://203.0.113.10:8080/operate-update-shop-order.htm", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        dismissDialog();
                        if (!TextUtils.isEmpty(content)) {
                            ShopOrderInfo orderInfo = shopOrderInfo = JSON.parseObject(content, ShopOrderInfo.class);
                            goWXPay(orderInfo);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        dismissDialog();
                        showToast("网络异常");
                        error.printStackTrace();
                    }
                });
            }
        }
    }

    /**
     * Confirms the order with payMethod 2 and trade type APP; the reply body is taken as the
     * prepay id for WeChat payment.
     */
    private void goWXPay(ShopOrderInfo orderInfo) {
        JSONObject obj = new JSONObject();
        obj.put("patientId", orderInfo.getPatientId());
        obj.put("orderId", orderInfo.getId());
        obj.put("payMethod", 2);
        obj.put("weChatTradeType", "APP");
        RequestParams params = new RequestParams();
        params.put("data", obj.toJSONString());
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(6000);
        client.post("http://203.0.113.10:8080/operate-confirm-shop-order.htm", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (!TextUtils.isEmpty(content)) {
                    // The pay request holds the app id, partner id, prepay id, a 32-character
                    // random nonce and a timestamp in whole seconds, plus a signature over the
                    // same values.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("appId", "YOUR_WECHAT_APP_ID");
                    jsonObject.put("partnerId", "YOUR_WECHAT_PARTNER_ID");
                    jsonObject.put("prepayId", content);
                    String nonceStr = StringUtil.getRandomString(32);
                    jsonObject.put("nonceStr", nonceStr);
                    // Integer division by 1000 turns milliseconds into seconds, and appending an
                    // empty string makes it a string.
                    String timeStamp = System.currentTimeMillis() / 1000 + "";
                    jsonObject.put("timeStamp", timeStamp);
                    // The signature must use exactly the nonce, timestamp and prepay id put in the
                    // JSON, because it is computed over those values together with the fixed
                    // package Sign=WXPay.
                    jsonObject.put("sign", getSign("YOUR_WECHAT_APP_ID", nonceStr, "Sign=WXPay", "YOUR_WECHAT_PARTNER_ID", content, timeStamp));
                    String payParameters = jsonObject.toJSONString();
                    // Only success leaves this screen, going to the order list; an error or a
                    // cancel shows a toast and keeps the order page open.
                    JPay.getIntance(ActivityShopOrderInfoRx.this).toPay(JPay.PayMode.WXPAY, payParameters, new JPay.JPayListener() {
                        @Override
                        public void onPaySuccess() {
                            goActivity(ActivityMyOrderList.class);
                            Toast.makeText(ActivityShopOrderInfoRx.this, "支付成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        @Override
                        public void onPayError(int error_code, String message) {
                            Toast.makeText(ActivityShopOrderInfoRx.this, "支付失败: " + error_code + " " + message, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onPayCancel() {
                            Toast.makeText(ActivityShopOrderInfoRx.this, "您取消了支付", Toast.LENGTH_SHORT).show();
                        }

                    });
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                error.printStackTrace();
                showToast("获取订单失败，请重试");
            }
        });
    }

    /**
     * Orders whose total is 13500 or more (shown as ￥135.00) ship free. Below that, a district id
     * means the district is looked up under its city, otherwise the city under its province. With
     * neither id, postPrice is left as it was.
     */
    private void calculatePostPrice() {
        if (shopOrderInfo != null) {
            if (shopOrderInfo.getTotalPrice() >= 13500) {
                // The free-postage case does not update the price labels, so they keep the order's
                // own postage and total.
                postPrice = 0;
            } else {
                if (!TextUtils.isEmpty(reciverInfo.getDistrictId())) {
                    getPostPrice(reciverInfo.getCityId(), reciverInfo.getDistrictId());
                } else if (!TextUtils.isEmpty(reciverInfo.getCityId())) {
                    getPostPrice(reciverInfo.getProvinceId(), reciverInfo.getCityId());
                }
            }
        }
    }

    /**
     * Fetches the areas under parentId and takes the postage of the one whose id equals sonId,
     * then updates both price labels.
     */
    private void getPostPrice(String parentId, final String sonId) {
        // Set before the request, so the pay paths stay blocked until a matching area is found.
        postPrice = -1;//邮费未知，查到前不能下单
        if (!NetworkUitls.getInstance().isNetworkConnected(this)) {
            showToast("网络连接异常，请检查网络");
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("parentId", parentId);
            RequestParams params = new RequestParams();
            params.put("data", jsonObject.toJSONString());
            AsyncHttpClient client = new AsyncHttpClient();
            // Sixty seconds here, ten times the timeout used by the other requests.
            client.setTimeout(60000);
            client.post("http://203.0.113.10:8080/query-area-infos.htm", params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    if (!TextUtils.isEmpty(content)) {
                        List<AreaInfo> tmp = JSON.parseArray(content, AreaInfo.class);
                        if (tmp != null && tmp.size() > 0) {
                            for (AreaInfo info : tmp) {
                                // Matches on area id; if no area matches, postPrice stays -1 from
                                // the start of the method and the labels are not changed.
                                if (info.getId().equals(sonId)) {
                                    postPrice = info.getPostPrice();
                                    break;
                                }
                            }
                        } else {
                            postPrice = -1;
                        }

                        if (postPrice >= 0) {
                            tvPostPrice.setText("￥" + df.format(postPrice / 100d));
                            // The order total already includes its original postage, so that is
                            // taken out and the new postage added: 10000 with 1000 postage and a
                            // new postage of 800 gives 9800, shown as ￥98.00.
                            tvTotalPrice.setText("￥" + df.format((shopOrderInfo.getTotalPrice() - shopOrderInfo.getPostPrice() + postPrice) / 100d));
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    // A failed lookup keeps postage unknown, so the user must choose an address
                    // again before paying.
                    postPrice = -1;
                    error.printStackTrace();
                    showToast("网络异常");
                }
            });
        }
    }

    // 获取 sign
    private String getSign(String appid, String noncestr, String pck, String partnerid,
                           String prepayid, String timestamp) {
        // Builds the string to sign: the six fields with their keys in alphabetical order, joined
        // by ampersands, with the API key added last.
        String stringA = "appid=" + appid +
                "&noncestr=" + noncestr +
                "&package=" + pck +
                "&partnerid=" + partnerid +
                "&prepayid=" + prepayid +
                "&timestamp=" + timestamp +
                "&key=YOUR_WECHAT_API_KEY";
        StringUtil stringUtil = new StringUtil();
        String md5 = stringUtil.Md5(stringA);
        // The MD5 hex digest is upper-cased before it goes into the pay request.
        return md5.toUpperCase();
    }
}
