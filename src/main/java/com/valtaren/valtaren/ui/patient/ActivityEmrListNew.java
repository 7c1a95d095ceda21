/*
 * Shows the user's uploaded medical records in an expandable list grouped by type, with
 * pull-to-refresh, tap to view images full-size, and long-press to delete. getData fetches every
 * record as one page from EMR/List. onSuccessed replaces emrList with the reply, and sortEmrList
 * spreads it into emrLists, one sub-list per group in emrTypeList order, which is what the adapter
 * shows. A broadcast whose action is ActivityEmrUpload's simple class name triggers the same
 * reload. deleteEmr removes a record on the server, then drops it locally and sorts again.
 */
package com.valtaren.valtaren.ui.patient;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.Emr;
import com.valtaren.valtaren.model.EmrType;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.ui.ActivityShowBigPicture;
import com.valtaren.valtaren.ui.adapter.EmrListAdapter;
import com.valtaren.valtaren.util.LogUtil;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ActivityEmrListNew extends BaseActivity {
	/**
	 * currentPage is only ever 1, and with a pageSize of 999999 that single page holds all
	 * records.
	 */
	private int currentPage = 1;
	private int pageSize = 999999;
	private ExpandableListView emrListView;
	/**
	 * emrList is the flat server list, and emrLists.get(i) holds the records for
	 * emrTypeList.get(i). sortEmrList clears and refills the same list objects given to the
	 * adapter rather than creating new ones.
	 */
	private List<Emr> emrList = new ArrayList<Emr>();
	private List<List<Emr>> emrLists = new ArrayList<List<Emr>>();
	private EmrListAdapter adapter;
	private List<EmrType> emrTypeList;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * This flag limits the blocking progress dialog to the first load, so later reloads show only
	 * the swipe spinner.
	 */
	private boolean isFirst = true;
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The action matches the one added in registerBroadcastReceiver, so only the upload
			// screen's broadcast causes a reload.
			if (action.equals(ActivityEmrUpload.class.getSimpleName())) {
				getData(currentPage);
			}
		}

	};
	private Button btnUpload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered here and unregistered in onDestroy, so it stays live while
		// the upload screen is in front.
		registerBroadcastReceiver();
		setContentView(R.layout.activity_emr_list_new);
		findViewById();
		// getData must come after findViewById, because it uses swipeRefreshLayout, which
		// findViewById assigns.
		getData(currentPage);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	private void findViewById() {
		setTitle();
		tvTitle.setText("我的病历");
		btnLeft.setOnClickListener(this);
		btnRight.setVisibility(View.GONE);
		imgRight.setVisibility(View.VISIBLE);
		imgRight.setImageResource(R.drawable.upload_emr);
		imgRight.setOnClickListener(this);// 上传
		emrListView = (ExpandableListView) findViewById(R.id.emrListView);
		// getEmrType must run before the adapter is built, since it fills emrTypeList and creates
		// the empty group lists the adapter receives.
		getEmrType();
		adapter = new EmrListAdapter(this, emrLists, emrTypeList);
		emrListView.setAdapter(adapter);
		setEmptyView(this, emrListView, "您未上传任何病历");
		emrListView.setGroupIndicator(null);
		emrListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
				// Every photo path in the tapped group is collected, so the viewer can page
				// through the whole group starting at childPosition.
				ArrayList<String> imageUrls = new ArrayList<>();
				for (int j = 0; j < emrLists.get(groupPosition).size(); j++) {
					imageUrls.add(emrLists.get(groupPosition).get(j).getPhotoPath());
				}

				Bundle bundle = new Bundle();
				bundle.putStringArrayList("imageUrls", imageUrls);
				bundle.putInt("position", childPosition);
				goActivity(ActivityShowBigPicture.class, bundle);
				return true;
			}
		});
		emrListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

				if (emrLists != null && emrList.size() != 0) {

					// The group and child indices come from tags on the row view. A child index of
					// -1 marks a group header, which offers no delete.
					final int groupPos = (Integer) view.getTag(R.id.tag_i);
					final int childPos = (Integer) view.getTag(R.id.tag_j);
					if (childPos != -1) {
						final Emr emr = emrLists.get(groupPos).get(childPos);
						new AlertDialog.Builder(context)
								.setTitle("提示")
								.setMessage("是否删除")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										deleteEmr(emr.getMrid());
									}
								})
								.setNegativeButton("取消", null).show();
					}


				}
				// The long press is always consumed, even when no dialog is shown.
				return true;
			}
		});
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getData(currentPage);
			}
		});
		emrListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				boolean enable = false;
				if (visibleItemCount > 0) {
					long pos = emrListView.getExpandableListPosition(firstVisibleItem);
					int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
					int childPosition = ExpandableListView.getPackedPositionChild(pos);
					// Pull-to-refresh is enabled only when the first visible row is the first
					// group header sitting flush at the top. Swiping down mid-list therefore
					// scrolls instead of refreshing, and an empty list keeps refresh disabled.
					if (groupPosition == 0 && childPosition == -1 && emrListView.getChildAt(0).getTop() == 0) {
						enable = true;
					} else {
						enable = false;
					}
				}
				swipeRefreshLayout.setEnabled(enable);
			}
		});
		btnUpload = (Button) findViewById(R.id.btnUpload);
		btnUpload.setOnClickListener(this);
	}

	private void getEmrType() {
		emrTypeList = new ArrayList<EmrType>();
		EmrType emrType;//3
		// The group order is fixed as types 3, 1, 2, 4, 5, with the today group (type 6) last.
		// sortEmrList relies on the today group being the last entry.
		emrType = new EmrType(3, R.drawable.emr_zaoying, "处方单");
		emrTypeList.add(emrType);
		EmrType emrType1;//1
		emrType1 = new EmrType(1, R.drawable.emr_bingli, "病历");
		emrTypeList.add(emrType1);
		EmrType emrType2;//2
		emrType2 = new EmrType(2, R.drawable.emr_bchao, "B超");
		emrTypeList.add(emrType2);
		EmrType emrType3;//4
		emrType3 = new EmrType(4, R.drawable.emr_temp, "体温");
		emrTypeList.add(emrType3);
		EmrType emrType4;//5
		emrType4 = new EmrType(5, R.drawable.emr_huayan, "化验");
		emrTypeList.add(emrType4);
		EmrType emrType5;//显示今日上传的资料
		emrType5 = new EmrType(6, R.drawable.icon_upload_today, "今日上传");
		emrTypeList.add(emrType5);
		// One empty list is created per group. The count 6 must equal emrTypeList's size, because
		// sortEmrList indexes emrLists by emrTypeList position.
		for (int i = 0; i < 6; i++) {
			List<Emr> temp = new ArrayList<>();
			emrLists.add(temp);
		}
	}

	private void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ActivityEmrUpload.class.getSimpleName());
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	/**
	 * 获取电子病历
	 */
	void getData(int page) {
		// The spinner is turned on for every load, including reloads triggered by a broadcast, and
		// it is turned off in onSuccessed or onFailured.
		if (!swipeRefreshLayout.isRefreshing())
			swipeRefreshLayout.setRefreshing(true);
		if (isFirst) {
			showDialog();
			isFirst = false;
		}
		RequestParams pams = new RequestParams();
		User u = SPUtil.getUserCache(this);
		pams.add("Password", u.getPassword() + "");
		pams.add("PageIndex", page + "");
		pams.add("PageSize", pageSize + "");
		pams.add("UserId", u.getUserId() + "");
		getAPI("http://api.clinic.example/EMR/List", pams);
	}

	@Override
	public void onSuccessed(String text) {
		if (swipeRefreshLayout.isRefreshing())
			swipeRefreshLayout.setRefreshing(false);
		dismissDialog();
		super.onSuccessed(text);
		if (!TextUtils.isEmpty(text)) {
			try {
				Result r = JSON.parseObject(text, Result.class);
				// A Result other than "1" leaves the previous records on screen.
				if (r.getResult().equals("1")) {
					List<Emr> temp = JSON.parseArray(r.getData(), Emr.class);
					// The old list is cleared only after parseArray succeeds, so malformed data
					// triggers the error toast and leaves the old records in place.
					emrList.clear();
					emrList.addAll(temp);
					sortEmrList();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(R.string.dataError);
			}
		}
	}

	private void sortEmrList() {
		clearEmrLists();
		int len = emrList.size();
		// RecordDate must match this exact unpadded year/month/day form. A zero-padded date string
		// never lands in the today group.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d");
		String today = sdf.format(System.currentTimeMillis());
		for (int i = 0; i < len; i++) {
			Emr emr = emrList.get(i);
			int index = 0;
			// A record dated today is added twice: once to the today group here and once to its
			// type group below.
			if (emr.getRecordDate().equals(today)) {
				emrLists.get(emrTypeList.size() - 1).add(emr);
			}
			// The loop stops before the last entry, so no record joins the today group by type. A
			// record whose type matches nothing keeps index 0: type 7, for example, lands in the
			// first group (type 3).
			for (int j = 0; j < emrTypeList.size() - 1; j++) {
				if (emr.getRecordType() == emrTypeList.get(j).getType()) {
					index = j;
					break;
				}
			}
			emrLists.get(index).add(emr);
		}
		adapter.notifyDataSetChanged();
		// Groups that are already expanded are collapsed and expanded again to refresh their
		// children after notifyDataSetChanged.
		for (int i = 0; i < emrLists.size(); i++) {
			if (emrListView.isGroupExpanded(i)) {
				emrListView.collapseGroup(i);
				emrListView.expandGroup(i);
			}
		}
		// The today group is always left expanded after a sort, while other groups keep whatever
		// state the user gave them.
		if (!emrListView.isGroupExpanded(emrTypeList.size() - 1)) {
			emrListView.collapseGroup(emrTypeList.size() - 1);
			emrListView.expandGroup(emrTypeList.size() - 1);
		}
	}

	private void clearEmrLists() {
		int len = emrLists.size();
		for (int i = 0; i < len; i++) {
			emrLists.get(i).clear();
		}
	}

	@Override
	public void onFailured(String text) {
		if (swipeRefreshLayout.isRefreshing())
			swipeRefreshLayout.setRefreshing(false);
		dismissDialog();
		super.onFailured(text);
		showToast(R.string.serverError);
	}

	void deleteEmr(final String mrid) {

		// When offline, no request is sent and no message is shown.
		if (!NetworkUitls.getInstance().isNetworkConnected(this))
			dismissDialog();
		else {
			User u = SPUtil.getUserCache(this);
			RequestParams pams = new RequestParams();
			// The parameter names here are userID and password, spelled differently from the
			// UserId and Password sent to EMR/List.
			pams.add("userID", u.getUserId());
			pams.add("password", u.getPassword());
			pams.add("MrId", mrid);
			AsyncHttpClient httpclient = new AsyncHttpClient();
			// A separate client with a 60-second timeout is used here, so the reply goes to this
			// handler rather than to onSuccessed.
			httpclient.setTimeout(60 * 1000);
			httpclient.get("http://api.clinic.example/EMR/Delete", pams,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							try {
								Result result = JSON.parseObject(content, Result.class);
								if (result.getResult().equals("1")) {
									// The first local record with a matching Mrid is removed and
									// the rest are sorted again, so the screen updates without
									// another EMR/List request. If nothing matches locally, no
									// change and no toast follow.
									for (int i = 0; i < emrList.size(); i++) {
										Emr e = emrList.get(i);
										if (e.getMrid().equals(mrid)) {
											emrList.remove(i);
											sortEmrList();
											showToast("删除成功");
											return;
										}
									}


								}
							} catch (Exception e) {
								LogUtil.getInstance().e("删除电子病历list值", e.getMessage());
							}
						}


						@Override
						public void onFailure(Throwable error, String content) {
							showToast("删除失败");
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The header upload image and the btnUpload button share the same action.
			case R.id.image_right:
			case R.id.btnUpload:
				goActivity(ActivityEmrUpload.class);
				break;
			case R.id.btn_left:
				finish();
				break;
		}
	}
}
