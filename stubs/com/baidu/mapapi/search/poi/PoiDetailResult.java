// Stand-in for the Baidu search SDK's PoiDetailResult (Baidu SDKs are not served): address and position of one place.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

	private final PoiInfo poi;

	PoiDetailResult(ERRORNO error, PoiInfo poi) {
		this.error = error;
		this.poi = poi;
	}

	public String getAddress() {
		return poi == null ? null : poi.address;
	}

	public LatLng getLocation() {
		return poi == null ? null : poi.location;
	}
}
