/*
 * Backs the settings screen: app version, update check, about and feedback entries, cancelling the
 * followed doctor, and logging out. onCreate registers a receiver for an action named after
 * ActivityUserChangePwd's simple name, which finishes this screen when the broadcast carries
 * isUser true; onDestroy unregisters it. Back, about and update work for anyone, while every other
 * click first passes AutoLogin.isLogin. Cancelling the follow posts to the server, then clears the
 * id in the cached User and announces the change through several EventBus events. Logging out
 * unregisters push, replaces the cached User with a fresh one and opens ActivityLogin.
 */
package com.valtaren.valtaren.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dorretro.pns.manager.PNSManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.AutoLogin;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.event.AttentionEvent;
import com.valtaren.valtaren.event.AttentionUpdateEvent;
import com.valtaren.valtaren.event.CollectArticle;
import com.valtaren.valtaren.event.EventUpdateHome;
import com.valtaren.valtaren.model.Favorite;
import com.valtaren.valtaren.model.ModuleType;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;
import com.valtaren.valtaren.util.UpdateUtil;
import com.ypy.eventbus.EventBus;

public class ActivityMore extends BaseActivity {

    RelativeLayout rllCalcelAttention;
    RelativeLayout rll_feedback;
    Button btnQuit;
    ImageView imgUpdate;
    TextView tvVersion;
    TextView tvCheckversion;
    /**
     * Cached user read in findViewById; attention and afterUserAttention read and change this same
     * instance.
     */
    User user;

