/*
 * Exposes a list to a wheel by count, position and lookup; the list reference is kept, so later
 * changes to it show up.
 */
package com.ralmerix.dashcampickerview.adapter;

import com.ralmerix.dashcamwheelview.adapter.WheelAdapter;

import java.util.List;

/**
 * Wheel adapter over a list of items.
 */
public class ArrayWheelAdapter<T> implements WheelAdapter<T> {

	private final List<T> items;

	public ArrayWheelAdapter(List<T> items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public T getItem(int index) {
		// Out-of-range indexes give null instead of throwing.
		if (index >= 0 && index < items.size()) {
			return items.get(index);
		}
		return null;
	}

	@Override
	public int indexOf(T item) {
		return items.indexOf(item);
	}
}
