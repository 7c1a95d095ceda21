// Stand-in for the Alipay SDK's PayTask (not served): recognises Alipay H5 pay links but pays nothing; every payment answers "6001" (cancelled).
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {

	/**
	 * The activity is dropped here; the real PayTask keeps it to show the cashier.
	 */
	public PayTask(Activity activity) {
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
	 * "6001" (cancelled) with no return URL.
	 */
	public H5PayResultModel h5Pay(String orderInfo, boolean showLoading) {
		H5PayResultModel result = new H5PayResultModel();
		result.setResultCode("6001");
		return result;
	}
}
