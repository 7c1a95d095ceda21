/*
 * Lists a doctor's appointment slots from the serialized Doctor passed in, and opens the booking
 * screen for a tapped slot that still has places. It also listens for the broadcast
 * ActivityUserOrder sends after a successful booking, so this list closes itself then; it
 * registers in onCreate and unregisters in onDestroy.
 */
package com.valtaren.valtaren.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valtaren.valtaren.AutoLogin;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.AppInfo;
import com.valtaren.valtaren.model.Doctor;
import com.valtaren.valtaren.model.Order;
import com.valtaren.valtaren.model.UserType;
import com.valtaren.valtaren.ui.adapter.DoctorOrderListAdapter;

import java.util.ArrayList;

/**
 * 医生的可预约号源：extra "doctor"（带 Orders 的 Doctor），点击有号源的一行进入 ActivityUserOrder
 */
public class ActivityDoctorOrderList extends BaseActivity {

	private Doctor doctor;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 预约成功后关闭本页
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_order_list);
		// The action string is ActivityUserOrder's simple class name, the same string that screen
		// broadcasts when a booking succeeds.
		registerReceiver(mBroadcastReceiver, new IntentFilter(ActivityUserOrder.class.getSimpleName()));
		doctor = (Doctor) getIntent().getSerializableExtra("doctor");
		// Replacing a null slot list with an empty one lets the adapter and the click handler call
		// getOrders() without null checks, and the empty view then shows.
		if (doctor != null && doctor.getOrders() == null) {
			doctor.setOrders(new ArrayList<Order>());
		}
		setTitle();
		tvTitle.setText("预约挂号");
		btnRight.setVisibility(View.GONE);

		ListView lvOrders = (ListView) findViewById(R.id.lvOrders);
		lvOrders.setEmptyView(findViewById(R.id.tvEmpty));
		lvOrders.setAdapter(new DoctorOrderListAdapter(this, doctor));
		lvOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Order order = doctor.getOrders().get(position);
				// A tap does nothing when the slot has no places left, or when the slot or the
				// doctor is stopped (IsStop "1").
				if (order.getRemainCount() <= 0 || "1".equals(order.getIsStop()) || "1".equals(doctor.getIsStop())) {
					return;
				}
				// Logged-out users go to login; logged-in users reach booking only when the app
				// runs as the patient type, and any other type gets no response.
				if (!AutoLogin.isLogin(context)) {
					goActivity(ActivityLogin.class);
				} else if (AppInfo.AppType == UserType.patient.value()) {
					// Both objects go under the "Order" and "doctor" keys that ActivityUserOrder
					// reads.
					Bundle bundle = new Bundle();
					bundle.putSerializable("Order", order);
					bundle.putSerializable("doctor", doctor);
					goActivity(ActivityUserOrder.class, bundle);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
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
