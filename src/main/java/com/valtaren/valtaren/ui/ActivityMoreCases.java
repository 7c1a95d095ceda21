/*
 * Shows a list of cases handed over by the launching screen and opens a detail screen for the one
 * tapped. onCreate reads the serialized list from the "caseInfos" extra, then findViewById sets up
 * the inherited title bar, binds the list to PatientCasesAdapter and sets a placeholder text for
 * an empty list. The same list object feeds both the adapter and the click handler, so a row
 * position maps straight to its CaseInfo.
 */
package com.valtaren.valtaren.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.CaseInfo;
import com.valtaren.valtaren.ui.adapter.PatientCasesAdapter;

import java.util.List;

/**
 * 更多案例
 */
public class ActivityMoreCases extends BaseActivity {

    private ListView lvCases;
    private PatientCasesAdapter adapter;

    private List<CaseInfo> caseInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_cases);

        // The cast is unchecked, and the extras Bundle is dereferenced directly, so the starting
        // Intent must carry a Bundle holding a serialized List<CaseInfo> under "caseInfos".
        caseInfos = (List<CaseInfo>) getIntent().getExtras().getSerializable("caseInfos");
        // Must run after caseInfos is assigned, because the adapter and the click listener both
        // read that field.
        findViewById();
    }

    private void findViewById() {
        // tvTitle, btnLeft and btnRight are inherited fields used straight after this call.
        setTitle();

        tvTitle.setText("更多案例");
        // The activity itself is the listener; onClick below finishes the screen for btn_left.
        btnLeft.setOnClickListener(this);
        btnRight.setVisibility(View.GONE);

        lvCases = (ListView) findViewById(R.id.lvCases);
        adapter = new PatientCasesAdapter(this, caseInfos);
        lvCases.setAdapter(adapter);
        setEmptyView(this, lvCases, "已无更多案例");

        lvCases.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes caseInfos directly, which holds because the list view has no
                // header rows added here.
                CaseInfo info = caseInfos.get(i);
                Bundle b = new Bundle();
                b.putSerializable("caseInfo", info);
                // The chosen case goes under the singular key "caseInfo" for ActivityCaseDetail to
                // read.
                goActivity(ActivityCaseDetail.class, b);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; clicks from any other view fall through and do nothing.
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;

            default:
                break;
        }
    }

}
