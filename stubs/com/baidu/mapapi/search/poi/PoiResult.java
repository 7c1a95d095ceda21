// Stand-in for the Baidu search SDK's PoiResult (Baidu SDKs are not served): the places a nearby search found, nearest first.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {

	private final List<PoiInfo> pois;
	private final List<CityInfo> suggestCities = new ArrayList<CityInfo>();

	PoiResult(ERRORNO error, List<PoiInfo> pois) {
		this.error = error;
		this.pois = pois;
	}

	public List<PoiInfo> getAllPoi() {
		return pois;
	}

	/** Filled only for AMBIGUOUS_KEYWORD, which the stand-in never reports. */
	public List<CityInfo> getSuggestCityList() {
		return suggestCities;
	}
}
