package com.dorvonia.gcwds.location.select;

/**
 * scrolling 节点 listener 接口
 */
public interface OnWheelScrollListener {
	/**
	 * Callback滚动之前调用
	 * @param wheel the wheel view
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 在滚动完成并且空闲下来后，callback被调用
	 * @param wheel the wheel view
	 */
	void onScrollingFinished(WheelView wheel);
}
