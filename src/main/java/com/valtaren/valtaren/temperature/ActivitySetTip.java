/*
 * Settings screen for a daily reminder. A switch stored as isTipOpen in the userobject01
 * preferences turns the reminder on or off, and a 24-hour time picker sets when it fires. The
 * switch state is mirrored into the static LongRuningService.ISOPEN, which AlarmReceiver checks,
 * and turning it off also stops the service. Saving a time works out the next moment that time of
 * day occurs, puts it in LongRuningService.SETTIME, starts the service and closes the screen.
 */
package com.valtaren.valtaren.temperature;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TimePicker;

import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.util.SPUtil;

import java.util.Calendar;

public class ActivitySetTip extends BaseActivity {

	private boolean isTipOpen;
	private Switch openTip;
	private LinearLayout llSetTime;
	private TimePicker timePicker;
	private Calendar calendar = Calendar.getInstance();
	private Button btnSetTime;
	
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_temperature_tip);
		// The static ISOPEN flag is reset from the stored preference every time this screen opens.
		SPUtil sp = new SPUtil(ActivitySetTip.this, "userobject01");
		isTipOpen = sp.getSPBoolean("isTipOpen");
		llSetTime = (LinearLayout) findViewById(R.id.ll_set_time);
		if (isTipOpen) {
			LongRuningService.ISOPEN = true;
			llSetTime.setVisibility(View.VISIBLE);
		} else {
			LongRuningService.ISOPEN = false;
			llSetTime.setVisibility(View.GONE);
		}
		setTitle();
		tvTitle.setText("设置提醒");
		btnLeft.setOnClickListener(this);
		btnRight.setVisibility(View.GONE);
		
		openTip = (Switch) findViewById(R.id.switch_open_tips);
		openTip.setChecked(isTipOpen);
		// The preference is written as soon as the switch changes; turning it on does not start
		// the service, which happens only when a time is saved.
		openTip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SPUtil sp = new SPUtil(ActivitySetTip.this, "userobject01");
				sp.setSPBoolean("isTipOpen", isChecked);
				if (isChecked) {
					LongRuningService.ISOPEN = true;
					llSetTime.setVisibility(View.VISIBLE);
				} else {
					LongRuningService.ISOPEN = false;
					Intent intent = new Intent(ActivitySetTip.this, LongRuningService.class);
					stopService(intent);
					llSetTime.setVisibility(View.GONE);
				}
			}
		});
		
		timePicker = (TimePicker) findViewById(R.id.time_picker);
		timePicker.setIs24HourView(true);
		
		// The picker starts at the time the activity was created, taken from the calendar field.
		int currHour = calendar.get(Calendar.HOUR_OF_DAY);
		int currMinute = calendar.get(Calendar.MINUTE);
		timePicker.setCurrentHour(currHour);
		timePicker.setCurrentMinute(currMinute);
		
		btnSetTime = (Button) findViewById(R.id.btn_save_time);
		btnSetTime.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_save_time:
			// The calendar keeps the date from when the activity was created; only hour, minute
			// and second are replaced.
			calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
			calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
			calendar.set(Calendar.SECOND, 0);
			long setTime = calendar.getTimeInMillis();
			long nowTime = System.currentTimeMillis();
			// A time already past moves to the next day, e.g. picking 08:00 at 09:30 gives 08:00
			// tomorrow.
			if (setTime < nowTime) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			// The time reaches the service only through this static field; the intent carries no
			// extras.
			LongRuningService.SETTIME = calendar.getTimeInMillis();
			//开启服务
			Intent intent = new Intent(ActivitySetTip.this, LongRuningService.class);
			startService(intent);
			showToast("设置提醒成功");
			finish();
			break;
		default:
			break;
		}
	}

}
