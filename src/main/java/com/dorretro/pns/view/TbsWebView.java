/*
 * Web view built on the X5 SDK that applies one set of defaults when inflated: JavaScript and DOM
 * storage on, pages fitted to the screen width, UTF-8 as the default text encoding, and links
 * opened inside the same view.
 */
package com.dorretro.pns.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 腾讯X5内核的WebView，统一网页设置：启用JavaScript和DOM存储、自适应屏幕，
 * 页面里的链接在本控件内打开。
 */
public class TbsWebView extends WebView {

	public TbsWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWebViewSettings();
	}

	private void initWebViewSettings() {
		// Loading the URL here and returning true keeps clicked links in this view.
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		WebSettings webSetting = getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		// Wide viewport together with overview mode scales the page to fit the screen width.
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setDefaultTextEncodingName("utf-8");
		setHorizontalScrollBarEnabled(false);
	}
}
