/*
 * Cart line holding snapshot title and thumbnail, a quantity and its prices.
 */
package com.valtaren.valtaren.model;

/**
 * 购物车中的一项，价格单位为分
 */
public class BasketItemInfo {
	private String id;
	private String thumbSnap;
	private String titleSnap;
	private int itemCount;
	private int unitPrice;
	/**
	 * totalPrice is stored as set and never derived here. For example, 3 items at 250 give 750
	 * only if the caller sets it that way.
	 */
	private int totalPrice;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getThumbSnap() {
		return thumbSnap;
	}

	public void setThumbSnap(String thumbSnap) {
		this.thumbSnap = thumbSnap;
	}

	public String getTitleSnap() {
		return titleSnap;
	}

	public void setTitleSnap(String titleSnap) {
		this.titleSnap = titleSnap;
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public int getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(int unitPrice) {
		this.unitPrice = unitPrice;
	}

	public int getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(int totalPrice) {
		this.totalPrice = totalPrice;
	}
}
