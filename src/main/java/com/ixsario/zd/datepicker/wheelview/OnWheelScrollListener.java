package com.ixsario.zd.datepicker.wheelview;

/**
 * Wheel scrolled listener interface. The onScrollingStarted() and
 * onScrollingFinished() method is called when the wheel view scrolled started
 * and finished.
 */
public interface OnWheelScrollListener
{
	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended.
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);
}
