/*
 * Holds one day's reading: a temperature (default 0), a date string, two flags and a remark string
 * that defaults to empty. TempView plots the temperature, draws isTongFang points as ring dots,
 * passes the isYueJing flags to the chart and anchors non-empty beiZhu text.
 */
package com.valtaren.valtaren.temperature;

public class MyTemperature {


	private double temp=0;
	private String date;
	private boolean isTongFang = false;
	private boolean isYueJing = false;
	private String beiZhu="";
	
	
	public double getTemp() {
		return temp;
	}
	public void setTemp(double temp) {
		this.temp = temp;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public boolean isTongFang() {
		return isTongFang;
	}
	public void setTongFang(boolean isTongFang) {
		this.isTongFang = isTongFang;
	}
	public boolean isYueJing() {
		return isYueJing;
	}
	public void setYueJing(boolean isYueJing) {
		this.isYueJing = isYueJing;
	}
	public String getBeiZhu() {
		return beiZhu;
	}
	public void setBeiZhu(String beiZhu) {
		this.beiZhu = beiZhu;
	}
	
	
	
}
