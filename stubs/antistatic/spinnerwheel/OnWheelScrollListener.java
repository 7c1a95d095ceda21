// Stand-in for android-spinnerwheel's OnWheelScrollListener (not served).
package antistatic.spinnerwheel;

public interface OnWheelScrollListener {

	void onScrollingStarted(AbstractWheel wheel);

	void onScrollingFinished(AbstractWheel wheel);
}
