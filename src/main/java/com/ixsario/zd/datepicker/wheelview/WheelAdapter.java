/*
 * Interface for a wheel's text items: how many there are, the text at an index, and the maximum
 * item length.
 */
package com.ixsario.zd.datepicker.wheelview;

/**
 * Wheel adapter.
 */
public interface WheelAdapter
{
	 int getItemsCount();

	 String getItem(int index);

	 int getMaximumLength();
}
