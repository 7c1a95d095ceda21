/*
 * Final step of password recovery. It takes the phone number and verification code passed by the
 * previous screen and checks that the two new-password entries match. It then submits the MD5 of
 * the new password to the patient or the doctor reset endpoint, depending on AppInfo.AppType. On a
 * result of "1" it replaces the stored user with a new User object and returns to ActivityLogin.
 */
package com.valtaren.valtaren.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.AppInfo;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.model.UserType;
import com.valtaren.valtaren.util.SPUtil;
import com.valtaren.valtaren.util.StringUtil;

/**
 * 登录界面忘记密码
 */
public class ActivityLoginForgotPwdChangePwd extends BaseActivity {
    EditText edtNewPassword, edtRePassword;
    Button btn_save;
    /**
     * Both come from intent extras in onCreate and are sent unchanged with the reset request.
     */
    String PhoneNumber, VerificationCode;// 上一层带过来的参数

    private long firstTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_forgotpwd_changepwd);

        PhoneNumber = getIntent().getStringExtra("PhoneNumber");
        VerificationCode = getIntent().getStringExtra("VerificationCode");

        findViewById();
    }

    void findViewById() {
        edtNewPassword = (EditText) findViewById(R.id.edt_newPassword);
        edtRePassword = (EditText) findViewById(R.id.edt_rePassword);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        setTitle();
        btnLeft.setOnClickListener(this);
        btnRight.setText("完成");
        btnRight.setOnClickListener(this);
        tvTitle.setText("修改密码");
    }

    // 保存密码
    public void save(View v) {
        // Taps within 3 s of the last accepted one are ignored, whether or not that attempt passed
        // validation.
        if (System.currentTimeMillis() - firstTime > 3 * 1000) {
            firstTime = System.currentTimeMillis();
            String newpwd = edtNewPassword.getEditableText().toString().trim();
            String renewpwd = edtRePassword.getEditableText().toString().trim();

            // The values are already trimmed, so a password made only of spaces counts as empty.
            if (newpwd == null || newpwd.equals("") || renewpwd == null || renewpwd.equals("")) {
                showToast("请输入密码!");
            } else if (!newpwd.equals(renewpwd)) {
                showToast("再次输入的密码不相等");
            } else {
                // ----------------按接口进行转换参数----------------
                String md5 = StringUtil.getInstance().Md5(newpwd);
                // ----------------按接口进行转换参数----------------
                // ----------------通讯变量定义和赋值----------------
                RequestParams pams = new RequestParams();
                pams.add("PhoneNumber", PhoneNumber);
                pams.add("VerificationCode", VerificationCode);
                pams.add("NewPassword", md5);
                showDialog();

                // Patient builds use the user reset endpoint; every other app type goes to the
                // doctor one.
                if (AppInfo.AppType == UserType.patient.value()) {
                    getAPI("http://api.health.example/User/ResetPassword", pams);// 进行通讯
                } else {
                    getAPI("http://api.health.example/Doctor/ResetPassword", pams);
                }
                // ----------------通讯变量定义和赋值----------------
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeInput();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
            // The title bar's done button and the save button share the same handler.
            case R.id.btn_right:
                save(v);
                break;
            case R.id.btn_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccessed(String text) {
        super.onSuccessed(text);
        if (!TextUtils.isEmpty(text)) {
            Result result = JSON.parseObject(text, Result.class);
            if (result.getResult().equals("1")) {
                showToast("密码修改成功！");
                User user = new User();
                // Replaces the stored user info with a freshly constructed User object.
                SPUtil.saveUserInfo(context, user);// 保存至本地

                Intent intent = new Intent(this, ActivityLogin.class);
                // If ActivityLogin is already in the task, CLEAR_TOP finishes the activities above
                // it, including the recovery screens, instead of stacking a second login screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                showToast("修改密码失败");
            }
        }
    }

    @Override
    public void onFailured(String text) {
        super.onFailured(text);
    }
}
