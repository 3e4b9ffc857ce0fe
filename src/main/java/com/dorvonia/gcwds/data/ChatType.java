package com.dorvonia.gcwds.data;

/**
 * 网页接口里的聊天对象类型："user" 单聊，"group" 群聊。
 */
public enum ChatType {
	USER("user"),
	GROUP("group");

	private final String name;

	ChatType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
