/*
 * Holds the outer reply wrapper that every request handler here parses first; callers compare
 * Result with "1" before they read or parse Data.
 */
package com.valtaren.valtaren.model;

/**
 * 接口返回的外层结构 {"Result":"1","Data":...}，Result为"1"表示成功；
 * Data为文本，结构化数据再用JSON.parseObject/parseArray解析
 */
public class Result {
	private String Result;
	private String Data;

	public String getResult() {
		return Result;
	}

	public void setResult(String Result) {
		this.Result = Result;
	}

	public String getData() {
		return Data;
	}

	public void setData(String Data) {
		this.Data = Data;
	}
}
