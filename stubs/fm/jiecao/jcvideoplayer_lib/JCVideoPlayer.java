// Stand-in for JiaoZi/jiecao JCVideoPlayer (not served): a FrameLayout that keeps the url and extra objects given to setUp and a play state; it decodes and plays nothing.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * The player never decodes or draws video, so none of jiecao's playback, progress or full-screen
 * window handling happens here; only the url, the extra objects and the play state are kept.
 */
public class JCVideoPlayer extends FrameLayout implements View.OnClickListener {

	public static final int SCREEN_LAYOUT_NORMAL = 0;
	public static final int SCREEN_WINDOW_FULLSCREEN = 2;

	public static final int CURRENT_STATE_NORMAL = 0;
	public static final int CURRENT_STATE_PLAYING = 2;
	public static final int CURRENT_STATE_PAUSE = 5;

	/** The player that last started playing; releaseAllVideos acts on it. */
	private static WeakReference<JCVideoPlayer> activePlayer;
	/** The last player set up for the full-screen window; backPress acts on it. */
	private static WeakReference<JCVideoPlayer> fullscreenPlayer;

	public ImageView startButton;
	public String url = "";
	public Object[] objects = new Object[0];
	public int currentScreen = SCREEN_LAYOUT_NORMAL;
	public int currentState = CURRENT_STATE_NORMAL;

	public JCVideoPlayer(Context context) {
		super(context);
		init(context);
	}

	public JCVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		startButton = new ImageView(context);
		startButton.setImageResource(android.R.drawable.ic_media_play);
		startButton.setOnClickListener(this);
		addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/**
	 * Keeps the video url, the screen mode and the extra objects (the first one is the title).
	 * Returns false when the same url is already set up in the same screen.
	 */
	public boolean setUp(String url, int screen, Object... objects) {
		if (url != null && url.equals(this.url) && screen == currentScreen
				&& currentState != CURRENT_STATE_NORMAL) {
			return false;
		}
		this.url = url == null ? "" : url;
		this.currentScreen = screen;
		this.objects = objects == null ? new Object[0] : objects;
		if (screen == SCREEN_WINDOW_FULLSCREEN) {
			fullscreenPlayer = new WeakReference<JCVideoPlayer>(this);
		}
		setState(CURRENT_STATE_NORMAL);
		return true;
	}

	public String getUrl() {
		return url;
	}

	public int getState() {
		return currentState;
	}

	protected void setState(int state) {
		currentState = state;
		startButton.setImageResource(state == CURRENT_STATE_PLAYING ? android.R.drawable.ic_media_pause
				: android.R.drawable.ic_media_play);
	}

	/** The start button toggles between playing and paused (nothing is decoded). */
	@Override
	public void onClick(View v) {
		if (v != startButton || url.length() == 0) {
			return;
		}
		if (currentState == CURRENT_STATE_PLAYING) {
			setState(CURRENT_STATE_PAUSE);
		} else {
			JCVideoPlayer other = activePlayer == null ? null : activePlayer.get();
			if (other != null && other != this) {
				other.setState(CURRENT_STATE_NORMAL);
			}
			activePlayer = new WeakReference<JCVideoPlayer>(this);
			setState(CURRENT_STATE_PLAYING);
		}
	}

	/** Stops the playing video, if any. */
	public static void releaseAllVideos() {
		JCVideoPlayer player = activePlayer == null ? null : activePlayer.get();
		if (player != null) {
			player.setState(CURRENT_STATE_NORMAL);
		}
		activePlayer = null;
	}

	/**
	 * Leaves full screen: the full-screen player is a separate view laid over the page, so it
	 * stops and takes itself off its parent.
	 */
	protected void quitFullscreen() {
		if (fullscreenPlayer != null && fullscreenPlayer.get() == this) {
			fullscreenPlayer = null;
		}
		currentScreen = SCREEN_LAYOUT_NORMAL;
		setState(CURRENT_STATE_NORMAL);
		if (getParent() instanceof android.view.ViewGroup) {
			((android.view.ViewGroup) getParent()).removeView(this);
		}
	}

	/** Closes the full-screen player if one is showing and answers true; otherwise false. */
	public static boolean backPress() {
		JCVideoPlayer player = fullscreenPlayer == null ? null : fullscreenPlayer.get();
		fullscreenPlayer = null;
		if (player != null && player.currentScreen == SCREEN_WINDOW_FULLSCREEN && player.getParent() != null) {
			player.quitFullscreen();
			return true;
		}
		return false;
	}
}
