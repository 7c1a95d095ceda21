/*
 * Lets the user pick a province, then a city, then a district from lists fetched one level at a
 * time, and returns the picks as the activity result. onCreate loads provinces, and a row tap
 * calls getData with that row's id and the next level. The response handler sets currentLevel and
 * passes the list to notifyData, which caches it per level and refills the shared dataList through
 * resetDataList. A request counter shared by getData and onBackPressed lets only the newest
 * response change the screen. Back steps up a level from the cached lists without a new request.
 */
package com.valtaren.valtaren.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.AreaInfo;
import com.valtaren.valtaren.ui.adapter.AreaInfoAdapter;
import com.valtaren.valtaren.ui.view.XListView;
import com.valtaren.valtaren.util.NetworkUitls;

import java.util.ArrayList;
import java.util.List;

public class ActivitySelectArea extends BaseActivity {
	private final static int PROVINCE_LEVEL = 0;
	private final static int CITY_LEVEL = 1;
	private final static int DISTRICT_LEVEL = 2;
	/**
	 * Per-level caches. Back navigation redisplays provinces or cities from these without
	 * refetching, so they must keep the last loaded rows.
	 */
	private List<AreaInfo> provinces = new ArrayList<AreaInfo>();
	private List<AreaInfo> cities = new ArrayList<AreaInfo>();
	private List<AreaInfo> districts = new ArrayList<AreaInfo>();
	/**
	 * Holds only the names and is shared with the adapter. It is cleared and refilled in place so
	 * the adapter keeps the same list instance.
	 */
	private List<String> dataList = new ArrayList<String>();
	private XListView listAreaInfo;
	private AreaInfoAdapter adapter;
	/**
	 * Changes only when a response is applied or back is pressed, not when a request is sent, so
	 * taps made during loading still act on the old level.
	 */
	private int currentLevel = PROVINCE_LEVEL;
	private int requests = 0;//发出的请求数，只显示最后一次请求的结果

