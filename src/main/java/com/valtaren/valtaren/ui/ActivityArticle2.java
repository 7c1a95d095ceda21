/*
 * Web page screen that loads the url extra into a TbsWebView under the title extra; a missing or
 * empty url shows a toast and leaves the page blank.
 */
package com.valtaren.valtaren.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dorretro.pns.view.TbsWebView;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;

/**
 * 网页（用户协议、健康评估、转诊记录）：extras "url" 与 "title"
 */
public class ActivityArticle2 extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article2);
		String url = getIntent().getStringExtra("url");
		setTitle();
		tvTitle.setText(getIntent().getStringExtra("title"));
		btnRight.setVisibility(View.GONE);

		TbsWebView webView = (TbsWebView) findViewById(R.id.webView);
		// TextUtils.isEmpty covers both a missing extra (null) and an empty string.
		if (TextUtils.isEmpty(url)) {
			showToast("暂无内容");
		} else {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		}
	}
}
