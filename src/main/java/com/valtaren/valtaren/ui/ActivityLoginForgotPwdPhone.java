/*
 * Runs the phone step of password recovery. The user enters a phone number, passes an image check,
 * has an SMS code sent, then types that code and moves on to ActivityLoginForgotPwdChangePwd with
 * both values. Tapping btnGetCode opens a dialog built by showPic, and getPic fills its image. The
 * dialog's send button runs getAuthCodeValue, which fetches the expected text and, on a match,
 * calls getAuthCodeNew to request the SMS. All requests share one AsyncHttpClient, and their
 * callbacks write into view fields (imgCode, dialog, btnGetCode), so findViewById and showPic must
 * have run before any reply arrives.
 */
package com.valtaren.valtaren.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.AppInfo;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.UserType;
import com.valtaren.valtaren.util.NetworkUitls;

import org.apache.http.Header;

public class ActivityLoginForgotPwdPhone extends BaseActivity {


    EditText edtName;
    EditText edtAuthCode;
    Button btnGetCode;
    Button btnNext;
    String validateCode = "";
    /**
     * One client serves the image, expected-text and SMS requests; onCreate raises its timeout to
     * 60000 ms before any of them is made.
     */
    private AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Dialog from the latest showPic; a successful SMS reply dismisses it and sets this to null,
     * so the next tap builds a fresh one.
     */
    private AlertDialog dialog;
    private EditText etAuthCode;
    private ImageView imgCode;
    private Button btnSend;
    /**
     * Holds the Data field of the last Result with result 1 handled by onSuccessed.
     */
    private String code;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_forgotpwd_phone);
        client.setTimeout(60000);
        // Must follow setContentView, since the ids are resolved in that layout, and must come
        // before any click because onClick and the callbacks use these fields.
        findViewById();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    void findViewById() {
        edtName = (EditText) findViewById(R.id.edtName);
        edtAuthCode = (EditText) findViewById(R.id.edtAuthCode);
        btnGetCode = (Button) findViewById(R.id.btnGetCode);
        // The activity itself is the listener; onClick dispatches on the view id.
        btnGetCode.setOnClickListener(this);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        Button btn_left = (Button) findViewById(R.id.btn_left);
        btn_left.setOnClickListener(this);


        Button btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setVisibility(View.GONE);

    }


    /**
     * Counts down 60 s in 1 s steps while btnGetCode is disabled; it is started only after
     * getAuthCodeNew gets result 1.
     */
    CountDownTimer timer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, so 59400 ms left shows 59 followed by the
            // seconds suffix.
            btnGetCode.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            btnGetCode.setText("获取验证码");
            // Re-enabling here is what lets the user request another code once the minute is over.
            btnGetCode.setEnabled(true);
        }
    };


    void getAuthCode() {

        // With no connection the method returns without any message.
        if (NetworkUitls.getInstance().isNetworkConnected(this)) {
            String nameStr = edtName.getEditableText().toString().trim();
            // Accepts 7 to 11 digits starting with 1: the 1, two more digits, then 4 to 8 digits.
            // An 11-digit number starting with 1 passes, while a 12-digit one or one with letters
            // shows the hint instead.
            if (!nameStr.matches("^1[0-9][0-9]\\d{4,8}$")) {
                showToast(R.string.loginHint);
            } else {


                RequestParams params = new RequestParams();
                params.add("PhoneNumber", nameStr);
                params.add("Type", AppInfo.findPwd + "");

                String urlString = "http://api.healthapp.example/User/GetVerificationCode";
                // Doctor builds send the request to the doctor endpoint; every other AppType uses
                // the user endpoint.
                if (AppInfo.AppType.intValue() == UserType.doctor.value()) {
                    urlString = "http://api.healthapp.example/Doctor/GetVerificationCode";
                }

                getAPI(urlString, params);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:

                finish();
                break;
            case R.id.btnGetCode:

                // Only emptiness is checked here, so the number's format is not validated before
                // the image dialog opens.
                if (!TextUtils.isEmpty(edtName.getEditableText())) {
                    showPic();
                }
                break;
            case R.id.btnNext:
                String authCode = edtAuthCode.getEditableText().toString().trim();
                // The typed code is not checked on this screen; it travels with the phone number
                // to the next one.
                if (TextUtils.isEmpty(authCode)) {
                    showToast("请输入验证码");
                } else {
                    Intent intent = new Intent(this, ActivityLoginForgotPwdChangePwd.class);
                    intent.putExtra("PhoneNumber", edtName.getEditableText().toString().trim());
                    intent.putExtra("VerificationCode", authCode);
                    startActivity(intent);
                    // Finishing takes this step off the back stack, so going back from the
                    // change-password screen skips it.
                    finish();
                }
                break;

            default:
                break;
        }
    }

    private void showPic() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入下面验证码：");
        // Inflated with a null parent because AlertDialog supplies the container through setView.
        View view = LayoutInflater.from(this).inflate(R.layout.sendregister_code_layout, null, false);

        etAuthCode = (EditText) view.findViewById(R.id.edt_auth_code);
        imgCode = (ImageView) view.findViewById(R.id.iv_code);

        // The image loads as soon as the dialog is built, and tapping the image loads a new one.
        getPic();

        imgCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getPic();
            }
        });

        btnSend = (Button) view.findViewById(R.id.btn_send);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String userInput = etAuthCode.getText().toString().trim();

                // Empty input only shows a toast, and the dialog stays open.
                if (TextUtils.isEmpty(userInput)) {
                    showToast("请输入右边验证码");
                } else {
                    getAuthCodeValue(userInput);
                }


            }
        });

        builder.setView(view);
        dialog = builder.create();
        dialog.show();
    }

    private void getPic() {
        // imgCode is reassigned by every showPic, so the bitmap goes into the most recently built
        // dialog.
        client.get("https://www.healthapp.example/portal/validate-code.htm", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                BitmapFactory bitmapFactory = new BitmapFactory();
                // decodeByteArray returns null for bytes it cannot decode, which leaves the image
                // empty.
                Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
                imgCode.setImageBitmap(bitmap);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                showToast("加载验证码失败");

            }
        });
    }

    /**
     * Fetches the expected text and compares it with the input exactly, case included. Only a
     * match goes on to the SMS request; a mismatch shows a toast and the dialog remains.
     */
    private void getAuthCodeValue(final String userInput) {
        client.get("https://www.healthapp.example/portal/get-validate-code.htm", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {

                if (userInput.equals(content)) {
                    getAuthCodeNew(userInput);
                } else {
                    showToast("验证码错误，请重新输入");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        });
    }

    private void getAuthCodeNew(String code) {
        RequestParams params = new RequestParams();
        params.add("PhoneNumber", edtName.getText().toString().trim());
        params.add("ValidateCode", code);
        // Type is the fixed literal 2 here, while getAuthCode sends AppInfo.findPwd.
        params.add("Type", "2");
        client.get("https://www.healthapp.example/portal/send-register-message-full.htm", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);

                Result result;
                // A body that is not valid JSON becomes null and falls through to the generic
                // failure toast.
                try {
                    result = JSON.parseObject(content, Result.class);
                } catch (Exception e) {
                    result = null;
                }
                // Result 1 means the SMS was sent: the countdown starts and the button is
                // disabled; -1 means the number is not registered.
                if (result != null && "1".equals(result.getResult())) {
                    showToast("验证码获取成功，请注意查收短信");
                    timer.start();
                    btnGetCode.setEnabled(false);
                } else if (result != null && "-1".equals(result.getResult())) {
                    showToast("该用户未注册");
                } else {
                    showToast("获取验证码失败,请重试");
                }

                // The dialog closes after any success reply, whatever it contains; onFailure
                // leaves it open for another try.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                showToast("获取短信验证码失败，请重试");
            }
        });
    }


    @Override
    public void onSuccessed(String text) {
        super.onSuccessed(text);

        Result result = JSON.parseObject(text, Result.class);
        if (result.getResult().equals("1")) {
            showToast("验证码获取成功，请注意查收短信");
            code = result.getData();
        } else if (result.getResult().equals("-1")) {
            showToast("该用户未注册");
        } else {
            showToast("获取验证码失败");
        }
    }
}
