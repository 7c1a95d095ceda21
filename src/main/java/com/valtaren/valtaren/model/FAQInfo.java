/*
 * One question-and-answer pair for an item, stored as plain strings.
 */
package com.valtaren.valtaren.model;

/**
 * 商品常见问题
 */
public class FAQInfo {
	private String question;
	private String answer;

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
