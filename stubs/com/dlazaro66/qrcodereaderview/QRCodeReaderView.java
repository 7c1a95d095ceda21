// Stand-in for QRCodeReaderView 1.x (not served): a plain View with no camera decoding; feed(text) hands a decoded text to the listener as a camera scan would.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.client.android.camera.open.CameraManager;

public class QRCodeReaderView extends View {

	public interface OnQRCodeReadListener {

		void onQRCodeRead(String text, PointF[] points);

		void cameraNotFound();

		void QRCodeNotFoundOnCamImage();
	}

	private OnQRCodeReadListener listener;
	private final CameraManager cameraManager;

	public QRCodeReaderView(Context context) {
		super(context);
		cameraManager = new CameraManager(context);
	}

	public QRCodeReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		cameraManager = new CameraManager(context);
	}

	public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
		this.listener = listener;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	/**
	 * Hands a decoded QR text to the listener, as a frame decoded from the camera would.
	 * Only while the preview runs, as with a camera; answers whether the listener got it.
	 */
	public boolean feed(String text) {
		if (listener == null || !cameraManager.isPreviewing()) {
			return false;
		}
		// The points array is empty here, while the library passes the points where the code was
		// found.
		listener.onQRCodeRead(text, new PointF[0]);
		return true;
	}
}
