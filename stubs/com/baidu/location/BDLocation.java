// Stand-in for the Baidu location SDK's BDLocation (Baidu SDKs are not served): a reported position and its accuracy radius (m).
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;
	private float radius;

	/**
	 * Package-private here; Baidu's BDLocation has a public no-argument constructor and setters.
	 */
	BDLocation(double latitude, double longitude, float radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}
}
