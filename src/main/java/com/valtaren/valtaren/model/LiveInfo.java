/*
 * Serializable record of one doctor's live broadcast. Start and end times stay strings in their
 * documented format and are never parsed here, so any time comparison has to parse them first.
 */
package com.valtaren.valtaren.model;

import java.io.Serializable;

/**
 * 医生直播，id 为 0 表示没有直播
 */
public class LiveInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	/** 直播简介（HTML） */
	private String intro;
	/** yyyy-MM-dd HH:mm:ss */
	private String startTime;
	/** yyyy-MM-dd HH:mm:ss */
	private String overTime;
	/**
	 * isLive is stored on its own and is never checked against startTime, overTime or the current
	 * time.
	 */
	private boolean isLive;
	private String thumb;
	private String doctorId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getOverTime() {
		return overTime;
	}

	public void setOverTime(String overTime) {
		this.overTime = overTime;
	}

	/**
	 * The getter is named getIsLive, so bean-style readers see the property as "isLive".
	 */
	public boolean getIsLive() {
		return isLive;
	}

	public void setIsLive(boolean isLive) {
		this.isLive = isLive;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}
}
