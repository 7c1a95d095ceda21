// Stand-in for the ZXing Android client's CameraManager as bundled by QRCodeReaderView 1.x (not served): stands for the camera device; it only tracks whether the preview runs.
package com.google.zxing.client.android.camera.open;

import android.content.Context;

public class CameraManager {

	private boolean previewing;

	/**
	 * Ignores the context, which ZXing's class keeps for camera setup.
	 */
	public CameraManager(Context context) {
	}

	public synchronized void startPreview() {
		previewing = true;
	}

	public synchronized void stopPreview() {
		previewing = false;
	}

	public synchronized boolean isPreviewing() {
		return previewing;
	}
}