    /**
     * Kept from the last accepted checkVersion so onRequestPermissionsResult can continue the
     * download on the same instance.
     */
    private UpdateUtil updateUtil;
    /**
     * Time of the last accepted update check in ms; starting at 0 lets the first tap through.
     */
    private long firstTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver field is already set here, because field initializers run before onCreate;
        // it must stay registered until onDestroy, as unregistering a receiver that was never
        // registered throws.
        registerBoradcastReceiver();// 注册广播
        setContentView(R.layout.activity_more);
        findViewById();
        // Runs after findViewById because it hides views that findViewById looks up.
        updateViewbyUser();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver); // 取消注册广播

    }

    /**
     * 注册广播
     */
    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        // The action is the class's simple name, so the sender must broadcast exactly that string.
        myIntentFilter.addAction(ActivityUserChangePwd.class.getSimpleName());
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }



    void updateViewbyUser() {
        // Logged-out users lose the logout and feedback entries; nothing in this class shows them
        // again while the activity lives.
        if (!AutoLogin.isLogin(context)) {
            btnQuit.setVisibility(View.GONE);
            rll_feedback.setVisibility(View.GONE);
        }

    }

    void findViewById() {
        Button btn_left = (Button) findViewById(R.id.btn_left);
        btn_left.setOnClickListener(this);

        Button btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setVisibility(View.GONE);

        rll_feedback = (RelativeLayout) findViewById(R.id.rll_feedback);
        rll_feedback.setOnClickListener(this);

        RelativeLayout rll_aboutus = (RelativeLayout) findViewById(R.id.rll_aboutus);
        rll_aboutus.setOnClickListener(this);

        tvVersion = (TextView) findViewById(R.id.tv_version);
        btnQuit = (Button) findViewById(R.id.btn_quit);
        btnQuit.setOnClickListener(this);

        displayVersion();

        RelativeLayout rll_update = (RelativeLayout) findViewById(R.id.rll_update);
        rll_update.setOnClickListener(this);
        tvCheckversion = (TextView) findViewById(R.id.tv_checkversion);
        imgUpdate = (ImageView) findViewById(R.id.img_update);

        //显示标题
        setTitle();
        tvTitle.setText("更多");
        btnRight.setVisibility(View.GONE);
        // The cached user is dereferenced right away, so the cache must return a User object even
        // when nobody is logged in.
        user = SPUtil.getUserCache(this);

        rllCalcelAttention = (RelativeLayout) findViewById(R.id.rll_cancel_attention);
        String doctorId = user.getFavoriteDoctorId();
        // The row and its click listener appear only for an id that is neither empty nor 0; for
        // example, an id of 0 hides the row.
        if (!TextUtils.isEmpty(doctorId) && !doctorId.equals("0")) {
            rllCalcelAttention.setVisibility(View.VISIBLE);
            rllCalcelAttention.setOnClickListener(this);
        } else {
            rllCalcelAttention.setVisibility(View.GONE);
        }
    }

    void displayVersion() {
        try {
            String ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tvVersion.setText("当前版本 :" + ver);
            // The version name is also kept as the view's tag.
            tvVersion.setTag(ver);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, tvVersion keeps its layout text.
            e.printStackTrace();
        }
    }

    public void checkVersion() {
        // ignore repeated clicks within two seconds
        if ((System.currentTimeMillis() - firstTime) > 2000) {
            firstTime = System.currentTimeMillis();
            // Each accepted check builds a new UpdateUtil and replaces the field.
            updateUtil = new UpdateUtil(this);
            updateUtil.setShowTips(true);
            updateUtil.checkUpdate();
        }
    }

    void showUpdateDialog(final String downloadUrl, String message) {
        AlertDialog.Builder updateAlertDialog = new AlertDialog.Builder(this);
        updateAlertDialog.setTitle(R.string.app_name);
        updateAlertDialog.setMessage(getString(R.string.update_hint));
        // The negative button carries the confirm label and opens downloadUrl with ACTION_VIEW,
        // and the positive one only closes the dialog. If no activity can handle the link, the
        // exception is swallowed.
        updateAlertDialog.setNegativeButton(R.string.update_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(downloadUrl)));

                } catch (Exception e) {

                }
            }
        }).setPositiveButton(R.string.dialog_no, null);
        // Showing a dialog from a finishing activity can fail with a bad window token, so the
        // dialog is skipped then.
        if (!isFinishing()) {
            updateAlertDialog.show();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.rll_aboutus:
                goActivity(ActivityAboutUs.class);
                break;

            case R.id.rll_update:
                checkVersion();
                break;

            default:
                // Every id not handled above needs a login; a logged-out user only gets the toast.
                if (!AutoLogin.isLogin(context)) {
                    showToast("请先登录");
                } else {
                    switch (v.getId()) {
                        case R.id.rll_feedback:
                            goActivity(ActivityFeedBack.class);
                            break;


                        case R.id.rll_cancel_attention:
                            attention();
                            break;
                        case R.id.btn_quit:
                            exit();
                            break;


                        default:
                            break;
                    }
                }
                break;
        }
    }

    // 取消关注
    void attention() {
        // Needs a user id that is neither empty nor 0, and then a connection, before anything is
        // sent.
        if (!TextUtils.isEmpty(user.getUserId()) && !"0".equals(user.getUserId())) {
            if (!NetworkUitls.getInstance().isNetworkConnected(this)) {
                showToast("请连接网络");
            } else {
                RequestParams pams = new RequestParams();

                pams.add("Type", Favorite.attention.value() + "");
                pams.add("UserId", user.getUserId());
                pams.add("ObjectId", user.getFavoriteDoctorId());
                pams.add("ModuleType", ModuleType.doctor.value() + "");

                pams.add("UserType", user.getUserType() + "");
                pams.add("Password", user.getPassword());

                AsyncHttpClient client = new AsyncHttpClient();
                // This request uses its own client with a 6000 ms timeout, separate from any
                // other.
                client.setTimeout(6000);
                // The progress dialog goes up before the post; both callbacks hand the content to
                // onSuccessed or onFailured first.
                showDialog();
                client.post("http://api.healthapp.example/Favorite/UnFavorite", pams,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String content) {
                                onSuccessed(content);
                                try {
                                    Result r = JSON.parseObject(content, Result.class);
                                    // Only result 1 clears the follow; other results, or a body
                                    // that cannot be parsed, leave everything as it was because
                                    // the exception is swallowed.
                                    if (r.getResult().equals("1")) {
                                        afterUserAttention();
                                    }
                                } catch (Exception e) {

                                }
                            }

                            @Override
                            public void onFailure(Throwable error,
                                                  String content) {
                                onFailured(content);

                                showToast(R.string.serverError);
                            }

                        });
            }

        } else {
            showToast("请先登录");
        }
    }

    private void afterUserAttention() {

        // Posted before the id is cleared, so CollectArticle carries the old doctor id.
        EventBus.getDefault().post(new CollectArticle(user.getFavoriteDoctorId()));
        showToast("取消关注");

        user.setFavoriteDoctorId("");
        SPUtil.saveUserInfo(this, user);

        EventBus.getDefault().post(new EventUpdateHome(""));

        EventBus.getDefault().post(new AttentionUpdateEvent());
        // The id was cleared above, so AttentionEvent carries an empty id together with flag 1.
        EventBus.getDefault().post(new AttentionEvent(user.getFavoriteDoctorId(), 1));
        finish();
    }

    public void exit() { //退出登录
        if (AutoLogin.isLogin(context)) {
            PNSManager pnsManager = new PNSManager(this);
            // Push is unregistered with the cached user's id before the cache is overwritten.
            pnsManager.unregisterUser(SPUtil.getUserCache(this).getUserId());

            // A fresh User stands for the logged-out state; its favorite doctor id goes out in
            // EventUpdateHome, and the same object then overwrites the cache.
            User user = new User();
            EventBus.getDefault().post(new EventUpdateHome(user.getFavoriteDoctorId()));
            SPUtil.saveUserInfo(context, user);
            showToast("退出成功");
            goActivity(ActivityLogin.class);
            try {
                // Pauses the calling thread for 500 ms between starting ActivityLogin and
                // finishing this screen.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            finish();

        } else {
            Toast.makeText(getApplicationContext(), "您还没有登录",
                    Toast.LENGTH_SHORT).show();

        }

    }


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A missing extra counts as false, so only broadcasts with isUser true close this
            // screen.
            Boolean isUser = intent.getBooleanExtra("isUser", false);
            if (action.equals(ActivityUserChangePwd.class.getSimpleName())) {
                if (isUser) {
                    finish();
                }
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grantResults array, which happens when the request is interrupted, is
                // treated like a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Relies on updateUtil having been set by an earlier checkVersion.
                    updateUtil.showDownloadDialog();
                } else {
                    Toast.makeText(this, "您拒绝使用存储空间的权限，更新失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
