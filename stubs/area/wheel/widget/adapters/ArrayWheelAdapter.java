// Stand-in for the area-picker wheel library's ArrayWheelAdapter (not served): one centred text row per array element.
package area.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private final Context context;
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	/** The text shown for index, or null outside the items. */
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		T item = items[index];
		// A null element shows as "" here, where the library calls toString on it and throws.
		return item == null ? "" : item.toString();
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setGravity(Gravity.CENTER);
		// The library's default text size is 24, not 18.
		view.setTextSize(18);
		view.setTextColor(0xFF101010);
		view.setText(getItemText(index));
		return view;
	}
}
