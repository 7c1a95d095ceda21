/*
 * Lets a logged-in user record one body temperature reading with its date and submit it to a
 * server. The temperature comes from a number-picker activity through onActivityResult, or from
 * values placed in the application's shared map under "temperature" and "date", which onResume
 * copies into the text views. save checks login, presence and range before posting through
 * postAPI. The response arrives in onSuccessed, and a result of "1" closes the screen with a true
 * "result" extra so the caller can refresh.
 */
package com.valtaren.valtaren.ui.patient;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.MyApplication;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.util.SPUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public class ActivityTemperatureForm extends BaseActivity {

    /**
     * Request code for the number picker, matched again in onActivityResult.
     */
    final int selectnumber = 1002;
    User user;
    TextView tvDate, tvInt;
    LinearLayout lilTemperature, lilDate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temperature_form);
        user = SPUtil.getUserCache(this);
        findViewById();
    }

    void findViewById() {
        setTitle();
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        btnRight.setText("完成");
        tvTitle.setText("我的体温");

        tvInt = (TextView) findViewById(R.id.tv_int);
        tvDate = (TextView) findViewById(R.id.tv_date);


        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Defaults to today's date in yyyy-MM-dd form, which is the same text that is later sent
        // as Date.
        tvDate.setText(sdf.format(new Date()));

        lilTemperature = (LinearLayout) findViewById(R.id.lil_temperature);
        lilTemperature.setOnClickListener(this);

        lilDate = (LinearLayout) findViewById(R.id.lil_date);
        lilDate.setOnClickListener(this);

    }

    void save() {
        // A missing id or the id "0" counts as not logged in, so nothing is sent.
        if (TextUtils.isEmpty(user.getUserId()) || user.getUserId().equals("0")) {
            showToast("请先登录");
        } else {
            String t = tvInt.getText().toString();
            if (TextUtils.isEmpty(t)) {
                showToast("请输入体温");
            } else {
                double f = Double.parseDouble(t);
                // The accepted range is 30 to 40.9 inclusive: 36.5 passes, while 29.9 and 41 are
                // rejected with a toast.
                if (f < 30 || f > 40.9) {
                    showToast("体温超出范围");
                } else {
                    String date = tvDate.getText().toString();
                    if (TextUtils.isEmpty(date)) {
                        showToast("请输入日期");
                    } else {
                        RequestParams pams = new RequestParams();
                        pams.add("UserId", user.getUserId());
                        pams.add("Password", user.getPassword());
                        pams.add("Temperature", t);
                        pams.add("Date", date);
                        postAPI("http://api.health-app.example/User/SaveTemperature", pams);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication app = (MyApplication)getApplication();
        // Each key is removed once applied, so a value fills the field only once and does not
        // overwrite a later pick on the next resume.
        if (app.map.containsKey("temperature")) {
            tvInt.setText(app.map.get("temperature").toString());
            app.map.remove("temperature");
        }

        if (app.map.containsKey("date")) {
            tvDate.setText(app.map.get("date").toString());
            app.map.remove("date");
        }
    }

    void finishThis(Boolean isPost){
        Intent intent = new Intent();
        // The launching screen reads this flag and reloads only when it is true.
        intent.putExtra("result", isPost);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_right:
                save();
                break;
            case R.id.lil_temperature:
                Intent intent = new Intent(context, WheelViewNumberActivity.class);
                startActivityForResult(intent, selectnumber);
                break;
            case R.id.lil_date:
                goActivity(WheelViewDateActivity.class);
                break;
        }
    }

    @Override
    public void onSuccessed(String t) {
        super.onSuccessed(t);
        try {
            if (!TextUtils.isEmpty(t)) {
                Result result = JSON.parseObject(t, Result.class);
                // Any other result value keeps the screen open. Parse errors are swallowed by the
                // catch, so a malformed response also leaves the form open.
                if (result.getResult().equals("1")) {
                    finishThis(true);
                }
            }
        } catch (Exception err) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves tvInt unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case selectnumber:
                    String result = data.getExtras().getString("result");
                    tvInt.setText(result);
                    break;
            }
        }
    }
}
