/*
 * Serializable shipping address. It holds the recipient name, phone and shipTo line, plus the
 * province, city and district, each stored as an id and a display name.
 */
package com.valtaren.valtaren.model;

import java.io.Serializable;

/**
 * 收货地址，id 为空表示没有地址
 */
public class ReciverInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The id is stored unchecked, and an empty value keeps the documented meaning of no address.
	 */
	private String id;
	private String reciverName;
	private String phone;
	private String shipTo;
	/**
	 * Each region level is an id and name pair set separately. Nothing here keeps the two in
	 * agreement, so code that changes a region has to set both.
	 */
	private String provinceId;
	private String provinceName;
	private String cityId;
	private String cityName;
	private String districtId;
	private String districtName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReciverName() {
		return reciverName;
	}

	public void setReciverName(String reciverName) {
		this.reciverName = reciverName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getShipTo() {
		return shipTo;
	}

	public void setShipTo(String shipTo) {
		this.shipTo = shipTo;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getDistrictId() {
		return districtId;
	}

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}
}
