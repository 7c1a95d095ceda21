/*
 * Shows the patient's personal-centre screen and routes each of its entries to another activity.
 * The cached user from SPUtil fills the header on every resume. When logged in, onResume also
 * resends the stored phone number and password through getData, and onSuccessed merges the
 * returned profile into the same cached User, saves it and redraws the header. onClick lets the
 * edit row and the title's right button through without a login. Every other entry goes to
 * ActivityLogin until AutoLogin reports a login.
 */
package com.valtaren.valtaren.ui.patient;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.umeng.message.UmengRegistrar;
import com.valtaren.valtaren.AutoLogin;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.BaseFragment;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.AppInfo;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.temperature.ActivityTemperature;
import com.valtaren.valtaren.ui.ActivityArticle2;
import com.valtaren.valtaren.ui.ActivityDiscuss;
import com.valtaren.valtaren.ui.ActivityLogin;
import com.valtaren.valtaren.ui.ActivityMore;
import com.valtaren.valtaren.ui.ActivityUserCollect;
import com.valtaren.valtaren.ui.ActivityUserInBox;
import com.valtaren.valtaren.ui.ActivityUserOrderListNew;
import com.valtaren.valtaren.ui.ActivityUserSeekHelp;
import com.valtaren.valtaren.util.SPUtil;
import com.valtaren.valtaren.view.CircleImageView;

import java.text.DecimalFormat;

@SuppressLint("NewApi")
public class FragmentMainMy extends BaseFragment implements View.OnClickListener {
	private static String TAG = "FragmentMainMy";
	private CircleImageView imgHead;
	private TextView tvName, tvPhone,tvMySurvey;
	/**
	 * Shared User object: onCreate and each logged-in onResume reload it from the cache, and
	 * onSuccessed writes server values into it before saving it back.
	 */
	private User user;
	private ImageButton imgCall;
	private TextView tvMoney;

	private LinearLayout lilHealthMoney;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = SPUtil.getUserCache(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater
				.inflate(R.layout.fragment_main_my, container, false);
		btnLeft = (Button) root.findViewById(R.id.btn_left);
		btnRight = (Button) root.findViewById(R.id.btn_right);
		tvTitle = (TextView) root.findViewById(R.id.tv_title);
        // Only the right title button stays visible, and its click reaches ActivityMore through
        // onClick.
        btnLeft.setVisibility(View.GONE);
		btnRight.setText("更多");
		btnRight.setOnClickListener(this);
		tvTitle.setText("个人中心");

		tvName = (TextView) root.findViewById(R.id.tvName);
		tvPhone = (TextView) root.findViewById(R.id.tvPhone);
		imgHead = (CircleImageView) root.findViewById(R.id.imgHead);
		tvMoney = (TextView) root.findViewById(R.id.tvMoney);
		lilHealthMoney = (LinearLayout)root.findViewById(R.id.lilHealthMoney);
		// The health-money row is a click target as well as a display, so it is registered with
		// onClick like the menu entries.
		lilHealthMoney.setOnClickListener(this);
		RelativeLayout rllEdit = (RelativeLayout) root.findViewById(R.id.rll_edit);
		rllEdit.setOnClickListener(this);

		TextView tvmyconsult = (TextView) root.findViewById(R.id.tvmyconsult);
		tvmyconsult.setOnClickListener(this);
		TextView tvmyAttention = (TextView) root
				.findViewById(R.id.tvmyAttention);
		tvmyAttention.setOnClickListener(this);

		TextView tvmyorder = (TextView) root.findViewById(R.id.tvmyorder);
		tvmyorder.setOnClickListener(this);
		TextView tvmyEmr = (TextView) root.findViewById(R.id.tvmyEmr);
		tvmyEmr.setOnClickListener(this);

		TextView tvmyCollect = (TextView) root.findViewById(R.id.tvmyCollect);
		tvmyCollect.setOnClickListener(this);

		TextView tvmyEugenic = (TextView) root.findViewById(R.id.tvmyEugenic);
		tvmyEugenic.setOnClickListener(this);

		TextView tvmyInBox = (TextView) root.findViewById(R.id.tvmyinbox);
		tvmyInBox.setOnClickListener(this);

		TextView tvmyseekHelp = (TextView) root.findViewById(R.id.tvmyseekHelp);
		tvmyseekHelp.setOnClickListener(this);
		TextView tvmyKit = (TextView) root.findViewById(R.id.tvmyKit);
		tvmyKit.setOnClickListener(this);
		TextView tvMyShopCar = (TextView) root.findViewById(R.id.tvMyShopCar);
		tvMyShopCar.setOnClickListener(this);

		TextView tvMyOrderList = (TextView) root.findViewById(R.id.tvMyOrderList);
		tvMyOrderList.setOnClickListener(this);

		tvMySurvey = (TextView) root.findViewById(R.id.tvmysurvey);
		tvMySurvey.setOnClickListener(this);
		imgCall = (ImageButton) root.findViewById(R.id.imgCall);
		imgCall.setOnClickListener(this);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Logged-out state resets the header to placeholders, because this fragment may have shown
		// a logged-in user before it was paused.
		if (!AutoLogin.isLogin(getActivity())) {
			tvName.setText("请登录");
			tvPhone.setVisibility(View.GONE);
			lilHealthMoney.setVisibility(View.GONE);
			imgHead.setImageDrawable(getResources().getDrawable(
					R.drawable.default_0));
		} else {
			// The field is reloaded first because getData reads the phone number and password from
			// it, and onSuccessed later overwrites fields on this same instance.
			user = SPUtil.getUserCache(getActivity());
			getData(user);
			// This local shadows the field and fills the header from the stored values straight
			// away, so the screen is not blank while the request is pending.
			User user = SPUtil.getUserCache(getActivity());
			updateUser(user);
		}

	}

