// Stand-in for XCL-Charts' DensityUtil (not served): dp to px with the screen density.
package org.xclcharts.common;

import android.content.Context;

public class DensityUtil {

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
