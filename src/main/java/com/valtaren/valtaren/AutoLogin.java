/*
 * Keeps a cached user session alive and links it to push notifications. isLogin checks the cached
 * user data for a session. login replays the cached mobile and password to the server and rewrites
 * the cache on success. setAlias enables push and, once registered, binds the cached mobile as an
 * alias. Both do nothing more unless isLogin is true.
 */
package com.valtaren.valtaren;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.util.LogUtil;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;

public class AutoLogin {
	private static String TAG = "AutoLogin";

	/**
	 * Needs a non-empty mobile and a non-empty user id other than "0"; a cached id of "0" counts
	 * as logged out.
	 */
	public static Boolean isLogin(Context context) {
		User user = SPUtil.getUserCache(context);
		if (!TextUtils.isEmpty(user.getMobile())
				&& !TextUtils.isEmpty(user.getUserId())
				&& !"0".equals(user.getUserId())) {
			return true;
		} else {
			return false;
		}
	}

	public static void login(Context context) {

		if (isLogin(context)) {
			User user = SPUtil.getUserCache(context);
			final String uname = user.getMobile();
			final String pwdString = user.getPassword();
			RequestParams pams = new RequestParams();
			pams.add("PhoneNumber", uname);
			pams.add("Password", pwdString);
			String clientId = UmengRegistrar.getRegistrationId(context);
			pams.add("ClientId", clientId);
			// Without a connection the method returns quietly and the cache stays as it was.
			if (NetworkUitls.getInstance().isNetworkConnected(context)) {
				String urlString = "http://api.service.example/User/Login";
				AsyncHttpClient httpclient = new AsyncHttpClient();
				httpclient.setTimeout(6000);
				// 发送http请求
				httpclient.get(urlString, pams, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String text) {
						if (!TextUtils.isEmpty(text)) {
							try {
								Result result = JSON.parseObject(text,
										Result.class);
								// Only result "1" updates the cache. Any other value, an empty
								// body or a parse error keeps the old cached user, and exceptions
								// such as a null result are caught and logged below.
								if (result.getResult().equals("1")) {
									User user = JSON.parseObject(result
											.getData(), User.class);
									// The cached credentials are copied onto the parsed user so
									// the next login can send them again.
									user.setMobile(uname);
									user.setPassword(pwdString);
									SPUtil.saveUserInfo(context, user);
								}
							} catch (Exception e) {
								LogUtil.getInstance().e(TAG, e.getMessage());
							}
						}
					}
				});
			}
		}
	}

	public static void setAlias(final Context context) {
		final PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.enable(new IUmengRegisterCallback() {
			@Override
			public void onRegistered(String s) {
				Log.d("debug", s);
				// 设置别名
				if (isLogin(context)) {
					// The alias is added on a separate thread, not directly inside the
					// registration callback.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								User user = SPUtil.getUserCache(context);
								mPushAgent.addAlias(user.getMobile(), "ANDROID");
								// 获取设备Token
								String deviceToken = UmengRegistrar
										.getRegistrationId(context);
								Log.d("debug", deviceToken);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		});
	}
}
