package com.dorvonia.gcwds.location.select;

/**
 * Wheel changed listener interface.
 * The onChanged() method is called whenever current wheel positions is changed:
 * New Wheel position is set
 * Wheel view is scrolled
 */
public interface OnWheelChangedListener {
	
	/**
	 * 在新的值被设置后Callback被调用
	 * @param wheel the wheel view whose state has changed
	 * @param oldValue the old wheel value
	 * @param newValue the new wheel value
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
