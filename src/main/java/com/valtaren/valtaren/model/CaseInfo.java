/*
 * Serializable cure-case record with title, publish time, read count, thumbnail, photo, article
 * body and the doctor it belongs to. The nested DoctorInfo is Serializable too, so serializing a
 * case also serializes its doctor.
 */
package com.valtaren.valtaren.model;

import java.io.Serializable;

/**
 * 治愈案例
 */
public class CaseInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	/**
	 * publishTime stays the received string and is not parsed.
	 */
	private String publishTime;
	private int readCount;
	private String thumb;
	private String photo;
	/** 案例正文（HTML） */
	private String article;
	/**
	 * Null until set, so code that reads doctor fields has to check it first.
	 */
	private DoctorInfo doctorInfo;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getArticle() {
		return article;
	}

	public void setArticle(String article) {
		this.article = article;
	}

	public DoctorInfo getDoctorInfo() {
		return doctorInfo;
	}

	public void setDoctorInfo(DoctorInfo doctorInfo) {
		this.doctorInfo = doctorInfo;
	}
}
