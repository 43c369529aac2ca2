package com.ralmerix.dashcamwheelview.listener;

/**
 * Wheel selected listener
 */
public interface OnItemSelectedListener {

	/**
	 * Called with the index of the item now selected.
	 */
	void onItemSelected(int index);
}
