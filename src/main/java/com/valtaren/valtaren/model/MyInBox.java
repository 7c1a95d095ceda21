/*
 * Serializable inbox message. Id, title, creation time, content and creator are all strings with
 * plain getters and setters. CreatedOn is never parsed here, so any date handling is left to the
 * caller.
 */
package com.valtaren.valtaren.model;

import java.io.Serializable;

/**
 * 收件箱消息
 */
public class MyInBox implements Serializable {
	private static final long serialVersionUID = 1L;

	private String MyMessageId;
	private String Title;
	private String CreatedOn;
	/**
	 * Content is stored as given, with no length or format checks.
	 */
	private String Content;
	private String CreatedBy;

	public String getMyMessageId() {
		return MyMessageId;
	}

	public void setMyMessageId(String MyMessageId) {
		this.MyMessageId = MyMessageId;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String Title) {
		this.Title = Title;
	}

	public String getCreatedOn() {
		return CreatedOn;
	}

	public void setCreatedOn(String CreatedOn) {
		this.CreatedOn = CreatedOn;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String Content) {
		this.Content = Content;
	}

	public String getCreatedBy() {
		return CreatedBy;
	}

	public void setCreatedBy(String CreatedBy) {
		this.CreatedBy = CreatedBy;
	}
}
