/*
 * Shows one referral passed in through the intent and lets the patient view its record, reject it,
 * or accept it and pay the stated number of health coins. Taps on the record link and on both
 * buttons all arrive in onClick, which opens the record page or asks for confirmation before
 * calling save with the chosen answer. save sends that answer together with the cached user's
 * credentials. It then turns the server's result code into a broadcast and a dialog, or into an
 * offer to open the account screen.
 */
package com.valtaren.valtaren.ui.patient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.Referral;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.ui.ActivityArticle2;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;

public class referralDetail extends BaseActivity {
	Referral  referral;
	Button btn_cancel,btn_confirm;
	TextView tv_look,tv_reason;
	String[] refuses;
	
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.referral_detail);
		// Read from the intent extra under the key "Referral"; when it is null, initUi leaves the
		// reason text unset.
		referral = (Referral) getIntent().getSerializableExtra("Referral");
		setTitle();
		initUi();
	}

	@Override
	public void setTitle() {
		super.setTitle();
		// Only the title text is used on this screen; both right-hand title bar controls are
		// hidden.
		tvTitle.setText(R.string.referral1);
		btnRight.setVisibility(View.GONE);
		imgRight.setVisibility(View.GONE);
	}

	void initUi() {
		tv_look = (TextView)findViewById(R.id.tv_look);
		tv_reason = (TextView)findViewById(R.id.tv_reason);
		btn_cancel = (Button)findViewById(R.id.btn_cancel);
		btn_confirm = (Button)findViewById(R.id.btn_confirm);
		
		// The activity itself receives all three taps and tells them apart by view id in onClick.
		tv_look.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		
		if(referral != null){
			tv_reason.setText(referral.getReason());
		}
	}

	/**
	 * isAccept picks the Type parameter: true sends "1" for acceptance and false sends "0" for
	 * rejection.
	 */
	void save(final Boolean isAccept){
		// With no network connection, dismissDialog is called and no request is sent, so the user
		// gets no other message.
		if (!NetworkUitls.getInstance().isNetworkConnected(this)) {
			dismissDialog();
		} else {
			RequestParams pams = new RequestParams();
			// Credentials come from the cached user and travel as request parameters together with
			// the referral's OrderSendId.
			User user = SPUtil.getUserCache(context);
			pams.add("UserId", user.getUserId());
			pams.add("Password", user.getPassword());
			pams.add("OrderSendId", referral.getOrderSendId());
			pams.add("Type", isAccept?"1":"0");
			AsyncHttpClient httpclient = new AsyncHttpClient();
			// 60000 ms, so a slow server can hold the request for up to a minute before onFailure
			// runs.
			httpclient.setTimeout(60000);
			httpclient.get("http://api.medapp.example/User/AgreeOrderSend", pams,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String text) {
							// Called before the body check, so the base success handling runs even
							// when the body is empty.
							onSuccessed(text);
							if (!TextUtils.isEmpty(text)) {
								try {
									Result result = JSON.parseObject(text,
											Result.class);
									// Result "1" means success for both answers. The
									// "userReferral" broadcast goes out before the dialog, so
									// receivers hear of the change even if the user never presses
									// OK. The OK button then closes this screen.
									if (result.getResult().equals("1")) {
										Intent mIntent = new Intent("userReferral");
										sendBroadcast(mIntent);
										if(isAccept){
											new AlertDialog.Builder(context,
													AlertDialog.THEME_HOLO_LIGHT)
													.setTitle("提示")
													.setMessage(
															"确认成功，请耐心等待医生审核~~！")
													.setPositiveButton(
															"确定",
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	finish();
																}
															})
													.show();
										}else{
											new AlertDialog.Builder(context,
													AlertDialog.THEME_HOLO_LIGHT)
													.setTitle("提示")
													.setMessage(
															"拒绝转诊成功")
													.setPositiveButton(
															"确定",
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	finish();
																}
															})
											.show();
										}
									}  else if (result.getResult().equals("2")) {
										// Result "2" is handled only for an acceptance, where OK
										// opens ActivityAccount; a rejection that gets this code
										// shows nothing.
										if(isAccept){
											new AlertDialog.Builder(context,
													AlertDialog.THEME_HOLO_LIGHT)
													.setTitle("提示")
													.setMessage(
															"您的健康币余额不足，请充值！")
													.setPositiveButton(
															"确定",
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	goActivity(ActivityAccount.class);
																}
															})
													.setNegativeButton("取消",
															null).show();
										}
									} else {
										// Any other code also prompts only for an acceptance and
										// offers the account screen; a failed rejection gives no
										// message.
										if(isAccept){
											new AlertDialog.Builder(context,
													AlertDialog.THEME_HOLO_LIGHT)
													.setTitle("提示")
													.setMessage(
															"转诊确认失败，请检查健康币余额")
													.setPositiveButton(
															"确定",
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	goActivity(ActivityAccount.class);
																}
															})
													.setNegativeButton("取消",
															null).show();
										}
									}
								} catch (Exception e) {
									// A body that is not valid JSON, or a Result whose result
									// field is null, ends here with the data error toast.
									showToast(R.string.dataError);
								}
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							// On a request failure the base handler runs first, then the server
							// error toast is shown.
							onFailured(content);
							showToast(R.string.serverError);
						}
					});
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 标题栏左侧按钮事件
		case R.id.btn_left:
			finish();
			break;
		case R.id.tv_look:
			Bundle bundle =  new Bundle();
			bundle.putString("title", "转诊记录");
			// The record address is zz_url with firstId appended directly, with no separator
			// added.
			String url = referral.getZz_url();
			url = url + referral.getFirstId();
			bundle.putString("url", url);
			goActivity(ActivityArticle2.class, bundle);
			break;
		// Neither button acts at once: save runs only from the positive button of a confirmation
		// dialog, and the negative button just closes that dialog.
		case R.id.btn_cancel:
			//提示确定或者取消
			new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT)
			.setTitle("提示")
			.setMessage("确定拒绝吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					save(false);
				}
			})
			.setNegativeButton("取消",null)
			.show();
			break;
		// The prompt shows getHealthMoney(), so the user sees the charge before save(true) sends
		// the acceptance.
		case R.id.btn_confirm:
			//提示确定或者取消
			new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT)
			.setTitle("提示")
			.setMessage("确定接受此次转诊并支付" + referral.getHealthMoney() + "健康币吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					save(true);
				}
			})
			.setNegativeButton("取消",null)
			.show();
			break;
		}
	}
}
