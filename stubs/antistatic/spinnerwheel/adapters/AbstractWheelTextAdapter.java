// Stand-in for android-spinnerwheel's AbstractWheelTextAdapter (not served): inflates the item layout and puts getItemText into its text view.
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	public static final int DEFAULT_TEXT_COLOR = 0xFF101010;
	public static final int DEFAULT_TEXT_SIZE = 24;

	private final LayoutInflater inflater;
	private final int itemResourceId;
	private int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		this.inflater = LayoutInflater.from(context);
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// No index check here, unlike the library, which returns null for an index outside the
		// items; only the library calls configureTextView, for its default TextView items.
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(itemResourceId, parent, false);
		}
		CharSequence text = getItemText(index);
		((TextView) view.findViewById(itemTextResourceId)).setText(text == null ? "" : text);
		return view;
	}

	/** Styles an item text view: colour, centre gravity and size. */
	protected void configureTextView(TextView view) {
		view.setTextColor(DEFAULT_TEXT_COLOR);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(DEFAULT_TEXT_SIZE);
	}
}
