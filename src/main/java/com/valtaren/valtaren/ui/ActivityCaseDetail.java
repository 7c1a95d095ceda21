/*
 * Shows one case passed in the intent: its title, publish time, read count, a photo scaled to a
 * third of the screen width, and its HTML body in a web view. All of this setup runs once, from
 * findViewById during onCreate. The remaining callbacks only resume, pause and release the web
 * view.
 */
package com.valtaren.valtaren.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorretro.pns.view.TbsWebView;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.CaseInfo;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ActivityCaseDetail extends BaseActivity {

    private TextView tvCaseTitle,tvPublishTime,tvReadCount;
    private ImageView imgPic;
    private TbsWebView webView;

    private CaseInfo caseInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_detail_layout);

        // The extras must hold a CaseInfo under "caseInfo", which is how ActivityCases passes it.
        caseInfo = (CaseInfo) getIntent().getExtras().getSerializable("caseInfo");

        findViewById();
    }

    private void findViewById() {
        setTitle();
        btnLeft.setOnClickListener(this);
        btnRight.setVisibility(View.GONE);
        tvTitle.setText("慧疗");

        tvCaseTitle = (TextView) findViewById(R.id.tvCaseTitle);
        tvPublishTime = (TextView) findViewById(R.id.tvPublishTime);
        tvReadCount = (TextView) findViewById(R.id.tvReadCount);
        imgPic = (ImageView) findViewById(R.id.imgPic);
        webView = (TbsWebView) findViewById(R.id.webView);

        tvCaseTitle.setText(caseInfo.getTitle());
        // Keeps only the first 11 characters of the publish time, so that string needs at least 11
        // characters.
        tvPublishTime.setText("发布时间:" + caseInfo.getPublishTime().substring(0,11));
        tvReadCount.setText("浏览量:" + caseInfo.getReadCount());

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int windowWidth = dm.widthPixels;
        final int heightPixels = dm.heightPixels;

        String urlString = caseInfo.getPhoto();
        // A non-empty photo path is treated as relative and prefixed with the server host. An
        // empty path reaches loadImage unchanged.
        if (!TextUtils.isEmpty(urlString)) {
            urlString = "http://203.0.113.10:8080" + urlString;
        }
        loadImage(this, false, urlString, imgPic);
        // 按屏幕宽度的三分之一等比缩放图片
        imgPic.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout, so the view already has its loaded size. Example: on a 1080
                // px screen, a 300 by 200 image view gives a ratio of 1.5, a width of 360 and a
                // height of 240.
                float ratio = (float) imgPic.getWidth() / imgPic.getHeight();
                int newWidth = windowWidth / 3;
                int newHeight = (int) (newWidth / ratio);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgPic
                        .getLayoutParams();
                params.width = newWidth;
                params.height = newHeight;
                imgPic.setLayoutParams(params);
            }
        });

        // Each img tag gets style width:100%, which replaces any style it already had, so images
        // fit the web view's width before the HTML is loaded as data.
        String articleStr = caseInfo.getArticle();
        Document docDis = Jsoup.parse(articleStr);
        Elements eleImgs = docDis.getElementsByTag("img");
        if (eleImgs.size() != 0) {
            for (Element element : eleImgs) {
                element.attr("style", "width:100%");
            }
        }

        articleStr = docDis.toString();

        webView.loadDataWithBaseURL(null, articleStr, "text/html", "utf-8", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.loadUrl("about:blank");
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.destroy();
        webView = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            default:
                break;
        }
    }
}
