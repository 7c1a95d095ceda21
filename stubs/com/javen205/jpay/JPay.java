// Stand-in for JPay (WeChat/Alipay payment wrapper, not served): checks the pay parameters, pays nothing; a valid request answers onPayCancel unless a test calls testHookAnswerPaid(true).
package com.javen205.jpay;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class JPay {

	/** Error code for pay parameters that are missing or not JSON. */
	public static final int PAY_PARAMETERS_ERROR = 2;

	private static volatile boolean testAnswerPaid = false;

	private final Activity activity;

	public enum PayMode {
		WXPAY
	}

	public interface JPayListener {

		void onPaySuccess();

		void onPayError(int error_code, String message);

		void onPayCancel();
	}

	private JPay(Activity activity) {
		this.activity = activity;
	}

	public static JPay getIntance(Activity activity) {
		return new JPay(activity);
	}

	/**
	 * TEST HOOK ONLY. With true, a valid pay request answers onPaySuccess. Default false: the
	 * user cancels. No app code may call this.
	 */
	public static void testHookAnswerPaid(boolean paid) {
		testAnswerPaid = paid;
	}

	public void toPay(PayMode payMode, String payParameters, JPayListener listener) {
		if (payMode == PayMode.WXPAY && !isValidWeChatParameters(payParameters)) {
			listener.onPayError(PAY_PARAMETERS_ERROR, "参数错误");
			return;
		}
		if (testAnswerPaid) {
			listener.onPaySuccess();
		} else {
			listener.onPayCancel();
		}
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
