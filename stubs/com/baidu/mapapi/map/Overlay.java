// Stand-in for the Baidu map SDK's Overlay (Baidu SDKs are not served): something drawn on a BaiduMap, removable, with extra info.
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {

	BaiduMap map;
	Bundle extraInfo;

	public void remove() {
		if (map != null) {
			map.removeOverlay(this);
			map = null;
		}
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
