/*
 * Shows a doctor's notices in a list that reloads on every resume and on swipe-down.
 * getNotifications asks Bmob for up to 100 Notification records whose doctorId matches the intent
 * extra, sorted by number from highest to lowest. The result replaces the contents of the shared
 * notifications list that backs the adapter. findViewById has to run in onCreate before onResume,
 * because the query reads swipeRefreshLayout and adapter. Tapping a row opens a dialog whose form
 * depends on the record's style.
 */
package com.valtaren.valtaren.ui.doctor;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.bmob.Notification;
import com.valtaren.valtaren.ui.adapter.DoctorNotificationAdapter;

import java.util.ArrayList;
import java.util.List;

public class ActivityDoctorNotifications extends BaseActivity {

	private ListView listView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private DoctorNotificationAdapter adapter;

	/**
	 * Read from the "doctorId" intent extra; when it is empty or absent, onResume never starts a
	 * query.
	 */
	private String doctorId;

	/**
	 * The adapter holds this same instance, so it is changed in place and never reassigned.
	 */
	private List<Notification> notifications = new ArrayList<Notification>();

	/**
	 * Limits the blocking progress dialog to the first load; later loads show only the swipe
	 * spinner.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_notifications);

		doctorId = getIntent().getStringExtra("doctorId");

		setTitleInfo();
		findViewById();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!TextUtils.isEmpty(doctorId))
			getNotifications();
	}

	/**
	 * 查找布局
	 */
	private void findViewById() {
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		listView = (ListView) findViewById(R.id.listNotification);
		adapter = new DoctorNotificationAdapter(this,
				R.layout.doctor_notification_item, notifications);
		listView.setAdapter(adapter);
		setEmptyView(this, listView, "暂无任何公告");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Notification notification = notifications.get(position);
				// A "short" notice shows its whole message as dialog text; a style that is neither
				// "short" nor "long" opens no dialog.
				if (notification.getStyle().equals("short"))
					new AlertDialog.Builder(ActivityDoctorNotifications.this)
							.setTitle(notification.getTitle())
							.setMessage(notification.getMessage())
							.setPositiveButton("知道了", null).show();
				else if (notification.getStyle().equals("long")) {
					// A "long" notice is split on semicolons into list rows, so "a;b;c" becomes
					// three rows; the rows do nothing when tapped because their listener is null.
					String[] data = notification.getMessage().split(";");
					new AlertDialog.Builder(ActivityDoctorNotifications.this)
							.setTitle(notification.getTitle())
							.setItems(data, null).setPositiveButton("知道了", null)
							.show();
				}
			}
		});
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// 加载数据
						getNotifications();
					}
				});
	}

	/**
	 * 设置头部信息
	 */
	private void setTitleInfo() {
		setTitle();
		tvTitle.setText("公告");
		btnRight.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;

		}
	}

	/**
	 * 获取公告
	 */
	private void getNotifications() {
		// Turns the spinner on for loads that did not come from a swipe, such as the one started
		// by onResume.
		if (!swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(true);
		if (isFirst) {
			showDialog();
			isFirst = false;
		}
		BmobQuery<Notification> query = new BmobQuery<Notification>();
		query.addWhereEqualTo("doctorId", doctorId);
		query.setLimit(100);
		// The leading minus sorts by number from highest to lowest.
		query.order("-number");
		query.findObjects(new FindListener<Notification>() {
			@Override
			public void done(List<Notification> object, BmobException e) {
				// Both indicators are cleared before the error check, so a failed query still
				// stops the spinner and the dialog.
				if (swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
				dismissDialog();
				// An error or an empty result leaves the previously shown notices in place instead
				// of clearing them.
				if (e == null && object != null && object.size() != 0) {
					notifications.clear();
					notifications.addAll(object);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

}
