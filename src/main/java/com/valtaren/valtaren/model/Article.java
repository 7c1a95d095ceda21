/*
 * Serializable article record with plain getters and setters. The capitalized field names are kept
 * as they stand, and every setter stores its value unchecked. Fvid, IsCollect and Url keep their
 * own documented meanings.
 */
package com.valtaren.valtaren.model;

import java.io.Serializable;

/**
 * 文章（医生文章、优生优育课堂、我的收藏）
 */
public class Article implements Serializable {
	private static final long serialVersionUID = 1L;

	private String Id;
	/** 收藏记录id，仅收藏列表有 */
	private String Fvid;
	private String Title;
	private String Author;
	private String ClassName;
	private String Summary;
	/**
	 * ArticleDate stays the raw string it was given and is never parsed here.
	 */
	private String ArticleDate;
	/**
	 * CollectCount is held apart from IsCollect, so setting one never updates the other.
	 */
	private int CollectCount;
	/** 1 表示当前用户已收藏 */
	private int IsCollect;
	/** 文章网页地址 */
	private String Url;

	public String getId() {
		return Id;
	}

	public void setId(String Id) {
		this.Id = Id;
	}

	public String getFvid() {
		return Fvid;
	}

	public void setFvid(String Fvid) {
		this.Fvid = Fvid;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String Title) {
		this.Title = Title;
	}

	public String getAuthor() {
		return Author;
	}

	public void setAuthor(String Author) {
		this.Author = Author;
	}

	public String getClassName() {
		return ClassName;
	}

	public void setClassName(String ClassName) {
		this.ClassName = ClassName;
	}

	public String getSummary() {
		return Summary;
	}

	public void setSummary(String Summary) {
		this.Summary = Summary;
	}

	public String getArticleDate() {
		return ArticleDate;
	}

	public void setArticleDate(String ArticleDate) {
		this.ArticleDate = ArticleDate;
	}

	public int getCollectCount() {
		return CollectCount;
	}

	public void setCollectCount(int CollectCount) {
		this.CollectCount = CollectCount;
	}

	public int getIsCollect() {
		return IsCollect;
	}

	public void setIsCollect(int IsCollect) {
		this.IsCollect = IsCollect;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String Url) {
		this.Url = Url;
	}
}
