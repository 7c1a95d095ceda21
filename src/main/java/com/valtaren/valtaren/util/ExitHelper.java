/*
 * Opens a one-second window after doExitInOneSecond, during which isExit returns true.
 */
package com.valtaren.valtaren.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 再按一次退出：第一次按返回键后一秒内再按才退出
 */
public class ExitHelper {
	private static final long EXIT_WINDOW = 1000;
	private boolean isExit = false;
	/**
	 * Bound to the main looper, so the reset runs on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable resetTask = new Runnable() {
		@Override
		public void run() {
			isExit = false;
		}
	};

	public boolean isExit() {
		return isExit;
	}

	/**
	 * 进入可退出状态，一秒后恢复
	 */
	public void doExitInOneSecond() {
		isExit = true;
		// Removing the pending reset first makes a repeat call restart the full second.
		handler.removeCallbacks(resetTask);
		handler.postDelayed(resetTask, EXIT_WINDOW);
	}
}
