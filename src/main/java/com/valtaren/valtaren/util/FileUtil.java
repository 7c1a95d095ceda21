package com.valtaren.valtaren.util;

import android.net.Uri;

import java.io.File;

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
}
