// Stand-in for the Baidu location SDK's LocationClientOption (Baidu SDKs are not served): coordinate type and scan interval, kept but not acted on.
package com.baidu.location;

public class LocationClientOption {

	String coorType = "gcj02";
	int scanSpan;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
