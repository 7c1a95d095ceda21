/*
 * Help request form that pre-fills the phone field from the cached user. On submit it checks login
 * and the required fields, then posts the title, content, phone, UserId and Password. The reply
 * comes back through onSuccessed or onFailured. Success shows a dialog whose confirm button closes
 * the screen; a Result other than "1" shows the server's Data text, or a fallback message when
 * Data is empty.
 */
package com.valtaren.valtaren.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.AutoLogin;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.util.SPUtil;

/**
 * 我要求助：填写标题、求助内容和联系电话后提交
 */
public class ActivityUserSeekHelp extends BaseActivity {

	private EditText edtTitle, edtContent, edtPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_seek_help);
		setTitle();
		tvTitle.setText("我要求助");
		btnRight.setVisibility(View.GONE);
		edtTitle = (EditText) findViewById(R.id.edtTitle);
		edtContent = (EditText) findViewById(R.id.edtContent);
		edtPhone = (EditText) findViewById(R.id.edtPhone);
		edtPhone.setText(SPUtil.getUserCache(this).getMobile());
		findViewById(R.id.btnSubmit).setOnClickListener(this);
	}

	private void submit() {
		// Login is checked before the fields are read, so a logged-out user goes straight to login
		// without seeing any validation message.
		if (!AutoLogin.isLogin(context)) {
			goActivity(ActivityLogin.class);
			return;
		}
		// Trimming means input made only of spaces counts as empty.
		String title = edtTitle.getEditableText().toString().trim();
		String content = edtContent.getEditableText().toString().trim();
		String phone = edtPhone.getEditableText().toString().trim();
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
			showToast("请填写求助标题和内容");
			return;
		}
		if (TextUtils.isEmpty(phone)) {
			showToast("请填写联系电话");
			return;
		}
		// The user is read from the cache at submit time rather than in onCreate.
		User u = SPUtil.getUserCache(context);
		RequestParams pams = new RequestParams();
		pams.add("UserId", u.getUserId());
		pams.add("Password", u.getPassword());
		pams.add("Title", title);
		pams.add("Content", content);
		pams.add("Phone", phone);
		postAPI("http://api.clinic-app.example/SeekHelp/Add", pams);
	}

	@Override
	public void onSuccessed(String text) {
		super.onSuccessed(text);
		try {
			Result r = JSON.parseObject(text, Result.class);
			if (r.getResult().equals("1")) {
				new AlertDialog.Builder(context).setTitle("提示").setMessage("提交成功，我们会尽快与您联系")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();
			} else {
				// Server failures show Data as the message, or a fixed text when Data is empty.
				showToast(TextUtils.isEmpty(r.getData()) ? "提交失败" : r.getData());
			}
		} catch (Exception e) {
			showToast(R.string.dataError);
		}
	}

	@Override
	public void onFailured(String text) {
		super.onFailured(text);
		showToast(R.string.serverError);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btnSubmit:
			submit();
			break;
		}
	}
}
