/*
 * Stand-in for the android-wheel library (kankan.wheel), which no package registry serves:
 * the items of a WheelView taken from an array. Subclasses may override getItemsCount and
 * getItemText.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {
	protected Context context;
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	/** The text of the item at index, or null outside the items. */
	public CharSequence getItemText(int index) {
		if (items == null || index < 0 || index >= items.length || items[index] == null) {
			return null;
		}
		T item = items[index];
		if (item instanceof CharSequence) {
			return (CharSequence) item;
		}
		return item.toString();
	}
}
