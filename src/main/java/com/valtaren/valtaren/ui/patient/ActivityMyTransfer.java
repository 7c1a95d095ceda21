/*
 * Lists the doctors in the alliance of the patient's followed doctor and opens a doctor's detail
 * screen on tap. onCreate checks the cached user's favorite doctor id: an empty id or "0" only
 * shows a hint, and otherwise getData sends a request through getAPI, whose result arrives in
 * onSuccessed or onFailured. onSuccessed parses the doctorInfos array, and updateDoctorAlien
 * inflates one row per doctor into lilDoctorAlien.
 */
package com.valtaren.valtaren.ui.patient;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.TempData;
import com.valtaren.valtaren.model.DoctorInfo;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityMyTransfer extends BaseActivity {
    private TextView tvAlienName;
    private LinearLayout lilDoctorAlien;
    private User user;
    private TextView tvTip;
    private List<DoctorInfo> doctorInfoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);
        user = SPUtil.getUserCache(this);
        setTitleInfo();
        if (TextUtils.isEmpty(user.getFavoriteDoctorId())
                || user.getFavoriteDoctorId().equals("0")) {
            showToast("您还未关注任何医生，关注医生后才可以转诊");
        } else {
            getData();
        }
        // Views are looked up after getData starts. The reply handler uses lilDoctorAlien and
        // tvTip, so it relies on the reply arriving after onCreate has returned.
        findViewById();
    }

    private void findViewById() {
        lilDoctorAlien = (LinearLayout) findViewById(R.id.lilDoctorAlien);
        tvAlienName = (TextView) findViewById(R.id.tvAlienName);
        // Falls back to a generic heading when TempData.doctorName is empty or no doctor is
        // followed, whatever name TempData holds.
        if (TextUtils.isEmpty(TempData.doctorName)
                ||TextUtils.isEmpty(user.getFavoriteDoctorId())
                ||user.getFavoriteDoctorId().equals("0")) {
            tvAlienName.setText("您关注医生的医生联盟");
        } else {
            tvAlienName.setText(TempData.doctorName + "的医生联盟");
        }
        tvTip = (TextView) findViewById(R.id.tvTip);
    }

    /**
     * 获取到关注医生的医生联盟的数据
     */
    private void getData() {
        showDialog();
        RequestParams params = new RequestParams();
        // The id is spliced in unquoted, so a favorite doctor id of 12 sends {"doctorId":12}.
        params.put("data", "{\"doctorId\":" + user.getFavoriteDoctorId() + "}");
        getAPI("http://203.0.113.10:8080/dorretro/patient-query-doctor-alien.htm", params);
    }

    @Override
    public void onSuccessed(String text) {
        dismissDialog();
        if (!TextUtils.isEmpty(text)) {
            try {
                // Expects an object holding a doctorInfos array; any parse error is printed and
                // the screen stays as it was, with no message.
                JSONArray result = JSON.parseObject(text).getJSONArray("doctorInfos");
                doctorInfoList = JSON.parseArray(result.toJSONString(), DoctorInfo.class);
                updateDoctorAlien();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailured(String text) {
        dismissDialog();
        showToast("网络异常");
    }

    /**
     * 更新医生联盟
     */
    private void updateDoctorAlien() {
        // Each call appends rows to lilDoctorAlien without removing earlier ones; an empty list
        // only shows tvTip.
        final int len = doctorInfoList.size();
        if (len == 0) {
            tvTip.setVisibility(View.VISIBLE);
        } else {
            tvTip.setVisibility(View.GONE);
            LayoutInflater inflater = LayoutInflater.from(this);
            for (int i = 0; i < len; i++) {
                final DoctorInfo doctor = doctorInfoList.get(i);
                //转诊的布局
                View root = inflater.inflate(R.layout.doctor_alien_item, null);
                //头像
                ImageView imgHead = (ImageView) root.findViewById(R.id.imgHead);
                // pictureUrl is appended to a fixed host prefix, so it is read as a path on that
                // host.
                loadImage(this, false, "http://www.images.example" +
                        doctor.getPictureUrl(), imgHead);
                //姓名
                TextView tvName = (TextView) root.findViewById(R.id.tvName);
                tvName.setText(doctor.getName());
                //职称
                TextView tvTitle = (TextView) root.findViewById(R.id.tvTitle);
                tvTitle.setText(doctor.getTitle());
                //擅长
                TextView tvGoodAt = (TextView) root.findViewById(R.id.tvGoodAt);
                // An empty goodAt still shows the label with nothing after it.
                if (!TextUtils.isEmpty(doctor.getGoodAt())) {
                    tvGoodAt.setText("擅长：" + doctor.getGoodAt());
                }else {
                    tvGoodAt.setText("擅长：");
                }
                // doctor is final within each iteration, so each row's listener opens the detail
                // screen with its own id under doctorId.
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ActivityMyTransfer.this,
                                ActivityDoctorAlienDetail.class);
                        intent.putExtra("doctorId", doctor.getId());
                        startActivity(intent);
                    }
                });
                lilDoctorAlien.addView(root);
            }
        }
    }

    /**
     * 设置标题
     */
    private void setTitleInfo() {
        setTitle();
        btnRight.setVisibility(View.GONE);
        tvTitle.setText("我的转诊");
    }


    @Override
    public void onClick(View v) {
        // Only the back button is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
        }
    }
}
