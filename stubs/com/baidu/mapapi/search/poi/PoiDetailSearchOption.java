// Stand-in for the Baidu search SDK's PoiDetailSearchOption (Baidu SDKs are not served): the uid of the place to describe.
package com.baidu.mapapi.search.poi;

public class PoiDetailSearchOption {

	String uid;

	public PoiDetailSearchOption poiUid(String uid) {
		this.uid = uid;
		return this;
	}
}
