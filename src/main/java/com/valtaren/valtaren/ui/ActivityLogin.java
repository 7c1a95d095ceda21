/*
 * Handles phone-number login. Input is checked locally, then the MD5 of the password is sent with
 * the Umeng push registration id through the base activity's getAPI, whose reply arrives in
 * onSuccessed. On a result of "1" the returned user is announced over EventBus and completed with
 * the typed mobile, the hashed password and the patient type. It is then saved locally, and the
 * screen is replaced by MainActivity. Other behavior covers showing or hiding the password, hiding
 * registration in the doctor app and scrolling the form when the password field gains focus.
 */
package com.valtaren.valtaren.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.umeng.message.UmengRegistrar;
import com.valtaren.valtaren.AutoLogin;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.event.EventUpdateHome;
import com.valtaren.valtaren.model.AppInfo;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.model.UserType;
import com.valtaren.valtaren.ui.patient.ActivityRegister;
import com.valtaren.valtaren.util.LogUtil;
import com.valtaren.valtaren.util.SPUtil;
import com.valtaren.valtaren.util.StringUtil;
import com.ypy.eventbus.EventBus;

public class ActivityLogin extends BaseActivity {
    private EditText edtName;
    private EditText edtPassword;
    private ImageButton btnSeePsw;
    private Button btnLogin;
    private TextView tvRegister, tvForgotPassword;
    /**
     * Time of the last accepted login tap, used to ignore taps that come within two seconds of it.
     */
    private long firstTime = 0;
    private boolean isPasswordVisible = false;
    private ScrollView scrollView;
    /**
     * Only used to post the delayed scroll; no messages are sent to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);
        findViewById();
    }

    void findViewById() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        edtName = (EditText) findViewById(R.id.etAccount);
        edtPassword = (EditText) findViewById(R.id.etPassword);
        edtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    changeScrollToEnd();
                }
            }
        });

        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);

        btnSeePsw = (ImageButton) findViewById(R.id.btnSeePsw);
        btnSeePsw.setOnClickListener(this);

        tvRegister = (TextView) findViewById(R.id.tvRegister);
        // The doctor build hides the register link; its click listener is still attached below.
        if (AppInfo.AppType == UserType.doctor.value()) {// 判断是不是在用医生端，如果是，不显示注册功能
            tvRegister.setVisibility(View.GONE);
        }

        tvForgotPassword = (TextView) findViewById(R.id.tvForgetPsw);
        tvForgotPassword.setOnClickListener(this);
        tvRegister = (TextView) findViewById(R.id.tvRegister);
        tvRegister.setOnClickListener(this);
    }


    public void login(View v) {
        // The timestamp is updated before validation, so even a rejected attempt blocks another
        // tap for 2 s. A tap 1500 ms after the previous accepted one is ignored.
        if (System.currentTimeMillis() - firstTime > 2 * 1000) {
            firstTime = System.currentTimeMillis();
            String nameStr = edtName.getEditableText().toString().trim();
            String pwdStr = edtPassword.getEditableText().toString().trim();

            if (TextUtils.isEmpty(nameStr)) {
                showToast("用户名不能为空");
            } else if (!nameStr.matches("^1[0-9][0-9]\\d{4,8}$")) {
                if (nameStr.length() > 0) {
                    showToast(R.string.loginHint2);
                } else {
                    showToast(R.string.loginHint);
                }
            } else if (TextUtils.isEmpty(pwdStr)) {
                showToast("密码不能为空");
            } else {
                // Only the MD5 of the trimmed password is sent, and onSuccessed stores the same
                // hash after a successful login.
                String md5 = StringUtil.getInstance().Md5(pwdStr);
                RequestParams pams = new RequestParams();
                pams.add("PhoneNumber", nameStr);
                pams.add("Password", md5);
                String clientId = UmengRegistrar.getRegistrationId(context);// 加入友盟客户端id
                pams.add("ClientId", clientId);
                getAPI("http://api.health.example/User/Login", pams);
                showDialog();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSeePsw:
                changePasswordState();
                break;
            case R.id.btnLogin:
                login(v);
                break;
            case R.id.tvRegister:
                Intent intent = new Intent(this, ActivityRegister.class);
                startActivity(intent);
                break;
            case R.id.tvForgetPsw:
                Intent intent2 = new Intent(this, ActivityLoginForgotPwdPhone.class);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    private void changePasswordState() {
        if (isPasswordVisible) {
            isPasswordVisible = false;
            // Setting the selection after the input type change keeps the cursor at the end of the
            // typed text.
            edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            edtPassword.setSelection(edtPassword.getText().length());
            btnSeePsw.setBackgroundResource(R.drawable.un_see_password);
        } else {
            isPasswordVisible = true;
            edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            edtPassword.setSelection(edtPassword.getText().length());
            btnSeePsw.setBackgroundResource(R.drawable.see_password);
        }
    }

    @Override
    public void onSuccessed(String text) {
        LogUtil.getInstance().i("登录成功", text);
        super.onSuccessed(text);
        if (!TextUtils.isEmpty(text)) {

            // The fields are read again when the reply arrives, so edits made while the request
            // was running are what gets saved.
            String mobile = edtName.getEditableText().toString().trim();
            String pwdStr = edtPassword.getEditableText().toString().trim();
            String md5 = StringUtil.getInstance().Md5(pwdStr);

            try {
                Result result = JSON.parseObject(text, Result.class);
                // Login succeeds only when result is "1" and data is non-empty; anything else
                // shows the wrong-credentials message.
                if (result.getResult().equals("1") && !TextUtils.isEmpty(result.getData())) {
                    User u = JSON.parseObject(result.getData(), User.class);
                    EventBus.getDefault().post(new EventUpdateHome(u.getFavoriteDoctorId()));
                    u.setMobile(mobile);
                    u.setPassword(md5);
                    // Every user saved from this screen is marked as a patient, whatever the app
                    // type.
                    u.setUserType(UserType.patient.value());
                    SPUtil.saveUserInfo(context, u);// 保存至本地
                    goActivity(MainActivity.class);
                    finish();// 跳转到主页面后消除掉本Activity
                    AutoLogin.setAlias(context);
                } else {
                    showToast("用户名或密码错误");
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onFailured(String text) {
        super.onFailured(text);

    }

    private void changeScrollToEnd() {
        // Waits 300 ms before scrolling, so the scroll runs after the focus change has been
        // handled.
        handler.postDelayed(new Runnable() {
            public void run() {
                // scrollTo is given the view's own height, and ScrollView clamps it to the largest
                // valid offset, which brings the bottom of the form into view.
                scrollView.scrollTo(0, scrollView.getHeight());
            }
        }, 300L);
    }
}
