/*
 * A lazily created singleton that opens any URL scheme java.net.URL supports, decodes the stream
 * with BitmapFactory and returns the bitmap.
 */
package com.valtaren.valtaren.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 图片工具
 */
public class BitmapUtil {
	private static BitmapUtil instance;

	private BitmapUtil() {
	}

	public static synchronized BitmapUtil getInstance() {
		if (instance == null) {
			instance = new BitmapUtil();
		}
		return instance;
	}

	/**
	 * 读取本地（file://）或网络（http://）图片，失败返回null。会阻塞，勿在主线程调用
	 */
	public Bitmap GetLocalOrNetBitmap(String url) {
		if (url == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = new BufferedInputStream(new URL(url).openStream(), 8 * 1024);
			// decodeStream returns null for data that is not an image. I/O errors, including a
			// malformed URL, are caught below and also give null, and the stream is closed in
			// finally.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
