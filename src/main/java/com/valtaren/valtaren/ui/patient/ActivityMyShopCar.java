/*
 * Shows the signed-in patient's basket and lets them tick items, delete them or turn them into a
 * shop order. onCreate reads the cached user, wires the views and the BasketItemAdapter, then
 * posts a query whose JSON array reply refills itemInfos. The adapter's status map, keyed by list
 * position, is shared with this activity: the select-all box writes to it, and goToPay and
 * doDelete read it to collect the chosen items. Adapter callbacks keep the select-all box, the
 * total price and the empty view in step, and a successful order opens the order screen and closes
 * this one.
 */
package com.valtaren.valtaren.ui.patient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.BasketItemInfo;
import com.valtaren.valtaren.model.ShopOrderInfo;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.ui.ActivityShopOrderInfo;
import com.valtaren.valtaren.ui.adapter.BasketItemAdapter;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityMyShopCar extends BaseActivity {
    private RelativeLayout rlShoppingCartEmpty;
    private ListView lvBasketItems;
    private CheckBox allCheckBox;
    // 删除按钮
    private TextView tvDelete;
    // 总价
    private TextView tvTotalPrice;
    // 确认支付
    private TextView tvGoToPay;


    /**
     * Backing list handed to the adapter by reference; it is refilled in place with clear and
     * addAll so the adapter sees changes without being rebuilt.
     */
    private List<BasketItemInfo> itemInfos = new ArrayList<>();
    private BasketItemAdapter adapter;
    /**
     * Same map object the adapter returns from getStatus; keys are row positions, and goToPay and
     * doDelete treat any position that has an entry as selected, whatever its Boolean value.
     */
    private Map<Integer, Boolean> status;
    /**
     * Always two decimals with at least one integer digit: a total of 1999 divided by 100 prints
     * as 19.99, and 5 prints as 0.05.
     */
    private DecimalFormat df = new DecimalFormat("#0.00");
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_shop_car_layout);
        // The cached user supplies patientId for the basket query and the delete request.
        user = SPUtil.getUserCache(this);
        // Must run before getBasketItemInfo, because the query's success handler calls
        // adapter.notifyDataSetChanged and adapter is created there.
        findViewById();
        getBasketItemInfo();

    }

    /**
     * 获取用户购物车内的所有的商品BasketItem
     */
    private void getBasketItemInfo() {
        // With no connection nothing is sent and no message is shown, so the list stays empty.
        if (NetworkUitls.getInstance().isNetworkConnected(this)) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("patientId", user.getUserId());
            RequestParams params = new RequestParams();
            // The server takes one form field, data, holding the JSON text, e.g. {"patientId":42}.
            params.put("data", jsonObject.toJSONString());
            AsyncHttpClient httpclient = new AsyncHttpClient();
            httpclient.setTimeout(6000);
            showDialog();
            httpclient.post("http://203.0.113.10:8080/query-basket.htm", params,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(String content) {
                            dismissDialog();
                            // An empty reply leaves the current list untouched; a non-empty one is
                            // parsed as a JSON array of BasketItemInfo and replaces the list.
                            if (!TextUtils.isEmpty(content)) {
                                List<BasketItemInfo> tmp = JSON.parseArray(content, BasketItemInfo.class);
                                itemInfos.clear();
                                itemInfos.addAll(tmp);
                                adapter.notifyDataSetChanged();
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

    private void findViewById() {
        setTitle();
        btnLeft.setOnClickListener(this);
        btnRight.setVisibility(View.GONE);
        tvTitle.setText("我的购物车");
        // 没有商品
        rlShoppingCartEmpty = (RelativeLayout) findViewById(R.id.rlShoppingCartEmpty);
        lvBasketItems = (ListView) findViewById(R.id.lvShopItems);
        adapter = new BasketItemAdapter(this, itemInfos);
        // Fires when a row's check state changes. It syncs the select-all box to
        // adapter.isAllChecked and re-prints the total, which both branches format the same way.
        // It uses allCheckBox and tvTotalPrice, which are assigned later in this method, so it
        // must not fire before findViewById finishes.
        adapter.setOnItemCheckedChangeListener(new BasketItemAdapter.OnItemCheckedChangeListener() {
            @Override
            public void onItemCheckedChange() {
                if (adapter.isAllChecked()) {
                    allCheckBox.setChecked(true);
                    tvTotalPrice.setText("￥"+df.format(adapter.getTotalPrice() / 100.0));
                } else {
                    allCheckBox.setChecked(false);
                    tvTotalPrice.setText("￥"+df.format(adapter.getTotalPrice() / 100.0));
                }
            }
        });
        // When the adapter reports changed data, an empty list swaps the ListView for the
        // empty-basket view, and a non-empty list does the reverse; the total is refreshed either
        // way.
        adapter.setOnDataChangeListener(new BasketItemAdapter.OnDataChangeListener() {
            @Override
            public void onDataChange() {
                if (itemInfos.size() == 0) {
                    rlShoppingCartEmpty.setVisibility(View.VISIBLE);
                    lvBasketItems.setVisibility(View.GONE);
                    tvTotalPrice.setText("￥"+df.format(adapter.getTotalPrice() / 100.0));
                } else {
                    rlShoppingCartEmpty.setVisibility(View.GONE);
                    lvBasketItems.setVisibility(View.VISIBLE);
                    tvTotalPrice.setText("￥"+df.format(adapter.getTotalPrice() / 100.0));
                }
            }
        });
        // BasketItemAdapter
        lvBasketItems.setAdapter(adapter);
        // 记录选择的条目
        status = adapter.getStatus();
        // 全选
        allCheckBox = (CheckBox) findViewById(R.id.all_chek_box);
        // Checked marks positions 0 to size-1 in status, so 3 items give keys 0, 1 and 2;
        // unchecked clears the map. In both cases the adapter then redraws its rows from the
        // updated map.
        allCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allCheckBox.isChecked()) {
                    // 全选实现
                    int len = itemInfos.size();
                    for (int i = 0; i < len; i++) {
                        status.put(i, true);
                    }
                } else {
                    // 全不选，重置
                    status.clear();
                }
                adapter.notifyDataSetChanged();
            }
        });

        // 总价
        tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
        // 删除
        tvDelete = (TextView) findViewById(R.id.tv_delete);
        // 确认支付
        tvGoToPay = (TextView) findViewById(R.id.tv_go_to_pay);
        // Both buttons route to this activity's onClick, which dispatches on the view id.
        tvDelete.setOnClickListener(this);
        tvGoToPay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_delete:
                doDelete();
                break;
            case R.id.tv_go_to_pay:
                // 点击购买按钮，请求接口生成shopOrder订单，完成相关的操作
                goToPay();
                break;
            case R.id.btn_left:
                finish();
                break;
        }
    }

    /**
     * 点击购买按钮，生成shopOrder
     */
    private void goToPay() {
        // Collects the ids of rows that have an entry in status, in list order; keys at or past
        // itemInfos.size() are never reached by the loop.
        int len = itemInfos.size();
        List<String> tmp = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            if (status.get(i) != null) {
                // 获取到购买列表
                tmp.add(itemInfos.get(i).getId());
            }
        }

        // 没有选中任何商品的时候
        if (tmp.size() == 0) {
            showToast("未选中任何商品");
        } else {
            // Without a connection the tap does nothing and shows no message.
            if (NetworkUitls.getInstance().isNetworkConnected(this)) {
                JSONObject jsonObject = new JSONObject();
                // patientId comes from a fresh cache read rather than from the user field read in
                // onCreate.
                jsonObject.put("patientId", SPUtil.getUserCache(this).getUserId());
                // 这里需要传入BasketItem的ID
                String str = JSON.toJSONString(tmp);
                // Serialising the id list and parsing it back yields a fastjson JSONArray, so
                // basketItemIds goes into the request as a JSON array of strings.
                JSONArray array = JSON.parseArray(str);
                jsonObject.put("basketItemIds", array);
                RequestParams params = new RequestParams();
                params.put("data", jsonObject.toJSONString());
                AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(6000);
                showDialog();
                client.post("http://203.0.113.10:8080/operate-create-shop-order.htm"
                        , params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        dismissDialog();
                        if (!TextUtils.isEmpty(content)) {
                            // The reply is an object with result, faultReason and orderInfo;
                            // orderInfo is read into a ShopOrderInfo only when result is true.
                            JSONObject obj = JSON.parseObject(content);
                            boolean result = obj.getBoolean("result");
                            String reason = obj.getString("faultReason");
                            JSONObject info = obj.getJSONObject("orderInfo");

                            if (result) {
                                ShopOrderInfo orderInfo = JSON.parseObject(info.toJSONString(),
                                        ShopOrderInfo.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("shopOrderInfo", orderInfo);
                                // The order is passed as a Serializable under the key
                                // shopOrderInfo; this screen then finishes, so going back skips
                                // the basket.
                                goActivity(ActivityShopOrderInfo.class, bundle);
                                // 所有的请求接口完成之后，需要finish()
                                finish();
                            } else {
                                // 生成ShopOrder失败，提示失败原因
                                showToast(reason, Toast.LENGTH_LONG);
                            }

                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        dismissDialog();
                        // Transport failures, such as the 6000 ms timeout or an error status, land
                        // here; the selection is kept, so the user can try again.
                        showToast("服务器异常，请稍后重试");
                        error.printStackTrace();
                    }
                });
            }
        }
    }

    private void doDelete() {
        // Collects the selected BasketItemInfo objects themselves rather than their ids, so they
        // can later be removed from itemInfos; tmp is final because the dialog callback reads it.
        int len = itemInfos.size();
        final List<BasketItemInfo> tmp = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            if (status.get(i) != null) {
                // 获取到删除列表
                tmp.add(itemInfos.get(i));
            }
        }
        // 没有选中任何商品的时候
        if (tmp.size() == 0) {
            showToast("未选中任何商品");
        } else {
            // Nothing is sent until the user confirms; the cancel button only dismisses the
            // dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("确定要删除选中商品吗？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 请求接口，删除BasketItem,返回的是剩余的basketItemInfo
                    List<String> itemsId = new ArrayList<>();
                    for (int i = 0; i < tmp.size(); i++) {
                        itemsId.add(tmp.get(i).getId());
                    }
                    showDialog();
                    // 提交请求
                    JSONObject object = new JSONObject();
                    object.put("patientId", user.getUserId());
                    // 将ID列表转换为json数组
                    String str = JSON.toJSONString(itemsId);
                    JSONArray array = JSON.parseArray(str);
                    // 将json数组对象添加到请求对象中
                    object.put("basketItemIds", array);
                    RequestParams params = new RequestParams();
                    params.put("data", object.toJSONString());
                    AsyncHttpClient client = new AsyncHttpClient();
                    client.setTimeout(6000);
                    client.post("http://203.0.113.10:8080/operate-basket-remove-items.htm", params,
                            new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(String content) {
                                    dismissDialog();
                                    if (!TextUtils.isEmpty(content)) {
                                        // The server replies with the basket that remains. Success
                                        // is judged only by count: with 5 items and 2 selected, a
                                        // reply of 3 items gives 5 - 3 = 2, and the local list
                                        // drops the selected entries. Any other count changes
                                        // nothing and shows no message.
                                        List<BasketItemInfo> infos = JSON.parseArray(content, BasketItemInfo.class);
                                        // 表示删除成功
                                        if (itemInfos.size() - infos.size() == tmp.size()) {
                                            // status is cleared after removal because its keys are
                                            // positions, which shift once rows are removed.
                                            showToast("删除成功");
                                            // 移除全部
                                            itemInfos.removeAll(tmp);
                                            // 清空原来选项
                                            status.clear();
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Throwable error, String content) {
                                    dismissDialog();
                                    showToast("服务端异常,请稍后重试");
                                    error.printStackTrace();
                                }
                            });
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        }
    }
}
