// Stand-in for the Alipay SDK's H5PayResultModel (not served): the result code of an H5 payment; no payment completes, so there is no return URL.
package com.alipay.sdk.util;

public class H5PayResultModel {

	private String resultCode = "";

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getReturnUrl() {
		return "";
	}
}
