/*
 * Collects a feedback title, which must be an email address, and a body, then posts them with the
 * cached user's id and password to one of two endpoints chosen by the app type. Tapping save only
 * opens a confirmation dialog, and confirming it calls save, which throttles, validates and sends
 * the request. The BaseActivity callbacks onSuccessed and onFailured receive the response. On a
 * parsed response the dialog closes the screen whether the server reported success or failure.
 */
package com.valtaren.valtaren.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.AppInfo;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.model.UserType;
import com.valtaren.valtaren.util.SPUtil;
import com.valtaren.valtaren.util.ValidateUtil;

/**
 * 用户或医生意见反馈
 */

public class ActivityFeedBack extends BaseActivity {
	EditText edtTitle;
	EditText edtContent;
	Button btnSave;
	User u;
	/**
	 * Time of the last submit attempt in milliseconds; starting at 0 means the first attempt
	 * always passes the throttle.
	 */
	private long firstTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		findViewById();
		// Loaded after the views are bound; save dereferences u, so a cached user must exist
		// before any submit.
		u = SPUtil.getUserCache(context);
	}

	void findViewById() {
		edtTitle = (EditText) findViewById(R.id.edtTitle);
		edtTitle.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		edtContent = (EditText) findViewById(R.id.edtContent);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("意见反馈");
		Button btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.GONE);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Returns without sending anything when the throttle, the email check or the empty-content
	 * check fails; otherwise exactly one POST is issued.
	 */
	public void save() {
		// 5 秒内不重复提交
		if (System.currentTimeMillis() - firstTime <= 5000) {
			return;
		}
		// The timestamp is stored before validation, so a rejected attempt also starts a window: a
		// tap at 10000 ms with an empty body blocks every submit until after 15000 ms.
		firstTime = System.currentTimeMillis();
		String Title = edtTitle.getEditableText().toString().trim();

		String Conetnt = edtContent.getEditableText().toString().trim();
		// An empty title and a title that fails the email check both get the same email prompt.
		if (!TextUtils.isEmpty(Title)) {
			if(!ValidateUtil.getInstance().isEmail(Title))
			{
				showToast("请输入邮箱");
				return;
			}
		} else {
			showToast("请输入邮箱");
			return;
		}
		if (TextUtils.isEmpty(Conetnt)) {
			showToast("内容不能为空");
			return;
		}
		RequestParams pams = new RequestParams();
		pams.add("UserId", u.getUserId());
		pams.add("Password", u.getPassword());
		pams.add("Title", Title);
		pams.add("Content", Conetnt);
		// Patients go to the user feedback endpoint; any other app type also sends DoctorId, set
		// to the same user id, to the doctor endpoint.
		if (AppInfo.AppType.intValue() == UserType.patient.value()) {
			postAPI("http://api.clinic-app.example/SystemMessage/AddUserAetroaction", pams);
		} else {
			pams.add("DoctorId", u.getUserId());
			postAPI("http://api.clinic-app.example/SystemMessage/AddDoctorAetroaction", pams);
		}

	}

	@Override
	public void onSuccessed(String text) {
		super.onSuccessed(text);
		try {
			// Success requires the result field to equal "1" exactly; any other value shows the
			// failure dialog, and a null result or unparsable text falls into the catch and shows
			// only a toast.
			Result r = JSON.parseObject(text, Result.class);
			if (r.getResult().equals("1")) {
				new AlertDialog.Builder(context,
						AlertDialog.THEME_HOLO_LIGHT)
						.setTitle("提示")
						.setMessage("保存成功")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).show();
			} else {
				new AlertDialog.Builder(context,
						AlertDialog.THEME_HOLO_LIGHT)
						.setTitle("提示")
						.setMessage("保存失败")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).show();
			}

		} catch (Exception ex) {
			showToast(R.string.dataError);
		}

	}

	@Override
	public void onFailured(String text) {
		super.onFailured(text);
		// Unlike the response dialogs, this button has no listener, so the screen stays open for
		// another attempt.
		new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle("提示").setMessage("提交失败")
				.setPositiveButton("取消", null).show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			this.finish();
			break;
		case R.id.btnSave:
			// Confirmation step; save runs only from the positive button, and cancelling does
			// nothing.
			new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
					.setTitle("提示")
					.setMessage("确定提交吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									save();
								}
							}).setNegativeButton("取消", null).show();
			break;
		default:
			break;
		}
	}
}
