/*
 * Shows the user's profile tab: name, phone, health-coin balance, avatar and tiles leading to
 * orders, cart, records and other screens. Each onResume either shows a logged-out placeholder or
 * draws the cached profile at once and re-sends the stored login to refresh it. onSuccessed merges
 * the refreshed fields into the cached user, saves it back and draws it again. Most tiles require
 * login and route to the login screen otherwise.
 */
package com.dorretro.pns.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.valtaren.valtaren.ui.patient.ActUserAccount;
import com.valtaren.valtaren.ui.patient.ActivityEmrListNew;
import com.valtaren.valtaren.ui.patient.ActivityFavoriteDoctor;
import com.valtaren.valtaren.ui.patient.ActivityMyAddress;
import com.valtaren.valtaren.ui.patient.ActivityMyOrderList;
import com.valtaren.valtaren.ui.patient.ActivityMyShopCar;
import com.valtaren.valtaren.ui.patient.ActivityMyTransfer;
import com.valtaren.valtaren.ui.patient.ActivityUserView;
import com.valtaren.valtaren.util.SPUtil;

import java.text.DecimalFormat;

@SuppressLint("NewApi")
public class FragmentMainMy extends BaseFragment implements View.OnClickListener {
	/**
	 * Cached profile that onSuccessed merges server fields into before saving it back.
	 */
	private User user;

