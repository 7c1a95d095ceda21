// Stand-in for the Baidu search SDK's VehicleInfo (Baidu SDKs are not served): the line ridden in a transit step.
package com.baidu.mapapi.search.core;

public class VehicleInfo {

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
