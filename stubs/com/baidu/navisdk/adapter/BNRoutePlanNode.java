// Stand-in for the Baidu navigation SDK's BNRoutePlanNode (Baidu SDKs are not served): a navigation start / end point.
package com.baidu.navisdk.adapter;

import java.io.Serializable;

public class BNRoutePlanNode implements Serializable {

	public enum CoordinateType {
		GCJ02,
		WGS84,
		BD09_MC,
		BD09LL
	}

	private final double longitude;
	private final double latitude;
	private final String name;
	private final String description;
	private final CoordinateType coordinateType;

	public BNRoutePlanNode(double longitude, double latitude, String name, String description, CoordinateType coordinateType) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.name = name;
		this.description = description;
		this.coordinateType = coordinateType;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getName() {
		return name;
	}
}
