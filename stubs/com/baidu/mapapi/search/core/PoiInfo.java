// Stand-in for the Baidu search SDK's PoiInfo (Baidu SDKs are not served): one place found by a POI search.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

	public String uid;
	public String name;
	public String address;
	public LatLng location;
}
