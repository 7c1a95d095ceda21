/*
 * Shows one doctor's profile and lets the user follow, praise, send gifts to and book with that
 * doctor. onCreate takes the doctor passed in the intent, builds the views and asks the server for
 * the full record. onSuccessed then swaps in the fetched Doctor and calls updateView, which fills
 * the header and hospitals and hands the schedule list to update(). Follow and praise each send a
 * request through accesUrl, and the screen changes only when the server returns result "1". The
 * tags on the buttons record the current follow and praise state between calls.
 */
package com.valtaren.valtaren.ui.doctor;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.AutoLogin;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.MyApplication;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.baidumap.ActivityBaiduMap;
import com.valtaren.valtaren.baidumap.HospitalLocationInfo;
import com.valtaren.valtaren.event.AttentionUpdateEvent;
import com.valtaren.valtaren.event.CollectArticle;
import com.valtaren.valtaren.event.EventUpdateHome;
import com.valtaren.valtaren.model.AppInfo;
import com.valtaren.valtaren.model.Doctor;
import com.valtaren.valtaren.model.Favorite;
import com.valtaren.valtaren.model.Hospital;
import com.valtaren.valtaren.model.ModuleType;
import com.valtaren.valtaren.model.Order;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.model.UserType;
import com.valtaren.valtaren.ui.ActivityGiftList;
import com.valtaren.valtaren.ui.ActivityLogin;
import com.valtaren.valtaren.ui.ActivitySeeDoctor;
import com.valtaren.valtaren.ui.ActivityUserOrder;
import com.valtaren.valtaren.util.LogUtil;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;
import com.ypy.eventbus.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ActivityDoctorDetail extends BaseActivity {

	/**
	 * Time of the last click that onClick accepted. Starting at 0 means the very first click
	 * always passes the 2000 ms gate.
	 */
	private long firstTime = 0;
	TextView tvConcern;
	TextView tvPraise;
	TextView tvGift;
	TextView tvDoctor, tvJobCaste;
	ImageView imgDoctor;
	LinearLayout lil_Hospitals;
	LinearLayout lil_Orders;
	LinearLayout lil_Zuozhen;
	TextView tvDirZuozhen;
	Button btnBrief;//医生简介
	Button btnSeeDoctor;
	Button btnClassroom;
	Button btnDiscuss;
	Doctor doctor;
	/**
	 * Schedule slots drawn into lil_Orders. updateView replaces this list with the doctor's
	 * orders, and onResume patches single entries in it.
	 */
	List<Order> Orders = new ArrayList<Order>();
	/* 关注 */
	Button btnAttention;
	Button btnPraise;
	Button btnGift;
	Button btnReceiveGifts;
	/**
	 * The receiver is registered first so the screen can be closed at any point. findViewById must
	 * run before the request, because the response handler fills those views. The intent's doctor
	 * only has to supply the id; the fetched record replaces it in onSuccessed.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_detail);
		registerBoradcastReceiver();
		doctor = (Doctor) getIntent().getSerializableExtra("doctor");
		findViewById();
		User user = SPUtil.getUserCache(context);
		RequestParams params = new RequestParams();
		params.add("DoctorId", doctor.getDoctorId());
		params.add("UserId",user.getUserId());
		params.add("UserType",user.getUserType()+"");
		getAPI("http://api.healthapp.example/Doctor/Get", params);
	}
	/**
	 * Closes this screen when a broadcast arrives whose action is the simple name of
	 * ActivityUserOrder, the booking screen this page opens.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ActivityUserOrder.class.getSimpleName())) {
				finish();
			}
		}
	};
	/**
	 * Paired with the unregisterReceiver call in onDestroy. Registering twice without that call
	 * would leave a receiver behind.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ActivityUserOrder.class.getSimpleName());
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * setTitle runs before the inherited tvTitle and btnRight are used. Most buttons send their
	 * clicks to this activity's onClick; the clinic header has its own listener.
	 */
	void findViewById() {
		setTitle();
		tvTitle.setText(R.string.doctordetail);
		btnRight.setVisibility(View.GONE);
		tvConcern = (TextView) findViewById(R.id.tvConcern);

		tvPraise = (TextView) findViewById(R.id.tvPraise);
		tvGift = (TextView) findViewById(R.id.tvGift);
		imgDoctor = (ImageView) findViewById(R.id.imgDoctor);
		tvJobCaste = (TextView) findViewById(R.id.tvJobCaste);
		tvDoctor = (TextView) findViewById(R.id.tvDoctor);
		lil_Hospitals = (LinearLayout) findViewById(R.id.lil_Hospitals);
		lil_Orders = (LinearLayout) findViewById(R.id.lil_Orders);

		btnDiscuss = (Button) findViewById(R.id.btnDiscuss);

		btnBrief = (Button) findViewById(R.id.btnBrief);
		btnSeeDoctor = (Button) findViewById(R.id.btnSeeDoctor);
		btnClassroom = (Button) findViewById(R.id.btnClassroom);
		btnAttention = (Button) findViewById(R.id.btn_attention);
		btnPraise = (Button) findViewById(R.id.btn_praise);
		btnGift = (Button) findViewById(R.id.btn_gift);
		btnReceiveGifts = (Button) findViewById(R.id.btn_gifts);
		lil_Zuozhen = (LinearLayout) findViewById(R.id.lil_zuozhen);
		tvDirZuozhen = (TextView) findViewById(R.id.tv_dir_zuozhen);

		btnClassroom.setOnClickListener(this);
		
		btnSeeDoctor.setOnClickListener(this);
		btnBrief.setOnClickListener(this);
		btnDiscuss.setOnClickListener(this);
		
		btnReceiveGifts.setOnClickListener(this);

		btnAttention.setOnClickListener(this);
		// Shows or hides the hospital list based on whether it is on screen right now, and flips
		// the arrow to match.
		lil_Zuozhen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lil_Hospitals.isShown()) {
					lil_Hospitals.setVisibility(View.GONE);
					tvDirZuozhen.setText("▲");
				} else {
					lil_Hospitals.setVisibility(View.VISIBLE);
					tvDirZuozhen.setText("▼");
				}
			}
		});

		btnPraise.setOnClickListener(this);
		btnGift.setOnClickListener(this);
	}

	/**
	 * Runs once per successful fetch. The first hospital supplies the summary line, and its
	 * department is cut at the first underscore, so "A_B" shows as "A". Button tags are set only
	 * when the flag is 1. A null tag is later read as not followed or not praised.
	 */
	void updateView() {
		tvDoctor.setText(doctor.getName());
		tvJobCaste.setText(doctor.getJobCaste());
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		BaseActivity.loadImage(context, false, doctor.getHeadPicUrl(), imgDoctor);

		TextView tvspecialty1 = (TextView) findViewById(R.id.tvspecialty1);
		TextView tvSpecialty = (TextView) findViewById(R.id.tvSpecialty);

		// A null hospital list is turned into an empty one, so the size check and the loop below
		// simply do nothing.
		List<Hospital> hospitals = doctor.getHospitals() == null ? new ArrayList<Hospital>() : doctor.getHospitals();
		if (hospitals.size() > 0) {
			Hospital hp = hospitals.get(0);
			tvspecialty1.setText(hp.getName());
			tvSpecialty.setText(hp.getDoctorDepartment().split("_")[0]);
		}

		if (doctor.getIsAttention() == 1) {
			btnAttention.setText("已关注");
			btnAttention.setTag(1);
		}
		if (doctor.getIsFavour() == 1) {
			btnPraise.setText("已点赞");
			btnPraise.setTag(1);
		}

		tvConcern.setText(doctor.getAttentionNum() + "");
		tvPraise.setText(doctor.getPraiseNumber() + "");
		tvGift.setText(doctor.getReceivedGiftNum() + "");
		// Every hospital row opens ActivitySeeDoctor with the same doctor, whichever row is
		// tapped.
		for (int i = 0; i < hospitals.size(); i++) {

			Hospital h = hospitals.get(i);

			// The row is inflated with lil_Hospitals as parent but not attached, so its layout
			// params apply. addView then attaches it once.
			View rll = inflater.inflate(R.layout.activity_doctor_detail_item, lil_Hospitals, false);
			TextView tv1 = (TextView) rll.findViewById(R.id.tvhospital);
			tv1.setText(h.getName());

			TextView tv2 = (TextView) rll.findViewById(R.id.tvSpecialty);
			tv2.setText(h.getDoctorDepartment());
			rll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("doctor", doctor);
						goActivity(ActivitySeeDoctor.class, bundle);
					}
				});
			lil_Hospitals.addView(rll);
		}

		// Called from updateView and again from every onResume, so the list is rebuilt from Orders
		// each time.
		Orders = doctor.getOrders();
		update();
	}

	/**
	 * Clears the list first, so calling this again never adds duplicate rows.
	 */
	void update() {
		lil_Orders.removeAllViews();
		for (int i = 0; i < Orders.size(); i++) {
			final Order o = Orders.get(i);

			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rll = inflater.inflate(R.layout.activity_doctor_detail_item, lil_Orders, false);
			// If the user is not logged in, the tap opens login. In the patient app it opens
			// booking with this slot and doctor. Otherwise the row turns itself unclickable.
			rll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!AutoLogin.isLogin(context)) {
						goActivity(ActivityLogin.class);
					} else if(AppInfo.AppType==UserType.patient.value()){
						Bundle bundle = new Bundle();
						bundle.putSerializable("Order", o);
						bundle.putSerializable("doctor", doctor);
						goActivity(ActivityUserOrder.class, bundle);
					} else {
						v.setClickable(false);
					}
				}
			});
			TextView tv1 = (TextView) rll.findViewById(R.id.tvhospital);
			tv1.setText(o.getTitle());
			TextView tv2 = (TextView) rll.findViewById(R.id.tvSpecialty);
			TextView tv_healthy_money = (TextView) rll.findViewById(R.id.tv_healthy_money);
			// The default label applies when no slots remain, and in that case the row is also
			// made unclickable. When slots remain, the count is shown along with the health coin
			// price, formatted with no decimals, so 12.6 shows as "13".
			String tit = "约满";
			if (o.getRemainCount() > 0) {
				tit = o.getRemainCount() + "个可预约号源";
				tv2.setTextColor(getResources().getColor(R.color.attention));
				DecimalFormat df = new DecimalFormat("0");
				String money = df.format(o.getHealthMoney());
				tv_healthy_money.setText("健康币:" + money);
				tv_healthy_money.setVisibility(View.VISIBLE);
			} else {
				rll.setClickable(false);
			}

			// These checks run after the remaining-count branch, so a stopped slot or a stopped
			// doctor always overrides the count. The row is disabled and the price hidden, even if
			// slots remain.
			if (o.getIsStop().equals("1")) {
				tit = "已停诊";
				rll.setClickable(false);
				tv2.setTextColor(getResources().getColor(R.color.gray));
				tv_healthy_money.setVisibility(View.GONE);
			}
			if (doctor.getIsStop().equals("1")) {
				tit = "已停诊";
				rll.setClickable(false);
				tv2.setTextColor(getResources().getColor(R.color.gray));
				tv_healthy_money.setVisibility(View.GONE);
			}

			tv2.setText(tit);

			TextView t3 = (TextView) rll.findViewById(R.id.tvAddress);
			t3.setVisibility(View.VISIBLE);
			t3.setText(o.getHospital());

			lil_Orders.addView(rll);
		}
	}
	/**
	 * Handles the doctor fetch started in onCreate. Any result other than "1" shows a server error
	 * and keeps the intent's doctor. Parse exceptions are only printed.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onSuccessed(String text) {
		super.onSuccessed(text);
		try {
			Result result = JSON.parseObject(text, Result.class);
			if (!result.getResult().equalsIgnoreCase("1")) {
				showToast(R.string.serverError);
			} else {
				doctor = JSON.parseObject(result.getData(), Doctor.class);
				updateView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Ignores clicks that come within 2000 ms of the last accepted one. For example, if a
		// click at t=1000 is accepted, a click at t=2500 is dropped (1500 ms later) and one at
		// t=3100 passes (2100 ms later).
		if (System.currentTimeMillis() - firstTime > 2000) {
			firstTime = System.currentTimeMillis();
			// The back button is checked before the doctor null check, so it works even before
			// data loads.
			if (v.getId() == R.id.btn_left) {
				finish();
			}
			// Every action below reads doctor, so no action runs until a doctor is present.
			if (doctor == null)
				return;
			Bundle bundle;
			switch (v.getId()) {
			case R.id.btnBrief:// 简介
				bundle = new Bundle();
				bundle.putSerializable("doctor", doctor);
				goActivity(ActivityDoctorBrief.class,bundle);
				break;
			case R.id.btnClassroom:
				bundle = new Bundle();
				bundle.putSerializable("doctor", doctor);
				goActivity(ActivityDocterClassroom.class,bundle);
				break;
			case R.id.btnSeeDoctor:
				goToMapActivity();
				break;
			case R.id.btnDiscuss:
				bundle = new Bundle();
				bundle.putString("DoctorId", doctor.getDoctorId());
				goActivity(ActivityDiscussList.class, bundle);
				break;
			case R.id.btn_gifts://收到的礼物
				bundle = new Bundle();
				bundle.putString("DoctorId", doctor.getDoctorId());
				bundle.putString("title", getResources().getString(R.string.receiveGifts));
				goActivity(MyGiftList.class, bundle);
				break;
			case R.id.btn_attention://关注
				attention();
				break;
			case R.id.btn_praise://赞
				praise();
				break;
			case R.id.btn_gift://送礼
				gift();
				break;
			case R.id.btn_left:
				finish();
				break;
			}
		}
	}
	//跳转到地图页面
	private void goToMapActivity(){
		// The list is final because the dialog listener captures it, and "which" indexes into this
		// same list to find the chosen hospital id.
		final List<Hospital> hospitals = doctor.getHospitals() == null ? new ArrayList<Hospital>() : doctor.getHospitals();
		String[] hosStr = new String[hospitals.size()];
		for(int i = 0; i < hosStr.length;i++){
			hosStr[i] = hospitals.get(i).getName();
		}
		// Picking a hospital fetches its location, with an 8 second timeout. A parsed result opens
		// the map with its coordinates, city and name. An empty response just closes the progress
		// dialog, and a parse failure shows a no-navigation-info toast.
		new AlertDialog.Builder(this).setTitle("请选择就诊医院").setItems(hosStr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDialog();
				RequestParams params = new RequestParams();
				params.put("gettype", "single");
				params.put("hpid", hospitals.get(which).getHospitalId());
				AsyncHttpClient httpClient = new AsyncHttpClient();
				httpClient.setTimeout(8000);
				httpClient.get("http://cms.healthapp.example/api/gethospital.ashx", params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String s) {
						dismissDialog();
						String TAG = "FragmentMainHome2New";
						LogUtil.getInstance().i(TAG, "onSuccess:" + s);
						if (!TextUtils.isEmpty(s)) {
							try {
								HospitalLocationInfo info = JSON.parseObject(s, HospitalLocationInfo.class);
								if (info != null) {
									Intent intent = new Intent(ActivityDoctorDetail.this, ActivityBaiduMap.class);
									intent.putExtra("latitude", info.getLatitude());
									intent.putExtra("longitude", info.getLongitude());
									intent.putExtra("city", info.getCity());
									intent.putExtra("hospitalName", info.getName());
									startActivity(intent);
								}
							} catch (Exception e) {
								LogUtil.getInstance().e(TAG, e.getMessage());
								showToast("暂无该医院导航信息");
							}
						}
					}
					
					@Override
					public void onFailure(Throwable throwable, String s) {
						dismissDialog();
						LogUtil.getInstance().e("response", "fail");
						onFailured(s);
						showToast("获取医院数据失败，请检查网络是否正常");
					}
				});
			}
		}).show();
	}

	/** 操作web前期准备 */
	void accesUrl(String url, RequestParams pams, AsyncHttpResponseHandler handler) {
		User user = SPUtil.getUserCache(context);
		if (TextUtils.isEmpty(user.getUserId()) || "0".equals(user.getUserId())) {
			showToast("请先登录");
			return;
		}

		if (!NetworkUitls.getInstance().isNetworkConnected(context)) {
			showToast("请连接网络");
			return;
		}

		User u = SPUtil.getUserCache(context);
		pams.add("UserId", u.getUserId());
		pams.add("ObjectId", doctor.getDoctorId());
		pams.add("ModuleType", ModuleType.doctor.value() + "");
		pams.add("UserType", u.getUserType() + "");
		pams.add("Password", u.getPassword());

		AsyncHttpClient httpclient = new AsyncHttpClient();
		httpclient.setTimeout(1 * 60 * 1000);
		httpclient.get(url, pams, handler);
	}

	/** 关注后的处理 */
	void afterUserAttention() {
		// Relies on tvConcern holding a plain integer, as set by updateView and by the lines
		// below.
		int n = Integer.parseInt((String) tvConcern.getText());
		Object object = btnAttention.getTag();
		User user = SPUtil.getUserCache(this);

		if (object != null && object.toString().equals("1")) {
			doctor.setAttentionNum(n - 1);
			tvConcern.setText((n - 1) + "");
			btnAttention.setTag(0);
			btnAttention.setText("关注");
			EventBus.getDefault().post(new CollectArticle(doctor.getDoctorId()));
			showToast("取消关注");
			user.setFavoriteDoctorId("");
			SPUtil.saveUserInfo(this, user);
			EventBus.getDefault().post(new EventUpdateHome(""));
		} else {
			btnAttention.setTag(1);
			btnAttention.setText("已关注");
			tvConcern.setText((n + 1) + "");
			doctor.setAttentionNum(n + 1);
			showToast("关注成功");
			user.setFavoriteDoctorId(doctor.getDoctorId());
			SPUtil.saveUserInfo(this, user);
			EventBus.getDefault().post(new EventUpdateHome(doctor.getDoctorId()));
		}
		// Posted on both branches, so follow and unfollow both send this event.
		EventBus.getDefault().post(new AttentionUpdateEvent());
		
	}

	/** 点赞后的处理 */
	void afterUserPraise() {
		int n = Integer.parseInt((String) tvPraise.getText());
		Object object = btnPraise.getTag();

		if (object != null && object.toString().equals("1")) {
			tvPraise.setText((n - 1) + "");
			doctor.setPraiseNumber(n - 1);
			btnPraise.setTag(0);
			btnPraise.setText("点赞");
			showToast("取消点赞");
		} else {
			btnPraise.setTag(1);
			btnPraise.setText("已点赞");
			tvPraise.setText((n + 1) + "");
			doctor.setPraiseNumber(n + 1);
			showToast("点赞成功");
		}
	}

	/** 关注或取消关注 */
	void attention() {
		RequestParams pams = new RequestParams();
		pams.add("Type", Favorite.attention.value() + "");
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@SuppressWarnings("unused")
			@Override
			public void onSuccess(String content) {
				// Calls BaseActivity's onSuccessed directly, not this class's override. That stops
				// the favorite response from being parsed as a Doctor and reloading the view.
				// Exceptions are swallowed, so a malformed reply leaves the screen as it was.
				ActivityDoctorDetail.super.onSuccessed(content);
				try {
					Result r = JSON.parseObject(content, Result.class);
					if (r.getResult().equals("1"))
						afterUserAttention();
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(Throwable error,String content) {
				onFailured(content);
				showToast(R.string.serverError);
			}
		};

		Object object = btnAttention.getTag();
		if (object != null && object.toString().equals("1")) {
			accesUrl("http://api.healthapp.example/Favorite/UnFavorite", pams, handler);
		} else {
			accesUrl("http://api.healthapp.example/V2/Favorite/Favorite", pams, handler);
		}
	}

	/** 赞或取消赞 */
	void praise() {
		RequestParams pams = new RequestParams();
		pams.add("Type", Favorite.praise.value() + "");
		LogUtil.getInstance().i("Type", Favorite.praise.value() + "");
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@SuppressWarnings("unused")
			@Override
			public void onSuccess(String content) {
				ActivityDoctorDetail.super.onSuccessed(content);
				try {
					Result r = JSON.parseObject(content, Result.class);
					if (r.getResult().equals("1"))
						afterUserPraise();
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(Throwable error,String content) {
				onFailured(content);
				showToast(content);
			}
		};

		Object object = btnPraise.getTag();
		if (object != null && object.toString().equals("1")) {
			accesUrl("http://api.healthapp.example/Favorite/UnFavorite", pams, handler);
		} else {
			accesUrl("http://api.healthapp.example/V2/Favorite/Favorite", pams, handler);
		}
	}

	/** 送礼 */
	void gift() {
		User u = SPUtil.getUserCache(context);
		String uid = u.getUserId();
		if (TextUtils.isEmpty(uid) || uid.equals("0"))
			showToast("请先登录");
		else {
			if(AppInfo.AppType!=UserType.patient.value()){
				showToast("您使用的是医生版app，不能送礼");
			}else{
				Intent intent = new Intent(context, ActivityGiftList.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("doctor", doctor);
				intent.putExtras(bundle);
				startActivityForResult(intent, 2);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 2) {
				// 送礼成功后累加礼物数
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					int result = bundle.getInt("gift");
					String gift = (String) tvGift.getText();
					result = result + Integer.parseInt(gift);
					tvGift.setText(result + "");
					doctor.setReceivedGiftNum(result);
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MyApplication app = (MyApplication) getApplication();
		if(app.map.containsKey("Order") && Orders!=null){
			Order temp = (Order) app.map.get("Order");
			for(int i=0;i<Orders.size();i++){
				Order o = Orders.get(i);
				if(o.getOrderScheduleId().equals(temp.getOrderScheduleId())){
					Orders.set(i, temp);
					break;
				}
			}
		}
		update();
		app.map.remove("Order");
	}
	
}
