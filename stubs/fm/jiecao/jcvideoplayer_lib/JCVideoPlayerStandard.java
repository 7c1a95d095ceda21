// Stand-in for jiecao JCVideoPlayerStandard (not served): JCVideoPlayer with a thumbnail.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The title passed as objects[0] to setUp is never shown, whereas jiecao's standard player puts it
 * in its title bar.
 */
public class JCVideoPlayerStandard extends JCVideoPlayer {

	public ImageView thumbImageView;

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
	}
}
