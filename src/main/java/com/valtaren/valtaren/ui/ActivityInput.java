/*
 * Lets the user enter a real name and an ID number, optionally prefilled from the "name" and "id"
 * extras, and returns both to the caller as result extras. When "isFromUserOrder" is true the ID
 * is mandatory; otherwise it may be left blank. A non-empty ID must pass ValidateUtil's ID check
 * in both cases. Focusing the ID field scrolls the form to its end after a short delay.
 */
package com.valtaren.valtaren.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.util.ValidateUtil;

/**
 * 用户 订单，输入姓名以及身份证号码
 */

public class ActivityInput extends BaseActivity {
	private String title = "";
	private String name = "";
	/**
	 * Stays null when no "id" extra is passed; the TextUtils.isEmpty checks accept null.
	 */
	private String id;
	private boolean isFromUserOrder = false;
	private EditText etName;
	private EditText etID;

	private Button btnFinish;
	private ScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_new);
		title = this.getIntent().getStringExtra("title");

		if (this.getIntent().hasExtra("name")) {
			name = this.getIntent().getStringExtra("name").trim();
		}

		if (this.getIntent().hasExtra("id")) {
			id = this.getIntent().getStringExtra("id").trim();
		}

		if (this.getIntent().hasExtra("isFromUserOrder")) {
			isFromUserOrder = this.getIntent().getBooleanExtra(
					"isFromUserOrder", false);
		}

		findViewById();
	}

	void findViewById() {
		etName = (EditText) findViewById(R.id.etName);
		etID = (EditText) findViewById(R.id.etID);
		if (!TextUtils.isEmpty(name)) {
			etName.setText(name);
			etName.setSelection(name.length());
		}
		if (!TextUtils.isEmpty(id)) {
			etID.setText(id);
			etID.setSelection(id.length());
		}
        btnFinish = (Button) findViewById(R.id.btnFinish);
		btnFinish.setOnClickListener(this);
		setTitle();
		btnRight.setVisibility(View.GONE);

		// The 10-character limit on the name applies only when the caller supplies a title.
		if (title != null) {
			tvTitle.setText(title);
			etName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					10) });
		}
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		
		etID.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					changeScrollToEnd();
				}
			}
		});
	}

	/**
	 * Treats an empty or null string as valid, so callers must check for emptiness first when the
	 * ID is required.
	 */
	public Boolean isIdRight(String idStr){
		Boolean r = true;
		if(! TextUtils.isEmpty(idStr)) {
			if (! ValidateUtil.getInstance().isIDNum(idStr)) {
				r = false;
			}
		}
		return r;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.btn_left:
				this.finish();
				break;

			case R.id.btnFinish:
				String nameStr = etName.getEditableText().toString().trim();
				String idStr = etID.getEditableText().toString().trim();

				if (TextUtils.isEmpty(nameStr)) {
					showToast("请填写您的真实姓名");
					etName.setFocusable(true);
					return;
				}

				// Order-flow callers require an ID; other callers accept a blank one but still
				// reject a malformed one.
				if (isFromUserOrder) {
					if (TextUtils.isEmpty(idStr)) {
						showToast("请填写你的证件号码");
						etID.setFocusable(true);
						return;
					} else if(! isIdRight(idStr)) {
						showToast("请输入有效身份证号码");
						etID.setFocusable(true);
						return;
					}
				} else {
					if(TextUtils.isEmpty(idStr)) {
						// A blank optional ID is returned as a single space, not an empty string,
						// so the caller receives " " in the "id" extra.
						idStr =" ";
					} else if(! isIdRight(idStr)) {
						showToast("请输入有效身份证号码");
						etID.setFocusable(true);
						return;
					}
				}
				Intent intent = new Intent();
				intent.putExtra("name", nameStr);
				intent.putExtra("id", idStr);
				this.setResult(Activity.RESULT_OK, intent);
				this.finish();
				break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		/** 关闭输入框 */
		closeInput();
	}

	/**
	 * handleMessage is empty; this handler is used only to post the delayed scroll.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

		}

	};

	private void changeScrollToEnd() {
		// Waits 300 ms before scrolling instead of scrolling at once on focus.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Scrolls by the view's own height; ScrollView clamps the offset to its content,
				// so this ends at the bottom.
				scrollView.scrollTo(0, scrollView.getHeight());
			}
		}, 300);
	}

}
