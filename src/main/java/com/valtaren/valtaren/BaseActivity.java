/*
 * Shared base activity for the app's screens, giving them common window setup, an app-wide exit
 * broadcast, title-bar wiring, toast and soft-keyboard helpers, HTTP calls, image loading and a
 * full-screen image popup. onCreate must run first: it fills context and displayMetrics, registers
 * the exit receiver that onDestroy unregisters, and gets the HttpUtil instance. Most postAPI and
 * getAPI overloads send requests through AsyncHttpClient and pass results to onSuccessed and
 * onFailured, which subclasses can override. Those callbacks share the single loading dialog field
 * with showDialog and dismissDialog. The image helpers use the ImageLoader singleton, and spellUrl
 * completes relative urls according to which activity class is asking.
 */
package com.valtaren.valtaren;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorretro.pns.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valtaren.valtaren.ui.ActivityCases;
import com.valtaren.valtaren.ui.ActivityGiftList;
import com.valtaren.valtaren.ui.ActivityMoreBabies;
import com.valtaren.valtaren.ui.ActivityMoreFlags;
import com.valtaren.valtaren.ui.doctor.ActivityDoctorBrief;
import com.valtaren.valtaren.ui.doctor.ActivityDoctorDetail;
import com.valtaren.valtaren.ui.doctor.MyGiftList;
import com.valtaren.valtaren.ui.patient.ActivityFavoriteDoctor;
import com.valtaren.valtaren.ui.view.TouchView;
import com.valtaren.valtaren.ui.view.ViewScroll;
import com.valtaren.valtaren.util.AnimateFirstDisplayListener;
import com.valtaren.valtaren.util.BitmapUtil;
import com.valtaren.valtaren.util.DialogUtil;
import com.valtaren.valtaren.util.DisplayUtil;
import com.valtaren.valtaren.util.ExitHelper;
import com.valtaren.valtaren.util.LogUtil;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.StringUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements View.OnClickListener so the title buttons report to onClick, and
 * TouchView.ClickListener so a tap on the ViewScroll in the big-image popup arrives at onImgClick.
 */
