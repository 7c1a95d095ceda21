/*
 * Shows a wheel of the last 90 days ending today, each as yyyy-MM-dd, starting on today. Confirm
 * stores the chosen date in MyApplication.map under "date" and closes; cancel closes without
 * writing, so any earlier value stays in the map.
 */
package com.valtaren.valtaren.ui.patient;

import android.os.Bundle;
import android.view.View;

import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.MyApplication;
import com.valtaren.valtaren.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import area.wheel.widget.WheelView;
import area.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 选择体温日期（今天及之前的 90 天），放入 MyApplication.map 的 "date"，由体温表单在 onResume 读取
 */
public class WheelViewDateActivity extends BaseActivity {

	private static final int DAYS = 90;
	private WheelView wlDate;
	/**
	 * Index 0 is the oldest day and DAYS-1 is today.
	 */
	private String[] dates = new String[DAYS];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wheel_view_date);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		// Fills the array backwards from today: dates[89] is today, dates[88] yesterday, and
		// dates[0] is 89 days ago.
		for (int i = DAYS - 1; i >= 0; i--) {
			dates[i] = sdf.format(calendar.getTime());
			calendar.add(Calendar.DAY_OF_MONTH, -1);
		}
		wlDate = (WheelView) findViewById(R.id.wl_date);
		wlDate.setViewAdapter(new ArrayWheelAdapter<String>(this, dates));
		wlDate.setVisibleItems(5);
		// Starts on the last entry, today.
		wlDate.setCurrentItem(DAYS - 1);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			((MyApplication) getApplication()).map.put("date", dates[wlDate.getCurrentItem()]);
			finish();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}
	}
}
