/*
 * Shows the discovery tab, a set of tiles that open feature screens, some of which need the user's
 * followed doctor. onCreate reads the cached user and requests that doctor once. isLoading blocks
 * every tile until the reply arrives, and a successful reply fills doctor and the shared TempData
 * name and hospital list. The navigation tile filters the doctor's hospitals and lets the user
 * pick one in a dialog. It then fetches that hospital's location into info, checks location
 * permission and opens the map, and the permission callback resumes the same step when a grant was
 * needed.
 */
package com.dorretro.pns.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dorretro.pns.activity.ArticleActivity;
import com.dorretro.pns.exceptions.ServerException;
import com.dorretro.pns.utils.HttpUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.valtaren.valtaren.BaseFragment;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.TempData;
import com.valtaren.valtaren.baidumap.ActivityBaiduMap;
import com.valtaren.valtaren.baidumap.HospitalLocationInfo;
import com.valtaren.valtaren.model.Doctor;
import com.valtaren.valtaren.model.Hospital;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.temperature.ActivityTemperature;
import com.valtaren.valtaren.ui.ActivityCases;
import com.valtaren.valtaren.ui.ActivityLiveAndVodNew;
import com.valtaren.valtaren.ui.ActivityUserSeekHelp;
import com.valtaren.valtaren.ui.patient.ActivityEmrListNew;
import com.valtaren.valtaren.ui.patient.ActivityMyTransfer;
import com.valtaren.valtaren.util.LogUtil;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindFragment extends BaseFragment {
    /**
     * Cached user read in onCreate; getData takes the favorite doctor id and the user's identity
     * fields from it.
     */
    private User user;
    /**
     * Stays null until getData succeeds, including when no favorite doctor is set; onClick treats
     * null as "no followed doctor" and refuses the tiles that depend on it.
     */
    private Doctor doctor;
    private boolean isLoading;// 标记是否请求完了，如果没请求完，则用户不可点击依赖数据来处理的模块
    private LinearLayout llTemp, llNavi, llLive, llUploadEmr, llCase, llArticle,llWgy,llUnion;
    /**
     * Last hospital location parsed by getHospitalInfo, kept in a field so goToBaiduMap can still
     * read it after the permission callback returns.
     */
    private HospitalLocationInfo info;
    
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The user must be loaded before getData, which dereferences it. Starting the request in
	// onCreate rather than onCreateView runs it once per fragment instance, not on every view
	// rebuild.
	user = SPUtil.getUserCache(getActivity());
	
	// 初始化数据
	getData();
    }
    
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.fragment_find_layout, container, false);
	initView(view);
	return view;
    }

    private void initView(View view) {
	setTitle(view);
	tvTitle.setText("发现");
	btnLeft.setVisibility(View.GONE);
	btnRight.setVisibility(View.GONE);
	
	llUploadEmr = (LinearLayout) view.findViewById(R.id.ll_upload_emr);
	llUploadEmr.setOnClickListener(this);
	llLive = (LinearLayout) view.findViewById(R.id.ll_live);
	llLive.setOnClickListener(this);
	llNavi = (LinearLayout) view.findViewById(R.id.ll_navi);
	llNavi.setOnClickListener(this);
	llTemp = (LinearLayout) view.findViewById(R.id.ll_temp);
	llTemp.setOnClickListener(this);
	llCase = (LinearLayout) view.findViewById(R.id.ll_case);
	llCase.setOnClickListener(this);
	llArticle = (LinearLayout) view.findViewById(R.id.ll_article);
	llArticle.setOnClickListener(this);
	llWgy= (LinearLayout) view.findViewById(R.id.ll_wgy);
	llWgy.setOnClickListener(this);
	llUnion=(LinearLayout) view.findViewById(R.id.ll_union);
	llUnion.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
	// While the doctor request is in flight every tile is blocked, even those that never read
	// doctor.
	if (isLoading) {
	    showToast("正在获取医生信息，请稍后");
	} else {
	    switch (v.getId()) {
	    case R.id.ll_upload_emr:
		goActivity(ActivityEmrListNew.class);
		break;
	    case R.id.ll_navi:
		// Navigation, live, cases and union tiles all need a followed doctor; the remaining tiles
		// open their screens directly.
		if (doctor == null) {
            		    showToast("您还未关注任何医生，无法为您导航");
		} else {
		    goToMapActivity();
		}
		break;
	    case R.id.ll_live:
		if (doctor == null) {
		    showToast("您还未关注任何医生，请关注后观看");
		} else {
		    // 跳转到直播界面
		    Intent intent = new Intent(getActivity(), ActivityLiveAndVodNew.class);
		    intent.putExtra("doctorId", doctor.getDoctorId());
		    getActivity().startActivity(intent);
		}
		break;
	    case R.id.ll_temp:
		goActivity(ActivityTemperature.class);
		break;
	    case R.id.ll_case:
		if (doctor == null) {
		    showToast("您还未关注任何医生，暂无治愈案例");
		} else {
		    Intent intent = new Intent(getActivity(), ActivityCases.class);
		    intent.putExtra("doctorId", doctor.getDoctorId());
		    startActivity(intent);
		}
		break;
	    case R.id.ll_article:
		goActivity(ArticleActivity.class);
		break;
	    case R.id.ll_wgy:
		goActivity(ActivityUserSeekHelp.class);
		break;
	    case R.id.ll_union:
		if (doctor == null) {
			showToast("您还未关注任何医生，暂无医生联盟");
		    } else {
			goActivity(ActivityMyTransfer.class);
		    }
		break;
	    }
	}
    }

    /**
     * 首次刷新数据
     */
    private void getData() {

	String doctorId = user.getFavoriteDoctorId();
	// With no favorite doctor, or the id "0", the request is skipped, so doctor stays null and
	// isLoading stays false.
	if (TextUtils.isEmpty(doctorId) || "0".equals(doctorId)) {
	    return;
	}
	Map<String, Object> params = new HashMap<String, Object>();
	params.put("DoctorId", doctorId);
	params.put("UserId", user.getUserId());
	params.put("UserType", user.getUserType() + "");
	// 检查网络是否联通
	if (!NetworkUitls.getInstance().isNetworkConnected(getActivity())) {
	    showToast("网络异常");
	    return;
	}
	isLoading = true;
	httpUtil.get("http://api.healthapp.example/Doctor/Get", params, new HttpUtil.OnResponseListener() {

	    @Override
	    public void onSuccess(int statusCode, String content) {
		// Cleared first so that every outcome, including a parse failure below, unblocks the
		// tiles.
		isLoading = false;
		if (statusCode == 200) {
		    try {
			Result result = JSON.parseObject(content, Result.class);
			// Only a result of "1" counts as success; any other value keeps doctor null and shows
			// a server error toast.
			if (!result.getResult().equalsIgnoreCase("1")) {
			    showToast(R.string.serverError);
			} else {
			    doctor = JSON.parseObject(result.getData(), Doctor.class);
			    TempData.doctorName = doctor.getName();
			    // TempData.hospitals is replaced only when the doctor has a hospital list; a null
			    // list leaves the previous contents in place.
			    if (doctor.getHospitals() != null) {
				TempData.hospitals.clear();
				TempData.hospitals.addAll(doctor.getHospitals());
			    }
			}
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		} else {
		    // Non-200 replies are reported to the crash service without any message to the user.
		    CrashReport.postCatchedException(new ServerException("FindFragment(getData())：" + statusCode));
		}

	    }

	    @Override
	    public void onFailure(int statusCode, Throwable error) {
		isLoading = false;
		error.printStackTrace();
		CrashReport.postCatchedException(new ServerException("FindFragment(getData())：" + error.getMessage()));
	    }
	});
    }

    private void goToMapActivity() {
	if (!NetworkUitls.getInstance().isNetworkConnected(getActivity())) {
	    showToast("网络错误，请检查网络是否正常");
	} else {
	    // 只保留名称中不含"_"的医院
	    List<Hospital> hospitals = new ArrayList<Hospital>();
	    // A null hospital list is treated as empty, which produces an empty chooser dialog.
	    for (Hospital hospital : doctor.getHospitals() == null ? new ArrayList<Hospital>() : doctor.getHospitals()) {
		// A name is kept when splitting on "_" yields at most one piece. "Central" gives 1 and is
		// kept, and "Central_East" gives 2 and is dropped. "Central_" also gives 1, because split
		// discards trailing empty strings.
		if (hospital.getName().split("_").length <= 1) {
		    hospitals.add(hospital);
		}
	    }
	    String[] hosStr = new String[hospitals.size()];
	    for (int i = 0; i < hosStr.length; i++) {
		hosStr[i] = hospitals.get(i).getName();
	    }
	    showPopupWindow(hospitals);
	}
    }
    
    /**
     * 显示医院选择框
     */
    public void showPopupWindow(List<Hospital> hospitals) {
	// Builds one row per hospital inside a single AlertDialog; each row captures its own final
	// hospital, so tapping it starts getHospitalInfo for that hospital.
	int len = hospitals.size();

	View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choose_layout, null);
	LinearLayout llItems = (LinearLayout) view.findViewById(R.id.ll_items);

	TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
	tvTitle.setText("请选择就诊医院");
	for (int i = 0; i < len; i++) {
	    // 添加子项目
	    final Hospital hospital = hospitals.get(i);
	    View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choose_item_layout, null);
	    TextView tvName = (TextView) itemView.findViewById(R.id.tv_name);
	    tvName.setText(hospital.getName());
	    itemView.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    getHospitalInfo(hospital);
		}
	    });
	    llItems.addView(itemView);
	}

	// 创建对话框
	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	builder.setView(view);
	AlertDialog dialog = builder.create();
	dialog.show();
    }

    /**
     * 点击医院，获取医院定位详细信息
     */
    private void getHospitalInfo(Hospital hospital) {
	// 显示加载窗
	showDialog();
	// Asks for one hospital by its id; the loading dialog shown above is dismissed in both
	// callbacks.
	Map<String, Object> params = new HashMap<>();
	params.put("gettype", "single");
	params.put("hpid", hospital.getHospitalId());
	httpUtil.get("http://cms.healthapp.example/api/gethospital.ashx", params, new HttpUtil.OnResponseListener() {

	    @Override
	    public void onSuccess(int statusCode, String text) {
		// 取消加载窗
		dismissDialog();
		if (statusCode == 200) {
		    // An empty body ends here silently, with no toast and no navigation.
		    if (!TextUtils.isEmpty(text)) {
			try {
			    info = JSON.parseObject(text, HospitalLocationInfo.class);
			    // Fine and coarse location must both already be granted to open the map straight
			    // away. Otherwise request code 3 is sent, and onRequestPermissionsResult resumes
			    // from the saved info.
			    if (info != null) {
				// 检查定位权限，未授予则请求
				if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(getActivity(),
						Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				    goToBaiduMap();
				} else {
				    ActivityCompat.requestPermissions(getActivity(), new String[] {
					    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION },
					    3);
				}
			    }
			} catch (Exception e) {
			    // A body that fails to parse is logged and treated as "no navigation data" for
			    // that hospital.
			    LogUtil.getInstance().e("FragmentMainHome2New", e.getMessage());
			    showToast("暂无该医院导航信息");
			}
		    }
		} else {
		    CrashReport.postCatchedException(new ServerException("FindFragment-getHospitalInfo()：" + statusCode));
		}
	    }

	    @Override
	    public void onFailure(int statusCode, Throwable error) {
		dismissDialog();
		showToast("获取医院数据失败，请检查网络是否正常");
		CrashReport.postCatchedException(new ServerException("FindFragment-getHospitalInfo()：" + error.getMessage()));
	    }
	});
    }

    /**
     * 跳转到百度地图
     */
    public void goToBaiduMap() {
	// Reads info, so it must only run after getHospitalInfo has stored a parsed location.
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
	// Code 3 matches the request sent in getHospitalInfo. Either permission being granted is
	// enough here, so coarse location alone still opens the map.
	case 3:// 获取位置信息
	    // 如果请求被允许
	    if (grantResults.length > 0
		    && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
		// 跳转到百度地图
		goToBaiduMap();
	    } else {
		// 否则弹出请求授权的提示
		Toast.makeText(getActivity(), "无法获取您的位置信息，进入导航失败", Toast.LENGTH_SHORT)
			.show();
	    }
	    break;
	default:
	    break;
	}
    }

}
