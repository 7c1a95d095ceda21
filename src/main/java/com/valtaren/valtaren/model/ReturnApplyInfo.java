/*
 * Plain data holder for one return-or-exchange application. It pairs the customer's request
 * (order, reason, and whether it is a return) with the handling outcome and its reason.
 */
package com.valtaren.valtaren.model;

/**
 * 退换货申请
 */
public class ReturnApplyInfo {
	/**
	 * The order name and both times are kept as text, exactly as they were set; nothing here
	 * parses or validates them.
	 */
	private String orderName;
	private String createTime;
	/** true 退货，false 换货 */
	private boolean isReturn;
	private String returnReason;
	/** 0 待处理，1 同意，2 拒绝 */
	private int treatStatus;
	private String treatReason;
	private String updateTime;

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * Spelled getIsReturn rather than isIsReturn, so the bean property name derived from it is
	 * isReturn.
	 */
	public boolean getIsReturn() {
		return isReturn;
	}

	public void setIsReturn(boolean isReturn) {
		this.isReturn = isReturn;
	}

	public String getReturnReason() {
		return returnReason;
	}

	public void setReturnReason(String returnReason) {
		this.returnReason = returnReason;
	}

	public int getTreatStatus() {
		return treatStatus;
	}

	public void setTreatStatus(int treatStatus) {
		this.treatStatus = treatStatus;
	}

	public String getTreatReason() {
		return treatReason;
	}

	public void setTreatReason(String treatReason) {
		this.treatReason = treatReason;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
