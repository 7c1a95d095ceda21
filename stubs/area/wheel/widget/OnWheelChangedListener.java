// Stand-in for the area-picker wheel library's OnWheelChangedListener (not served).
package area.wheel.widget;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
