/*
 * Booking confirmation screen. It shows the doctor, slot title, hospital and health-coin cost from
 * the serialized Order and Doctor extras, plus the patient's name and ID number from the cached
 * user. Tapping the order button first requires a name and ID number, sending the user to the
 * profile editor if either is missing, then confirms and calls the add-order API. When Result is
 * "1", it lowers the slot's remaining count, stores the Order in the application map, broadcasts
 * its class name, opens my appointments and finishes.
 */
package com.valtaren.valtaren.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.MyApplication;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.Doctor;
import com.valtaren.valtaren.model.Order;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.ui.patient.ActivityUserEdit;
import com.valtaren.valtaren.util.SPUtil;

import java.text.DecimalFormat;

/**
 * 预约挂号：extras "Order"（医生的号源）与 "doctor"。
 * 预约成功后广播 ActivityUserOrder（医生详情页关闭，首页切到“我的”），并打开我的预约。
 */
public class ActivityUserOrder extends BaseActivity {

	private Order order;
	private Doctor doctor;
	private User user;
	private TextView tvUserName, tvIdNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_order);
		order = (Order) getIntent().getSerializableExtra("Order");
		doctor = (Doctor) getIntent().getSerializableExtra("doctor");
		setTitle();
		tvTitle.setText("预约挂号");
		btnRight.setVisibility(View.GONE);

		((TextView) findViewById(R.id.tvDoctor)).setText(doctor.getName());
		((TextView) findViewById(R.id.tvOrderTitle)).setText(order.getTitle());
		((TextView) findViewById(R.id.tvHospital)).setText(order.getHospital());
		// A null health-coin amount shows as 0, and the "0" pattern rounds to a whole number, so
		// 12.6 shows as 13.
		Double money = order.getHealthMoney();
		((TextView) findViewById(R.id.tvHealthMoney)).setText("健康币:" + new DecimalFormat("0").format(money == null ? 0 : money));
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvIdNum = (TextView) findViewById(R.id.tvIdNum);
		findViewById(R.id.btnOrder).setOnClickListener(this);

		// The booking notice appears on every visit until the user taps the don't-show-again
		// button, which clears the flag through SPUtil.modifyFirstOrderTip.
		if (SPUtil.getUserCache(this).getIsDisplayOrderTip()) {
			new AlertDialog.Builder(context).setTitle("预约须知")
					.setMessage("请按预约时间携带身份证到医院就诊，就诊后可在“我的预约”中上传就诊凭证；不能按时就诊请提前取消预约。")
					.setPositiveButton("知道了", null)
					.setNegativeButton("不再提示", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SPUtil.modifyFirstOrderTip(context, false);
						}
					}).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从完善资料返回时显示新的姓名与身份证号
		user = SPUtil.getUserCache(this);
		tvUserName.setText(user.getName());
		tvIdNum.setText(user.getIdNum());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btnOrder:
			// A null ID number counts as empty, and trimming rejects one made only of spaces.
			String idNum = user.getIdNum() == null ? "" : user.getIdNum().trim();
			if (TextUtils.isEmpty(user.getName()) || TextUtils.isEmpty(idNum)) {
				new AlertDialog.Builder(context).setTitle("提示").setMessage("预约需要您的真实姓名和身份证号，请先完善个人资料")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(context, ActivityUserEdit.class);
								// The isFromUserOrder extra tells ActivityUserEdit where it was
								// opened from.
								intent.putExtra("isFromUserOrder", true);
								startActivity(intent);
							}
						}).setNegativeButton("取消", null).show();
			} else {
				new AlertDialog.Builder(context).setTitle("提示").setMessage("确定预约吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								RequestParams pams = new RequestParams();
								pams.add("UserId", user.getUserId());
								pams.add("Password", user.getPassword());
								pams.add("OrderScheduleId", order.getOrderScheduleId());
								pams.add("DoctorId", doctor.getDoctorId());
								getAPI("http://api.clinic.example/Order/Add", pams, true);
							}
						}).setNegativeButton("取消", null).show();
			}
			break;
		}
	}

	@Override
	public void onSuccessed(String text) {
		super.onSuccessed(text);
		try {
			Result r = JSON.parseObject(text, Result.class);
			// Any parse failure, including a missing Result field that throws here, lands in the
			// catch and shows the data error toast.
			if (r.getResult().equals("1")) {
				// 号源少一个，医生详情页回来时据此刷新
				order.setRemainCount(order.getRemainCount() - 1);
				((MyApplication) getApplication()).map.put("Order", order);
				showToast("预约成功");
				// The action is this class's simple name, the filter ActivityDoctorOrderList
				// registers for, so that list closes.
				sendBroadcast(new Intent(ActivityUserOrder.class.getSimpleName()));
				goActivity(ActivityUserOrderListNew.class);
				finish();
			} else {
				// The server's Data text is shown as the failure reason, with a fixed message when
				// it is empty.
				new AlertDialog.Builder(context).setTitle("提示")
						.setMessage(TextUtils.isEmpty(r.getData()) ? "预约失败" : r.getData())
						.setPositiveButton("确定", null).show();
			}
		} catch (Exception e) {
			showToast(R.string.dataError);
		}
	}

	@Override
	public void onFailured(String text) {
		super.onFailured(text);
		showToast(R.string.serverError);
	}
}
