/*
 * Adds a zoom button to JCVideoPlayerStandard. On the inline player the button lays a new
 * HVideoPlayer over the whole root view with the same url, thumbnail and objects. If the inline
 * player is playing, the button starts the overlay and hands it to OnFullScreenListener. On that
 * overlay, the button or the back key removes it. If the overlay was playing and the inline player
 * was not, leaving restarts the inline player. normalPlayer tells the two apart: null on the
 * inline player, the inline player on an overlay.
 */
package com.valtaren.valtaren.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * 直播/回放播放器：在标准播放器上加一个全屏按钮。
 * 全屏时在窗口上盖一个同样的播放器接着播放，并通过OnFullScreenListener把它交给页面；
 * 再点全屏按钮或按返回键退出全屏，回到原播放器。
 */
public class HVideoPlayer extends JCVideoPlayerStandard {

	public interface OnFullScreenListener {
		void onFullScreen(HVideoPlayer player);
	}

	private OnFullScreenListener onFullScreenListener;

	/** 全屏播放器对应的原播放器；普通播放器为null */
	private HVideoPlayer normalPlayer;

	public HVideoPlayer(Context context) {
		super(context);
		init(context);
	}

	public HVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * One button serves both roles, chosen by whether normalPlayer is set.
	 */
	private void init(Context context) {
		ImageView fullscreenButton = new ImageView(context);
		fullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
		fullscreenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (normalPlayer == null) {
					startFullScreen();
				} else {
					quitFullScreen();
				}
			}
		});
		addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
	}

	public void setOnFullScreenListener(OnFullScreenListener onFullScreenListener) {
		this.onFullScreenListener = onFullScreenListener;
	}

	private void startFullScreen() {
		// Returns without action when the url is empty or the root view cannot hold children.
		if (url.length() == 0 || !(getRootView() instanceof ViewGroup)) {
			return;
		}
		ViewGroup root = (ViewGroup) getRootView();
		HVideoPlayer fullPlayer = new HVideoPlayer(getContext());
		// Linking back makes the new player act as an overlay: its button and the back key then
		// quit rather than open another.
		fullPlayer.normalPlayer = this;
		fullPlayer.setBackgroundColor(Color.BLACK);
		fullPlayer.thumbImageView.setImageDrawable(thumbImageView.getDrawable());
		fullPlayer.setUp(url, SCREEN_WINDOW_FULLSCREEN, objects);
		root.addView(fullPlayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// 全屏播放器取得焦点，返回键先交给它
		fullPlayer.setFocusable(true);
		fullPlayer.setFocusableInTouchMode(true);
		fullPlayer.requestFocus();
		// Starts the overlay by simulating a press on its start button, only when this player is
		// playing.
		if (currentState == CURRENT_STATE_PLAYING) {
			fullPlayer.onClick(fullPlayer.startButton);
		}
		if (onFullScreenListener != null) {
			onFullScreenListener.onFullScreen(fullPlayer);
		}
	}

	/**
	 * Runs on the overlay: detaches it, restarts the inline player only if the overlay was playing
	 * and the inline one was not, then resets the overlay to the normal state.
	 */
	private void quitFullScreen() {
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		if (currentState == CURRENT_STATE_PLAYING
				&& normalPlayer.currentState != CURRENT_STATE_PLAYING) {
			normalPlayer.onClick(normalPlayer.startButton);
		}
		setState(CURRENT_STATE_NORMAL);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes both down and up of the back key but acts only on up, so one press quits once.
		if (normalPlayer != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				quitFullScreen();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
