/*
 * Lets the user write a message to a doctor, posts it to the MessageBoard/Add endpoint, and
 * reports the server's verdict in a dialog. onCreate reads DoctorId from the extras. When
 * isZhuiWen is set, it also reads num, ptsId and isOnly, which save appends to the content. save
 * debounces taps, validates the input, builds the request from the cached User and calls postAPI.
 * The reply arrives in onSuccessed or onFailured, and both close the progress dialog that save
 * opened.
 */
package com.valtaren.valtaren.ui.patient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.util.LogUtil;
import com.valtaren.valtaren.util.SPUtil;

public class ActivityAsk extends BaseActivity {
	EditText edtTitle, edtContent;
	Button btnSave, btnAddEmr;
	String DoctorId;
	/**
	 * This holds the time of the last accepted save. Starting at 0 makes the first tap always pass
	 * the 2-second check.
	 */
	private  long firstTime = 0;

    private boolean isZhuiWen = false;
    private String num = "";
    private String ptsId = "";
    private boolean isOnly = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			DoctorId = bundle.getString("DoctorId");
            // Bundle.getBoolean returns false when the extra is absent, so num and ptsId then stay
            // empty strings and save appends nothing.
            isZhuiWen = bundle.getBoolean("isZhuiWen");
            if (isZhuiWen) {
                num = bundle.getString("num");
                ptsId = bundle.getString("ptsId");
                isOnly = bundle.getBoolean("isOnly");
            }
		}
		findViewById();
	}

	void findViewById() {
		edtTitle = (EditText) findViewById(R.id.edtTitle);
		edtContent = (EditText) findViewById(R.id.edtContent);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		btnAddEmr = (Button) findViewById(R.id.btnAddEmr);
		btnAddEmr.setOnClickListener(this);
		setTitle();
		// btnLeft and btnRight are inherited fields, and they are touched only after setTitle has
		// run.
		btnLeft.setOnClickListener(this);
		btnRight.setVisibility(View.GONE);
	}

	public void save(View v) {
		// Taps within 2000 ms of the last accepted one are ignored. For example, after a tap at
		// t=0, a tap at t=1500 does nothing and a tap at t=2001 goes through. firstTime is updated
		// before validation, so a tap rejected for empty content still starts a new 2-second
		// window.
		if(System.currentTimeMillis()-firstTime>2000) {
            firstTime = System.currentTimeMillis();
            String Title = edtTitle.getEditableText().toString().trim();
            String Content = edtContent.getEditableText().toString().trim();
            if (TextUtils.isEmpty(DoctorId)) {
                showToast("DoctorId参数错误，不能为空");
                return;
            }
            if (TextUtils.isEmpty(Content)) {
                showToast("内容不能为空");
                return;
            }


            User u = SPUtil.getUserCache(this);
            if (isZhuiWen) {
                // The content gets num and ptsId, each preceded by the ##dorretro## separator,
                // then either the user id (isOnly) or the literal all. For example, text hi, num
                // 3, ptsId 7 and isOnly false give hi##dorretro##3##dorretro##7##dorretro##all.
                Content = Content + "##dorretro##" + num + "##dorretro##" + ptsId;
                if (isOnly) {
                    Content = Content + "##dorretro##" + u.getUserId();
                } else {
                    Content = Content + "##dorretro##all";
                }


            }
            // Title may be empty, since only DoctorId and Content were checked.
            RequestParams pams = new RequestParams();
            pams.add("UserId", u.getUserId());
            pams.add("Title", Title);
            pams.add("Content", Content);
            pams.add("Password", u.getPassword());

            pams.add("DoctorId", DoctorId);
            showDialog();
            postAPI("http://api.clinic.example/MessageBoard/Add", pams);
        }
	}

	@Override
	public void onSuccessed(String text) {
		dismissDialog();
		// The dialog is dismissed before this check, so nothing is left spinning, and no
		// AlertDialog is built for an activity that is already finishing.
		if (this.isFinishing())
			return;
		LogUtil.getInstance().i("提交留言成功", text);
		Result r = JSON.parseObject(text, Result.class);
		// Any Result value other than "1" leads to the failure dialog.
		if (r.getResult().equals("1"))
		{
			// Only this success dialog's button closes the screen. The failure dialogs leave the
			// user here with the text intact, ready to retry.
			new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
					.setTitle("提示")
					.setMessage("留言成功")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface,
													int which) {
									finish();
								}
							}).show();
		}
        else {
			new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
					.setTitle("提示")
					.setMessage( "留言失败")
					.setPositiveButton( "取消",
							null).show();
		}
	}

	@Override
	public void onFailured(String text) {
		super.onFailured(text);
		dismissDialog();
		new AlertDialog.Builder(ActivityAsk.this)
				.setTitle("提示")
				.setMessage("提交失败")
				.setPositiveButton("确定",
						null).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSave:
				save(v);
				break;
			case R.id.btnAddEmr:
				goActivity(ActivityEmrUpload.class);
				break;
			case R.id.btn_left:
				finish();
				break;
		}
	}
}
