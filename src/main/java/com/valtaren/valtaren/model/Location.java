/*
 * Navigation position made up of latitude, longitude and address.
 */
package com.valtaren.valtaren.model;

/**
 * 导航用的位置：纬度、经度和地址
 */
public class Location {
	private double lat;
	private double lng;
	private String address;

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * "纬度,经度"，例如 "39.915,116.404"
	 */
	public String getStringLatLng() {
		// Uses Java's default double text, so 39.9 and 116.0 give "39.9,116.0", and values below
		// 0.001 come out in exponent form such as "1.0E-4".
		return lat + "," + lng;
	}
}
