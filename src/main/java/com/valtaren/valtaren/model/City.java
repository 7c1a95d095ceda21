/*
 * Middle level of the province, city and hospital tree. Each city keeps its Hospitals list as
 * received, and the list stays null if it is never set.
 */
package com.valtaren.valtaren.model;

import java.util.List;

/**
 * 城市，含下属医院
 */
public class City {
	private String CityId;
	private String CityName;
	private List<HospitalInfo> Hospitals;

	public String getCityId() {
		return CityId;
	}

	public void setCityId(String CityId) {
		this.CityId = CityId;
	}

	public String getCityName() {
		return CityName;
	}

	public void setCityName(String CityName) {
		this.CityName = CityName;
	}

	public List<HospitalInfo> getHospitals() {
		return Hospitals;
	}

	public void setHospitals(List<HospitalInfo> Hospitals) {
		this.Hospitals = Hospitals;
	}
}
