package com.ralmerix.dashcamwheelview.adapter;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter<T> {

	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	int getItemsCount();
	
	/**
	 * Gets a wheel item by index.
	 * 
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	 T getItem(int index);

	/**
	 * 获取指定item的index,如果传入的item不存在就返回-1
	 * 同时如果出现相同的item，返回第一个item
	 *
	 * @param item
	 * @return
	 */
	int indexOf(T item);
}
