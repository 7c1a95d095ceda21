/*
 * Shows the user's temperature records as a web page loaded from the URL cached on the User, with
 * a button that opens ActivityTemperatureForm to add a reading. Links tapped inside the page open
 * in the same web view. When the form comes back with RESULT_OK and a true "result" extra, the
 * page reloads so the new entry appears.
 */
package com.valtaren.valtaren.ui.patient;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorretro.pns.view.TbsWebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.valtaren.valtaren.AutoLogin;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.util.SPUtil;

@SuppressLint("NewApi")
public class ActivityTemperatureOld extends BaseActivity {
    private TbsWebView webArticle;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        user = SPUtil.getUserCache(this);
        findViewById();
        init();
    }

    void findViewById() {
        webArticle = (TbsWebView) findViewById(R.id.webArticle);
        // JavaScript is enabled here, before init loads the page, so it already applies to the
        // first load.
        webArticle.getSettings().setJavaScriptEnabled(true);
        setTitle();
        btnLeft.setOnClickListener(this);
        btnRight.setText("新增");
        btnRight.setOnClickListener(this);
        tvTitle.setText(R.string.myKit);
    }

    void init() {


            String url = user.getUrl();
            webArticle.loadUrl(url);

            webArticle.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String newUrl) {
                    // Loading the new URL here and returning true keeps navigation inside this
                    // view rather than handing it to another app.
                    webView.loadUrl(newUrl);
                    return true;
                }
            });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_right:
                // The login check runs at tap time, so a login made after this screen opened still
                // allows adding a reading.
                if (AutoLogin.isLogin(context)) {
                    Intent intent = new Intent(context, ActivityTemperatureForm.class);
                    startActivityForResult(intent, 1001);
                } else {
                    showToast("请先登录");
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001://保存成功，刷新列表
                    Boolean fBoolean = data.getBooleanExtra("result", false);
                    // The default of false also covers a missing extra, so only a confirmed save
                    // triggers the reload.
                    if (fBoolean)
                        webArticle.reload();
                    break;
            }
        }
    }
}
