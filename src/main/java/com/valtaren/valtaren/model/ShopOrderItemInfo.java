/*
 * Serializable snapshot of one order line taken at purchase time, so the title, thumbnail, price
 * and prescription flag stay as they were even if the product changes later.
 */
package com.valtaren.valtaren.model;

import java.io.Serializable;

/**
 * 订单中的一项商品（下单时的快照），价格单位为分
 */
public class ShopOrderItemInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int itemId;
	private String thumbSnap;
	private String titleSnap;
	private int itemCount;
	/**
	 * unitPrice is fen per item, and the line total is unitPrice * itemCount; for example, 1250 ×
	 * 3 = 3750 fen.
	 */
	private int unitPrice;
	/** 1 表示处方药（只能货到付款） */
	private int isSignSnap;

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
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

	public int getIsSignSnap() {
		return isSignSnap;
	}

	public void setIsSignSnap(int isSignSnap) {
		this.isSignSnap = isSignSnap;
	}
}
