// Stand-in for the Baidu search SDK's CityInfo (Baidu SDKs are not served): a suggested city of an ambiguous search.
package com.baidu.mapapi.search.core;

public class CityInfo {

	public String city;
	public int num;
}
