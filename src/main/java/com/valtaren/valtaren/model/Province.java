/*
 * Top of the province, city and hospital tree. Citys keeps that name and holds the province's
 * cities as received, possibly null.
 */
package com.valtaren.valtaren.model;

import java.util.List;

/**
 * 省份，含下属城市
 */
public class Province {
	private String ProvinceId;
	private String ProvinceName;
	private List<City> Citys;

	public String getProvinceId() {
		return ProvinceId;
	}

	public void setProvinceId(String ProvinceId) {
		this.ProvinceId = ProvinceId;
	}

	public String getProvinceName() {
		return ProvinceName;
	}

	public void setProvinceName(String ProvinceName) {
		this.ProvinceName = ProvinceName;
	}

	public List<City> getCitys() {
		return Citys;
	}

	public void setCitys(List<City> Citys) {
		this.Citys = Citys;
	}
}
