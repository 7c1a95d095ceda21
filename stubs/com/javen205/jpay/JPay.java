// Stand-in for JPay (WeChat/Alipay payment wrapper, not served): checks the pay parameters, pays nothing; a valid request answers onPayCancel.
package com.javen205.jpay;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class JPay {

	/** Error code for pay parameters that are missing or not JSON. */
	public static final int PAY_PARAMETERS_ERROR = 2;

	public enum PayMode {
		WXPAY
	}

	public interface JPayListener {

		void onPaySuccess();

		void onPayError(int error_code, String message);

		void onPayCancel();
	}

	public static JPay getIntance(Activity activity) {
		return new JPay();
	}

	public void toPay(PayMode payMode, String payParameters, JPayListener listener) {
		if (payMode == PayMode.WXPAY && !isValidWeChatParameters(payParameters)) {
			listener.onPayError(PAY_PARAMETERS_ERROR, "参数错误");
			return;
		}
		// A valid request ends in onPayCancel at once, while JPay would open WeChat to pay.
		listener.onPayCancel();
	}

	private static boolean isValidWeChatParameters(String payParameters) {
		JSONObject json;
		try {
			json = JSON.parseObject(payParameters);
		} catch (Exception e) {
			return false;
		}
		if (json == null) {
			return false;
		}
		String[] keys = { "appId", "partnerId", "prepayId", "nonceStr", "timeStamp", "sign" };
		for (String key : keys) {
			if (TextUtils.isEmpty(json.getString(key))) {
				return false;
			}
		}
		return true;
	}
}
