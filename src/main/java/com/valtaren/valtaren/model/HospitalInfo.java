/*
 * Lowest level of the province, city and hospital tree, holding a hospital's id, name and KeShis
 * department list. The list is kept as it stands and may be null when unset.
 */
package com.valtaren.valtaren.model;

import java.util.List;

/**
 * 医院，含下属科室
 */
public class HospitalInfo {
	private String HospitalId;
	private String HospitalName;
	private List<Department> KeShis;

	public String getHospitalId() {
		return HospitalId;
	}

	public void setHospitalId(String HospitalId) {
		this.HospitalId = HospitalId;
	}

	public String getHospitalName() {
		return HospitalName;
	}

	public void setHospitalName(String HospitalName) {
		this.HospitalName = HospitalName;
	}

	public List<Department> getKeShis() {
		return KeShis;
	}

	public void setKeShis(List<Department> KeShis) {
		this.KeShis = KeShis;
	}
}
