// Stand-in for android-spinnerwheel's WheelVerticalView (not served): the vertical AbstractWheel layouts name as their tag.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

public class WheelVerticalView extends AbstractWheel {

	public WheelVerticalView(Context context) {
		super(context);
	}

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelVerticalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
