/*
 * Base fragment offering the same helpers as BaseActivity: title-bar wiring, toasts, starting
 * activities, one shared loading dialog, and GET calls whose results go to onSuccessed and
 * onFailured. Subclasses call showDialog before a request; the base callbacks dismiss it, so
 * overrides should call super. Helpers that need an activity check getActivity() because callbacks
 * can arrive after the fragment is detached.
 */
package com.valtaren.valtaren;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorretro.pns.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.util.DialogUtil;
import com.valtaren.valtaren.util.LogUtil;
import com.valtaren.valtaren.util.NetworkUitls;

/**
 * Fragment 的基类，提供与 BaseActivity 相同的常用功能：标题栏、加载框、Toast、
 * 界面跳转和 GET 接口调用（结果交给 onSuccessed / onFailured）。
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

	protected Button btnLeft, btnRight;
	protected TextView tvTitle;
	private Dialog dialog;
	/**
	 * Set in onAttach, so it is null before the fragment is attached.
	 */
	public HttpUtil httpUtil;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		httpUtil = HttpUtil.getInstance(context);
	}

	/**
	 * 标题栏：root 中须含 btn_left、btn_right、tv_title
	 */
	public void setTitle(View root) {
		btnLeft = (Button) root.findViewById(R.id.btn_left);
		btnRight = (Button) root.findViewById(R.id.btn_right);
		tvTitle = (TextView) root.findViewById(R.id.tv_title);

		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
	}

	/**
	 * 显示Toast (String)
	 */
	public void showToast(String text) {
		// An async callback can arrive after the fragment leaves its activity; then the toast is
		// skipped.
		if (getActivity() == null) {
			return;
		}
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示Toast (int)
	 */
	public void showToast(int resId) {
		if (getActivity() == null) {
			return;
		}
		showToast(getString(resId));
	}

	public void goActivity(Class<?> activity) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), activity);
		startActivity(intent);
	}

	public void goActivity(Class<?> activity, Bundle bundle) {
		Intent intent = new Intent(getActivity(), activity);
		// The bundle is copied into the intent's extras.
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * GET 调用接口，成功回调 onSuccessed，失败回调 onFailured；无网络时只关闭加载框
	 *
	 * @param method 接口地址
	 * @param params 请求参数
	 */
	protected void getAPI(final String method, RequestParams params) {
		// Without a network only the dialog is closed; neither onSuccessed nor onFailured is
		// called.
		if (!NetworkUitls.getInstance().isNetworkConnected(getActivity())) {
			dismissDialog();
			return;
		}
		LogUtil.getInstance().i("request", method);
		// Each call makes its own client, separate from httpUtil, with a 60-second timeout.
		AsyncHttpClient httpclient = new AsyncHttpClient();
		httpclient.setTimeout(60000);

		httpclient.get(method, params, new AsyncHttpResponseHandler() {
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
		});
	}

	/**
	 * 接口调用成功，子类重写处理返回内容（先调用super关闭加载框）
	 */
	public void onSuccessed(String text) {
		dismissDialog();
	}

	/**
	 * 接口调用失败
	 */
	public void onFailured(String text) {
		dismissDialog();
		LogUtil.getInstance().i("调用接口失败", "" + text);
	}

	/**
	 * 只在没有加载框时创建，多个请求共用一个加载框
	 */
	public void showDialog() {
		if (dialog == null && getActivity() != null) {
			dialog = DialogUtil.getInstance().createLoadingDialog(getActivity());
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	public void dismissDialog() {
		if (dialog != null) {
			// dismiss can throw once the window is gone; the error is ignored and the field is
			// still cleared, so the next showDialog creates a new dialog.
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
			dialog = null;
		}
	}

	/**
	 * Empty by default; subclasses handle their own clicks, including btn_left and btn_right.
	 */
	@Override
	public void onClick(View v) {

	}
}
