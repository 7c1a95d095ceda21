// Stand-in for the area-picker wheel library's WheelViewAdapter (not served): what a WheelView asks its adapter.
package area.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);
}
