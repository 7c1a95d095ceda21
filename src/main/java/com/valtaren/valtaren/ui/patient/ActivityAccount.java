/*
 * Shows an account top-up page in a web view and passes any payment-order URL the page navigates
 * to over to PayTask, then acts on the result code it returns. onCreate reads the cached User
 * before findView, because init builds the page URL from that user's id and password.
 * MyWebViewClient intercepts every navigation. URLs that yield order info are paid on a background
 * thread, and the outcome is posted back to the UI thread; other http URLs are loaded again in the
 * same view. When the activity is destroyed, AutoLogin.login runs with the application context.
 */
package com.valtaren.valtaren.ui.patient;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.dorretro.pns.view.TbsWebView;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.valtaren.valtaren.AutoLogin;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.util.SPUtil;

public class ActivityAccount extends BaseActivity {
    private TbsWebView webArticle;

    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        // user must be set before findView runs, since init reads its id and password to build the
        // page URL.
        user = SPUtil.getUserCache(this);
        findView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This call uses the application context rather than this activity, which is being torn
        // down. Every path that calls finish below therefore ends here too.
        AutoLogin.login(getApplicationContext());
    }

    void findView() {
        // init runs first because it finds the web view and starts the page load. The title bar
        // fields assigned next are not declared in this class, so they come from BaseActivity.
        init();
        btnLeft = (Button) findViewById(R.id.btn_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnRight = (Button) findViewById(R.id.btn_right);
        tvTitle.setText("账户充值");
        btnRight.setVisibility(View.GONE);
        btnLeft.setOnClickListener(this);
    }

    void init() {
        webArticle = (TbsWebView) findViewById(R.id.webArticle);
        webArticle.setHorizontalScrollBarEnabled(false);// 水平不显示
        com.tencent.smtt.sdk.WebSettings webSettings = webArticle
                .getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setBlockNetworkImage(false);
        // Cookies are switched on through the process-wide CookieManager singleton before the page
        // loads.
        CookieManager.getInstance().setAcceptCookie(true);
        // The user id and password go into the query string, so the page receives them as UserId
        // and Password parameters.
        String urlString = "http://api.clinic.example/QuickPay/Index?UserId=" + user.getUserId() + "&Password=" + user.getPassword();
        webArticle.requestFocus();
        webArticle.loadUrl(urlString);
        webArticle.setWebViewClient(new MyWebViewClient());
        // Both overrides defer to the default WebChromeClient, so console messages and JS alerts
        // get the default handling.
        webArticle.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (consoleMessage.message().contains("Uncaught ReferenceError"))
                    ;
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message,
                                     JsResult jsResult) {

                return super.onJsAlert(webView, url, message, jsResult);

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

    /**
     * Every navigation in the web view passes through here. Returning true means the view never
     * loads a URL on its own, so each page shown is an explicit view.loadUrl call.
     */
    private class MyWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // URLs not starting with http are neither loaded nor handed on, because true is still
            // returned for them.
            if(url.startsWith("http")||url.startsWith("https")) {
                final PayTask task = new PayTask(ActivityAccount.this);
                final String ex = task.fetchOrderInfoFromH5PayUrl(url);
                // TextUtils.isEmpty covers both null and empty order info, and either one sends
                // the URL down the plain-load branch.
                if (!TextUtils.isEmpty(ex)) {
                    // The payment runs on a new thread rather than the UI thread. Every WebView or
                    // activity call after it therefore goes through runOnUiThread.
                    final Thread pay = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            H5PayResultModel result = task.h5Pay(ex, true);
                            // Code 9000 acts only when a return URL is present. A 9000 with an
                            // empty return URL, or any code not listed below, matches no branch
                            // and leaves the page unchanged.
                            if (result.getResultCode().equals("9000") && !TextUtils.isEmpty(result.getReturnUrl())) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.loadUrl(result.getReturnUrl());//网页支付完成回调值
                                    }
                                });
                            } else if (result.getResultCode().equals("4000")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This reloads the same URL that was intercepted, captured
                                        // from the enclosing method's parameter.
                                        view.loadUrl(url);
                                    }
                                });

                            } else if (result.getResultCode().equals("6001")) {//您已取消了本次支付。
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast("支付取消");
                                        // Codes 6001, 6002 and 5000 each show a toast and then
                                        // close the activity.
                                        finish();
                                    }
                                });

                            } else if (result.getResultCode().equals("6002")) {//您的手机当前网络不稳定，无法支付。
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast("网络连接出错");
                                        finish();
                                    }
                                });

                            } else if (result.getResultCode().equals("5000")) {//请勿重复支付。
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast("请勿重复支付");
                                        finish();
                                    }
                                });

                            }

                        }
                    });
                    pay.start();
                } else {

                    Log.d("debug",url);
                    // Ordinary http pages must be loaded here explicitly, because returning true
                    // below stops the default load.
                    view.loadUrl(url);
                }
            }
            // True is returned for every URL, whichever branch ran, so the web view never
            // navigates by itself.
            return true;
        }

        }
}
