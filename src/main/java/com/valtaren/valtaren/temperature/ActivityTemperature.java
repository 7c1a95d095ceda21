/*
 * Shows a chart of the user's temperatures for the last 30 or 90 days, read from one cloud
 * Temperature record per user. On start getTempData queries that record by userId, creating and
 * saving a 91-day placeholder record when none exists, then builds the 30-day list and draws it.
 * The two range buttons rebuild the shared temps list and redraw, and they do nothing until the
 * record has loaded. The add button opens ActivityAddTemp, and a RESULT_OK coming back from it
 * reloads the record.
 */
package com.valtaren.valtaren.temperature;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.util.SPUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ActivityTemperature extends BaseActivity implements View.OnClickListener {

	private Button btnLeft, btnRight;
	private TextView tvTitle;
	private Button btnLast1, btnLast3;
	private FrameLayout tempLayout;
	/**
	 * Cleared and refilled by getTemps1 and getTemps3; the same list object is handed to each new
	 * TempView.
	 */
	private List<MyTemperature> temps = new ArrayList<>();
	
	private User user;
	/**
	 * Null until the first query succeeds, which is why the range buttons check it.
	 */
	private Temperature temperature;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_temperature);
		user = SPUtil.getUserCache(this);
		// The query is only started here; its callback draws into tempLayout, which findViewById
		// sets.
		getTempData();
		findViewById();
	}

	private void getTempData() {
		// The callback dismisses the dialog first, on both success and failure.
		showDialog();
		BmobQuery<Temperature> query = new BmobQuery<>();
		query.addWhereEqualTo("userId", user.getUserId());
		query.findObjects(new FindListener<Temperature>() {
			
			@Override
			public void done(List<Temperature> results, BmobException e) {
				dismissDialog();
				if (e == null) {
					if (results != null && results.size() > 0) {
						temperature = results.get(0);
					} else {
						temperature = new Temperature();
						List<String> temperatures = new ArrayList<>();
						List<String> tongfangs = new ArrayList<>();
						List<String> yuejings = new ArrayList<>();
						List<String> remarks = new ArrayList<>();
						// A new record starts with 91 placeholder days, from 90 days back (its
						// start) to today. The "0" entries are drawn as zero.
						for (int i=0; i<91; ++i) {
							temperatures.add("0");
							tongfangs.add("0");
							yuejings.add("0");
							remarks.add("");
						}
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
						Calendar calendar = Calendar.getInstance();
						// The list end is tied to lastRecordTime, which every reader uses to turn
						// a day into an index.
						BmobDate last = BmobDate.createBmobDate("yyyy-MM-dd hh:mm:ss", sdf.format(calendar.getTime()));
						calendar.add(Calendar.DAY_OF_MONTH, -90);
						BmobDate start = BmobDate.createBmobDate("yyyy-MM-dd hh:mm:ss", sdf.format(calendar.getTime()));
						temperature.setUserId(user.getUserId());
						temperature.setTemperatures(temperatures);
						temperature.setTongfangs(tongfangs);
						temperature.setYuejings(yuejings);
						temperature.setRemarks(remarks);
						temperature.setStartRecordTime(start);
						temperature.setLastRecordTime(last);
						// The save result is ignored; the chart is drawn from the local object
						// either way.
						temperature.save(new SaveListener<String>() {
						    @Override
						    public void done(String objectId,BmobException e) {
						
						    }
						});
					}
					
					// Every load, including the reload after adding, shows the 30-day view
					// whatever range was shown before.
					getTemps1();
					initTempLayout();
				} else {
					// On failure temperature keeps its old value, null on the first load, so the
					// range buttons stay inert.
					showToast("网络异常");
				}
			}
		});
	}
	
	private void findViewById() {
		btnLeft = (Button) findViewById(R.id.btn_left);
		btnRight = (Button) findViewById(R.id.btn_right);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		btnLast1 = (Button) findViewById(R.id.btn_last_one_month);
		btnLast3 = (Button) findViewById(R.id.btn_last_three_month);
		tempLayout = (FrameLayout) findViewById(R.id.temperature_layout);
		
		btnLeft.setOnClickListener(this);
		btnRight.setText("新增");
		btnRight.setOnClickListener(this);
		tvTitle.setText("我的体温");
		
		btnLast1.setOnClickListener(this);
		btnLast3.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			Intent intent = new Intent(ActivityTemperature.this, ActivityAddTemp.class);
			// Request code 1 is the one onActivityResult checks.
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_last_one_month:
			if (temperature == null) break;
			getTemps1();
			initTempLayout();
			break;
		case R.id.btn_last_three_month:
			if (temperature == null) break;
			getTemps3();
			initTempLayout();
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as leaving the add screen with back, causes no reload.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			getTempData();
		}
	}
	
	/**
	 * Replaces the previous chart with a new TempView over the current temps, centred and sized to
	 * 80% of the screen, e.g. 1080x1920 pixels gives 864x1536.
	 */
	private void initTempLayout() {
		tempLayout.removeAllViews();
		DisplayMetrics dm = getResources().getDisplayMetrics();
        int scrWidth = (int) (dm.widthPixels * 0.8);
        int scrHeight = (int) (dm.heightPixels * 0.8);
        
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(scrWidth, scrHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        //实例化内层Layout对象
        RelativeLayout chartLayout = new RelativeLayout(this);
        chartLayout.addView(new TempView(this, temps), layoutParams);
        tempLayout.addView(chartLayout);
	}
	
	/**
	 * Builds 30 entries, oldest first, from 29 days ago to today, each labelled month/day;
	 * Calendar months count from 0, hence the +1.
	 */
	private void getTemps1() {
		temps.clear();
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -29);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		int len = temperature.getTemperatures().size();
		for (int i=0; i<30; ++i) {
			MyTemperature temp = new MyTemperature();
			temp.setDate((calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH));
			String start = sdf.format(calendar.getTime());
			String end = temperature.getLastRecordTime().getDate();
			// Days from this day to the last recorded day. The list's last entry is that day, so
			// it sits cnt places before the end. With 91 entries and a last record of today, 29
			// days ago maps to index 61.
			int cnt = getDays(start, end);
			// A negative cnt means the day comes after the last recorded day and has no slot, so
			// it is shown as zero with both flags off.
			if (cnt >= 0) {
				// The stored strings must parse as numbers (the "0" placeholders give 0.0), and
				// any flag value other than "0" counts as set.
				temp.setTemp(Double.valueOf(temperature.getTemperatures().get(len-1-cnt)));
				temp.setTongFang(!temperature.getTongfangs().get(len-1-cnt).equals("0"));
				temp.setYueJing(!temperature.getYuejings().get(len-1-cnt).equals("0"));
				temp.setBeiZhu(temperature.getRemarks().get(len-1-cnt));
			} else {
				temp.setTemp(0.0);
				temp.setTongFang(false);
				temp.setYueJing(false);
				temp.setBeiZhu("");
			}
			temps.add(temp);
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
	}
	
	/**
	 * Same mapping as getTemps1 over 90 days from 89 days ago; with a fresh 91-entry record the
	 * first day maps to index 1, and a record must reach back that far for len-1-cnt to stay
	 * non-negative.
	 */
	private void getTemps3() {
		temps.clear();
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -89);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		int len = temperature.getTemperatures().size();
		for (int i=0; i<90; ++i) {
			MyTemperature temp = new MyTemperature();
			temp.setDate((calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH));
			String start = sdf.format(calendar.getTime());
			String end = temperature.getLastRecordTime().getDate();
			int cnt = getDays(start, end);
			if (cnt >= 0) {
				temp.setTemp(Double.valueOf(temperature.getTemperatures().get(len-1-cnt)));
				temp.setTongFang(!temperature.getTongfangs().get(len-1-cnt).equals("0"));
				temp.setYueJing(!temperature.getYuejings().get(len-1-cnt).equals("0"));
				temp.setBeiZhu(temperature.getRemarks().get(len-1-cnt));
			} else {
				temp.setTemp(0.0);
				temp.setTongFang(false);
				temp.setYueJing(false);
				temp.setBeiZhu("");
			}
			temps.add(temp);
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/**
	 * Whole days from d1 to d2, parsed as UTC midnights, with 0 returned when either string fails
	 * to parse.
	 */
	private int getDays(String d1, String d2) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		int i = 0;
		try {
			Date date1 = sdf.parse(d1);
			Date date2 = sdf.parse(d2);
			Long t1 = date1.getTime(); 
			Long t2 = date2.getTime();
			Long dif = t2 - t1;
			i = (int) (dif / 1000 / 60 / 60 / 24);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return i;
	}
}
