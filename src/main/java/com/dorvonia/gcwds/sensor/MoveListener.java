package com.dorvonia.gcwds.sensor;

/**
 * In MoveService the count argument is ignored and the shared WalkCounter is incremented instead.
 */
public interface MoveListener {

	/**
	 * 监听到移动事件
	 * @param count 步数/运动量
	 */
	public void onMove(int count);
	
}
