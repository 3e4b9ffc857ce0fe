package com.dorvonia.gcwds.framework;

/** 
* @ClassName: BaseRunnable 
* @Description: run为空实现的Runnable基类
 */
public abstract class BaseRunnable implements Runnable {
	/**
	 * Subclasses override run as needed; one that does not does nothing when run.
	 */
	@Override
	public void run() {
	}
}
