/*
 * Lists the cured-patient cases of one doctor. onCreate takes doctorId from the intent and binds
 * the list to an adapter built on caseInfos; getCases then fetches the cases and refills that
 * list. Tapping a row opens ActivityCaseDetail with that case, and the more-cases row passes the
 * whole list to ActivityMoreCases.
 */
package com.valtaren.valtaren.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.CaseInfo;
import com.valtaren.valtaren.ui.adapter.PatientCasesAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityCases extends BaseActivity {

    private ListView lvCases;
    private LinearLayout lilMoreCases;

    private PatientCasesAdapter adapter;
    private List<CaseInfo> caseInfos = new ArrayList<CaseInfo>();

    /**
     * Sent as the request's count field. It stays 0, since nothing here changes it.
     */
    private int caseCount = 0;
    private String doctorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cases_layout);

        doctorId = getIntent().getStringExtra("doctorId");
        findViewById();
        getCases();
    }

    private void findViewById() {
        setTitle();
        tvTitle.setText("治愈患者");
        btnRight.setVisibility(View.GONE);
        btnLeft.setOnClickListener(this);

        lilMoreCases = (LinearLayout) findViewById(R.id.lilMoreCases);
        lilMoreCases.setOnClickListener(this);

        lvCases = (ListView) findViewById(R.id.lvCases);
        adapter = new PatientCasesAdapter(this, caseInfos);
        lvCases.setAdapter(adapter);
        lvCases.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CaseInfo info = caseInfos.get(i);
                Bundle bundle = new Bundle();
                bundle.putSerializable("caseInfo", info);
                goActivity(ActivityCaseDetail.class, bundle);
            }
        });
    }

    /**
     * Posts doctorId and count as one JSON string in the form field "data", with a 6000 ms
     * timeout.
     */
    private void getCases() {
        RequestParams params = new RequestParams();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("doctorId", doctorId);
        jsonObject.put("count", caseCount);
        params.put("data",jsonObject.toJSONString());

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(6000);
        client.post("http://203.0.113.10:8080/query-case-infos.htm", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // A non-empty reply is parsed as a CaseInfo array and copied into caseInfos with
                // clear and addAll, keeping the same list object the adapter was built on. The
                // list height is then recomputed. An empty reply keeps the old rows.
                if (!TextUtils.isEmpty(content)) {
                    List<CaseInfo> temp = JSON.parseArray(content,CaseInfo.class);
                    caseInfos.clear();
                    caseInfos.addAll(temp);
                    adapter.notifyDataSetChanged();
                    setListView();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                showToast("获取治愈案例失败");
            }
        });
    }

    // 按所有条目的高度设置列表高度
    private void setListView() {
        // Builds each row, measures it without constraints, sums the heights, and adds one divider
        // per gap. Example: three 100 px rows with 2 px dividers give 300 + 2 × 2 = 304 px, so the
        // list shows every row at full height.
        PatientCasesAdapter adapter = ((PatientCasesAdapter) this.lvCases.getAdapter());
        if (adapter != null) {
            int totalHeight = 0;
            int len = adapter.getCount();
            for (int i = 0; i < len; i++) {
                View listItem = adapter.getView(i, null, this.lvCases);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.lvCases
                    .getLayoutParams();
            params.height = totalHeight + this.lvCases.getDividerHeight()
                    * (adapter.getCount() - 1);
            this.lvCases.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lilMoreCases:
                Bundle bundle = new Bundle();
                // The ArrayList is sent whole, so ActivityMoreCases receives the cases already
                // loaded here.
                bundle.putSerializable("caseInfos",(Serializable)caseInfos);
                goActivity(ActivityMoreCases.class, bundle);
                break;
            case R.id.btn_left:
                finish();
                break;
            default:
                break;
        }
    }
}
