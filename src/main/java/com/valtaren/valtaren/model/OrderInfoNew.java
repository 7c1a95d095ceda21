/*
 * Appointment record holding a status code, doctor, hospital, department, order number and visit
 * date, all kept as received.
 */
package com.valtaren.valtaren.model;

/**
 * 我的预约。status：0 爽约，1 待就诊，2 凭证待审，3 已就诊，4 取消中，5 已取消，6 转诊中，
 * 7 患者拒绝，8 医生拒绝，9 已拒绝，10 已过期
 */
public class OrderInfoNew {
	private String id;
	private String title;
	/**
	 * The int status follows the code table above and is not range-checked, so a value such as 11
	 * is stored as is.
	 */
	private int status;
	private String doctorName;
	private String hospitalName;
	/** 科室名称，可能带"_"后缀，显示时取"_"前的部分 */
	private String departName;
	private String orderNo;
	private String hospitalId;
	/**
	 * visitDate stays a string, and no date parsing happens here.
	 */
	private String visitDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Takes a boxed Integer so that a missing status maps to 0 instead of failing on unboxing. An
	 * absent status therefore reads back the same as code 0.
	 */
	public void setStatus(Integer status) {
		this.status = status == null ? 0 : status;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getHospitalId() {
		return hospitalId;
	}

	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}

	public String getVisitDate() {
		return visitDate;
	}

	public void setVisitDate(String visitDate) {
		this.visitDate = visitDate;
	}
}
