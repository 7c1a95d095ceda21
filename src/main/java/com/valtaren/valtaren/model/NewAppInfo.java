/*
 * Holds an installed app's name, package name, version name, version code and icon, each filled
 * through its own setter.
 */
package com.valtaren.valtaren.model;

import android.graphics.drawable.Drawable;

/**
 * 已安装应用的信息：名称、包名、版本和图标
 */
public class NewAppInfo {
	private String appName;
	private String packageName;
	private String versionName;
	private int versionCode;
	/**
	 * Stores the Drawable object itself, not a resource id.
	 */
	private Drawable appIcon;

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}
}
