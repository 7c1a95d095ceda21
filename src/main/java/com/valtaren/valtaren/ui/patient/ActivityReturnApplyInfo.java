/*
 * Shows the return/exchange records for one shop order, fetched from a server endpoint as a JSON
 * array and shown in a ListView through ReturnApplyInfoAdapter. onCreate reads the order id from
 * the launching intent, wires the views and starts the first load. A pull on the
 * SwipeRefreshLayout calls onRefresh, which repeats the same query. The list field is shared with
 * the adapter, so each successful response replaces its contents in place and then notifies the
 * adapter, while an empty response array swaps the list for a placeholder layout.
 */
package com.valtaren.valtaren.ui.patient;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.ReturnApplyInfo;
import com.valtaren.valtaren.ui.adapter.ReturnApplyInfoAdapter;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityReturnApplyInfo extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private ListView lvReturnApplyInfo;
    private ReturnApplyInfoAdapter adapter;
    /**
     * This same instance is handed to the adapter in findViewById, so it is only ever changed in
     * place and never reassigned; a new list here would leave the adapter showing the old rows.
     */
    private List<ReturnApplyInfo> returnApplyInfos = new ArrayList<ReturnApplyInfo>();
    private RelativeLayout rlNoReturnInfo;
    private String shopOrderId;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before anything else. getReturnApplyInfo sends it as orderId, so the launching
        // intent must carry a "shopOrderId" string extra.
        shopOrderId = getIntent().getExtras().getString("shopOrderId");
        setContentView(R.layout.activity_return_apply_info_layout);
        findViewById();
        // Must run after findViewById, because getReturnApplyInfo uses swipeRefreshLayout, the
        // adapter and the list views assigned there.
        getReturnApplyInfo();
    }

    private void findViewById() {
        // Runs first because tvTitle, btnLeft and btnRight are used right after it.
        setTitle();
        tvTitle.setText("退/换货信息");
        btnLeft.setOnClickListener(this);
        btnRight.setVisibility(View.GONE);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        lvReturnApplyInfo = (ListView) findViewById(R.id.lvReturnApplyInfo);
        adapter = new ReturnApplyInfoAdapter(this, returnApplyInfos);
        lvReturnApplyInfo.setAdapter(adapter);
        lvReturnApplyInfo.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean enable = false;
                // Pull-to-refresh is allowed only when the list is scrolled fully to the top,
                // meaning position 0 is first and its top edge sits at 0. With no child views,
                // enable stays false and the gesture is off.
                if (lvReturnApplyInfo != null && lvReturnApplyInfo.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = lvReturnApplyInfo.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = lvReturnApplyInfo.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);
            }
        });
        rlNoReturnInfo = (RelativeLayout) findViewById(R.id.rlNoReturnInfo);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
        }
    }

    /**
     * 查询退换货信息
     */
    private void getReturnApplyInfo(){
        if (NetworkUitls.getInstance().isNetworkConnected(this)) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("patientId", SPUtil.getUserCache(this).getUserId());
            jsonObject.put("orderId", shopOrderId);
            RequestParams rp = new RequestParams();
            rp.add("data", jsonObject.toJSONString());
            // Shows the spinner for loads not started by a pull, such as the first one from
            // onCreate. During a pull it is already spinning.
            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
            }
            AsyncHttpClient client = new AsyncHttpClient();
            // The value is in milliseconds, so a request gives up after 6 seconds and lands in
            // onFailure.
            client.setTimeout(6000);
            client.get("http://203.0.113.10:8080/query-return-apply-infos-by-order.htm", rp, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode,String result) {
                    // The spinner is stopped on every success path, including an empty body.
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // An empty body leaves both the list and the placeholder exactly as they were.
                    if (!TextUtils.isEmpty(result)) {
                        List<ReturnApplyInfo> retList = JSON.parseArray(result, ReturnApplyInfo.class);
                        // A non-empty array replaces the whole list instead of appending to it, so
                        // repeated refreshes never duplicate rows. A null or zero-length array
                        // hides the list and shows rlNoReturnInfo.
                        if (retList != null && retList.size() != 0) {
                            returnApplyInfos.clear();
                            returnApplyInfos.addAll(retList);
                            adapter.notifyDataSetChanged();
                            rlNoReturnInfo.setVisibility(View.GONE);
                            lvReturnApplyInfo.setVisibility(View.VISIBLE);
                        } else {
                            rlNoReturnInfo.setVisibility(View.VISIBLE);
                            lvReturnApplyInfo.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error,String content) {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    error.printStackTrace();
                    showToast("网络异常");
                }
            });
        } else {
            // With no network no request is sent, and this clears a spinner that a pull has
            // already started.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        getReturnApplyInfo();
    }
}
