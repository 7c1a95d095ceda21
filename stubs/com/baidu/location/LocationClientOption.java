// Stand-in for the Baidu location SDK's LocationClientOption (Baidu SDKs are not served): coordinate type and scan interval, taken and not acted on.
package com.baidu.location;

public class LocationClientOption {

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}
}
