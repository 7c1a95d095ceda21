/*
 * Serializable region entry holding an id, a name and the postage charged for shipping there. The
 * fixed serialVersionUID keeps the stream class id the same across builds.
 */
package com.valtaren.valtaren.model;

import java.io.Serializable;

/**
 * 地区（省/市/区），postPrice 为寄到该地区的邮费（分）
 */
public class AreaInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private int postPrice;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPostPrice() {
		return postPrice;
	}

	public void setPostPrice(int postPrice) {
		this.postPrice = postPrice;
	}
}
