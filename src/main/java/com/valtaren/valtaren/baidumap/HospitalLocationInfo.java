/*
 * Plain holder for a hospital's navigation data, filled through its setters with no checks, so
 * unset coordinates read back as 0.0 and unset strings as null.
 */
package com.valtaren.valtaren.baidumap;

/**
 * 医院导航信息（gethospital.ashx 返回）：经纬度、所在城市、医院名称
 */
public class HospitalLocationInfo {
	private double latitude;
	private double longitude;
	private String city;
	private String name;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
