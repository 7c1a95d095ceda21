// Stand-in for the Baidu search SDK's OnGetPoiSearchResultListener (Baidu SDKs are not served): answered on the main thread.
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);

	void onGetPoiIndoorResult(PoiIndoorResult result);
}
