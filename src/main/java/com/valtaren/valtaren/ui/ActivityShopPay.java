/*
 * Shows a shop order's payment page in a TBS web view and turns Alipay H5 payment links in it into
 * native Alipay payments. findViewById builds the page URL from the cached user id and the order
 * passed in the intent. Every later navigation goes through MyWebViewClient, which either spots
 * the success return URL, hands a pay URL to PayTask on a worker thread, or loads the page itself.
 * Results from the worker thread are posted back with runOnUiThread before they touch the view or
 * the activity.
 */
package com.valtaren.valtaren.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.dorretro.pns.view.TbsWebView;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.ShopOrderInfo;
import com.valtaren.valtaren.ui.patient.ActivityMyOrderList;
import com.valtaren.valtaren.util.SPUtil;

public class ActivityShopPay extends BaseActivity {
	private TbsWebView webView;
	private ShopOrderInfo shopOrderInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_pay_layout);
		// The launching intent must carry a ShopOrderInfo under the key shopOrderInfo, and its id
		// goes into the page request.
		shopOrderInfo=(ShopOrderInfo) getIntent().getExtras().get("shopOrderInfo");
		findViewById();
	}

	private void findViewById() {
		setTitle();
		tvTitle.setText("支付");
		btnLeft.setOnClickListener(this);
		btnRight.setVisibility(View.GONE);
		JSONObject object=new JSONObject();
		object.put("patientId", SPUtil.getUserCache(this).getUserId());
		object.put("orderId", shopOrderInfo.getId());
		// The JSON holding patientId and orderId is passed as the data query parameter.
		String urlString="http://203.0.113.10:8080/operate-confirm-shop-order.htm?data="+object.toJSONString();
		webView = (TbsWebView) findViewById(R.id.webView);
		WebSettings webSetting = webView.getSettings();
		webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSetting.setSupportMultipleWindows(true);
		webSetting.setSavePassword(false);// 属性设置为false，保存密码等表单时浏览器不会弹出提示框
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true); // 使WebView支持JavaScript打开窗口
		webSetting.setMinimumFontSize(webSetting.getMinimumFontSize() + 8);
		webSetting.setAllowFileAccess(false);
		webSetting.setTextSize(WebSettings.TextSize.NORMAL); 
		webView.setVerticalScrollbarOverlay(true);
		webView.setWebViewClient(new MyWebViewClient());
		webView.loadUrl(urlString);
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.removeAllViews();
			// Errors from destroy are swallowed so teardown always completes and the field is
			// cleared.
			try {
				webView.destroy();
			} catch (Throwable ex) {
			}
			webView = null;
		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view,
				final String url) {
			// A success return URL is caught here before it loads. The app shows the success
			// toast, opens the order list and closes this screen.
			if (url.startsWith("http://203.0.113.10:8080/alipay-return.htm")&&url.contains("is_success=T")) {
				showToast("支付成功");
				goActivity(ActivityMyOrderList.class);
				finish();
			} else if (url.startsWith("http") || url.startsWith("https")) {
				final PayTask task = new PayTask(ActivityShopPay.this);
				// An empty result means the URL is not a payment link, so the else branch below
				// loads it normally.
				final String orderInfo = task.fetchOrderInfoFromH5PayUrl(url);
				if (!TextUtils.isEmpty(orderInfo)) {
					// 启动线程支付
					new Thread(new Runnable() {
						@Override
						public void run() {
							// h5Pay runs on a new thread rather than the UI thread. Everything it
							// decides is posted back through runOnUiThread.
							final H5PayResultModel result = task.h5Pay(
									orderInfo, true);
							// 判断returnUrl是否为空
							if (TextUtils.isEmpty(result.getReturnUrl())) {
								// With no return URL, the result code picks the outcome. 4000
								// reloads the same URL so payment can be retried, the three other
								// listed codes show a toast and close, and any other code does
								// nothing.
								if (result.getResultCode().equals("4000")) {// 支付失败 ，继续支付
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											view.loadUrl(url);
										}
									});
								} else if (result.getResultCode().equals("6001")) {// 支付取消
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showToast("支付取消");
											finish();
										}
									});
								} else if (result.getResultCode().equals("6002")) {// 网络连接出错
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showToast("网络连接出错");
											finish();
										}
									});
								} else if (result.getResultCode().equals("5000")) {// 重复请求
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showToast("请勿重复支付");
											finish();
										}
									});
								}
								return;
							}
							// 判断returnUrl是否为支付成功的返回地址
							String returnUrl = result.getReturnUrl();
							// A return URL that is not the success one reloads the original pay
							// URL.
							if (returnUrl
									.startsWith("http://203.0.113.10:8080/alipay-return.htm")
									&& returnUrl.contains("is_success=T")) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showToast("支付成功");
										goActivity(ActivityMyOrderList.class);
										finish();
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										view.loadUrl(url);
									}
								});
							}
						}
					}).start();
				} else {
					view.loadUrl(url);
				}
			}
			// Returning true for every URL means the web view never navigates on its own. Non-http
			// URLs are dropped, and the rest load only through the explicit loadUrl calls above.
			return true;
		}
	}
}
