package com.renlavex.fm.bbs.adapter;

import android.content.Context;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Wheel adapter that exposes only the first count items of the given array.
 */
public class ChoiceClassificationAdapter extends ArrayWheelAdapter<String> {

	// Count of items to be shown
	private int count;
	private String items[];

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 * @param items
	 *            the items to be shown
	 * @param count
	 *            the count of items to be shown
	 */
	public ChoiceClassificationAdapter(Context context, String items[], int count) {
		super(context, items);
		this.count = count;

		// Copies the first count entries. A count above items.length throws
		// ArrayIndexOutOfBoundsException, and a negative count throws NegativeArraySizeException.
		this.items = new String[count];
		for (int i = 0; i < count; i++) {
			this.items[i] = items[i];
		}
	}

	/**
	 * @see kankan.wheel.widget.adapters.ArrayWheelAdapter#getItemsCount()
	 */
	@Override
	public int getItemsCount() {
		return count;
	}

	/**
	 * @see kankan.wheel.widget.adapters.ArrayWheelAdapter#getItemText(int)
	 */
	@Override
	public CharSequence getItemText(int index) {
		return items[index];
	}

	/**
	 * @param count
	 *            the count of items to set
	 */
	public void setItemsCount(int count) {
		// Only the reported count changes; the copied array keeps its size. getItemText then
		// throws for indexes past the constructor's count.
		this.count = count;
	}
}
