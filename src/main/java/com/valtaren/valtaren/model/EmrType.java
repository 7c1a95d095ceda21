/*
 * Immutable record-category entry. The constructor sets type, icon resource and display name once,
 * and they are only read after that.
 */
package com.valtaren.valtaren.model;

/**
 * 病历资料分类：type 与 Emr.RecordType 对应（1 病历，2 B超，3 处方单，4 体温，5 化验，6 今日上传），
 * typeIcon 为分类图标的 drawable 资源id
 */
public class EmrType {
	private int type;
	private int typeIcon;
	private String typeName;

	public EmrType(int type, int typeIcon, String typeName) {
		this.type = type;
		this.typeIcon = typeIcon;
		this.typeName = typeName;
	}

	public int getType() {
		return type;
	}

	public int getTypeIcon() {
		return typeIcon;
	}

	public String getTypeName() {
		return typeName;
	}
}
