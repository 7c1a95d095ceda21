// Stand-in for the Tiny image compression library (com.zxy.tiny, not served): compress = decode the source file, scale it down, re-encode it to a JPEG file.
package com.zxy.tiny;

import android.app.Application;

import com.zxy.tiny.core.CompressEngine;

import java.io.File;

public class Tiny {

	private static final Tiny sInstance = new Tiny();

	private Application mApplication;

	public static Tiny getInstance() {
		return sInstance;
	}

	public void init(Application application) {
		mApplication = application;
	}

	public Application getApplication() {
		return mApplication;
	}

	public CompressEngine source(File file) {
		return new CompressEngine(file);
	}

	/** How a file is compressed: longest side at most maxSize pixels, JPEG quality; outfile null = a new file in the app's cache. */
	public static class FileCompressOptions {
		public int maxSize = 1280;
		public int quality = 76;
		public String outfile;
	}
}
