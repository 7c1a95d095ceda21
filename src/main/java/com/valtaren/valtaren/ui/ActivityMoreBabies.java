/*
 * Shows a two-column grid of PatientPhotoInfo items passed in under the babies extra and opens a
 * large image when a tapped item has an address. The launching intent must carry extras, since
 * getExtras is dereferenced directly. The same list feeds BabyDetailAdapter and resolves click
 * positions.
 */
package com.valtaren.valtaren.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.PatientPhotoInfo;
import com.valtaren.valtaren.ui.adapter.BabyDetailAdapter;

import java.util.List;

public class ActivityMoreBabies extends BaseActivity {
    private List<PatientPhotoInfo> patientPhotoInfos;
    private BabyDetailAdapter babyAdapter;
    private GridView gvBaby;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_babies);
        patientPhotoInfos = (List<PatientPhotoInfo>) getIntent().getExtras().getSerializable("babies");
        findViewById();
    }

    private void findViewById() {

        setTitle();
        tvTitle.setText("更多宝宝");
        btnLeft.setOnClickListener(this);

        btnRight.setVisibility(View.GONE);

        gvBaby = (GridView) findViewById(R.id.gvBabies);
        babyAdapter = new BabyDetailAdapter(this, patientPhotoInfos);
        gvBaby.setAdapter(babyAdapter);
        //设置空视图
        setEmptyView(this, gvBaby, "已无更多宝宝展示");

        // Item size needs the measured grid width, so it is set on the first global layout, and
        // the listener then removes itself. For example, a width of 1000 px and a spacing of 20 px
        // give 480 px square items.
        gvBaby.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                int columnWidth = gvBaby.getWidth() / 2 - gvBaby.getHorizontalSpacing();

                babyAdapter.setItemSize(columnWidth, columnWidth);
                gvBaby.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            }
        });

        gvBaby.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                PatientPhotoInfo info = patientPhotoInfos.get(i);
                // Tapping an item without an address does nothing.
                if (!TextUtils.isEmpty(info.getAddr())) {
                    showBigImg(view, info.getAddr());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;

        }
    }
}
