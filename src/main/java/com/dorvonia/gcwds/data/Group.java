package com.dorvonia.gcwds.data;

/**
 * 群组的本地记录（master_groups 表）：id、名称、是否置顶。
 */
public class Group {

	private String id;
	private String name;
	private boolean top;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isTop() {
		return top;
	}

	public void setTop(boolean top) {
		this.top = top;
	}

	/** 置顶标记的数据库值：1 置顶，0 不置顶 */
	public int getTop() {
		return top ? 1 : 0;
	}
}
