package com.valtaren.valtaren.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.alibaba.fastjson.JSON;
import com.dorretro.pns.activity.ActivityChatRoom;
import com.dorretro.pns.event.ChatMessageReceivedEvent;
import com.dorretro.pns.model.Message;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.BaseFragment;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.TempData;
import com.valtaren.valtaren.baidumap.ActivityBaiduMap;
import com.valtaren.valtaren.baidumap.HospitalLocationInfo;
import com.valtaren.valtaren.bmob.Notification;
import com.valtaren.valtaren.event.AttentionEvent;
import com.valtaren.valtaren.event.AttentionUpdateEvent;
import com.valtaren.valtaren.event.CollectArticle;
import com.valtaren.valtaren.event.EventUpdateHome;
import com.valtaren.valtaren.event.ItemRefreshEvent;
import com.valtaren.valtaren.model.Doctor;
import com.valtaren.valtaren.model.Favorite;
import com.valtaren.valtaren.model.Hospital;
import com.valtaren.valtaren.model.ModuleType;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.ui.doctor.ActivityDoctorBrief;
import com.valtaren.valtaren.ui.doctor.ActivityDoctorNotifications;
import com.valtaren.valtaren.ui.patient.ActivityDoctorAlienDetail;
import com.valtaren.valtaren.ui.patient.ActivityEmrListNew;
import com.valtaren.valtaren.util.LogUtil;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;
import com.valtaren.valtaren.view.CircleImageView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class FragmentMainHome2New extends BaseFragment {
	public static final int[] DOCTOR_MAIN_SRC = { R.drawable.doctor_main_order, R.drawable.doctor_main_consult, R.drawable.doctor_main_navi,
			R.drawable.doctor_main_example, R.drawable.doctor_main_emr, R.drawable.doctor_main_live };
	public static final String[] DOCTOR_MAIN_TEXT = {"在线预约", "在线咨询", "就诊导航", "治愈案例", "病历夹", "在线直播" };
	public static final int DOCTOR_MAIN_ORDER = 0;
	public static final int DOCTOR_MAIN_CONSULT = 1;
	public static final int DOCTOR_MAIN_NAVI = 2;
	public static final int DOCTOR_MAIN_EXAMPLE = 3;
	public static final int DOCTOR_MAIN_EMR = 4;
	public static final int DOCTOR_MAIN_LIVE = 5;

	private SwipeRefreshLayout swipeRefreshLayout;
	private Doctor doctor;
	private String doctorId;
	private TextView tvTitle;
	private TextView tvAttentionNum;
	private CircleImageView imgHead;
	private TextView tvDoctorName;
	private TextView tvDoctorTitle;
	private TextView tvGoodAt;
	private RelativeLayout rlDoctorDetail; // 医生简介
	private RelativeLayout rlDoctorAttention; // 关注
	private RelativeLayout rlDoctorNotification; // 公告
	private LinearLayout lilOperations;

	private TextView tvAttention;
	private int width;
	private int height;
	private RelativeLayout rlDoctorInfo;
	private long firstTime = 0;
	private TextView tvUnReadCount;
	private HospitalLocationInfo info;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EventBus.getDefault().register(this);
		// 获取屏幕宽高
		WindowManager wm = this.getActivity().getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View resultview = inflater.inflate(R.layout.fragment_main_home2_new, null, false);
		findViewById(resultview);
		return resultview;
	}

	public void onEvent(Object object) {
		if (object != null && object instanceof ChatMessageReceivedEvent && doctor != null) {
			updateMessageCount();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (doctor != null) {
			updateMessageCount();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void findViewById(View view) {
		// 初始化元素
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvAttentionNum = (TextView) view.findViewById(R.id.tvAttentionNum);
		imgHead = (CircleImageView) view.findViewById(R.id.imgHead);
		tvDoctorName = (TextView) view.findViewById(R.id.tvName);
		tvDoctorTitle = (TextView) view.findViewById(R.id.tvDoctorTitle);
		tvGoodAt = (TextView) view.findViewById(R.id.tvGoodAt);
		rlDoctorDetail = (RelativeLayout) view.findViewById(R.id.rlDoctorBrief);
		rlDoctorAttention = (RelativeLayout) view.findViewById(R.id.rlDoctorAttention);
		rlDoctorNotification = (RelativeLayout) view.findViewById(R.id.rlDoctorNotification);
		lilOperations = (LinearLayout) view.findViewById(R.id.lilOperations);
		tvAttention = (TextView) view.findViewById(R.id.tvAttention);
		rlDoctorInfo = (RelativeLayout) view.findViewById(R.id.rlDoctorInfo);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getData();
			}
		});

		// 初始化事件
		rlDoctorDetail.setOnClickListener(this);
		rlDoctorAttention.setOnClickListener(this);
		rlDoctorNotification.setOnClickListener(this);
		rlDoctorInfo.setOnClickListener(this);
		updateOperation();

		getData();
	}

	// 获取数据
	private void getData() {
		User user = SPUtil.getUserCache(getActivity());
		RequestParams params = new RequestParams();
		if (TextUtils.isEmpty(doctorId) || doctorId.equals("0")) {
			doctorId = user.getFavoriteDoctorId();
			params.add("DoctorId", doctorId);
		} else {
			params.add("DoctorId", doctorId);
		}
		params.add("UserId", user.getUserId());
		params.add("UserType", "" + user.getUserType());

		if (!NetworkUitls.getInstance().isNetworkConnected(getActivity())) {
			dismissDialog();
			swipeRefreshLayout.setRefreshing(false);
		} else {
			AsyncHttpClient httpclient = new AsyncHttpClient();
			httpclient.setTimeout(60000);
			httpclient.get("http://api.clinic.example/Doctor/Get", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					if (swipeRefreshLayout.isRefreshing()) {
						swipeRefreshLayout.setRefreshing(false);
					}
					onSuccessed(content);

					// doctor/get 接口的 data 直接解析为 Doctor
					try {
						Result result = JSON.parseObject(content, Result.class);
						if (!result.getResult().equalsIgnoreCase("1")) {
							showToast(R.string.serverError);
						} else {
							doctor = JSON.parseObject(result.getData(), Doctor.class);
							TempData.doctorName = doctor.getName();

							getNotifications();
							//更新定位的全局信息
							if (doctor.getHospitals() != null) {
								TempData.hospitals.clear();
								TempData.hospitals.addAll(doctor.getHospitals());
							}
							updateView();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(Throwable error, String content) {
					onFailured(content);
					if (swipeRefreshLayout.isRefreshing()) {
						swipeRefreshLayout.setRefreshing(false);
					}
					LogUtil.getInstance().d("结束", "" + System.currentTimeMillis());
				}
			});
		}
	}

	// 刷新界面，将doctor中的数据展现到界面上
	private void updateView() {
		tvTitle.setText(doctor.getName() + "医生工作室");

		tvAttentionNum.setText(doctor.getAttentionNum() + "");
		tvDoctorName.setText(doctor.getName());
		tvDoctorTitle.setText(doctor.getJobCaste());
		tvGoodAt.setText("擅长：" + doctor.getSpecialty());
		String urlString = doctor.getHeadPicUrl();
		if (!TextUtils.isEmpty(urlString) && urlString.startsWith("/")) {
			urlString = urlString.substring(1);
			urlString = "http://www.clinic.example/" + urlString;
		}
		BaseActivity.loadImage(getActivity(), false, urlString, imgHead);

		if (doctor.getIsAttention() == 1) {
			tvAttention.setText("已关注");
			rlDoctorAttention.setTag(1);
			rlDoctorAttention.setVisibility(View.GONE);

			Drawable left = getResources().getDrawable(R.drawable.doctor_attention);
			left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
			tvAttention.setCompoundDrawables(left, null, null, null);
		}
		
		updateMessageCount();
	}

	// 固定的六个按钮
	private void updateOperation() {
		LinearLayout.LayoutParams linearLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ViewGroup.LayoutParams itemParams = new ViewGroup.LayoutParams(width / 3, width / 3);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (int i = 0; i < 2; i++) { // i为行
			LinearLayout linearLayout = new LinearLayout(getActivity());
			linearLayout.setLayoutParams(linearLP);
			for (int j = 0; j < 3; j++) { // j为列
				@SuppressLint("InflateParams")
				LinearLayout item = (LinearLayout) inflater.inflate(R.layout.doctor_operation_item, null);
				item.setLayoutParams(itemParams);
				ImageView img = (ImageView) item.findViewById(R.id.img);
				TextView tv = (TextView) item.findViewById(R.id.tvOpName);

				int index = i * 3 + j;
				item.setId(index);
				img.setImageResource(DOCTOR_MAIN_SRC[index]);
				tv.setText(DOCTOR_MAIN_TEXT[index]);
				
				if (DOCTOR_MAIN_TEXT[index].equals("在线咨询")) {
					tvUnReadCount = (TextView) item.findViewById(R.id.tv_unread_count);
				}
				item.setOnClickListener(this);

				linearLayout.addView(item);
			}
			lilOperations.addView(linearLayout);
		}
	}

	private void updateMessageCount() {
		int count = DataSupport.where("userId = ? and isRead = '0'", "doctor-" + doctor.getDoctorId()).count(Message.class);
		if (count == 0) {
			tvUnReadCount.setVisibility(View.GONE);
		} else {
			tvUnReadCount.setText("" + count);
			tvUnReadCount.setVisibility(View.VISIBLE);
		}
	}
	
	private void getNotifications(){
		int lastNumber = new SPUtil(getActivity(),"userobject01").getSPInt("notificationNumber");
		
		BmobQuery<Notification> query = new BmobQuery<Notification>();
        query.addWhereEqualTo("doctorId", doctor.getDoctorId());
        query.addWhereGreaterThan("number", lastNumber);
        query.setLimit(100);
        query.order("-number");
        query.findObjects(new FindListener<Notification>() {
            @Override
            public void done(List<Notification> notifications, BmobException exception) {
                if(exception==null){
                	int len = notifications.size();
                	for(int i=0;i<len;i++){
                		Notification notification = notifications.get(i);
                		if(notification.getStyle().equals("short")){
                			new AlertDialog.Builder(getActivity())      
                            .setTitle(notification.getTitle())      
                            .setMessage(notification.getMessage())      
                            .setPositiveButton("知道了", null)      
                            .show();     
                		} else if(notification.getStyle().equals("long")){
                			String[] data=notification.getMessage().split(";");    //字符串分割
                			new AlertDialog.Builder(getActivity())      
                            .setTitle(notification.getTitle())      
                            .setItems(data, null)  
                            .setPositiveButton("知道了", null)      
                            .show();     
                		}
                	}
                	
                	if (len > 0) {
                		new SPUtil(getActivity(),"userobject01").setSPInt("notificationNumber", notifications.get(0).getNumber());
                	}
                }
            }
        });
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getDoctorId() {
		return this.doctorId;
	}

	@Override
	public void onClick(View v) {
		if (doctor == null) {
			return;
		}
		
		Bundle bundle;
		Intent intent;
		switch (v.getId()) {
		case FragmentMainHome2New.DOCTOR_MAIN_ORDER:
			bundle = new Bundle();
			bundle.putSerializable("doctor", doctor);
			goActivity(ActivityDoctorOrderList.class, bundle);
			break;
		case FragmentMainHome2New.DOCTOR_MAIN_CONSULT:
			bundle = new Bundle();
			bundle.putSerializable("doctor", doctor);
			intent = new Intent(getActivity(), ActivityChatRoom.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case FragmentMainHome2New.DOCTOR_MAIN_NAVI:
			goToMapActivity();
			break;
		case FragmentMainHome2New.DOCTOR_MAIN_EXAMPLE:
			intent = new Intent(getActivity(), ActivityCases.class);
			intent.putExtra("doctorId", doctor.getDoctorId());
			startActivity(intent);
			break;
		case FragmentMainHome2New.DOCTOR_MAIN_EMR:
			goActivity(ActivityEmrListNew.class);
			break;
		case FragmentMainHome2New.DOCTOR_MAIN_LIVE: // doctor Live
			intent = new Intent(getActivity(), ActivityLiveAndVodNew.class);
			intent.putExtra("doctorId", doctor.getDoctorId());
			getActivity().startActivity(intent);
			break;
		case R.id.rlDoctorBrief:
		case R.id.rlDoctorInfo:
			bundle = new Bundle();
			bundle.putSerializable("doctor", doctor);
			goActivity(ActivityDoctorBrief.class, bundle);
			break;
		case R.id.rlDoctorAttention:
			attention();
			break;
		case R.id.rlDoctorNotification:
			intent = new Intent(getActivity(), ActivityDoctorNotifications.class);
			intent.putExtra("doctorId", doctor.getDoctorId());
			startActivity(intent);
			break;
		}
	}

	void attention() {
		RequestParams params = new RequestParams();
		params.add("Type", "" + Favorite.attention.value());

		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				onSuccessed(content);
				try {
					Result r = JSON.parseObject(content, Result.class);
					if (!r.getResult().equals("1")) {
						return;
					}
					afterUserAttention();

				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				onFailured(content);
				showToast(R.string.serverError);
			}
		};

		// 如果该医生已经在用户收藏列表中，则进行取消关注
		Object object = rlDoctorAttention.getTag();
		if (object != null && object.toString().equals("1")) {
			String url = "http://api.clinic.example/Favorite/UnFavorite";
			accessUrl(url, params, handler);
		} else { // 没那么关注，那么关注
			String url = "http://api.clinic.example/V2/Favorite/Favorite";
			accessUrl(url, params, handler);
		}
	}

	void afterUserAttention() {// 更改关注，并通知刷新首页数据
		int n = Integer.parseInt((String) tvAttentionNum.getText());

		Object object = rlDoctorAttention.getTag();
		User user = SPUtil.getUserCache(getActivity());
		if (object != null && object.toString().equals("1")) {
			doctor.setAttentionNum(n - 1);
			tvAttentionNum.setText((n - 1) + "");
			rlDoctorAttention.setTag(0);
			tvAttention.setText("关注");
			rlDoctorAttention.setVisibility(View.VISIBLE);

			Drawable left = getResources().getDrawable(R.drawable.shoucang);
			left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
			tvAttention.setCompoundDrawables(left, null, null, null);

			EventBus.getDefault().post(new CollectArticle(doctor.getDoctorId()));
			showToast("取消关注");

			user.setFavoriteDoctorId("");
			SPUtil.saveUserInfo(getActivity(), user);

			EventBus.getDefault().post(new EventUpdateHome(""));
		} else {
			rlDoctorAttention.setTag(1);
			tvAttention.setText("已关注");
			rlDoctorAttention.setVisibility(View.GONE);

			Drawable left = getResources().getDrawable(R.drawable.doctor_attention);
			left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
			tvAttention.setCompoundDrawables(left, null, null, null);

			tvAttentionNum.setText((n + 1) + "");
			doctor.setAttentionNum(n + 1);
			showToast("关注成功");

			user.setFavoriteDoctorId(doctor.getDoctorId());
			SPUtil.saveUserInfo(getActivity(), user);

			EventBus.getDefault().post(new ItemRefreshEvent(user.getFavoriteDoctorId()));
			EventBus.getDefault().post(new EventUpdateHome(doctor.getDoctorId()));
			if (getActivity() instanceof ActivityDoctorAlienDetail && ((ActivityDoctorAlienDetail) getActivity()).isFromActivityListDoctor()) {
				getActivity().finish();
			}
		}

		EventBus.getDefault().post(new AttentionUpdateEvent());
		EventBus.getDefault().post(new AttentionEvent(user.getFavoriteDoctorId(), 0));
	}

	// 访问url的通用方法
	void accessUrl(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		User user = SPUtil.getUserCache(getActivity());
		if (TextUtils.isEmpty(user.getUserId()) || "0".equals(user.getUserId())) {
			showToast("请先登录");
		} else {
			// 判断网络是否链接
			if (!NetworkUitls.getInstance().isNetworkConnected(getActivity())) {
				showToast("请连接网络");
			} else {
				User u = SPUtil.getUserCache(getActivity());
				params.add("UserId", u.getUserId());
				params.add("ObjectId", doctor.getDoctorId());
				params.add("ModuleType", "" + ModuleType.doctor.value());
				params.add("UserType", "" + u.getUserType());
				params.add("Password", u.getPassword());
				AsyncHttpClient httpclient = new AsyncHttpClient();
				httpclient.setTimeout(60000);
				httpclient.get(url, params, handler);
			}
		}
	}

	private void goToMapActivity() {
		// 判断网络是否链接
		if (!NetworkUitls.getInstance().isNetworkConnected(getActivity())) {
			showToast("网络错误，请检查网络是否正常");
			return;
		}

		List<Hospital> hospitals = new ArrayList<Hospital>();
		for (Hospital hospital : doctor.getHospitals() == null ? new ArrayList<Hospital>() : doctor.getHospitals()) {
			String[] temp = hospital.getName().split("_");
			if (temp.length <= 1) { // 去掉名称带有"_"的医院
				hospitals.add(hospital);
			}
		}

		String[] hosStr = new String[hospitals.size()];
		for (int i = 0; i < hosStr.length; ++i) {
			hosStr[i] = hospitals.get(i).getName();
		}
		new android.app.AlertDialog.Builder(getActivity()).setTitle("请选择就诊医院").setItems(hosStr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDialog();

				RequestParams params = new RequestParams();
				params.put("gettype", "single");
				params.put("hpid", hospitals.get(which).getHospitalId());
				AsyncHttpClient httpclient = new AsyncHttpClient();
				httpclient.setTimeout(8000);
				httpclient.get("http://cms.clinic.example/api/gethospital.ashx", params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						dismissDialog();
						LogUtil.getInstance().i("FragmentMainHome2New", "onSuccess:" + content);
						if (!TextUtils.isEmpty(content)) {
							try {
								info = JSON.parseObject(content, HospitalLocationInfo.class);
								if (info != null) { // 有返回信息，才跳转
									//先进行动态权限申请，在跳转
									//1.android6.0之前的版本,默认拥有GPS权限，直接进行跳转
									//2.android6.0及6.0以上的版本
									//	判断是否已经申请完动态权限
									if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) 
											== PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
										//有权限，进行[下一步]操作
										goToBaiduMap();
									} else {
										// 没有权限，申请权限，
										ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
												Manifest.permission.ACCESS_COARSE_LOCATION }, 3);
									}
								}
							} catch (Exception e) {
								LogUtil.getInstance().e("FragmentMainHome2New", e.getMessage());
								showToast("暂无该医院导航信息");
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						dismissDialog();
						LogUtil.getInstance().e("response", "fail");
						onFailured(content);
						showToast("获取医院数据失败，请检查网络是否正常");
					}

				});

			}
		}).show();
	}
	
	public void goToBaiduMap(){
		Intent intent = new Intent(getActivity(), ActivityBaiduMap.class);
		intent.putExtra("latitude", info.getLatitude());
		intent.putExtra("longitude", info.getLongitude());
		intent.putExtra("city", info.getCity());
		intent.putExtra("hospitalName", info.getName());
		getActivity().startActivity(intent);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
		case 3:
			if (grantResults.length > 0 && ( grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				//有权限，进行[下一步]操作
				goToBaiduMap();
			} else {
				Toast.makeText(getActivity(), "无法获取您的位置信息，进入导航失败", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

}
