/*
 * Serializable doctor profile (id, name, title, speciality text and picture URL) with plain
 * getters and setters. CaseInfo nests it, so changing its fields changes what a serialized case
 * carries.
 */
package com.valtaren.valtaren.model;

import java.io.Serializable;

/**
 * 医生（医生联盟、治愈案例中使用）
 */
public class DoctorInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String title;
	private String goodAt;
	private String pictureUrl;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGoodAt() {
		return goodAt;
	}

	public void setGoodAt(String goodAt) {
		this.goodAt = goodAt;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}
}
