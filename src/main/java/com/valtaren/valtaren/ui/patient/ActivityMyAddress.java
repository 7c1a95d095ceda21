/*
 * Lists the patient's delivery addresses, lets the user pick one to hand back to the caller,
 * delete one by long press, or open the add-address screen. Every onResume calls onRefresh, which
 * calls getAddress, so the list reloads on first open and after returning from the add screen. A
 * successful deleteAddress calls getAddress again to show the server's list. The "from" extra
 * decides whether tapping an address returns a result. Both requests send a single "data" form
 * field holding a JSON string with the patient id, and both do nothing when there is no network.
 */
package com.valtaren.valtaren.ui.patient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.ReciverInfo;
import com.valtaren.valtaren.ui.ActivityAddAddressInfo;
import com.valtaren.valtaren.ui.adapter.AddressAdapter;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityMyAddress extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private ListView lvAddress;
    private SwipeRefreshLayout swipeRefreshLayout;

    private List<ReciverInfo> reciverInfos = new ArrayList<ReciverInfo>();
    private AddressAdapter addressAdapter;
    private FrameLayout flNewAddress;
    /**
     * Taken from the "from" extra; the value "FragmentMainMy" turns tapping an address into a
     * no-op.
     */
    private String fromStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address_layout);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getString returns null when the key is absent, so fromStr can be null here.
            fromStr = bundle.getString("from");
        } else {
            fromStr = "";
        }
        findViewById();
    }

    private void findViewById() {
        setTitle();
        tvTitle.setText("选择收货地址");
        btnLeft.setOnClickListener(this);
        btnRight.setVisibility(View.GONE);

        imgRight.setVisibility(View.VISIBLE);
        imgRight.setImageResource(R.drawable.upload_emr);
        imgRight.setOnClickListener(this);

        lvAddress = (ListView) findViewById(R.id.lvAddress);
        addressAdapter = new AddressAdapter(ActivityMyAddress.this, reciverInfos);
        lvAddress.setAdapter(addressAdapter);
        lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Calling equals on the literal keeps a null fromStr from throwing; null simply
                // counts as "not FragmentMainMy", so selection stays enabled.
                if (!"FragmentMainMy".equals(fromStr)) {
                    ReciverInfo info = reciverInfos.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("reciverInfo", info);
                    // The caller receives the chosen ReciverInfo under "reciverInfo" plus an
                    // isPerfect flag, returned with RESULT_OK.
                    bundle.putBoolean("isPerfect", true);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        lvAddress.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityMyAddress.this);
                dialog.setTitle("提示");
                dialog.setMessage("确定要删除该地址吗？");
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is read when the user confirms, so the list may have been
                        // reloaded by then and the index then refers to the current contents.
                        ReciverInfo info = reciverInfos.get(position);
                        deleteAddress(info.getId());
                    }
                });
                dialog.setNegativeButton("取消", null);
                dialog.show();
                // Returning true consumes the long press so the item click, which could return and
                // finish the screen, does not also fire.
                return true;
            }
        });

        flNewAddress = (FrameLayout) findViewById(R.id.fl_new_address);

        flNewAddress.setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

    }

    private void getAddress() {

        // Without a connection nothing is sent, no spinner is shown and no message appears.
        if (NetworkUitls.getInstance().isNetworkConnected(ActivityMyAddress.this)) {


            JSONObject jsonObject = new JSONObject();
            jsonObject.put("patientId", SPUtil.getUserCache(ActivityMyAddress.this).getUserId());
            RequestParams params = new RequestParams();
            params.put("data", jsonObject.toJSONString());

            // Measuring first lets the refresh spinner appear even when this runs before the
            // layout has been drawn, as on the first onResume.
            swipeRefreshLayout.measure(0, 0);
            swipeRefreshLayout.setRefreshing(true);

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(6 * 1000);
            client.post("http://203.0.113.10:8080/query-reciver-infos.htm", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    // The spinner is stopped before parsing so it never stays on, even when the
                    // body is empty.
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    if (!TextUtils.isEmpty(content)) {
                        List<ReciverInfo> tmp = JSON.parseArray(content, ReciverInfo.class);
                        if (tmp != null) {

                            // An empty array still clears the shown list, so deleting the last
                            // address both empties the screen and shows the empty-data toast.
                            if (tmp.size() == 0) {
                                showToast("数据为空");
                            }

                            reciverInfos.clear();
                            reciverInfos.addAll(tmp);
                            addressAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    showToast("服务端异常，无法获取数据");
                    error.printStackTrace();
                }
            });
        }
    }


    /**
     * Removes one address by its id on the server. The reply is read as a JSON object whose
     * boolean "result" field decides between reloading the list and showing a retry message. The
     * progress dialog is dismissed on both success and failure.
     */
    public void deleteAddress(String id) {
        if (NetworkUitls.getInstance().isNetworkConnected(ActivityMyAddress.this)) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("patientId", SPUtil.getUserCache(ActivityMyAddress.this).getUserId());
            jsonObject.put("reciverInfoId", id);
            RequestParams params = new RequestParams();
            params.put("data", jsonObject.toJSONString());
            showDialog();
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(6 * 1000);
            client.post("http://203.0.113.10:8080/operate-remove-reciver-info.htm", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    dismissDialog();
                    if (!TextUtils.isEmpty(content)) {
                        boolean result = JSON.parseObject(content).getBoolean("result");
                        if (result) {
                            showToast("删除成功");
                            // Reloads rather than removing the row locally, so the screen reflects
                            // the server's list.
                            getAddress();
                        } else {
                            showToast("删除失败，请稍后重试");
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    dismissDialog();
                    showToast("服务端异常，请稍后重试");
                    error.printStackTrace();
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_right:
            case R.id.fl_new_address:
                goActivity(ActivityAddAddressInfo.class);
                break;
            case R.id.btn_left:
                finish();
                break;
        }
    }

    /**
     * Reloading on every resume is what makes an address added on the add-address screen appear
     * when the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        getAddress();
    }
}
