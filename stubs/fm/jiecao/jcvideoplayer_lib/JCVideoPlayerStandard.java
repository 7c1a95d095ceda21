// Stand-in for jiecao JCVideoPlayerStandard (not served): JCVideoPlayer with a thumbnail and a title line.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

public class JCVideoPlayerStandard extends JCVideoPlayer {

	public ImageView thumbImageView;
	public TextView titleTextView;

	public JCVideoPlayerStandard(Context context) {
		super(context);
		init(context);
	}

	public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		thumbImageView = new ImageView(context);
		thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(thumbImageView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		titleTextView = new TextView(context);
		titleTextView.setTextColor(Color.WHITE);
		addView(titleTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}

	@Override
	public boolean setUp(String url, int screen, Object... objects) {
		boolean set = super.setUp(url, screen, objects);
		if (set) {
			titleTextView.setText(getTitle());
		}
		return set;
	}
}
