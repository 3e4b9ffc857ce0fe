/*
 * Mutable row for one selectable friend, stranger, group or letter header; type carries
 * SelectFactory's source and kind bits, updateTime the last message time.
 */
package com.dorvonia.gcwds.adapter.select;

/**
 * 供群组与个人增加的
 * 包括字母数字排序
 * 按日期排序
 * 头像及基本信息
 *
 */
public class SelectItem {
	public String id;
	public String name;
	public String thumbUrl;
	public String masterId;
	
	public int category;
	public char header;
	public long updateTime;
	public int type;
	public int resId;
	@Override
	public String toString() {
		return "SelectItem [id=" + id + ", name=" + name + ", thumbUrl="
				+ thumbUrl + ", category=" + category + ", header=" + header + ", updateTime="
				+ updateTime + ", type=" + type + ", resId=" + resId + "]";
	}
	
	
}
