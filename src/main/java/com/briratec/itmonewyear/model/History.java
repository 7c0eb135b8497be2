/*
 * Search history record pairing a searched name with its type, with no behavior beyond accessors.
 */
package com.briratec.itmonewyear.model;

/**
 * 搜索历史（表history：name, type）
 */
public class History {

	private String name;
	private String type;

	public History() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