	void updateUser(User u) {
		tvName.setText(u.getName());
		tvPhone.setText(u.getMobile());
		tvPhone.setVisibility(View.VISIBLE);
		// The "#" pattern prints no fraction digits, so a fractional balance is rounded to a whole
		// number; for example 12.6 shows as 13.
		DecimalFormat df = new DecimalFormat("#");
		lilHealthMoney.setVisibility(View.VISIBLE);
		tvMoney.setText(df.format(u.getHealthMoney()));
		String url = u.getHeadPicUrl();
		// With no URL the current image is left as is, which can be the default drawable set while
		// logged out.
		if (!TextUtils.isEmpty(url)) {
			BaseActivity.loadImage(getActivity(), false, url, imgHead);
		}
	}

	@Override
	public void onClick(View v) {
		// Editing the profile and opening ActivityMore are handled before the login check: the
		// edit row picks its target by login state, and the right button always opens
		// ActivityMore.
		if (v.getId() == R.id.rll_edit) {
			if (AutoLogin.isLogin(getActivity())) {
				goActivity(ActivityUserView.class);
			} else {
				goActivity(ActivityLogin.class);
			}
			return;
		} else if (v.getId() == R.id.btn_right) {
			goActivity(ActivityMore.class);
			return;
		}

		// Every remaining entry needs a login, so a logged-out tap on any of them opens
		// ActivityLogin instead.
		if (!AutoLogin.isLogin(getActivity())) {
			goActivity(ActivityLogin.class);
			return;
		} else {
			switch (v.getId()) {
			// Nothing follows the switch, so return and break behave the same in these cases.
			case R.id.lilHealthMoney:
				goActivity(ActUserAccount.class);
				return;
			case R.id.tvmyorder:
				goActivity(ActivityUserOrderListNew.class);
				break;
			case R.id.tvMyOrderList:
				goActivity(ActivityMyOrderList.class);
				break;
			case R.id.tvmyEugenic:
				goActivity(ActivityMyTransfer.class);
				break;
			case R.id.tvmyEmr:
				goActivity(ActivityEmrListNew.class);
				break;
			case R.id.tvmyconsult:
				goActivity(ActivityDiscuss.class);
				break;
			case R.id.tvmyKit:
				goActivity(ActivityTemperature.class);
				break;
			case R.id.tvmyCollect:
				goActivity(ActivityUserCollect.class);
				break;
			case R.id.tvmysurvey:
				// The survey page's URL comes from the cached user. The page title reuses the
				// entry's own label text, so renaming the label also renames the page.
				User user = SPUtil.getUserCache(getActivity());
				Bundle bundle = new Bundle();
				bundle.putString("url", user.getPingGuUrl());
				bundle.putString("title", tvMySurvey.getText().toString());
				goActivity(ActivityArticle2.class, bundle);
				return;
			case R.id.tvmyseekHelp:
				goActivity(ActivityUserSeekHelp.class);
				break;
			case R.id.tvmyinbox:
				goActivity(ActivityUserInBox.class);
				break;
			case R.id.tvMyShopCar:
				goActivity(ActivityMyShopCar.class);
				break;
			case R.id.tvmyAttention:
				goActivity(ActivityFavoriteDoctor.class);
				break;
			}
		}
	}

	/**
	 * Builds the login form from the cached credentials and posts it with getAPI. The reply is
	 * handled in onSuccessed, which this class overrides.
	 */
	void getData(User u) {
		RequestParams pams = new RequestParams();
		pams.add("PhoneNumber", u.getMobile());
		pams.add("Password", u.getPassword());
		String clientId = "";
		// ClientId is always sent, as an empty value unless the Umeng push flag is on and a
		// registration id is available.
		if (AppInfo.IsUmeng) {
			clientId = UmengRegistrar.getRegistrationId(getActivity());
		}
		pams.add("ClientId", clientId);

		getAPI("http://api.example/User/Login", pams);
	}

	@Override
	public void onSuccessed(String text) {
		super.onSuccessed(text);
		// An empty reply is ignored. Malformed JSON is caught below and shown as a data-error
		// toast.
		if (!(TextUtils.isEmpty(text))) {
			try {
				Result result = JSON.parseObject(text, Result.class);
				if (!TextUtils.isEmpty(result.getData())) {
					User u = JSON.parseObject(result.getData(), User.class);
					// Only these six profile fields are copied from the server user. The mobile,
					// password and any other cached fields keep their stored values before the
					// merged object is saved.
					user.setBirthday(u.getBirthday());
					user.setHeadPicUrl(u.getHeadPicUrl());
					user.setHealthMoney(u.getHealthMoney());
					user.setIsPerfect(u.getIsPerfect());
					user.setName(u.getName());
					user.setStage(u.getStage());
					SPUtil.saveUserInfo(getActivity(), user);
					updateUser(user);
				}
			} catch (Exception e) {
				showToast(R.string.dataError);
			}

		}
	}
}
