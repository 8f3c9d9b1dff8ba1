/*
 * Immutable key and value pair; both are fixed by the constructor and have no setters.
 */
package com.daltevio.model;

public class Param {

	private String key;
	private String value;

	/**
	 * 请求参数：键、值
	 */
	public Param(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}
	public String getValue() {
		return value;
	}

}