	private LinearLayout llSettings, lilHealthMoney, llMyShopOrder, llMyShopCar, llMyAddress, llMyEmr, llMyOrderInfo, llMyReferral, llMyTemp,
			llMyAttention, llMyCollection, llPinggu, llMyConsult, llMyInbox;
	private TextView tvName, tvPhone, tvMySurvey, tvMoney;
	private ImageButton imgCall;
	private ImageView imgHead;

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(com.valtaren.valtaren.R.layout.fragment_my_layout, container, false);
		initView(root);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// When logged out, the name becomes a login prompt, the phone and coin rows are hidden and
		// the default avatar is shown.
		if (!AutoLogin.isLogin(getActivity())) {
			tvName.setText("请登录");
			tvPhone.setVisibility(View.GONE);
			lilHealthMoney.setVisibility(View.GONE);

			imgHead.setImageDrawable(getResources().getDrawable(com.valtaren.valtaren.R.drawable.default_0));
		} else {
			// The field is refreshed before getData, so the login request uses the current stored
			// credentials and onSuccessed merges into this same instance.
			user = SPUtil.getUserCache(getActivity());
			getData(user);
			// A second cache read into a local variable that shadows the field fills the views
			// right away, before the server refresh arrives.
			User user = SPUtil.getUserCache(getActivity());
			updateUser(user);
		}
	}

	private void initView(View root) {
		llSettings = (LinearLayout) root.findViewById(R.id.ll_settings);
		llSettings.setOnClickListener(this);

		tvName = (TextView) root.findViewById(R.id.tv_my_name);
		tvPhone = (TextView) root.findViewById(R.id.tv_my_phone);

		imgHead = (ImageView) root.findViewById(R.id.iv_my_head);
		tvMoney = (TextView) root.findViewById(R.id.tv_my_coin);
		lilHealthMoney = (LinearLayout) root.findViewById(R.id.ll_health_money);
		lilHealthMoney.setOnClickListener(this);

		RelativeLayout rllEdit = (RelativeLayout) root.findViewById(R.id.rll_edit);
		rllEdit.setOnClickListener(this);

		llMyShopOrder = (LinearLayout) root.findViewById(R.id.ll_my_shop_order);
		llMyShopOrder.setOnClickListener(this);

		llMyShopCar = (LinearLayout) root.findViewById(R.id.ll_my_shop_car);
		llMyShopCar.setOnClickListener(this);

		llMyAddress = (LinearLayout) root.findViewById(R.id.ll_my_address);
		llMyAddress.setOnClickListener(this);

		llMyOrderInfo = (LinearLayout) root.findViewById(R.id.ll_my_order_info);
		llMyOrderInfo.setOnClickListener(this);

		llMyReferral = (LinearLayout) root.findViewById(R.id.ll_my_referral);
		llMyReferral.setOnClickListener(this);

		llMyEmr = (LinearLayout) root.findViewById(R.id.ll_my_emr);
		llMyEmr.setOnClickListener(this);

		llMyTemp = (LinearLayout) root.findViewById(R.id.ll_my_temp);
		llMyTemp.setOnClickListener(this);

		llMyAttention = (LinearLayout) root.findViewById(R.id.ll_my_attention);
		llMyAttention.setOnClickListener(this);

		llMyCollection = (LinearLayout) root.findViewById(R.id.ll_my_collection);
		llMyCollection.setOnClickListener(this);

		llPinggu = (LinearLayout) root.findViewById(R.id.ll_pinggu);
		llPinggu.setOnClickListener(this);

		llMyConsult = (LinearLayout) root.findViewById(R.id.ll_my_consult);
		llMyConsult.setOnClickListener(this);

		llMyInbox = (LinearLayout) root.findViewById(R.id.ll_my_inbox);
		llMyInbox.setOnClickListener(this);

		imgCall = (ImageButton) root.findViewById(R.id.img_call);
		imgCall.setOnClickListener(this);
	}

	void updateUser(User u) {

		tvName.setText(u.getName());
		tvPhone.setText(u.getMobile());
		tvPhone.setVisibility(View.VISIBLE);

		// Pattern "#" prints no decimals, so a fractional balance such as 12.6 is shown as 13.
		DecimalFormat df = new DecimalFormat("#");

		lilHealthMoney.setVisibility(View.VISIBLE);
		tvMoney.setText(df.format(u.getHealthMoney()));

		String url = u.getHeadPicUrl();
		// With no head picture URL the previous image stays in place.
		if (!TextUtils.isEmpty(url)) {
			BaseActivity.loadImage(getActivity(), false, url, imgHead);
		}
	}

	@Override
	public void onClick(View v) {
		// Edit and settings respond whether or not the user is logged in; every other tile sends a
		// logged-out user to the login screen instead.
		if (v.getId() == R.id.rll_edit) {
			if (AutoLogin.isLogin(getActivity())) {


                goActivity(ActivityUserView.class);
			} else {
				goActivity(ActivityLogin.class);
			}
		}  else if (v.getId() == R.id.ll_settings) {
				goActivity(ActivityMore.class);
			} else if (!AutoLogin.isLogin(getActivity())) {
			goActivity(ActivityLogin.class);
		} else {
			switch (v.getId()) {
			case R.id.ll_health_money:
				goActivity(ActUserAccount.class);
				break;
			case R.id.ll_my_shop_order:// 商品订单
				goActivity(ActivityMyOrderList.class);
				break;
			case R.id.ll_my_shop_car:// 购物车
				goActivity(ActivityMyShopCar.class);
				break;
			case R.id.ll_my_address:
				// Passes the caller's name under "from" to ActivityMyAddress.
				Bundle bundle = new Bundle();
					bundle.putString("from", "FragmentMainMy");
					goActivity(ActivityMyAddress.class, bundle);
				break;
			case R.id.ll_my_order_info:
					goActivity(ActivityUserOrderListNew.class);
				break;
			case R.id.ll_my_referral:
				goActivity(ActivityMyTransfer.class);
				break;
			case R.id.ll_my_emr:
				goActivity(ActivityEmrListNew.class);
				break;
			case R.id.ll_my_temp:
				goActivity(ActivityTemperature.class);
				break;
			case R.id.ll_my_attention:
				goActivity(ActivityFavoriteDoctor.class);
				break;
			case R.id.ll_my_collection:
				goActivity(ActivityUserCollect.class);
				break;
			case R.id.ll_my_consult:// 我的咨询
				goActivity(ActivityDiscuss.class);
				break;
			case R.id.ll_my_inbox:// 收件箱
				goActivity(ActivityUserInBox.class);
				break;
			case R.id.ll_pinggu:
				// Reads the assessment URL from a fresh cache read rather than the field and opens
				// it in ActivityArticle2 with a fixed title.
				User user = SPUtil.getUserCache(getActivity());
				Bundle temp = new Bundle();
				temp.putString("url", user.getPingGuUrl());
				temp.putString("title", "健康评估");
				goActivity(ActivityArticle2.class, temp);
				break;
			case R.id.img_call:
				// ACTION_DIAL only opens the dialer with the number filled in. The user still
				// places the call, so no call permission is needed.
				String phoneNumber = "400-0000000";
				Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
				startActivity(dialIntent);
				break;

			default:
				break;
			}

		}

	}

	/**
	 * Re-sends the stored mobile and password to the login endpoint to fetch a fresh profile;
	 * onSuccessed below handles the reply.
	 */
	void getData(User u) {
		RequestParams params = new RequestParams();
		params.add("PhoneNumber", u.getMobile());
		params.add("Password", u.getPassword());
		// ClientId is the Umeng registration id when AppInfo.IsUmeng is set, otherwise an empty
		// string.
		String clientId = "";
		if (AppInfo.IsUmeng) {
			clientId = UmengRegistrar.getRegistrationId(getActivity());
		}
		params.add("ClientId", clientId);

		getAPI("http://api.healthapp.example/User/Login", params);
	}

	@Override
	public void onSuccessed(String text) {
		super.onSuccessed(text);
		if (!TextUtils.isEmpty(text)) {
			try {
				Result result = JSON.parseObject(text, Result.class);
				// Only six profile fields are copied onto the cached user, so mobile, password and
				// other locally stored values survive the merge. Empty data leaves everything
				// unchanged.
				if (!TextUtils.isEmpty(result.getData())) {
					User u = JSON.parseObject(result.getData(), User.class);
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
				// Any parse or merge error ends with a data error toast instead of a view update.
				showToast(com.valtaren.valtaren.R.string.dataError);
			}
		}
	}

}
