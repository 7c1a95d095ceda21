/*
 * Shows a doctor's studio by placing a FragmentMainHome2New into layout_contain, passing it the
 * doctorId extra as a string. The activity keeps the fragment so it can forward permission results
 * to it, and exposes the isFromActivityListDoctor flag from its intent.
 */
package com.valtaren.valtaren.ui.patient;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.ui.FragmentMainHome2New;

/**
 * 其他医生的工作室（从医生列表、关注医生、医生联盟进入）
 */
public class ActivityDoctorAlienDetail extends BaseActivity {

	private FragmentMainHome2New fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_alien_detail);
		// 医生Id可能是字符串或整数
		Object doctorId = getIntent().getExtras() == null ? null : getIntent().getExtras().get("doctorId");
		fragment = new FragmentMainHome2New();
		// A missing id becomes empty text; an Integer 42 becomes "42".
		fragment.setDoctorId(doctorId == null ? "" : String.valueOf(doctorId));
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_contain, fragment).commit();
	}

	/**
	 * Reads the flag from the launching intent, false when absent.
	 */
	public boolean isFromActivityListDoctor() {
		return getIntent().getBooleanExtra("isFromActivityListDoctor", false);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 定位权限由碎片以Activity名义申请，结果转交碎片
		fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
