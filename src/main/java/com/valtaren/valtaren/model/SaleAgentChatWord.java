/*
 * Data holder for one line of a customer-service chat: who spoke, when, the patient id and the
 * text.
 */
package com.valtaren.valtaren.model;

/**
 * 客服聊天记录中的一句话
 */
public class SaleAgentChatWord {
	/** true 客服说的，false 患者说的 */
	private boolean isAgent;
	/** yyyy-MM-dd HH:mm:ss */
	private String createTime;
	private Integer patientId;
	private String word;

	/**
	 * Named getIsAgent, so the bean property reads as isAgent; true marks the agent's line.
	 */
	public boolean getIsAgent() {
		return isAgent;
	}

	public void setIsAgent(boolean isAgent) {
		this.isAgent = isAgent;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setPatientId(Integer patientId) {
		this.patientId = patientId;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}
}
