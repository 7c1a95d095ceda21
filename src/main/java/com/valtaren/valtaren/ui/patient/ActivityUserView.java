/*
 * Shows the user's profile and opens the edit and change-password screens. Each onResume re-runs
 * the User/Login request with the cached phone number and password, so returning from the edit
 * screen shows fresh data. onSuccessed parses the returned user, puts the cached phone number and
 * password back into it, rewrites the cache, and refreshes the views.
 */
package com.valtaren.valtaren.ui.patient;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.umeng.message.UmengRegistrar;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.AppInfo;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.ui.ActivityChangePswTypes;
import com.valtaren.valtaren.util.SPUtil;

import java.text.DecimalFormat;

public class ActivityUserView extends BaseActivity implements View.OnClickListener {
	private long firstTime = 0;
	private ImageView imgHead;
	private TextView tvName, tvPhone, tvArea;
	private RelativeLayout rlPassword;
	private User user = new User();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_view_new);
		findViewById();

		// getData reads this user, and onResume always runs after onCreate, so it is set by then.
		user = SPUtil.getUserCache(context);
	}

	void findViewById() {
		tvArea = (TextView) findViewById(R.id.tvArea);
		tvName = (TextView) findViewById(R.id.tvName);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		imgHead = (ImageView) findViewById(R.id.imgHead);
		setTitle();
		btnRight.setText("编辑");
		tvTitle.setText("个人资料");
		rlPassword = (RelativeLayout) findViewById(R.id.rlPassword);
		rlPassword.setOnClickListener(this);
	}

	/** 请求用户个人信息 */
	void getData() {
		String url = "User/Login";
		RequestParams pams = new RequestParams();
		showDialog();
		pams.add("PhoneNumber", user.getMobile());
		pams.add("Password", user.getPassword());
		String clientId = "";
		// The push registration ID is sent only when AppInfo.IsUmeng is set; otherwise ClientId is
		// empty.
		if (AppInfo.IsUmeng) {
			clientId = UmengRegistrar.getRegistrationId(context); // 获取设备ID

		}
		pams.add("ClientId", clientId);
		getAPI("http://api.example/" + url, pams);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:// 返回
			finish();
			break;
		case R.id.btn_right:// 编辑
			goActivity(ActivityUserEdit.class);
			break;
		case R.id.rlPassword:// 修改密码
			goActivity(ActivityChangePswTypes.class);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}

	@Override
	public void onSuccessed(String text) {
		super.onSuccessed(text);
		if (!TextUtils.isEmpty(text)) {
			try {
				Result result = JSON.parseObject(text, Result.class);
				// An empty data field leaves both the cache and the views unchanged.
				if (!TextUtils.isEmpty(result.getData())) {
					User u = JSON.parseObject(result.getData(), User.class);
					// These are copied from the cached user so they carry over into the saved
					// user.
					u.setMobile(user.getMobile()); // 重置手机号
					u.setPassword(user.getPassword()); // 重置密码
					SPUtil.saveUserInfo(context, u);
					updateView(u);
				}
			} catch (Exception e) {
				showToast(R.string.dataError);
			}
		}
	}

	void updateView(User u) {
		tvName.setText(u.getName());
		tvArea.setText(u.getProvince() + " " + u.getCity());
		tvPhone.setText(u.getMobile());
		String url = u.getHeadPicUrl();
		BaseActivity.loadImage(context, false, url, imgHead);

		// The phone field ends up showing the cached mobile number.
		tvPhone.setText(SPUtil.getUserCache(context).getMobile());
		new DecimalFormat("#");
	}
}
