/*
 * A lazily created singleton that turns paths into file Uris and gives a local file path for a
 * picked image Uri, copying content from other schemes into the cache directory.
 */
package com.valtaren.valtaren.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtil {
	private static FileUtil instance;

	private FileUtil() {
	}

	public static synchronized FileUtil getInstance() {
		if (instance == null) {
			instance = new FileUtil();
		}
		return instance;
	}

	/**
	 * 本地文件路径转为 file:// Uri（供图片加载使用）
	 */
	public Uri getUriForPath(String path) {
		return Uri.fromFile(new File(path));
	}

	/**
	 * 选取的图片的本地路径：本地文件直接使用，其他来源的图片先复制到缓存目录，失败返回 null
	 */
	public String getImagePath(Context context, Uri uri) {
		// file Uris are used in place without copying.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// The copy is named by the current time in milliseconds, so two calls in the same
		// millisecond write the same file. The .jpg suffix is fixed whatever the content.
		File file = new File(context.getCacheDir(), System.currentTimeMillis() + ".jpg");
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
