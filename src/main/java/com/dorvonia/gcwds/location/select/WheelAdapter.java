package com.dorvonia.gcwds.location.select;

/**
 * Wheel view抽象接口adapter.
 */
public interface WheelAdapter {
	/**
	 * 返回adapter的指定节点
	 * @param index the item index
	 * @return the item or null
	 */
	String getItem(int index);
	/**
	 * 返回adapter指定节点的id
	 * @param index the item index
	 * @return the item id or null
	 */
	String getCurrentId(int index);
	
	/**
	 * 返回 adapter 节点的数量
	 * @return the items count
	 */
	int getItemsCount();
	
	/**
	 * 返回adapter中文不超过item最大长度（如果没有限制，返回负数）
	 * @return the maximum length
	 */
	int getMaximumLength();
}
