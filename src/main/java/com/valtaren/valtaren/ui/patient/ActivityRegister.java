/*
 * Registers a patient account by phone number and then logs the new account in. Tapping the
 * get-code button opens a dialog with an image captcha. Once the typed captcha matches the text
 * fetched from the server, an SMS code is requested for the number, and a sixty-second countdown
 * disables the button. The register button checks the form and sends the hashed password with the
 * SMS code. On success it calls login, and onSuccessed saves the user, posts EventUpdateHome and
 * replaces this screen with MainActivity. The shared client field carries the captcha and
 * SMS-by-captcha requests, while the other calls build their own clients.
 */
package com.valtaren.valtaren.ui.patient;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.message.UmengRegistrar;
import com.valtaren.valtaren.AutoLogin;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.event.EventUpdateHome;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.model.UserType;
import com.valtaren.valtaren.ui.ActivityArticle2;
import com.valtaren.valtaren.ui.MainActivity;
import com.valtaren.valtaren.util.LogUtil;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;
import com.valtaren.valtaren.util.StringUtil;
import com.ypy.eventbus.EventBus;

import org.apache.http.Header;

/**
 * 注册
 */
public class ActivityRegister extends BaseActivity {
    EditText edtName, edtPassword, edtRePassword, edtAuthCode;
    Button btnGetCode, btnReg;
    LinearLayout lil_protocol;
    /**
     * Time of the last accepted tap, shared by getAuthCode (60000 ms window) and regedit (2000 ms
     * window), so a tap accepted by one method also holds back the other.
     */
    private long firstTime = 0;
    String validateCode =  "";
    /**
     * Captcha input inside the dialog; showPic replaces it each time it inflates a new dialog
     * view.
     */
    private EditText etAuthCode; //验证搞内容
    /**
     * The captcha dialog; it is set to null after dismissal in getAuthCodeNew, so the null checks
     * there skip a dialog that is already closed.
     */
    private AlertDialog dialog;
    private ImageView imgCode; //验证码图片
    private Button btnSend;
    /**
     * Shared client for the captcha image, the captcha text and the SMS request; its 60-second
     * timeout is set in onCreate.
     */
    private AsyncHttpClient client = new AsyncHttpClient();
    private ProgressDialog progressDialog;
    private ScrollView scrollView;
    private LinearLayout lilPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        findViewById();
        // Sets the timeout before any click can start a request through the shared client.
        client.setTimeout(60000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds the form views and routes clicks on the get-code, register, back and protocol views to
     * onClick; the right title button is hidden.
     */
    void findViewById() {
        edtName = (EditText) findViewById(R.id.edtName);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        edtRePassword = (EditText) findViewById(R.id.edtRePassword);
        edtAuthCode = (EditText)findViewById(R.id.edtAuthCode);
        btnGetCode = (Button)findViewById(R.id.btnGetCode);
        lil_protocol = (LinearLayout) findViewById(R.id.lil_protocol);
        btnGetCode.setOnClickListener(this);
        btnReg = (Button) findViewById(R.id.btnReg);
        btnReg.setOnClickListener(this);
        Button btn_left = (Button) findViewById(R.id.btn_left);
        btn_left.setOnClickListener(this);
        Button btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setVisibility(View.GONE);
        lil_protocol.setOnClickListener(this);
        scrollView = (ScrollView)findViewById(R.id.scrollview_rigister);

        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeScrollView();
                return false;
            }
        };
        // When the confirm-password field gains focus, the form scrolls to its bottom after the
        // delay in changeScrollView.
        edtRePassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    changeScrollView();
                }
            }
        });
        lilPhoneNumber = (LinearLayout)findViewById(R.id.lil_phonenumber);
    }

    /**
     *@info 发送短信验证码
     */
    void getAuthCode(){

        // At most one SMS request per 60 s, and taps inside that window are ignored silently; the
        // timestamp is taken before the network and number checks, so a failed check still starts
        // the window.
        if(System.currentTimeMillis() - firstTime > 60000){
            firstTime = System.currentTimeMillis();
            if(!NetworkUitls.getInstance().isNetworkConnected(this)){
                showToast("网络异常，请检查网络");
            }else{
                final String nameStr = edtName.getEditableText().toString().trim();
                // Accepts a 1 followed by 6 to 10 digits, 7 to 11 characters in all: an 11-digit
                // string starting with 1 passes, a 12-digit one or one starting with 2 fails. A
                // non-empty mismatch shows loginHint2, an empty field loginHint.
                if (!nameStr.matches("^1[0-9][0-9]\\d{4,8}$")) {
                    if(nameStr.length()>0)
                        showToast(R.string.loginHint2);
                    else
                        showToast(R.string.loginHint);
                }else{
                    RequestParams params = new RequestParams();
                    params.add("PhoneNumber", nameStr);
                    params.add("Type", "1");
                    AsyncHttpClient httpclient = new AsyncHttpClient();
                    httpclient.setTimeout(60000);
                    httpclient.get("http://api.health-app.example/User/GetVerificationCode", params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(final String content) {
                            LogUtil.getInstance().i("注册验证码接口", content);
                            try {
                                // The result code picks the message: 0 failure, 1 sent with data
                                // kept in validateCode, -1 already registered; other codes show
                                // nothing, and parse errors are only printed.
                                Result result = JSON.parseObject(content, Result.class);
                                if (result.getResult().equals("0")){
                                    showToast("获取验证码失败，请重试");
                                }
                                if (result.getResult().equals("1")){
                                    showToast("验证码获取成功，请查收短信");
                                    validateCode = result.getData();
                                }
                                if (result.getResult().equals("-1")){
                                    showToast("此号码已注册");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            LogUtil.getInstance().i("获取注册验证码", content);
                        }
                        @Override
                        public void onFailure(Throwable error, String content) {
                            showToast(R.string.serverError);
                        }
                    });
                }
            }
        }
    }

    /**
     * 注册
     *
     * @param v
     */
    public void regedit(View v) {
        // Accepts one tap per 2 s; with no network it returns without a message.
        if (System.currentTimeMillis() - firstTime > 2000) {
            firstTime = System.currentTimeMillis();
            if(!NetworkUitls.getInstance().isNetworkConnected(this))
                return;
            final String nameStr = edtName.getEditableText().toString().trim();
            final String pwdStr = edtPassword.getEditableText().toString().trim();
            String rePwdStr = edtRePassword.getEditableText().toString().trim();
            final String authCode = edtAuthCode.getEditableText().toString().trim();
            // Checks run in order (empty fields, number pattern, password match), each stopping at
            // the first failure with a toast.
            if (TextUtils.isEmpty(nameStr) || TextUtils.isEmpty(pwdStr) || TextUtils.isEmpty(rePwdStr) || TextUtils.isEmpty(authCode)) {
                showToast("请填写全部信息");
                return;
            }
            if (!nameStr.matches("^1[0-9][0-9]\\d{4,8}$")) {
                showToast(R.string.loginHint);
                return;
            }
            if (!pwdStr.equals(rePwdStr)) {
                showToast("再次输入的密码不相等");
                return;
            }
            // Only the MD5 hash of the password is sent; login reuses this hash, and onSuccessed
            // recomputes it from the field for storage.
            final String md5 = StringUtil.getInstance().Md5(pwdStr);
            RequestParams params = new RequestParams();
            params.add("PhoneNumber", nameStr);
            params.add("Password", md5);
            params.add("VerificationCode", authCode);
            AsyncHttpClient httpclient = new AsyncHttpClient();
            httpclient.setTimeout(60000);
            httpclient.get("http://api.health-app.example/User/Register", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                       // The register reply goes through onSuccessed first, which closes any
                       // progress dialog and treats a result-1 reply carrying user data the same
                       // way as a login reply.
                       onSuccessed(content);
                    try {
                        Result r = JSON.parseObject(content,Result.class);
                        // Result 1 starts login with the same number and hash; any other code
                        // shows the data field after the failure text, and parse errors are
                        // swallowed.
                        if (r.getResult().equals("1")) {
                            //注册成功，就执行登录
                            login(nameStr,md5);
                        } else {
                            showToast("注册失败"+r.getData());
                        }
                    }catch (Exception ex){
                    }
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    showToast("注册失败");
                }
            });
        }
    }

    //登陆方法
    public void login(String nameStr ,String pwdStr){
        // Sends the number, the hashed password and the Umeng registration id; the progress dialog
        // shown here is closed at the start of onSuccessed.
        RequestParams pams = new RequestParams();
        pams.add("PhoneNumber", nameStr);
        pams.add("Password", pwdStr);
        String clientId = UmengRegistrar.getRegistrationId(context);
        showProgressDialog();
        pams.add("ClientId", clientId);
        getAPI("http://api.health-app.example/User/Login", pams);
    }

    /**
     * Closes the progress dialog first. For a result of 1 with non-empty data, it parses the data
     * as a User, posts its favorite doctor id for the home screen and fills in number, hash and
     * patient type. It then saves the user through SPUtil and opens MainActivity. Number and
     * password come from the form fields, not the reply, so the fields must still hold the
     * registered values.
     */
    @Override
    public void onSuccessed(String text) {
        closeProfressDialog();
        super.onSuccessed(text);
        if (!TextUtils.isEmpty(text)) {
            String mobile = edtName.getEditableText().toString().trim();
            String pwdStr = edtPassword.getEditableText().toString().trim();
            String md5 = StringUtil.getInstance().Md5(pwdStr);
            try {
                Result result = JSON.parseObject(text,Result.class);
                if (result.getResult().equals("1") && !TextUtils.isEmpty(result.getData())) {
                    User u = JSON.parseObject(result.getData(),User.class);
                    EventBus.getDefault().post(new EventUpdateHome(u.getFavoriteDoctorId()));
                    u.setMobile(mobile);
                    u.setPassword(md5);
                    u.setUserType(UserType.patient.value());
                    SPUtil.saveUserInfo(context, u);
                    goActivity(MainActivity.class);
                    finish();
                    // finish only schedules the close, so setAlias still runs afterwards with this
                    // context.
                    AutoLogin.setAlias(context);
                }
            }catch (Exception ex){

            }
        }
    }

    @Override
    public void onFailured(String text) {
        super.onFailured(text);
        // Any failure reported through this callback shows the same network message.
        showToast("登录失败，请检查网络");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // An empty number stops here; otherwise the captcha dialog opens, and the SMS request
            // follows only after the captcha passes.
            case R.id.btnGetCode:
                if(TextUtils.isEmpty(edtName.getEditableText().toString().trim())){
                    showToast("请输入手机号");
                    break;
                }
                showPic();
                break;
            case R.id.btnReg:
                regedit(v);
                break;
            case R.id.lil_protocol:
                // The protocol row opens the article screen with a title and page address in the
                // bundle.
                Bundle bundle = new Bundle();
                bundle.putString("title",getString(R.string.userprotocol));
                bundle.putString("url","http://www.health-app.example//API/Article?ArticleId=369");
                goActivity(ActivityArticle2.class, bundle);
                break;
            case R.id.btn_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 显示验证码
     */
    private void showPic(){
        // Each call builds a new dialog with fresh views and replaces etAuthCode and imgCode, so
        // the callbacks read the latest dialog's fields.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        //设置对话框标题
        builder1.setTitle("请输入下面验证码：");
        //获取自定义View布局
        View view= LayoutInflater.from(this).inflate(R.layout.sendregister_code_layout,null,false);
        //获取此时的验证码
        etAuthCode = (EditText) view.findViewById(R.id.edt_auth_code);
        imgCode = (ImageView)view.findViewById(R.id.iv_code);
        // Loads the image as soon as the view exists; tapping the image loads a new one.
        getPic();
        //点击更新验证码
        imgCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPic();
            }
        });
        //验证，确定验证码
        btnSend = (Button)view.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userInput = etAuthCode.getText().toString().trim();
                //请求接口验证
                if(TextUtils.isEmpty(userInput)){
                    showToast("请输入右边验证码");
                }else{
                    getAuthCodeValue(userInput);
                }
            }
        });
        builder1.setView(view);
        dialog = builder1.create();
        dialog.show();
    }

    //获取图形验证码
    private void getPic(){
        client.get("https://www.health-app.example/dorretro/validate-code.htm", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                BitmapFactory factory = new BitmapFactory();
                // decodeByteArray returns null for bytes it cannot decode, and setting a null
                // bitmap leaves the image empty.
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

    //获取验证码内容并校验
    private void getAuthCodeValue(final String userInput){

        // Fetches the current captcha text and compares it case-sensitively with the trimmed
        // input; a match sends the SMS request with the typed code, while a failed fetch shows
        // nothing.
        client.get("https://www.health-app.example/dorretro/get-validate-code.htm", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if (userInput.equals(content)) {
                    getAuthCodeNew(userInput);
                }else{
                    showToast("验证码错误，请重新输入");
                }
            }
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        });
    }

    //获取网络验证码
    private void getAuthCodeNew(String code){
        RequestParams params = new RequestParams();
        // The number is read from the field again now, so an edit made while the dialog was open
        // is the one sent.
        params.add("PhoneNumber",edtName.getText().toString().trim());
        params.add("ValidateCode",code);
        params.add("Type","1");
        client.get("https://www.health-app.example/dorretro/send-register-message-full.htm", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // A blank reply counts as a wrong captcha; a parse error, a missing code or 0 all
                // end in the retry message.
                if("".equals(content.trim())){
                    showToast("验证码错误，请重试");
                }else{
                    Result result;
                    try {
                        result = JSON.parseObject(content, Result.class);
                    } catch (Exception e) {
                        result = null;
                    }
                    if (result == null || result.getResult() == null || result.getResult().equals("0")){
                        showToast("获取验证码失败，请重试");
                        return;
                    }
                    // On 1 the dialog closes, the countdown starts, and the button stays disabled
                    // until the timer's onFinish enables it again.
                    if (result.getResult().equals("1")){
                        showToast("验证码获取成功，请查收短信");
                        if (dialog!=null){
                            dialog.dismiss();
                            dialog = null;
                        }
                        timer.start();
                        btnGetCode.setEnabled(false);
                    }
                    // On -1 the dialog closes without starting the countdown, so the button stays
                    // usable.
                    if (result.getResult().equals("-1")){
                        showToast("此号码已注册");
                        if (dialog!=null){
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                showToast("获取短信验证码失败，请重试");
            }
        });
    }

    private void changeScrollView(){
        // Waits 300 ms so the layout can settle before scrolling; a target of the view's height is
        // clamped by ScrollView to the bottom.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, scrollView.getHeight());
            }
        }, 300);
    }

    /**
     *@info  计时器，六十秒
     */

    CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, so 45800 ms left shows 45 seconds.
            btnGetCode.setText(millisUntilFinished/1000+"秒");
        }

        @Override
        public void onFinish() {
            // Restores the label and enables the button so a new SMS request can be made.
            btnGetCode.setText("获取验证码");
            btnGetCode.setEnabled(true);
        }
    };

    /**
     * Used only to post the delayed scroll; it is built during construction on the main thread, so
     * posted work runs there.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

        }
    };

    /**
     * Created once and reused; touches outside do not close it, so it stays up until
     * closeProfressDialog runs.
     */
    private void showProgressDialog(){
        if(progressDialog==null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("注册成功，正在登录中...");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    /**
     * Does nothing if the dialog was never created.
     */
    private void closeProfressDialog(){
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }
}
