/*
 * Shows the user's health-coin balance and opens the history, recharge and refund actions. The
 * balance is first taken from the user cached by SPUtil. Five seconds after each resume it is
 * fetched again by repeating the login request with the cached mobile, password and push
 * registration id, and the returned HealthMoney is written into tvMoney. onClick handles the title
 * bar buttons and the two text actions; refund only opens an information dialog.
 */
package com.valtaren.valtaren.ui.patient;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.message.UmengRegistrar;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人账户（新）
 */
public class ActUserAccount extends BaseActivity {

	// 余额
	TextView tvMoney;

	// 充值
	TextView tvAddHealthMoney;

	// 退款
	TextView tvBackHealthMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_acount_new);

		findViewById();
	}

	/**
	 * 查找布局
	 */
	void findViewById() {
		tvMoney = (TextView) findViewById(R.id.tvMoney);
		User user = SPUtil.getUserCache(context);
		// The "#" pattern prints no decimals; with DecimalFormat's default half-even rounding,
		// 12.6 shows as 13.
		DecimalFormat df = new DecimalFormat("#");
		tvMoney.setText(df.format(user.getHealthMoney()));

		tvAddHealthMoney = (TextView) findViewById(R.id.tvAddHealthMoney);
		tvBackHealthMoney = (TextView) findViewById(R.id.tvBackHealthMoney);

		setTitle();
		btnLeft.setOnClickListener(this);
		tvAddHealthMoney.setOnClickListener(this);
		tvBackHealthMoney.setOnClickListener(this);
		btnRight.setText("明细");
		btnRight.setOnClickListener(this);
		tvTitle.setText(R.string.myAccount);

	}

	@Override
	public void onResume() {
		super.onResume();

		// 动态更新健康币
		new Handler().postDelayed(new Runnable() {
			public void run() {
				final User user = SPUtil.getUserCache(context);
				String uname = user.getMobile();
				String pwdString = user.getPassword();

				RequestParams pams = new RequestParams();
				pams.add("PhoneNumber", uname);
				pams.add("Password", pwdString);
				String clientId = UmengRegistrar.getRegistrationId(context);
				pams.add("ClientId", clientId);
				// 首先判断网络是否连接
				if (NetworkUitls.getInstance().isNetworkConnected(context)) {
					// 联网取得数据
					String urlString = "http://api.health-app.example/User/Login";
					AsyncHttpClient httpclient = new AsyncHttpClient();
					// 设置超时时间
					httpclient.setTimeout(30 * 2000);

					httpclient.get(urlString, pams,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(String content) {
									if (!TextUtils.isEmpty(content)) {
										try {

											JSONObject rJsonObject = new JSONObject(
													content);
											int result = rJsonObject
													.getInt("Result");

											// A Result of 1 or more counts as success; the
											// HealthMoney string is shown as received, not passed
											// through the "#" format used for the cached value.
											if (result >= 1) {
												// 取得数据
												JSONObject userObject = rJsonObject
														.getJSONObject("Data");
												String moneyString = userObject
														.getString("HealthMoney");

												tvMoney.setText(moneyString);
											}

										} catch (JSONException e) {
										}
									}
								}
							});
				}
			}
		}, 5 * 1000);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.btn_left:
			finish();
			break;
		// 账单明细
		case R.id.btn_right:
			goActivity(ActUserXiaofei.class);
			break;
		// 充值
		case R.id.tvAddHealthMoney:
			goActivity(ActivityAccount.class);
			break;
		// 退款
		case R.id.tvBackHealthMoney:

			// The refund action only informs the user; no request is sent.
			AlertDialog.Builder builder = new AlertDialog.Builder(ActUserAccount.this);
			builder.setTitle("提示");
			builder.setMessage("App暂不支持退款，如需退款，请拨打示例客服电话: 400-000-0000。");
			builder.setPositiveButton("知道了", null);
			builder.show();
			break;

		default:
			break;
		}

	}
}
