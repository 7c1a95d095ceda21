/*
 * Serializable photo entry with a title, a thumbnail reference and addr, all strings stored
 * without checks.
 */
package com.valtaren.valtaren.model;

import java.io.Serializable;

/**
 * 患者晒图（宝宝照片、锦旗）
 */
public class PatientPhotoInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String thumb;
	private String addr;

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

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}
}
