/*
 * Lists doctors matching the province, city, hospital, keyword and doctor-name filters from the
 * intent, fetching pages of pageSize rows from the doctor list endpoint. Pages are requested on
 * create, on pull-to-refresh and when scrolling stops at the last row. onSuccessed appends each
 * accepted page to doctors, the list FamousDoctorAdapter shows, and advances currentPage. Tapping
 * a row opens the doctor detail screen, the search icon opens the department picker, and every
 * resume closes the screen once the cached user has a favourite doctor.
 */
package com.valtaren.valtaren.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.AppInfo;
import com.valtaren.valtaren.model.Doctor;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.ui.adapter.FamousDoctorAdapter;
import com.valtaren.valtaren.ui.patient.ActivityDoctorAlienDetail;
import com.valtaren.valtaren.ui.view.XListView;
import com.valtaren.valtaren.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生列表
 */
@SuppressLint("NewApi")
public class ActivityListDoctor extends BaseActivity implements
		XListView.IXListViewListener {
	XListView listview;
	List<Doctor> list = new ArrayList<Doctor>();
	private FamousDoctorAdapter adapter;
	private int currentPage = 1;
	int pageSize = 20;
	private int maxPage = 0;

	/**
	 * Backing list of the adapter; cleared only when a response arrives while currentPage is 1.
	 */
	private List<Doctor> doctors = new ArrayList<Doctor>();
	/**
	 * Default filter values, used when no extras are passed; with extras, each key replaces its
	 * default, and a missing key becomes null.
	 */
	String ProvinceId = "0";
	String CityId = "0";
	String HospitalId = "0";
	String KeyWord = "0";
	String doctorName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_doctor_activity);
		findViewById();
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			ProvinceId = bundle.getString("ProvinceId");
			CityId = bundle.getString("CityId");
			HospitalId = bundle.getString("HospitalId");
			KeyWord = bundle.getString("KeyWord");
			doctorName = bundle.getString("Doctor");
		}
		showDialog();
		getDotcors(currentPage);
	}

	@Override
	protected void onResume() {
		super.onResume();
		User user = SPUtil.getUserCache(ActivityListDoctor.this);
		// A favourite doctor id that is non-empty and not "0" counts as already chosen, so the
		// list is no longer needed.
		if (!TextUtils.isEmpty(user.getFavoriteDoctorId())
				&& !user.getFavoriteDoctorId().equals("0")) {
			this.finish();
		}
	}

	// 初测列表详情
	void findViewById() {
		listview = (XListView) findViewById(R.id.liv_doctor);
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores taps before any data has loaded.
				if (doctors == null || doctors.size() == 0) {
					return;
				}
				// Row positions are offset by one: position 0 is skipped and position 1 maps to
				// doctors.get(0).
				if (position - 1 < 0) {
					return;
				}
				Intent intent = new Intent(ActivityListDoctor.this,
						ActivityDoctorAlienDetail.class);
				intent.putExtra("doctorId", doctors.get(position - 1)
						.getDoctorId());
				intent.putExtra("isFromActivityListDoctor", true);
				startActivity(intent);
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only once scrolling settles with the last row visible.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					getDotcors(currentPage);
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		adapter = new FamousDoctorAdapter(this, doctors);
		listview.setAdapter(adapter);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.doctorRecommend);
		Button btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setText("");
		ImageView image_right=(ImageView) findViewById(R.id.image_right);
		image_right.setImageResource(R.drawable.title_search);
		image_right.setOnClickListener(this);
	}

	void getDotcors(int page) {
		// The limit applies only when maxPage is positive: with maxPage 3 and currentPage 3, 3 + 1
		// > 3 shows the no-more toast and sends no request.
		if (currentPage + 1 > maxPage && maxPage > 0) {
			showToast("已无更多数据");
		} else {
			RequestParams pams = new RequestParams();
			// The user id is always sent as "0", and the user type comes from AppInfo.
			pams.add("UserId", "0");
			pams.add("UserType", AppInfo.AppType + "");
			pams.add("ProvinceId", ProvinceId);
			pams.add("CityId", CityId);
			pams.add("HospitalId", HospitalId);
			pams.add("KSID", "0");
			// Pages are one-based; onRefresh resets to 1, and onSuccessed advances the counter
			// only after an accepted page.
			pams.add("PageIndex", "" + page);
			pams.add("PageSize", "" + pageSize);
			pams.add("KeyWord", KeyWord);
			pams.add("Doctor", doctorName);
			getAPI("http://api.clinic-app.example/Doctor/List", pams);
		}
	}

	@Override
	public void onRefresh() {
		listview.stopRefresh();
		currentPage = 1;
		getDotcors(currentPage);
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		getDotcors(currentPage);

	}

	@Override
	public void onSuccessed(String text) {
		super.onSuccessed(text);
		try {
			Result result = com.alibaba.fastjson.JSON.parseObject(text,
					Result.class);
			// Any result string ending in "1" is treated as success, so both "1" and "11" pass.
			if (result.getResult().endsWith("1")) {
				// 得到所要显示的资源数据集合
				if (currentPage == 1) {
					doctors.clear();
				}
				Boolean fBoolean = true;
				List<Doctor> temp = com.alibaba.fastjson.JSON.parseArray(
						result.getData(), Doctor.class);
				// An empty page marks the end of the data.
				if (temp.size() == 0) {
					fBoolean = false;
				}
				// If the new page contains the last shown doctor's id (case-insensitive), the page
				// is treated as a repeat. For example, a list ending in "D20" and a response
				// containing "d20" appends nothing and leaves currentPage unchanged.
				if (doctors.size() > 0) {
					Doctor theLast = doctors.get(doctors.size() - 1);
					for (int i = 0; i < temp.size(); i++) {
						if (temp.get(i).getDoctorId()
								.equalsIgnoreCase(theLast.getDoctorId())) {
							fBoolean = false;
						}
					}
				}
				if (fBoolean) {
					doctors.addAll(temp);
					currentPage++;
					adapter.notifyDataSetChanged();
				} else {
					showToast("已无更多数据");
				}
			} else {
				// A result that is not a success shows a server-error toast, while parse failures
				// show the data-error toast.
				showToast(R.string.serverError);
			}
		} catch (Exception ex) {
			showToast(R.string.dataError);
		}
	}

	@Override
	public void onFailured(String text) {
		super.onFailured(text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.image_right:
			// The search icon opens the department selection screen; this list stays on the back
			// stack.
			goActivity(SelcetDepartmentActivity.class);
			break;
		}
	}

}
