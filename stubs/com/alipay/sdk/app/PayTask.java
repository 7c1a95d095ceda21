// Stand-in for the Alipay SDK's PayTask (not served): recognises Alipay H5 pay links but pays nothing; every payment answers "6001" (cancelled) unless a test calls testHookAnswerPaid(true).
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {

	private static volatile boolean testAnswerPaid = false;

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/**
	 * TEST HOOK ONLY. With true, h5Pay answers "9000" (paid) and the order's return_url with
	 * is_success=T. Default false: every payment is cancelled. No app code may call this.
	 */
	public static void testHookAnswerPaid(boolean paid) {
		testAnswerPaid = paid;
	}

	/**
	 * The order info of an Alipay H5 pay link (a URL whose host names alipay), i.e. its query;
	 * "" for any other URL, which the caller then loads as an ordinary page.
	 */
	public String fetchOrderInfoFromH5PayUrl(String url) {
		if (url == null) {
			return "";
		}
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		if (host == null || !host.toLowerCase().contains("alipay")) {
			return "";
		}
		String query = uri.getEncodedQuery();
		return query == null ? "" : query;
	}

	/**
	 * Would show the Alipay cashier. Nothing signs in here, so the user cannot pay: the answer is
	 * "6001" (cancelled) with no return URL, unless the test hook says paid.
	 */
	public H5PayResultModel h5Pay(String orderInfo, boolean showLoading) {
		H5PayResultModel result = new H5PayResultModel();
		if (testAnswerPaid && orderInfo != null && orderInfo.length() > 0) {
			result.setResultCode("9000");
			String returnUrl = Uri.parse("http://pay/?" + orderInfo).getQueryParameter("return_url");
			if (returnUrl != null && returnUrl.length() > 0) {
				result.setReturnUrl(returnUrl + (returnUrl.contains("?") ? "&" : "?") + "is_success=T");
			}
		} else {
			result.setResultCode("6001");
		}
		return result;
	}
}
