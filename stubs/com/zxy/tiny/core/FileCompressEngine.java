// Stand-in for Tiny's FileCompressEngine (com.zxy.tiny, not served): decodes the source file, scales it down and writes a JPEG on a background thread.
package com.zxy.tiny.core;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.io.FileOutputStream;

public class FileCompressEngine {

	private final File mSource;
	private Tiny.FileCompressOptions mOptions = new Tiny.FileCompressOptions();

	FileCompressEngine(File source) {
		mSource = source;
	}

	public FileCompressEngine withOptions(Tiny.FileCompressOptions options) {
		if (options != null) mOptions = options;
		return this;
	}

	public void compress(final FileCallback callback) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String outfile = null;
				try {
					outfile = compressToFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String result = outfile;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) callback.callback(result != null, result);
					}
				});
			}
		}, "tiny");
		thread.setDaemon(true);
		thread.start();
	}

	/** Returns the written file's path, or null when the source cannot be decoded or written. */
	private String compressToFile() throws Exception {
		if (mSource == null || !mSource.isFile()) return null;
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mSource.getPath(), bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
		int longest = Math.max(bounds.outWidth, bounds.outHeight);
		int maxSize = mOptions.maxSize > 0 ? mOptions.maxSize : longest;
		BitmapFactory.Options decode = new BitmapFactory.Options();
		decode.inSampleSize = 1;
		while (longest / (decode.inSampleSize * 2) >= maxSize) decode.inSampleSize *= 2;
		Bitmap bitmap = BitmapFactory.decodeFile(mSource.getPath(), decode);
		if (bitmap == null) return null;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scale = Math.min(1f, maxSize / (float) Math.max(width, height));
		if (scale < 1f) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
			if (scaled != bitmap) bitmap.recycle();
			bitmap = scaled;
		}
		File out;
		if (mOptions.outfile != null) {
			out = new File(mOptions.outfile);
		} else {
			Application application = Tiny.getInstance().getApplication();
			if (application == null) return null;
			File dir = new File(application.getCacheDir(), "tiny");
			out = new File(dir, "tiny-" + System.currentTimeMillis() + "-" + mSource.getName().hashCode() + ".jpg");
		}
		File dir = out.getParentFile();
		if (dir != null && !dir.exists()) dir.mkdirs();
		FileOutputStream stream = new FileOutputStream(out);
		try {
			int quality = Math.max(0, Math.min(100, mOptions.quality));
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)) return null;
		} finally {
			stream.close();
			bitmap.recycle();
		}
		return out.getPath();
	}
}
