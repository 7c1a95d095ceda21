/*
 * Read-only Bmob record for a doctor's notice. The SDK fills the fields when it runs a query, and
 * they are exposed only through getters.
 */
package com.valtaren.valtaren.bmob;

import cn.bmob.v3.BmobObject;

/**
 * 医生公告（Bmob 表 Notification），按 doctorId 查询。number 为公告序号，越大越新；
 * style 为 "short"（message 为一段文字）或 "long"（message 为以";"分隔的多条）
 */
public class Notification extends BmobObject {
	private int number;
	private String style;
	private String title;
	private String message;

	public int getNumber() {
		return number;
	}

	public String getStyle() {
		return style;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}
}
