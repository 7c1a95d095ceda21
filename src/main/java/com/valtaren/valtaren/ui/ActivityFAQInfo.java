/*
 * Loads the FAQ entries for an item and shows them in a swipe-to-refresh list. An empty result
 * shows a tip instead of the list. Both the first load in onCreate and pull-down refreshes go
 * through getFAQInfos, which toggles the spinner around an AsyncHttpClient GET. The query button
 * hands the same scenceType and scenceId to ActivityCustomerService and closes this screen.
 */
package com.valtaren.valtaren.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.FAQInfo;
import com.valtaren.valtaren.ui.adapter.FAQInfoAdapter;
import com.valtaren.valtaren.util.NetworkUitls;

import java.util.ArrayList;
import java.util.List;

public class ActivityFAQInfo extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private ListView lvFaqInfos;
    private List<FAQInfo> faqInfos = new ArrayList<FAQInfo>();
    private FAQInfoAdapter adapter;
    private int scenceType;
    private String scenceId;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Button btnQuery;
    private TextView tvTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = getIntent().getExtras();
        // Extras must exist. scenceId must be numeric too, because getFAQInfos parses it.
        scenceType = extras.getInt("scenceType");
        scenceId = extras.getString("scenceId");

        setContentView(R.layout.activity_faqinfos_layout);
        findViewByid();

        getFAQInfos();
    }

    private void findViewByid() {
        setTitle();
        tvTitle.setText("常见问题");
        btnLeft.setOnClickListener(this);
        btnRight.setVisibility(View.GONE);

        lvFaqInfos = (ListView) findViewById(R.id.lvFaqInfos);
        adapter = new FAQInfoAdapter(this, faqInfos);
        lvFaqInfos.setAdapter(adapter);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        btnQuery = (Button) findViewById(R.id.btnQuery);
        btnQuery.setOnClickListener(this);
        tvTip = (TextView) findViewById(R.id.tvTip);
    }

    private void getFAQInfos() {
        if (NetworkUitls.getInstance().isNetworkConnected(this)) {
            JSONObject jsonObject = new JSONObject();
            // Integer.valueOf throws NumberFormatException if scenceId is null or non-numeric.
            jsonObject.put("shopItemId", Integer.valueOf(scenceId));
            RequestParams params = new RequestParams();
            params.add("data", jsonObject.toJSONString());
            // A swipe has already turned the spinner on. Only the first programmatic load needs to
            // start it.
            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
            }
            AsyncHttpClient httpClient = new AsyncHttpClient();
            httpClient.setTimeout(6000);
            httpClient.get("http://203.0.113.10:8080/query-shop-item-faqs.htm", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    if (!TextUtils.isEmpty(content)) {
                        // The body is parsed as a bare JSON array of FAQInfo, not as an object
                        // wrapper.
                        List<FAQInfo> tmp = JSON.parseArray(content, FAQInfo.class);
                        // On an empty result the old faqInfos are left in place but the list is
                        // hidden behind the tip.
                        if (tmp == null || tmp.size() == 0) {
                            tvTip.setVisibility(View.VISIBLE);
                            lvFaqInfos.setVisibility(View.GONE);
                        } else {
                            tvTip.setVisibility(View.GONE);
                            lvFaqInfos.setVisibility(View.VISIBLE);
                            // Replaced in place so the adapter's list reference stays valid.
                            faqInfos.clear();
                            faqInfos.addAll(tmp);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    error.printStackTrace();
                    showToast("网络异常");
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btnQuery:
                // Forwards the same scene so the chat screen posts under it.
                Bundle bundle = new Bundle();
                bundle.putInt("scenceType", scenceType);
                bundle.putString("scenceId", scenceId);
                goActivity(ActivityCustomerService.class, bundle);
                // Finishing here means Back from the chat skips this FAQ screen.
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        getFAQInfos();
    }
}
