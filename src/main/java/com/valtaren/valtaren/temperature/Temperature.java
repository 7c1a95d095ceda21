/*
 * Stores one user's readings in the cloud as a BmobObject, so the Bmob SDK maps its fields to a
 * table row. It keeps a user id, four string lists for temperatures, tongfangs, yuejings and
 * remarks, and the first and last record dates as BmobDate values. The accessors only get and set
 * fields, and nothing here converts the strings or keeps the lists the same length.
 */
package com.valtaren.valtaren.temperature;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobDate;

import java.util.List;

public class Temperature extends BmobObject {
	private String userId;
	private List<String> temperatures;
	private List<String> tongfangs;
	private List<String> yuejings;
	private List<String> remarks;
	private BmobDate  startRecordTime;
	private BmobDate  lastRecordTime;
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public List<String> getTemperatures() {
		return temperatures;
	}
	public void setTemperatures(List<String> temperatures) {
		this.temperatures = temperatures;
	}
	public List<String> getTongfangs() {
		return tongfangs;
	}
	public void setTongfangs(List<String> tongfangs) {
		this.tongfangs = tongfangs;
	}
	public List<String> getYuejings() {
		return yuejings;
	}
	public void setYuejings(List<String> yuejings) {
		this.yuejings = yuejings;
	}
	public List<String> getRemarks() {
		return remarks;
	}
	public void setRemarks(List<String> remarks) {
		this.remarks = remarks;
	}
	public BmobDate getStartRecordTime() {
		return startRecordTime;
	}
	public void setStartRecordTime(BmobDate startRecordTime) {
		this.startRecordTime = startRecordTime;
	}
	public BmobDate getLastRecordTime() {
		return lastRecordTime;
	}
	public void setLastRecordTime(BmobDate lastRecordTime) {
		this.lastRecordTime = lastRecordTime;
	}
	@Override
	public String toString() {
		// Joins every field for logging, and null lists or dates print as "null".
		return "Temperature [userId=" + userId + ", temperatures="
				+ temperatures + ", tongfangs=" + tongfangs + ", yuejings="
				+ yuejings + ", remarks=" + remarks + ", startRecordTime="
				+ startRecordTime + ", lastRecordTime=" + lastRecordTime + "]";
	}
	
	
	
	
}