	/**
	 * selectedProvince and selectedCity are also read by refresh to reload the current level. They
	 * go into the result when a lower level comes back empty.
	 */
	private AreaInfo selectedProvince;
	private AreaInfo selectedCity;
	private AreaInfo selectedDistrict;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_area_layout);
		findViewById();
		getData("", PROVINCE_LEVEL);
	}

	private void findViewById() {
		setTitle();
		tvTitle.setText("选择省份");
		btnLeft.setOnClickListener(this);
		btnRight.setVisibility(View.GONE);
		listAreaInfo = (XListView) findViewById(R.id.listArea);
		adapter = new AreaInfoAdapter(this, dataList);
		listAreaInfo.setAdapter(adapter);
		// Pull-to-refresh reloads whatever level is showing. Load-more is off because each level
		// arrives as one full list.
		listAreaInfo.setPullRefreshEnable(true);
		listAreaInfo.setPullLoadEnable(false);
		listAreaInfo.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				if (currentLevel == PROVINCE_LEVEL) {
					getData("", PROVINCE_LEVEL);
				} else if (currentLevel == CITY_LEVEL) {
					getData(selectedProvince.getId(), CITY_LEVEL);
				} else if (currentLevel == DISTRICT_LEVEL) {
					getData(selectedCity.getId(), DISTRICT_LEVEL);
				}
			}

			@Override
			public void onLoadMore() {
			}
		});
		listAreaInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is shifted down by one, so position 1 maps to the first area,
				// and the size check keeps position - 1 below the list size.
				if (currentLevel == PROVINCE_LEVEL) {
					if ((provinces.size() > 0)
							&& (provinces.size() > (position - 1))) {
						selectedProvince = provinces.get(position - 1);
						getData(provinces.get(position - 1).getId(), CITY_LEVEL);
					}

				} else if (currentLevel == CITY_LEVEL) {
					if ((cities.size() > 0) && (cities.size() > (position - 1))) {
						selectedCity = cities.get(position - 1);
						getData(cities.get(position - 1).getId(), DISTRICT_LEVEL);
					}
				} else if (currentLevel == DISTRICT_LEVEL) {
					// Choosing a district ends the flow. All three picks go back under fixed keys
					// that the caller reads.
					if ((districts.size() > 0)
							&& (districts.size() > (position - 1))) {
						selectedDistrict = districts.get(position - 1);
						Bundle bundle = new Bundle();
						bundle.putSerializable("selectedProvince",
								selectedProvince);
						bundle.putSerializable("selectedCity", selectedCity);
						bundle.putSerializable("selectedDistrict",
								selectedDistrict);
						Intent intent = new Intent();
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		});
	}

	/** Loads the areas under parentId; the screen goes to the level once they arrive, if no later request or back press came. */
	private void getData(String parentId, final int level) {
		// Without a network nothing is sent and requests is not bumped, so an earlier pending
		// response can still apply.
		if (!NetworkUitls.getInstance().isNetworkConnected(this)) {
			showToast("网络连接异常，请检查网络");
			listAreaInfo.stopRefresh();
			return;
		}
		// Each call is tagged with the counter. If a province tap sends request 3 and back is
		// pressed before it answers, requests becomes 4 and the late response is dropped because 3
		// != 4.
		final int request = ++requests;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("parentId", parentId);
		RequestParams params = new RequestParams();
		params.put("data", jsonObject.toJSONString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60000);
		client.post("http://203.0.113.10:8080/query-area-infos.htm", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						listAreaInfo.stopRefresh();
						super.onSuccess(content);
						// currentLevel is set only here, after the stale check. An ignored or
						// empty response leaves the level as it was, though the refresh spinner
						// stops for every response.
						if (!TextUtils.isEmpty(content) && request == requests) {
							List<AreaInfo> areaInfos = JSON.parseArray(content,
									AreaInfo.class);
							currentLevel = level;
							notifyData(areaInfos);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						listAreaInfo.stopRefresh();
						super.onFailure(error, content);
						error.printStackTrace();
						showToast("网络异常");
					}
				});

	}

	/**
	 * Depends on getData having set currentLevel first, because the level decides which cache and
	 * title receive the data. A null list changes nothing.
	 */
	private void notifyData(List<AreaInfo> data) {
		if (data != null) {
			switch (currentLevel) {
			case PROVINCE_LEVEL:
				provinces.clear();
				provinces.addAll(data);
				tvTitle.setText("选择省份");
				resetDataList(provinces);
				break;
			case CITY_LEVEL:
				cities.clear();
				cities.addAll(data);
				tvTitle.setText("选择城市");
				resetDataList(cities);
				break;
			case DISTRICT_LEVEL:
				districts.clear();
				districts.addAll(data);
				tvTitle.setText("选择区/县");
				resetDataList(districts);
				break;
			default:
				break;
			}
		}
	}

	private void resetDataList(List<AreaInfo> areaInfos) {
		// An empty list keeps the old names on screen. Below the province level it means the
		// picked area has no children, so the flow finishes with the picks made so far.
		if (areaInfos.size() > 0) {
			dataList.clear();
			for (AreaInfo areaInfo : areaInfos) {
				dataList.add(areaInfo.getName());
			}
			adapter.notifyDataSetChanged();
			// Jumps back to the top so a new level does not open at the previous scroll position.
			listAreaInfo.setSelection(0);
		} else {
			if (currentLevel == PROVINCE_LEVEL) {
				showToast("无法获取数据,请下拉刷新页面");
			} else if (currentLevel == CITY_LEVEL) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("selectedProvince", selectedProvince);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			} else if (currentLevel == DISTRICT_LEVEL) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("selectedProvince", selectedProvince);
				bundle.putSerializable("selectedCity", selectedCity);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Bumping the counter voids any in-flight request, so it cannot push the screen down a
		// level after the user has gone up.
		requests++;
		if (currentLevel == PROVINCE_LEVEL) {
			finish();
		} else if (currentLevel == CITY_LEVEL) {
			currentLevel = PROVINCE_LEVEL;
			resetDataList(provinces);
		} else if (currentLevel == DISTRICT_LEVEL) {
			currentLevel = CITY_LEVEL;
			resetDataList(cities);
		}
	}
}
