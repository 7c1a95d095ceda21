/*
 * Builds a home tab with a banner carousel as a list header above a paged list of doctors, both
 * loaded from remote JSON endpoints. onCreateView sets up the title-bar scan icon, the list and
 * its header, then sends the first doctor-page request and the banner request. Doctor responses go
 * into the shared doctors list that the adapter renders. currentPage advances only when a page
 * actually adds rows. Scrolling to the bottom or pulling up re-requests currentPage, and pulling
 * down resets to page 1. Tapping the scan icon probes the camera before opening the QR reader.
 */
package com.valtaren.valtaren.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseFragment;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.AppInfo;
import com.valtaren.valtaren.model.Banner;
import com.valtaren.valtaren.model.Doctor;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.ui.adapter.FamousDoctorAdapter;
import com.valtaren.valtaren.ui.doctor.ActivityDoctorDetail;
import com.valtaren.valtaren.ui.view.ImageFlipper;
import com.valtaren.valtaren.ui.view.XListView;
import com.valtaren.valtaren.util.DisplayUtil;
import com.valtaren.valtaren.util.LogUtil;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：名医
 * 
 */
@SuppressLint("NewApi")
public class FragmentMainDoctor extends BaseFragment implements
		ImageFlipper.Callbacks, XListView.IXListViewListener {
	private ImageFlipper flipper;
	private XListView lvDoctor;
	private FamousDoctorAdapter adapter;
	/**
	 * Next page to request. It starts at 1, rises only after a page is appended, and is reset to 1
	 * by onRefresh so the next success clears the list first.
	 */
	private int currentPage = 1;
	int pageSize = 20;
	/**
	 * The same list instance is handed to the adapter, so adding to or clearing it and then
	 * calling notifyDataSetChanged updates the rows without a new adapter.
	 */
	private List<Doctor> doctors = new ArrayList<Doctor>();
	/**
	 * Replaced wholesale by getBanner. onClick() indexes it by the flipper's displayed child, so
	 * its order must match the URL list given to the flipper.
	 */
	List<Banner> banners = new ArrayList<Banner>();
	String CityId = "0";
	String ProvinceId = "0";
	String HospitalId = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_main_doctor, container,
				false);
		setTitle(root);
		ImageView image_right = (ImageView) root.findViewById(R.id.image_right);
		ViewGroup.LayoutParams laParams = image_right.getLayoutParams();
		// The icon is 30dp square, converted to pixels for the current screen density.
		int w = DisplayUtil.getInstance().dip2px(getActivity(), 30);
		laParams.height = w;
		laParams.width = w;
		image_right.setImageResource(R.drawable.bg_qrcoder);
		image_right.setVisibility(ImageView.VISIBLE);
		image_right.setLayoutParams(laParams);
		image_right.setOnClickListener(this);
		btnLeft.setVisibility(View.GONE);
		btnRight.setVisibility(View.GONE);
		initListView(root);
		// The progress dialog shown here is dismissed in getDotcors's no-network branch.
		showDialog();
		getDotcors(currentPage);
		getBanner();
		return root;
	}

	void initListView(View root) {
		lvDoctor = (XListView) root.findViewById(R.id.liv_doctor);
		lvDoctor.setPullLoadEnable(true);
		lvDoctor.setXListViewListener(this);
		lvDoctor.setPullLoadEnable(false);
		// Inflated without a parent, then attached as a list header further down.
		View header = LayoutInflater.from(getActivity()).inflate(
				R.layout.famous_header, null);
		lvDoctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Guards against taps before any doctor has loaded.
				if (doctors == null || doctors.size() <= 0)
					return;
				Intent intent = new Intent(getActivity(),
						ActivityDoctorDetail.class);
				// Subtracts 2 from the row position, so row 2 maps to doctors.get(0).
				intent.putExtra("doctor", doctors.get(position - 2));
				startActivity(intent);

			}
		});
		Button btnMore = (Button) header.findViewById(R.id.btn_more);
		btnMore.setOnClickListener(this);

		flipper = (ImageFlipper) header.findViewById(R.id.flipper);
		flipper.setListener(this);

		ViewGroup.LayoutParams params = flipper.getLayoutParams();
		params.width = DisplayUtil.getInstance().getScreenWidth(getActivity());
		// Height is half the screen width, so a 1080px-wide screen gives a 540px-tall banner.
		params.height = params.width / 2;
		flipper.setLayoutParams(params);
		int[] ids = { R.drawable.default_0 };

		// Shows a single bundled placeholder until getBanner supplies remote URLs.
		flipper.init(ids, R.drawable.default_0);
		lvDoctor.addHeaderView(header);

		adapter = new FamousDoctorAdapter(getActivity(), this, doctors);
		lvDoctor.setAdapter(adapter);

		lvDoctor.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// Fires only when scrolling stops with the last row visible. It requests
					// currentPage again, so a repeated page is caught by the duplicate check in
					// the response handler.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						getDotcors(currentPage);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.image_right:
			// Opens the camera briefly to test it. If that fails, a dialog is shown instead of the
			// scanner.
			if (isCameraCanUse()) {
				Intent intent = new Intent(getActivity(),
						QRCodeReadActivity.class);
				getActivity().startActivity(intent);
			} else {
				AlertDialog dialog = new AlertDialog.Builder(getActivity(),
						android.R.style.Theme_Holo_Light_Dialog)
						.setTitle("提示")
						.setMessage("摄像头不可用")
						.setCancelable(true)
						.setPositiveButton("确定", null)
						.create();
				dialog.show();
				dialog.getWindow().getDecorView()
						.setBackgroundColor(android.R.color.transparent);
			}
			break;
		case R.id.btn_more:
			goActivity(SelcetDepartmentActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Probes the default camera by opening it and running a preview. Any exception counts as
	 * unavailable; a camera that opened is released either way.
	 */
	public static boolean isCameraCanUse() {
		boolean canUse = true;
		Camera mCamera = null;
		try {
			mCamera = Camera.open();
			mCamera.startPreview();
			mCamera.stopPreview();
		} catch (Exception e) {
			canUse = false;
		}
		if (mCamera != null) {
			mCamera.release();
		}
		return canUse;
	}

	void getDotcors(int page) {
		if (!NetworkUitls.getInstance().isNetworkConnected(getActivity())) {
			dismissDialog();
		} else {
			RequestParams pams = new RequestParams();
			User u = SPUtil.getUserCache(getActivity());
			String userid = "";
			userid = u.getUserId();
			// An empty user id is sent as "0".
			if (TextUtils.isEmpty(userid))
				userid = "0";
			pams.add("UserId", userid);
			pams.add("UserType", "" + AppInfo.AppType);
			ProvinceId = TextUtils.isEmpty(u.getProvince()) ? "0" : u
					.getProvinceId();
			pams.add("ProvinceId", "0");// 省份
			CityId = TextUtils.isEmpty(u.getCityId()) ? "0" : u.getCityId();
			pams.add("CityId", "0");// 城市
			pams.add("HospitalId", "0");// 医院
			pams.add("KSID", "0");// 科室
			pams.add("KeyWord", "0");// 关键字
			pams.add("PageIndex", "" + page);
			pams.add("PageSize", "" + pageSize);
			AsyncHttpClient httpclient = new AsyncHttpClient();
			// Uses a 60-second timeout.
			httpclient.setTimeout(60000);
			httpclient.get("http://api.clinic-service.example/Doctor/List", pams,
					new AsyncHttpResponseHandler() {
						// 请求成功时运行
						public void onSuccess(String content) {
							onSuccessed(content);
							try {
								Result result = JSON.parseObject(content,
										Result.class);
								// Treats any result string ending in "1" as success. Anything else
								// shows a server-error toast and leaves the list unchanged.
								if (!result.getResult().endsWith("1")) {
									showToast(R.string.serverError);
								} else {
									// On page 1 the list is cleared first, so a refresh replaces
									// the rows instead of appending to them.
									if (currentPage == 1)
										doctors.clear();
									Boolean fBoolean = true;
									List<Doctor> temp = JSON
											.parseArray(result.getData(),
													Doctor.class);
									// A page is rejected in two cases: it is empty, or it contains
									// the id of the currently last doctor (compared
									// case-insensitively). For example, if the last shown doctor
									// has id "A7" and the response includes "a7", nothing is
									// appended and the no-more-data toast appears.
									if (temp.size() == 0) {
										fBoolean = false;
									}
									if (doctors.size() > 0) {
										Doctor theLast = doctors.get(doctors
												.size() - 1);
										for (int i = 0; i < temp.size(); i++) {
											if (temp.get(i).getDoctorId()
													.equalsIgnoreCase(
															theLast.getDoctorId()))
												fBoolean = false;
										}
									}
									if (fBoolean) {
										doctors.addAll(temp);
										// The page number advances only here, so failed or
										// duplicate loads retry the same page.
										currentPage++;
										adapter.notifyDataSetChanged();
									} else {
										showToast("已无更多数据");
									}

								}
							} catch (Exception e) {
								// Any parse failure, including a null result or data field, ends
								// here.
								showToast(R.string.dataError);
							}
						}

						// 请求失败时运行
						public void onFailure(Throwable error, String content) {
							onFailured(content);
							showToast(R.string.serverError);
						}
					});
		}
	}

	/**
	 * Does nothing when offline, leaving the placeholder or previous banners in place.
	 */
	void getBanner() {
		if (NetworkUitls.getInstance().isNetworkConnected(getActivity())) {
			AsyncHttpClient httpclient = new AsyncHttpClient();
			httpclient.setTimeout(60000);
			httpclient.get("http://api.clinic-service.example/Banner/List", null,
					new AsyncHttpResponseHandler() {
						// 请求成功时运行
						public void onSuccess(String content) {
							onSuccessed(content);
							try {
								Result result = JSON.parseObject(content,
										Result.class);
								// Banners are replaced only when the result is exactly "1" with
								// non-empty data. Otherwise the previous list is rebuilt into URLs
								// and shown again.
								if (result.getResult().equals("1")
										&& !TextUtils.isEmpty(result.getData())) {
									banners = JSON.parseArray(result.getData(),
											Banner.class);
								}
								List<String> urls = new ArrayList<String>();
								for (int i = 0; i < banners.size(); i++) {
									String url = banners.get(i).getPictrueUrl();
									// Any URL not containing "http" is treated as relative and
									// prefixed with the site base. For example, "img/a.jpg"
									// becomes the base plus "img/a.jpg".
									if (!url.contains("http"))
										url = "http://www.clinic-service.example/" + url;
									urls.add(url);
								}
								flipper.init(urls, R.drawable.default_0);
								flipper.invalidate();

							} catch (Exception e) {
								e.printStackTrace();

							}

						}

						// 请求失败时运行
						public void onFailure(Throwable error, String content) {
							LogUtil.getInstance().d("获取首页广告列表数据失败",
									"" + content);
							onFailured(content);
						}
					});
		}
	}

	@Override
	public void onClick() {
		// Flipper tap callback. It returns early until at least one banner has loaded.
		if ((banners == null) || (banners.size() == 0)) {
			return;
		}
		// Relies on the flipper children being in the same order as banners.
		int index = flipper.getDisplayedChild();
		
		String url = banners.get(index).getUrl();
		
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
	}

	@Override
	public void onRefresh() {
		// Stops the refresh indicator right away rather than when the request completes.
		lvDoctor.stopRefresh();
		currentPage = 1;
		getDotcors(currentPage);
		getBanner();
	}

	@Override
	public void onLoadMore() {
		// Re-requests currentPage, which is already the page after the last one appended.
		lvDoctor.stopLoadMore();
		getDotcors(currentPage);
	}

}
