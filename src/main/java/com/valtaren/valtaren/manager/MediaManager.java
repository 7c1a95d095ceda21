/*
 * Plays local voice files through one shared MediaPlayer, created on the first call. Each later
 * call resets and reuses that player, so starting a new clip stops the previous one. pause acts
 * only while something is playing.
 */
package com.valtaren.valtaren.manager;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 语音播放：全局一个 MediaPlayer，播放新语音时先重置
 */
public class MediaManager {

	private static MediaPlayer mMediaPlayer;

	/**
	 * 播放本地语音文件，播放完成后回调 onCompletionListener
	 */
	public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning false makes MediaPlayer also call the completion listener after
					// the error.
					mp.reset();
					return false;
				}
			});
		} else {
			// reset returns the reused player to the idle state that setDataSource requires.
			mMediaPlayer.reset();
		}
		try {
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnCompletionListener(onCompletionListener);
			mMediaPlayer.setDataSource(filePath);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			mMediaPlayer.reset();
			// 播放失败也通知调用者结束，以便恢复界面
			if (onCompletionListener != null) {
				onCompletionListener.onCompletion(mMediaPlayer);
			}
		}
	}

	/**
	 * 暂停播放
	 */
	public static void pause() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}
}
