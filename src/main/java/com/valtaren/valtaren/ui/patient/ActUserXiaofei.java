/*
 * Pages through the user's consumption records from the GetConsumes endpoint. Each request sends
 * the cached user id and password, a 1-based pageIndex and AppInfo.pageSize. The first request is
 * sent in onCreate, and replies are merged in onSuccessed: on page 1 the list is cleared, then the
 * batch is appended and currentPage advances. A refresh returns to page 1, while pull-to-load and
 * stopping at the last row request currentPage again. When the server repeats data, a batch
 * containing the last stored ptcid is skipped.
 */
package com.valtaren.valtaren.ui.patient;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.AppInfo;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.model.Xiaofei;
import com.valtaren.valtaren.ui.adapter.XiaofeiAdapter;
import com.valtaren.valtaren.ui.view.XListView;
import com.valtaren.valtaren.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消费记录
 */
public class ActUserXiaofei extends BaseActivity implements XListView.IXListViewListener {
	XListView listview;
	List<Xiaofei> list = new ArrayList<Xiaofei>();
	private XiaofeiAdapter adapter;
	/**
	 * Next page to request; it advances only after a successful append.
	 */
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shares the recharge-record layout, so the same liv and empty_layout ids are looked up.
		setContentView(R.layout.act_user_chongzhi);
		// The request goes out before the adapter exists; onSuccessed relies on findViewById
		// having set it before the reply arrives.
		getData(currentPage);
		findViewById();
		showDialog();
	}

	void findViewById() {
		setTitle();
		tvTitle.setText(R.string.xiaofei);
		btnLeft.setOnClickListener(this);
		btnRight.setVisibility(View.GONE);
		listview = (XListView) findViewById(R.id.liv);
		listview.setEmptyView(findViewById(R.id.empty_layout));
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when scrolling settles with the last row in view, for example row 19 of
				// 20.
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

		adapter = new XiaofeiAdapter(this, list);
		listview.setAdapter(adapter);
	}

	void getData(int page) {
		User user = SPUtil.getUserCache(context);

		RequestParams params = new RequestParams();

		params.add("userid", user.getUserId());
		params.add("password", user.getPassword());
		// page goes out as text, for example 2 becomes "2".
		params.add("pageIndex", page + "");
		params.add("pageSize", AppInfo.pageSize + "");

		getAPI("http://api.health-app.example/user/GetConsumes", params);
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
				Result result = JSON.parseObject(msg, Result.class);
				if (!TextUtils.isEmpty(result.getData())) {
					// The clear comes after the Data check, so an empty page-1 reply keeps the
					// rows already shown.
					if (currentPage == 1)
						list.clear();
					Boolean Flag = true;
					List<Xiaofei> Xiaofeilist = JSON.parseArray(result.getData(),
							Xiaofei.class);
					if (list.size() > 0) {
						Xiaofei oldXiaofei = list.get(list.size() - 1);

						for (int i = 0; i < Xiaofeilist.size(); i++) {
							// Compared with ==; any incoming record whose ptcid equals the last
							// stored one marks the batch as already shown.
							if (Xiaofeilist.get(i).getPtcid() == oldXiaofei.getPtcid()) {
								Flag = false;
							}

						}

					}

					if (Flag) {
						list.addAll(Xiaofeilist);

						// Only a batch that was appended moves paging forward, so a rejected batch
						// requests the same page next time.
						currentPage++;

						adapter.notifyDataSetChanged();
					} else {
						showToast("已无更多数据");
					}

				} else {
					// Empty Data is reported to the user as having no more records.
					showToast("已无更多数据");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFailured(String msg) {
		super.onFailured(msg);
		// Every failed request shows the shared server-error string.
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
