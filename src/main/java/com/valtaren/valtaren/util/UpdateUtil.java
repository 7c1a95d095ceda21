/*
 * Checks a server for a newer version of the app and, once the user agrees, downloads the package
 * and opens the system installer. checkUpdate fetches JSON, stores versionName, versionCode and
 * downloadUrl in fields, and compares the code with the installed one from Util.getVerCode.
 * showUpdateDialog then either requests storage permission or calls showDownloadDialog, which
 * reads those same fields. So showDownloadDialog returns at once until a successful check has
 * filled downloadUrl, and the same instance must be kept from the check until the permission
 * answer.
 */
package com.valtaren.valtaren.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.valtaren.valtaren.Config;
import com.valtaren.valtaren.R;

import java.io.File;

/**
 * 版本更新：向服务器查询最新版本，比当前 versionCode 新时提示更新；
 * 用户同意后（需存储权限，未授予时以请求码 1 申请，由界面在授权后调用 showDownloadDialog）
 * 下载安装包并打开安装界面。
 * 查询地址返回 {"versionCode":n,"versionName":"..","url":"安装包地址","message":"更新说明"}
 */
public class UpdateUtil {
	private static final String TAG = "UpdateUtil";
	private static final String VERSION_URL = "http://203.0.113.10:8080/images/app_version.jsp";
	/** 申请存储权限的请求码，界面在 onRequestPermissionsResult 中见到 1 即调用 showDownloadDialog */
	private static final int REQUEST_STORAGE = 1;

	private Activity activity;
	/** 为 true 时（用户手动检查）已是最新版本或检查失败也提示 */
	private boolean showTips = false;
	private String downloadUrl;
	private String versionName;
	private int versionCode;
	private ProgressDialog progressDialog;

	public UpdateUtil(Activity activity) {
		this.activity = activity;
	}

	public void setShowTips(boolean showTips) {
		this.showTips = showTips;
	}

	/**
	 * 检查更新
	 */
	public void checkUpdate() {
		// With showTips set, being offline also raises a toast through NetworkUitls; otherwise the
		// check ends silently.
		boolean connected = showTips ? NetworkUitls.getInstance().isNetworkConnected(activity)
				: NetworkUitls.getInstance().isNetworkConnectedNoTip(activity);
		if (!connected) {
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		// The timeout is in milliseconds, so the version query gets 20 seconds.
		client.setTimeout(20000);
		client.get(VERSION_URL, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// A reply that is not a JSON object makes this block throw, and the catch handles
				// it. A missing versionCode reads as 0, which is never newer than an installed
				// code above 0.
				int newCode = 0;
				try {
					JSONObject object = JSON.parseObject(content);
					newCode = object.getIntValue("versionCode");
					versionName = object.getString("versionName");
					downloadUrl = object.getString("url");
					String message = object.getString("message");
					versionCode = newCode;
					// Example: with installed code 3, a reply with versionCode 4 and a non-empty
					// url opens the dialog. A reply with versionCode 3, or any reply with an empty
					// url, only shows the "latest version" toast, and only when showTips is set.
					if (newCode > Util.getVerCode(activity) && !TextUtils.isEmpty(downloadUrl)) {
						showUpdateDialog(message);
					} else if (showTips) {
						tip("当前已是最新版本");
					}
				} catch (Exception e) {
					// getMessage may be null, and LogUtil then logs the text "null".
					LogUtil.getInstance().e(TAG, e.getMessage());
					if (showTips) {
						tip("检查更新失败，请稍后重试");
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				LogUtil.getInstance().e(TAG, "check update fail: " + content);
				if (showTips) {
					tip("检查更新失败，请稍后重试");
				}
			}
		});
	}

	/**
	 * 提示有新版本
	 */
	private void showUpdateDialog(String message) {
		if (activity.isFinishing()) {
			return;
		}
		String hint = activity.getString(R.string.update_hint);
		if (!TextUtils.isEmpty(message)) {
			hint = hint + "\n" + message;
		}
		new AlertDialog.Builder(activity)
				.setTitle(R.string.app_name)
				.setMessage(hint)
				.setNegativeButton(R.string.update_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Permission is checked only when the user agrees. If it is missing, the
						// download waits for the screen's permission callback to call
						// showDownloadDialog on this same instance.
						if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(activity,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
						} else {
							showDownloadDialog();
						}
					}
				})
				.setPositiveButton(R.string.dialog_no, null)
				.show();
	}

	/**
	 * 显示下载进度并下载安装包，完成后打开安装界面
	 */
	public void showDownloadDialog() {
		if (TextUtils.isEmpty(downloadUrl) || activity.isFinishing()) {
			return;
		}
		// The file name carries versionCode, so code 4 writes valtaren_4.apk, and downloading the
		// same version again overwrites the same path.
		File dir = new File(Config.SDPATH + "/.dorretro/apk");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		final File apkFile = new File(dir, "valtaren_" + versionCode + ".apk");

		final AsyncHttpClient client = new AsyncHttpClient();
		// The download gets 60 seconds against 20 for the version query, because a whole package
		// is transferred.
		client.setTimeout(60000);

		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle("正在下载" + (versionName == null ? "" : " " + versionName));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The request is cancelled by the activity it was started with in client.get
				// below, so this stops the running download.
				client.cancelRequests(activity, true);
				dialog.dismiss();
			}
		});
		progressDialog.show();

		client.get(activity, downloadUrl, new FileAsyncHttpResponseHandler(apkFile) {
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				// The percentage is computed in long arithmetic: 30,000,000 of 60,000,000 bytes
				// gives 3,000,000,000 / 60,000,000 = 50, while the product would overflow int. A
				// non-positive totalSize, meaning the length is unknown, leaves the bar where it
				// is.
				if (totalSize > 0 && progressDialog != null) {
					progressDialog.setProgress((int) (bytesWritten * 100L / totalSize));
				}
			}

			@Override
			public void onSuccess(File file) {
				dismissProgress();
				installApk(file);
			}

			@Override
			public void onFailure(Throwable e, File response) {
				dismissProgress();
				LogUtil.getInstance().e(TAG, "download fail: " + (e == null ? "" : e.getMessage()));
				tip("下载失败，请稍后重试");
			}
		});
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			// Setting the field to null makes later onProgress calls skip the bar and turns a
			// second dismissProgress into a no-op.
			progressDialog = null;
		}
	}

	/**
	 * 打开安装界面
	 */
	private void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the installer start as its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		// From Android N, a file URI may not be handed to another app, so the package is shared
		// through FileProvider with a temporary read grant. The authority string must match the
		// app's FileProvider declaration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(activity, "com.valtaren.valtaren.fileprovider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(file);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			LogUtil.getInstance().e(TAG, e.getMessage());
			tip("无法打开安装程序");
		}
	}

	private void tip(String text) {
		// Callbacks can arrive after the screen has started closing, so no toast is shown then.
		if (!activity.isFinishing()) {
			Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
		}
	}
}
