/*
 * Changes the logged-in user's password. save checks the form against the cached user and sends
 * the request to the patient or doctor endpoint, chosen by AppInfo.AppType. onSuccessed then acts
 * on the server's Result. A successful change wipes the stored user and returns to the login
 * screen, so the user must sign in again.
 */
package com.valtaren.valtaren.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.AppInfo;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.model.UserType;
import com.valtaren.valtaren.util.SPUtil;
import com.valtaren.valtaren.util.StringUtil;

public class ActivityUserChangePwd extends BaseActivity {
	User user = new User();
	String UserId, u_OldPwd;
	EditText edtOldPwd, edtNewPassword, edtRePassword;
	Button btn_save;
	/**
	 * Time of the last accepted save. Presses within two seconds of it are ignored.
	 */
	private long firstTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_changepwd);
		findViewById();
	}

	void findViewById() {
		user = SPUtil.getUserCache(context);
		UserId = user.getUserId();
		u_OldPwd = user.getPassword();
		edtOldPwd = (EditText) findViewById(R.id.edt_oldPwd);
		edtNewPassword = (EditText) findViewById(R.id.edt_newPassword);
		edtRePassword = (EditText) findViewById(R.id.edt_rePassword);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
		setTitle();
		btnLeft.setOnClickListener(this);
		btnRight.setText("完成");
		btnRight.setOnClickListener(this);
		tvTitle.setText("修改密码");
	}

	public void save(View v) {
		// Example: a press at 10000 ms is accepted and stored, one at 11500 ms is ignored (1500 ≤
		// 2000), and one at 12500 ms goes through. The timestamp is taken before validation, so a
		// rejected form also starts the window.
		if (System.currentTimeMillis() - firstTime > 2000) {
			firstTime = System.currentTimeMillis();
		} else {
			return;
		}
		String oldPwd = edtOldPwd.getEditableText().toString().trim(), newpwd = edtNewPassword
				.getEditableText().toString().trim(), renewpwd = edtRePassword
				.getEditableText().toString().trim();
		if (oldPwd == null || oldPwd.equals("") || newpwd == null
				|| newpwd.equals("") || renewpwd == null
				|| renewpwd.equals("")) {
			showToast("请输入密码!");

		} else if (!StringUtil.getInstance().Md5(oldPwd).equals(u_OldPwd)) {
			showToast("原密码不正确!");
		} else if (!newpwd.equals(renewpwd)) {
			showToast("再次输入的密码不相等");
		} else {
			String md5 = StringUtil.getInstance().Md5(newpwd);
			RequestParams pams = new RequestParams();
			pams.add("UserId", UserId);
			// Sends the cached hash, which equals Md5(oldPwd) once the check above has passed.
			pams.add("Oldpassword", user.getPassword());
			pams.add("NewPassword", md5);
			showDialog();
			if (AppInfo.AppType == UserType.patient.value()) {
				getAPI("http://api.health-app.example/User/UpdatePassword", pams);
			} else {
				// The doctor request carries the id both as UserId and as DoctorId.
				pams.add("DoctorId", UserId);
				getAPI("http://api.health-app.example/Doctor/UpdatePassword", pams);
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		closeInput();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
		case R.id.btn_right:
			save(v);
			break;
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccessed(String text) {
		super.onSuccessed(text);
		if (TextUtils.isEmpty(text))
			return;

		try {
			Result result = JSON.parseObject(text, Result.class);
			// Only result 1 counts as success. A blank body or unparsable text leaves the screen
			// unchanged.
			if (result.getResult().equals("1")) {
				showToast("密码修改成功！");
				User user = new User();
				// Saving an empty User replaces the cached login, and CLEAR_TOP brings the login
				// screen back on top.
				SPUtil.saveUserInfo(context, user);
				finish();
				Intent intent = new Intent(this, ActivityLogin.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				showToast("修改密码失败");
			}
		} catch (Exception e) {

		}

	}

	@Override
	public void onFailured(String text) {
		super.onFailured(text);
	}
}
