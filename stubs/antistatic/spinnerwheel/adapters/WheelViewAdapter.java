// Stand-in for android-spinnerwheel's WheelViewAdapter (not served): what a wheel asks its adapter.
package antistatic.spinnerwheel.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);
}
