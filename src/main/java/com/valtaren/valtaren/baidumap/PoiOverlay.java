/*
 * Turns a POI search result into clickable map markers. getOverlayOptions makes one marker for
 * each result that has a location and tags it with the result's list position under "index".
 * onMarkerClick maps a click on one of its own markers back to that position for onPoiClick. Call
 * setData before addToMap.
 */
package com.valtaren.valtaren.baidumap;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;
import com.valtaren.valtaren.R;

import java.util.ArrayList;
import java.util.List;

/**
 * POI检索结果的覆盖物：每个有位置的结果一个标记，点击标记回调onPoiClick（参数为结果中的序号）
 */
public class PoiOverlay extends OverlayManager {

	private PoiResult mPoiResult = null;

	public PoiOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(PoiResult poiResult) {
		this.mPoiResult = poiResult;
	}

	public PoiResult getPoiResult() {
		return mPoiResult;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> markerList = new ArrayList<OverlayOptions>();
		if (mPoiResult == null || mPoiResult.getAllPoi() == null) {
			return markerList;
		}
		List<PoiInfo> pois = mPoiResult.getAllPoi();
		for (int i = 0; i < pois.size(); i++) {
			// Skipped entries still use up an index, so the stored positions keep matching
			// getAllPoi() even when some markers are missing.
			if (pois.get(i).location == null) {
				continue;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("index", i);
			markerList.add(new MarkerOptions()
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding))
					.extraInfo(bundle)
					.position(pois.get(i).location));
		}
		return markerList;
	}

	/**
	 * 点击了第index个POI的标记，子类覆盖；返回true表示已处理
	 */
	public boolean onPoiClick(int index) {
		return false;
	}

	@Override
	public final boolean onMarkerClick(Marker marker) {
		// Markers from other overlays, or markers without the stored bundle, are reported as not
		// handled.
		if (!isOwnOverlay(marker) || marker.getExtraInfo() == null) {
			return false;
		}
		return onPoiClick(marker.getExtraInfo().getInt("index"));
	}
}
