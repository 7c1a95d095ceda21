/*
 * Opens the URL of a Doctor passed as the "doctor" extra inside a TbsWebView and keeps link
 * navigation within that view. findViewById binds the title bar by itself, fixes the title text
 * and starts the page load.
 */
package com.valtaren.valtaren.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorretro.pns.view.TbsWebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.Doctor;

public class ActivitySeeDoctor extends BaseActivity {


    private Doctor doctor;
    private TbsWebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_doctor);
        // doctor must be non-null, since its URL is read unconditionally when the page loads.
        doctor = (Doctor) getIntent().getExtras().getSerializable("doctor");
        findViewById();
    }

    void findViewById() {
        // The back button gets its own listener here rather than going through the activity's
        // onClick.
        Button btn_left = (Button) this.findViewById(R.id.btn_left);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }

        });
        // The inherited btnRight and tvTitle are assigned directly from the layout instead of
        // through setTitle.
        btnRight = (Button) this.findViewById(R.id.btn_right);
        btnRight.setVisibility(View.GONE);
        tvTitle = (TextView) this.findViewById(R.id.tv_title);
        tvTitle.setText("医院详情");
        webview = (TbsWebView) findViewById(R.id.webView);
        // The client is attached after the first load is requested; it governs links the user
        // follows in the page.
        webview.loadUrl(doctor.getUrl());
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL into the same view and returning true keeps every followed link
                // inside this WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }

}
