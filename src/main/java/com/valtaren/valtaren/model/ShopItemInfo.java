/*
 * Data holder for one mall product: display texts and image references, two prices in fen, a stock
 * count, a category and a prescription flag. An id of 0 marks a product that does not exist, so
 * check the id before trusting the other fields.
 */
package com.valtaren.valtaren.model;

/**
 * 商城商品，价格单位为分
 */
public class ShopItemInfo {
	/** 0 表示商品不存在 */
	private int id;
	private String title;
	/**
	 * thumb and picture are plain strings as set; this class does no loading or checking of them.
	 */
	private String thumb;
	private String picture;
	/** 商品介绍（HTML） */
	private String intro;
	/**
	 * Both prices are integer fen, so 1999 means 19.99 yuan; divide by 100 only when formatting
	 * for display.
	 */
	private int originalPrice;
	private int settlePrice;
	private int stockCount;
	private int categoryId;
	/** 1 表示处方药 */
	private int isSign;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public int getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(int originalPrice) {
		this.originalPrice = originalPrice;
	}

	public int getSettlePrice() {
		return settlePrice;
	}

	public void setSettlePrice(int settlePrice) {
		this.settlePrice = settlePrice;
	}

	public int getStockCount() {
		return stockCount;
	}

	public void setStockCount(int stockCount) {
		this.stockCount = stockCount;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getIsSign() {
		return isSign;
	}

	public void setIsSign(int isSign) {
		this.isSign = isSign;
	}
}