public class BaseActivity extends FragmentActivity implements
		View.OnClickListener, TouchView.ClickListener {

	/**
	 * Filled with the default display's metrics in onCreate, so it is null before that.
	 */
	public DisplayMetrics displayMetrics;

	protected Context context = null;

	/**
	 * Same singleton that the static image helpers fetch for themselves.
	 */
	protected ImageLoader imageLoader=ImageLoader.getInstance();

	protected ImageView imgRight;
	protected Button btnLeft, btnRight;
	protected TextView tvTitle;
	// 退出帮助类
	protected ExitHelper exit;
	// 退出监听类
	protected ExitListenerReceiver exitReceiver;
	/**
	 * The one loading dialog. It is null whenever none is showing, which is how showDialog avoids
	 * stacking a second one.
	 */
	private Dialog dialog;
	public HttpUtil httpUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removes the window background, so each layout must paint its own.
		getWindow().setBackgroundDrawable(null);
		// A window feature has to be requested before content is set, so subclasses call
		// setContentView only after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		exitReceiver = new ExitListenerReceiver();
		exit = new ExitHelper();
		// Each created activity registers here and unregisters in onDestroy, so every live
		// instance hears the exit broadcast.
		RegListener();

		httpUtil=HttpUtil.getInstance(this);

	}


	public void RegListener() {
		IntentFilter intentfilter = new IntentFilter();
		// The action string is the package name plus a fixed suffix. onKeyDown sends the same
		// string and the receiver checks for it.
		intentfilter.addAction(getPackageName() + ".ExitListenerReceiver");
		registerReceiver(exitReceiver, intentfilter);
	}
	/**
	 * Works like showAlertDialog, except that when a listener is given the cancel button is
	 * hidden, leaving only confirm. With a null listener, cancel is relabelled as confirm, shown
	 * alone, and only closes the dialog.
	 */
	public static void showAlertDialog1(Context mContext, String msg,final View.OnClickListener listener) {
	
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		final AlertDialog dialog = builder.create();
		// The dialog is shown before its window content is replaced, so the custom view set below
		// is not overwritten by the dialog's default layout.
		dialog.show();

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.mydialog, null);
		TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
		tvMsg.setText(msg);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		Button confirm = (Button) view.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before the dialog is dismissed. A null listener never reaches
				// this line, because confirm is hidden in that case.
				listener.onClick(v);
				dialog.dismiss();
				
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		cancel.setVisibility(View.GONE);
		if (listener==null) {
			cancel.setText(R.string.confirm);
			confirm.setVisibility(View.GONE);
			cancel.setVisibility(View.VISIBLE);
		}
		dialog.getWindow().setContentView(view);
		// Width is the screen width less dip2px of 60, which leaves a margin on the sides. Height
		// wraps the content.
		dialog.getWindow().setLayout(DisplayUtil.getInstance().getScreenWidthctx(mContext)- DisplayUtil.getInstance().dip2px(mContext, 60), WindowManager.LayoutParams.WRAP_CONTENT);
	
	}
	/**
	 * Message dialog with confirm and cancel buttons. With a null listener, only the cancel button
	 * stays, relabelled as confirm, and it just cancels the dialog.
	 */
	public static void showAlertDialog(Context mContext, String msg,final View.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		final AlertDialog dialog = builder.create();
		dialog.show();

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.mydialog, null);
		TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
		tvMsg.setText(msg);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		Button confirm = (Button) view.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
				
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		if (listener==null) {
			cancel.setText(R.string.confirm);
			confirm.setVisibility(View.GONE);
		}
		dialog.getWindow().setContentView(view);
		dialog.getWindow().setLayout(DisplayUtil.getInstance().getScreenWidthctx(mContext)
				
				- DisplayUtil.getInstance().dip2px(mContext, 60), WindowManager.LayoutParams.WRAP_CONTENT);
	
	}
	
	/**
	 * Image dialog built on the same pattern. The path goes to loadImage1, so no host prefix is
	 * added, and the window keeps its default size.
	 */
	public static void showImgDialog(Context mContext, String imgPath,
			final View.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		final AlertDialog dialog = builder.create();
		dialog.show();

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.showimgdialog, null);
		ImageView imgv = (ImageView) view.findViewById(R.id.tv_msg);
		// Passing false for onlywifi means the image is always loaded through the normal download
		// path.
		loadImage1(mContext, false, imgPath, imgv);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		Button confirm = (Button) view.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		if (listener == null) {
			cancel.setText(R.string.confirm);
			confirm.setVisibility(View.GONE);
		}
		dialog.getWindow().setContentView(view);

	}
	
	/**
	 * Call this after setContentView with a layout that has these ids. Both buttons report to
	 * onClick, which is empty here until a subclass overrides it.
	 */
	public void setTitle() {
		btnLeft = (Button) findViewById(R.id.btn_left);
		btnRight = (Button) findViewById(R.id.btn_right);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		imgRight = (ImageView) findViewById(R.id.image_right);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requests a garbage collection on every resume.
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard when the screen loses the foreground, so it does not stay up over the
		// next one.
		closeInput();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreate.
		if (exitReceiver != null) {
			unregisterReceiver(exitReceiver);
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the screen whose local class name is exactly ui.MainActivity gets
		// double-back-to-exit. Every other key, and every other screen, gets the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& getLocalClassName().equals("ui.MainActivity")) {
			// The first press shows a hint and arms ExitHelper. A second press while it still
			// reports isExit sends the broadcast that finishes every registered activity.
			if (exit.isExit()) {
				Intent intent = new Intent(getPackageName() + ".ExitListenerReceiver");
				sendBroadcast(intent);
			} else {
				showToast(R.string.back_again_for_exit);
				exit.doExitInOneSecond();
			}
			// Returning true consumes the back press, so the default handling does not finish the
			// main screen on the first press.
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * 显示Toast (String)
	 */
	public void showToast(String text, int duration) {
		// Uses the stored context, so it works only after onCreate has set it.
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}

	public void showToast(String text) {
		showToast(text, Toast.LENGTH_SHORT);
	}

	public void showToastLong(String text) {
		showToast(text, Toast.LENGTH_LONG);
	}

	/**
	 * 显示Toast (int)
	 */
	public void showToast(int resId) {
		showToast(getString(resId), Toast.LENGTH_SHORT);
	}

	public void showToastLong(int resId) {
		showToast(getString(resId), Toast.LENGTH_LONG);
	}

	/**
	 * 打开 软件盘
	 */
	public void openInput() {
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput hides the keyboard if it is already visible, so despite its purpose this
		// call can close it.
		if (inputMethodManager.isActive()) {
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 打开键盘
	 */
	public void openKeyBoard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				INPUT_METHOD_SERVICE);
		if (imm != null) {

			if (v != null) {
				// SHOW_FORCED keeps the keyboard up until something hides it explicitly.
				imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
			}
		}
	}

	/**
	 * 关闭键盘
	 */
	public void closeKeyBoard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				INPUT_METHOD_SERVICE);
		if (imm != null) {

			if (v != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * 关闭 软件盘
	 */
	public void closeInput() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
				INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			// Uses the focused view's window token. With no focused view there is nothing to hide,
			// and the call is skipped.
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// 获取Context
	public Context getContext() {
		return context;
	}

	public void goActivity(Class<?> activity) {
		Intent intent = new Intent();
		intent.setClass(BaseActivity.this, activity);
		startActivity(intent);
	}

	public void goActivity(Class<?> activity, Bundle bundle) {
		Intent intent = new Intent(BaseActivity.this, activity);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// 监听退出的广播接收者
	class ExitListenerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every activity that registered this receiver finishes itself (the receive context
			// need not be that activity, so the outer instance is finished).
			if (intent.getAction().equals(getPackageName() + ".ExitListenerReceiver")) {
				finish();
			}
		}
	}

	/**
	 * JSON POST with an optional loading dialog. When offline it only closes any dialog and
	 * returns, so neither onSuccessed nor onFailured is called.
	 */
	protected void postAPI(final String method, Object obj,
						   final Boolean isDialog) {
		if (!NetworkUitls.getInstance().isNetworkConnected(BaseActivity.this)){
			dismissDialog();
			return;
		}
		LogUtil.getInstance().i("request", method);

		AsyncHttpClient httpclient = new AsyncHttpClient();
		// Timeout is 60000 ms, that is 60 seconds.
		httpclient.setTimeout(60000);

		// StringUtil turns obj into the request entity, which is sent with the application/json
		// content type.
		httpclient.post(getApplicationContext(), method,
				StringUtil.getInstance().getEntity(obj), "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						LogUtil.getInstance().i("response", content);
						onSuccessed(content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						LogUtil.getInstance().e("response", "fail");
						onFailured(content);
					}

					@Override
					public void onStart() {
						if (isDialog) {
							showDialog();
							// The dialog is made non-cancelable, and back key-down instead closes
							// it through dismissDialog. The request keeps running, and its result
							// still reaches onSuccessed or onFailured. Returning false leaves the
							// key unconsumed.
							dialog.setCancelable(false);
							dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
									if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
										dismissDialog();
									}
									return false;
								}
							});
						}
					}

					@Override
					public void onFinish() {
						if (isDialog) {
							dismissDialog();
						}
					}
				});
	}

	/**
	 * Fire-and-forget JSON POST with no dialog. The response is only logged and never reaches
	 * onSuccessed or onFailured. Offline, it returns silently.
	 */
	public void postAPI(final String method, Object obj) {
		if (!NetworkUitls.getInstance().isNetworkConnectedNoTip(BaseActivity.this))
			return;
		LogUtil.getInstance().i("request", method);

		AsyncHttpClient httpclient = new AsyncHttpClient();
		httpclient.setTimeout(60000);

		httpclient.post(getApplicationContext(), method,
				StringUtil.getInstance().getEntity(obj), "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						LogUtil.getInstance().i("response", content);

					}

					@Override
					public void onFailure(Throwable error, String content) {
						if (!TextUtils.isEmpty(content)) {
							LogUtil.getInstance().e("response", content);

						}
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {

					}
				});
	}

	/**
	 * Sends RequestParams as a normal form POST and forwards the results to onSuccessed and
	 * onFailured. It shows no dialog, though those callbacks still close one already showing.
	 */
	public void postAPI(final String method, RequestParams obj) {
		if (!NetworkUitls.getInstance().isNetworkConnectedNoTip(BaseActivity.this))
			return;
		LogUtil.getInstance().i("request", method);

		AsyncHttpClient httpclient = new AsyncHttpClient();
		httpclient.setTimeout(60000);

		httpclient.post(method, obj, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				onSuccessed(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				onFailured(content);
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}
		});
	}



	/**
	 *
	 * @param method
	 *            接口名称
	 * @param params
	 *            请求参数
	 * @param isDialog
	 *            是否显示加载框
	 */
	protected void getAPI(final String method, RequestParams params,
						  final Boolean isDialog) {
		// Offline, this returns without touching the dialog, unlike the two-argument getAPI, which
		// closes it.
		if (!NetworkUitls.getInstance().isNetworkConnected(BaseActivity.this))
			return;

		AsyncHttpClient httpclient = new AsyncHttpClient();
		httpclient.setTimeout(60000);

		httpclient.get(method, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				onSuccessed(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				onFailured(content);
			}

			@Override
			public void onStart() {
				if (isDialog) {
					showDialog();
				}
			}

			@Override
			public void onFinish() {
				if (isDialog) {
					dismissDialog();
				}
			}
		});
	}

	/**
	 * GET with no dialog of its own. Offline, it closes any dialog already showing and returns
	 * with no callback.
	 */
	protected void getAPI(final String method, RequestParams params) {
		if (!NetworkUitls.getInstance().isNetworkConnected(BaseActivity.this)){
			dismissDialog();
			return;
		}
		AsyncHttpClient httpclient = new AsyncHttpClient();
		httpclient.setTimeout(60000);

		httpclient.get(method, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				onSuccessed(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				onFailured(content);
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}
		});
	}

	/**
	 * Default success handler: it only closes the loading dialog. An override that calls super
	 * gets that behaviour.
	 */
	public void onSuccessed(String text) {
		dismissDialog();
		// This return leaves only this method, so an override has to make its own isFinishing
		// check.
		if (this.isFinishing()) {
			return;
		}

	}

	public void onFailured(String text) {
		dismissDialog();
		if (this.isFinishing()) {
			return;
		}
		// Prepending "" turns a null text into the string "null" instead of throwing.
		LogUtil.getInstance().i("调用接口失败", "" + text);

	}

	/**
	 * Uses url exactly as given, with no null check and no spellUrl, together with the caller's
	 * loader and options.
	 */
	public static void loadImage(Context context, boolean onlywifi, String url, ImageView view,ImageLoader imageLoader,DisplayImageOptions options ) {
		// Off Wi-Fi, with onlywifi set, only the disk-cached copy is displayed and no download is
		// made; an uncached image shows as empty.
		if (onlywifi && !NetworkUitls.getInstance().isWiFi(context)) {
			File file = imageLoader.getDiskCache().get(url);
			Uri imageUri = file == null ? Uri.EMPTY : Uri.fromFile(file);
			imageLoader.displayImage(imageUri.toString(), view);

		} else {
			imageLoader.displayImage(url,view, options,
					new AnimateFirstDisplayListener());
		}

	}

	/**
	 * A null url is ignored. Otherwise the url is completed by spellUrl, then loaded under the
	 * same Wi-Fi rule with getOptions.
	 */
	public static void loadImage(Context context, boolean onlywifi, String url, ImageView view) {
		if (url == null) {
			return;
		}
		// The host choice follows the view's context, not the context parameter.
		url = spellUrl(view.getContext(), url);
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (onlywifi && !NetworkUitls.getInstance().isWiFi(context)) {
			File file = imageLoader.getDiskCache().get(url);
			Uri imageUri = file == null ? Uri.EMPTY : Uri.fromFile(file);
			imageLoader.displayImage(imageUri.toString(), view);
		} else {
			imageLoader.displayImage(url, view, getOptions(), new AnimateFirstDisplayListener());
		}

	}

	/**
	 * Completes a relative image url with a fixed host chosen by the asking activity's class. A
	 * url that already contains the checked scheme text is returned unchanged.
	 */
	static String spellUrl(Context context, String url) {

		// Compares full class names, ignoring case. A subclass of one of the listed screens has a
		// different name, so it falls to the default branch.
		String className = context.getClass().getName();
		if (className.equalsIgnoreCase(ActivityDoctorDetail.class.getName()) || className.equalsIgnoreCase(ActivityDoctorBrief.class.getName())
				|| className.equalsIgnoreCase(ActivityFavoriteDoctor.class.getName())
				|| className.equalsIgnoreCase(ActivityGiftList.class.getName())
				|| className.equalsIgnoreCase(MyGiftList.class.getName())) {
			if (!url.contains("http://")) {
				if (url.startsWith("/")) {
					url = url.substring(1);
				}
				url = "http://www.clinic.example/" + url;
			}
		} else if (className.equalsIgnoreCase(ActivityCases.class.getName()) || className.equalsIgnoreCase(ActivityMoreFlags.class.getName())
				|| className.equalsIgnoreCase(ActivityMoreBabies.class.getName())) {
			// No slash handling here: a url such as "/x.png" is joined directly after the host and
			// port.
			if (!url.contains("http")) {
				url = "http://203.0.113.10:8080" + url;
			}
		} else {
			if (!url.contains("http")) {
				url = "http://api.clinic.example" + url;
			}
		}
		return url;
	}

	/**
	 * Same as the four-argument loadImage, but with no host completion, so url has to be complete
	 * already.
	 */
	public static void loadImage1(Context context, boolean onlywifi, String url, ImageView view) {
		if (url == null) {
			return;
		}
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (onlywifi && !NetworkUitls.getInstance().isWiFi(context)) {
			File file = imageLoader.getDiskCache().get(url);
			Uri imageUri = file == null ? Uri.EMPTY : Uri.fromFile(file);
			imageLoader.displayImage(imageUri.toString(), view);
		} else {
			imageLoader.displayImage(url, view, getOptions(),
					new AnimateFirstDisplayListener());
		}

	}

	/**
	 * Builds new options on each call. One placeholder covers loading, empty and failed states.
	 * Images are cached in memory and on disk and scaled to the target size. RGB_565 uses two
	 * bytes per pixel instead of four, and drops alpha.
	 */
	public static DisplayImageOptions getOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_0)
				.showImageForEmptyUri(R.drawable.default_0)
				.showImageOnFail(R.drawable.default_0).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Creates and shows a dialog only when none is open. Repeated calls while one is showing do
	 * nothing, so a single dismissDialog closes it.
	 */
	public void showDialog() {
		if (dialog == null) {
			dialog = DialogUtil.getInstance().createLoadingDialog(context);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}
	public void dismissDialog() {
		if (dialog != null) {
			// Any exception from dismiss is ignored. The field is cleared either way, so the next
			// showDialog creates a fresh dialog.
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
			dialog = null;
		}
	}

	protected void showkeyboard(final EditText edittext) {
		// Runs once, 300 ms later, on the Timer's own thread. It calls showSoftInput and then
		// toggleSoftInput with SHOW_FORCED.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) edittext
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edittext, 0);
				inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
						InputMethodManager.HIDE_IMPLICIT_ONLY);
			}

		}, 300);
	}

	/**
	 * Empty default target for the title buttons and any view given this listener. Subclasses
	 * override it.
	 */
	@Override
	public void onClick(View v) {

	}


	/**
	 * Views for the big-image popup. They are created on the first showBigImg call and reused
	 * after that.
	 */
	private View bigImg;
	private PopupWindow ppBigImg;
	private ViewScroll touchView;
	private LinearLayout llRoot;
	private Gallery gallery;

	/**
	 * Acts only if the url, after spellUrl when a view is given, is already in the disk cache.
	 * Otherwise nothing is shown.
	 */
	public void showBigImg(final View view, String url) {

		if (null != view) {

			url = spellUrl(view.getContext(), url);
		}

		final File file = ImageLoader.getInstance().getDiskCache().get(url);
		if (file != null) {
			if (bigImg == null) {
				bigImg = View.inflate(this, R.layout.img_view, null);
				llRoot = (LinearLayout) bigImg.findViewById(R.id.root);
				gallery = (Gallery) bigImg.findViewById(R.id.gallery);
				llRoot.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ppBigImg.dismiss();
					}
				});
			}
			// Clears the backdrop and removes the previous ViewScroll, so a reopened popup shows
			// only the new image. The handler sets the backdrop again once a bitmap arrives.
			llRoot.setBackgroundResource(0);
			if (touchView != null) {
				llRoot.removeView(touchView);
				touchView = null;
			}

			// Decodes the cached file off the main thread. The result travels through the handler,
			// because the views may only be changed on the thread that owns them.
			new Thread(new Runnable() {

				@Override
				public void run() {
					Bitmap bitmap = BitmapUtil.getInstance().GetLocalOrNetBitmap(
							Uri.fromFile(file).toString());
					Message msg = new Message();
					msg.what = 0;
					msg.obj = bitmap;
					handler.sendMessage(msg);
				}
			}).start();

			// The popup is created once. A non-null background drawable, together with focusable
			// and outside-touchable, lets outside taps and back dismiss it.
			if (ppBigImg == null) {
				ppBigImg = new PopupWindow(this);
				ppBigImg.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
				ppBigImg.setHeight(WindowManager.LayoutParams.MATCH_PARENT);

				ppBigImg.setBackgroundDrawable(new BitmapDrawable());
				ppBigImg.setFocusable(true);
				ppBigImg.setOutsideTouchable(true);

			}
			ppBigImg.setContentView(bigImg);
			ppBigImg.showAtLocation(view, Gravity.CENTER, 0, 0);
			ppBigImg.update();
		}
	}

	/**
	 * Created during field initialisation without a looper argument, so it runs on the thread that
	 * creates the activity. It treats every message as a decoded bitmap and does not check what.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			llRoot.setBackgroundColor(getResources().getColor(
					R.color.transparent_big_img));
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			Bitmap bitmap = (Bitmap) msg.obj;
			if (bitmap != null) {
				touchView = new ViewScroll(BaseActivity.this, bitmap, gallery);
				touchView.setClickListener(BaseActivity.this);
				llRoot.addView(touchView, param);
			} else {
				// A null bitmap means decoding failed, so the popup is closed instead of staying
				// blank.
				ppBigImg.dismiss();
			}
		};
	};

	/**
	 * Called when the ViewScroll is tapped; it closes the popup.
	 */
	@Override
	public void onImgClick() {
		ppBigImg.dismiss();
	}

	/**
	 * Widens a view's tap area by the given pixels on each side. Posting to the parent defers the
	 * work until after layout, so getHitRect is valid. For example, a hit rect of
	 * (100,200,140,240) with 10 on every side becomes (90,190,150,250).
	 */
	public static void expandViewTouchDelegate(final View view, final int top, final int bottom, final int left, final int right) {
		((View) view.getParent()).post(new Runnable() {
			@Override
			public void run() {
				Rect bounds = new Rect();
				// Also forces the view enabled, whatever state it had.
				view.setEnabled(true);
				view.getHitRect(bounds);
				bounds.top -= top;
				bounds.bottom += bottom;
				bounds.left -= left;
				bounds.right += right;
				
				TouchDelegate touchDelegate = new TouchDelegate(bounds, view);

				// A parent keeps only one TouchDelegate, so this replaces any delegate set earlier
				// for a sibling.
				if (View.class.isInstance(view.getParent())) {
					((View) view.getParent()).setTouchDelegate(touchDelegate);
				}
			}
		});
	}
	
	/**
	 * Adds an empty-state view with the given text. It starts GONE, and AbsListView shows it while
	 * the adapter is empty. The list's parent must be a ViewGroup; the list is passed to inflate
	 * only for layout parameters, without attaching.
	 */
	public static void setEmptyView(Context context,AbsListView listView,String content) {
		View view = LayoutInflater.from(context).inflate(R.layout.my_empty_layout,listView,false);
		TextView tvNoData= (TextView) view.findViewById(R.id.tvNoData);
		tvNoData.setText(content);
		view.setVisibility(View.GONE);
		((ViewGroup)listView.getParent()).addView(view);
		listView.setEmptyView(view);
	} 
}
