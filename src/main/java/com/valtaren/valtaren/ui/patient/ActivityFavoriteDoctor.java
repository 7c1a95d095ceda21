/*
 * Shows the doctors the current user follows, as a paged list that opens a doctor's detail screen
 * on tap. onCreate registers for EventBus, builds the list view and requests the first page
 * through getDotcors, which posts through getAPI. The reply arrives in onSuccessed, which appends
 * the page to the shared list and advances currentPage. Later pages are requested when scrolling
 * stops at the bottom or through onLoadMore, and pull-to-refresh resets to page 1. A
 * CollectArticle event removes the matching doctor, and onDestroy unregisters from the bus.
 */
package com.valtaren.valtaren.ui.patient;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.event.CollectArticle;
import com.valtaren.valtaren.model.FavDoctor;
import com.valtaren.valtaren.model.Favorite;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.ui.adapter.FavDoctorAdapter;
import com.valtaren.valtaren.ui.view.XListView;
import com.valtaren.valtaren.util.SPUtil;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ActivityFavoriteDoctor extends BaseActivity implements XListView.IXListViewListener {
	XListView listview;
	List<FavDoctor> list = new ArrayList<FavDoctor>();
	private FavDoctorAdapter adapter;
	/**
	 * Next page to request; it only advances after a page has been appended, so a failed or
	 * rejected reply retries the same page.
	 */
	private int currentPage = 1;
	int pageSize = 20;
	private int maxPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_doctor_activity);
		// Pairs with the unregister in onDestroy; without it the bus would keep delivering events
		// to a finished activity.
		EventBus.getDefault().register(this);
		showDialog();
		findViewById();
		getDotcors(currentPage);
	}

	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEvent(CollectArticle event) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				// The event carries the id as a String, so the dcid is turned into text before
				// comparing; dcid 42 matches event id "42".
				if (("" + list.get(i).getDcid()).equals(event.getId())) {
					list.remove(i);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	void findViewById() {
		listview = (XListView) findViewById(R.id.liv_doctor);
		listview.setEmptyView(findViewById(R.id.empty_layout));
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (list == null || list.size() == 0) {
					return;
				}
				// The list view counts one leading row before the first doctor, so a tap at
				// position 1 opens list.get(0) and a tap at position 0 is ignored.
				position = position - 1;
				if (position < 0) {
					return;
				}
				Intent intent = new Intent(ActivityFavoriteDoctor.this, ActivityDoctorAlienDetail.class);
				intent.putExtra("doctorId", list.get(position).getDcid());
				intent.putExtra("isFromActivityListDoctor", true);
				startActivity(intent);
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Loads the next page once scrolling stops with the last row on screen, which
					// takes the place of the pull-up loader that was disabled above.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						getDotcors(currentPage);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// The adapter shares the same list instance, so clearing or adding to list followed by
		// notifyDataSetChanged is what redraws the rows.
		adapter = new FavDoctorAdapter(this, list);
		listview.setAdapter(adapter);
		setTitle();
		btnLeft.setOnClickListener(this);
		btnRight.setVisibility(View.GONE);
		tvTitle.setText("关注专家");
	}

	void getDotcors(int page) {
		// The guard only applies once maxPage is positive; with maxPage 3 and currentPage 3, 3 + 1
		// > 3 stops the request and shows the no-more-data toast.
		if (currentPage + 1 > maxPage && maxPage > 0) {
			showToast("已无更多数据");
			return;
		}
		showDialog();
		RequestParams pams = new RequestParams();
		User u = SPUtil.getUserCache(this);
		pams.add("UserId", u.getUserId() + "");
		pams.add("UserType", u.getUserType() + "");
		pams.add("Type", Favorite.attention.value() + "");
		pams.add("PageIndex", page + "");
		pams.add("PageSize", pageSize + "");
		pams.add("Password", u.getPassword());
		getAPI("http://api.clinic.example/Favorite/DoctorList", pams);
	}

	@Override
	public void onRefresh() {
		listview.stopRefresh();
		// Resetting to 1 makes onSuccessed clear the old rows before adding the reply.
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
		dismissDialog();
		try {
			Result result = JSON.parseObject(text, Result.class);
			if (!TextUtils.isEmpty(result.getData())) {
				if (currentPage == 1) {
					list.clear();
				}

				List<FavDoctor> doctors = null;
				Boolean fBoolean = true;
				doctors = JSON.parseArray(result.getData(), FavDoctor.class);

				// If any incoming doctor has the same dcid as the last one shown, the whole page
				// is dropped and currentPage stays put. For example, with last dcid 7 and a reply
				// containing 7, the no-more-data toast is shown instead.
				if (list.size() > 0) {
					FavDoctor theLastDoctor = list.get(list.size() - 1);
					// 判断是否有重复的医生
					for (int i = 0; i < doctors.size(); i++) {
						if (doctors.get(i).getDcid() == theLastDoctor.getDcid()) {
							fBoolean = false;
						}
					}
				}

				if (doctors != null && doctors.size() != 0) {
					if (fBoolean) {
						list.addAll(doctors);
						currentPage++;
						adapter.notifyDataSetChanged();
					} else {
						showToast("已无更多数据");
					}
				} else {
					showToast("已无更多数据");
				}
			} else {
				showToast("已无更多数据");
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast(R.string.dataError);
		}
	}

	@Override
	public void onFailured(String text) {
		dismissDialog();
		super.onFailured(text);
		showToast(R.string.serverError);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		}
	}
}
