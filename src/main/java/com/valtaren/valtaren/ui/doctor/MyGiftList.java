/*
 * Lists a doctor's gifts fetched through BaseActivity's getAPI, whose reply arrives in onSuccessed
 * or onFailured. The doctor id and an optional title come from the "DoctorId" and "title" extras.
 * A refresh sets currentPage back to 1; pull-to-load and stopping with the last row in view both
 * call getData again. On page 1 onSuccessed clears the list, then it appends the batch and
 * advances currentPage. A batch counts as already shown when any of its gifts has the same dgid as
 * the last gift held, and then nothing is appended.
 */
package com.valtaren.valtaren.ui.doctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.Gift2;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.ui.adapter.MyGiftAdapter;
import com.valtaren.valtaren.ui.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class MyGiftList extends BaseActivity implements XListView.IXListViewListener {
	XListView listview;
	List<Gift2> list = new ArrayList<Gift2>();
	private MyGiftAdapter adapter;
	/**
	 * Goes up only after a batch is appended and goes back to 1 in onRefresh; while it is 1,
	 * onSuccessed clears the list first.
	 */
	private int currentPage = 1;
	int pageSize = 20;

	String DoctorId, titleString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_doctor_activity);

		Bundle bundle = getIntent().getExtras();
		DoctorId = bundle.getString("DoctorId");
		titleString = bundle.getString("title");
		findViewById();
		getData(currentPage);
	}

	void findViewById() {
		setTitle();
		tvTitle.setText("我的礼物");
		// Keeps the fixed title when no "title" extra was passed.
		if (!TextUtils.isEmpty(titleString)) {
			tvTitle.setText(titleString);
		}
		btnLeft.setOnClickListener(this);
		btnRight.setVisibility(View.GONE);
		listview = (XListView) findViewById(R.id.liv_doctor);
		listview.setAdapter(adapter);
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fetches when scrolling stops with the last row visible, for example row 19 of 20
				// rows.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// 取数据
					getData(currentPage);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});

		// Wraps the same list that onSuccessed fills.
		adapter = new MyGiftAdapter(this, list);
		listview.setAdapter(adapter);

	}

	/**
	 * The reply is delivered later to onSuccessed or onFailured through BaseActivity.
	 */
	void getData(int page) {
		RequestParams params = new RequestParams();
		params.add("DoctorId", DoctorId);
		getAPI("http://api.health-app.example/Gift/GetGiftsByDocId", params);
	}

	@Override
	public void onRefresh() {
		listview.stopRefresh();
		currentPage = 1;
		getData(currentPage);
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		getData(currentPage);
	}

	@Override
	public void onSuccessed(String msg) {
		super.onSuccessed(msg);
		if (!TextUtils.isEmpty(msg)) {
			try {
				// Clearing happens before parsing, so a page-1 reply that fails to parse still
				// leaves the list empty.
				if (currentPage == 1)
					list.clear();
				Result result = JSON.parseObject(msg, Result.class);
				if (!TextUtils.isEmpty(result.getData())) {
					Boolean Flag = true;
					List<Gift2> Giftlist = JSON.parseArray(result.getData(),
							Gift2.class);
					if (Giftlist != null && Giftlist.size() != 0) {

						// Each new gift's dgid is checked against the last stored gift. One match,
						// as when the server returns the first page again, sets Flag to false and
						// shows the no-more-data toast instead of appending.
						if (list.size() > 0) {
							Gift2 oldgift = list.get(list.size() - 1);

							for (int i = 0; i < Giftlist.size(); i++) {
								if (Giftlist.get(i).getDgid()
										.equals(oldgift.getDgid())) {
									Flag = false;
								}

							}

						}

						if (Flag) {

							list.addAll(Giftlist);

							currentPage++;
							adapter.notifyDataSetChanged();
						} else {
							showToast("已无更多数据");
						}

					}
				}
			} catch (Exception e) {
				// Parse failures are only printed, and the list keeps whatever state it had
				// reached.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFailured(String msg) {
		super.onFailured(msg);
		// The dialog is dismissed only while the activity is not finishing.
		if (!isFinishing()) {
			dismissDialog();
		}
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
