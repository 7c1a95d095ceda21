package com.valtaren.valtaren;

import android.os.Environment;

/**
 * 全局配置
 */
public class Config {
	/** 外部存储根目录，图片缓存等放在其下 */
	public static final String SDPATH = Environment.getExternalStorageDirectory().getPath();
}
