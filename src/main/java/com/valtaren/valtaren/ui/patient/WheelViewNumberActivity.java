/*
 * Builds two wheels, whole degrees 30 to 40 and tenths .0 to .9, starting at 36.5. Confirm joins
 * the two wheel positions into text such as "37.2" and returns it under "result" with RESULT_OK.
 * Cancel finishes without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.valtaren.valtaren.ui.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;

import area.wheel.widget.WheelView;
import area.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 选择体温（30.0 - 40.9），以 "result" 返回
 */
public class WheelViewNumberActivity extends BaseActivity {

	private static final int MIN = 30;
	private WheelView wlInteger, wlDecimal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wheel_view_number);
		// Eleven entries, 30 through 40.
		String[] integers = new String[11];
		for (int i = 0; i < integers.length; i++) {
			integers[i] = String.valueOf(MIN + i);
		}
		String[] decimals = new String[10];
		for (int i = 0; i < decimals.length; i++) {
			// The labels are for display only; the result is rebuilt from the wheel index.
			decimals[i] = "." + i;
		}
		wlInteger = (WheelView) findViewById(R.id.wl_integer);
		wlDecimal = (WheelView) findViewById(R.id.wl_decimal);
		wlInteger.setViewAdapter(new ArrayWheelAdapter<String>(this, integers));
		wlDecimal.setViewAdapter(new ArrayWheelAdapter<String>(this, decimals));
		wlInteger.setVisibleItems(5);
		wlDecimal.setVisibleItems(5);
		// 默认 36.5
		wlInteger.setCurrentItem(36 - MIN);
		wlDecimal.setCurrentItem(5);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			Intent intent = new Intent();
			// Example: integer index 7 and decimal index 2 give (30+7)+"."+2 = "37.2".
			intent.putExtra("result", (MIN + wlInteger.getCurrentItem()) + "." + wlDecimal.getCurrentItem());
			setResult(RESULT_OK, intent);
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
