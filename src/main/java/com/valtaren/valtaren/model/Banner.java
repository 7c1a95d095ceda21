/*
 * One home-page banner holding the picture URL to show and the link URL, both stored as given.
 */
package com.valtaren.valtaren.model;

/**
 * 首页广告
 */
public class Banner {
	private String PictrueUrl;
	private String Url;

	public String getPictrueUrl() {
		return PictrueUrl;
	}

	public void setPictrueUrl(String PictrueUrl) {
		this.PictrueUrl = PictrueUrl;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String Url) {
		this.Url = Url;
	}
}
