/*
 * Lets the user pick a day and a temperature on two scroll wheels, set two switches and type a
 * short note, then writes them into the user's single cloud Temperature record. onCreate loads the
 * cached user and wires the views. The wheels' scroll-finished listeners only refresh the preview
 * labels, while the save button reads the wheels again and hands the values to saveTemperature.
 * saveTemperature fetches the record by userId and compares the chosen day with the record's last
 * day through getDays, then either overwrites an existing day or appends filler days plus the new
 * one before updating the record. A successful update returns RESULT_OK and closes the screen so
 * the caller can reload.
 */
package com.valtaren.valtaren.temperature;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.util.SPUtil;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Locale;

public class ActivityAddTemp extends Activity implements View.OnClickListener {

	private ScrollView scrollView;
	private Button btnLeft1, btnRight1;
	private TextView tvTitle1;
	private Button btnSubmit;
	private AbstractWheel wheelDate;
	private AbstractWheel wheelTemp;
	private DayArrayAdapter adapterDate;
	private TempArrayAdapter adapterTemp;
	private Switch isTongFang;
	private Switch isYueJing;
	private TextView tvDateInfo;
	private TextView tvTempInfo;
	private TextView tvNum;
	private EditText etBeiZhu;
	/**
	 * Used only for the on-screen date label.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
	/**
	 * Same pattern as the one given to BmobDate.createBmobDate in saveTemperature, so a string
	 * made here can be stored there, while getDays reads only its leading yyyy-MM-dd part.
	 */
	private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
	
	/**
	 * Its userId selects the server record, so it must be cached before a save is attempted.
	 */
	private User user;
	private Temperature temperature;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_temp_layout);
		user = SPUtil.getUserCache(this);
		findViewById();
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		etBeiZhu = (EditText) findViewById(R.id.edt_beizhu);
		// Returning false lets the EditText still receive the touch and take focus; the listener
		// only schedules the scroll.
		etBeiZhu.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				changeScrollView();
				return false;
			}
		});
	}

	/**
	 * Only postDelayed is used on it, so handleMessage has nothing to do; it posts to the thread
	 * that built the activity.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * The 300 ms delay lets the layout react to the touch first, so the scroll uses the layout as
	 * it is afterwards.
	 */
	private void changeScrollView() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, scrollView.getHeight()); // 改变滚动区域
			}
		}, 300);
	}

	/**
	 * Takes no arguments, so it overloads rather than overrides the framework method; calls with
	 * an id still reach Activity.findViewById.
	 */
	private void findViewById() {
		btnLeft1 = (Button) findViewById(R.id.btn_left1);
		btnLeft1.setOnClickListener(this);
		btnRight1 = (Button) findViewById(R.id.btn_right1);
		btnRight1.setText("提醒");
		btnRight1.setOnClickListener(this);
		tvTitle1 = (TextView) findViewById(R.id.tv_title1);
		tvTitle1.setText("添加体温");
		tvDateInfo = (TextView) findViewById(R.id.tv_date_info);
		tvTempInfo = (TextView) findViewById(R.id.tv_temp_info);
		wheelDate = (AbstractWheel) findViewById(R.id.wheel_date);
		// The adapter is built around this calendar and getToday gives today's index, so the wheel
		// and the label both start on today before any scroll.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		adapterDate = new DayArrayAdapter(this, calendar);
		wheelDate.setViewAdapter(adapterDate);
		wheelDate.setCurrentItem(adapterDate.getToday());
		tvDateInfo.setText(sdf.format(calendar.getTime()));
		wheelDate.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(AbstractWheel wheel) {
			}

			public void onScrollingFinished(AbstractWheel wheel) {
				// The label changes only when a scroll ends; the saved date is read from the wheel
				// again in onClick, not from this label.
				Calendar cal = adapterDate.getSelectedCalendar(wheelDate.getCurrentItem());
				tvDateInfo.setText(sdf.format(cal.getTime()));
			}
		});

		wheelTemp = (AbstractWheel) findViewById(R.id.wheel_temp);
		adapterTemp = new TempArrayAdapter(this);
		wheelTemp.setViewAdapter(adapterTemp);
		// Starts on the middle item: with an odd count this is the centre, with an even count the
		// later of the two middle items.
		wheelTemp.setCurrentItem(adapterTemp.getItemsCount() / 2);
		wheelTemp.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(AbstractWheel wheel) {
			}

			public void onScrollingFinished(AbstractWheel wheel) {
				double temp = adapterTemp.getSelectedTemp(wheelTemp.getCurrentItem());
				// Keeps one decimal and at least one integer digit, e.g. 37 shows as 37.0.
				DecimalFormat df = new DecimalFormat("#0.0");
				tvTempInfo.setText(df.format(temp) + "℃");
			}
		});
		isTongFang = (Switch) findViewById(R.id.is_tongfang);
		isYueJing = (Switch) findViewById(R.id.is_yuejing);
		tvNum = (TextView) findViewById(R.id.tvNum);
		etBeiZhu = (EditText) findViewById(R.id.edt_beizhu);
		etBeiZhu.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts the text as typed, e.g. three characters show 3/4.
				tvNum.setText(etBeiZhu.getText().length() + "/4");
			}

			public void afterTextChanged(Editable edt) {
			}
		});
		btnSubmit = (Button) findViewById(R.id.btn_save);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_save:
			// Every value is read at press time from the widgets themselves, not from the preview
			// labels.
			Calendar cal = adapterDate.getSelectedCalendar(wheelDate.getCurrentItem());
			String date = sdf1.format(cal.getTime());
			double temp = adapterTemp.getSelectedTemp(wheelTemp.getCurrentItem());
			DecimalFormat df = new DecimalFormat("#0.0");
			String tempStr = df.format(temp);
			boolean isTF = isTongFang.isChecked();
			boolean isYJ = isYueJing.isChecked();
			// Trimmed, so a note of only spaces is stored as an empty string.
			String beiZhu = etBeiZhu.getText().toString().trim();
			saveTemperature(date, tempStr, isTF, isYJ, beiZhu);
			break;
		case R.id.btn_left1:
			finish();
			break;
		case R.id.btn_right1:
			Intent intent = new Intent(ActivityAddTemp.this, ActivitySetTip.class);
			startActivity(intent);
			break;
		case R.id.edt_beizhu:
			scrollView.scrollTo(0, scrollView.getHeight());
			break;
		default:
			break;
		}

	}

	/**
	 * Only the first record found for the user is changed; if the query fails or finds none,
	 * nothing is saved and no message appears.
	 */
	private void saveTemperature(final String date, final String temp, final boolean isTF, final boolean isYJ, final String beiZhu) {
		BmobQuery<Temperature> query = new BmobQuery<Temperature>();
		query.addWhereEqualTo("userId", user.getUserId());
		query.findObjects(new FindListener<Temperature>() {

			@Override
			public void done(List<Temperature> results, BmobException e) {
				if (e == null && results != null && results.size() > 0) {
					Temperature temperature = results.get(0);
					String lastRecoreDate = temperature.getLastRecordTime().getDate();
					// Days from the record's last day to the chosen day: 0 for the same day,
					// negative for earlier days, positive for later ones.
					int duration = getDays(lastRecoreDate, date);
					// Zero or negative means the day already has a slot, because the lists end on
					// the last recorded day; the chosen day must not lie before the first list
					// entry, or the index falls below zero.
					if (duration <= 0) {
						int len = temperature.getTemperatures().size();
						// Overwrites an existing day in place. With 91 entries and a last record
						// of today, a day 3 days back gives duration -3 and index 87.
						temperature.getTemperatures().set(len - 1 + duration, temp);
						temperature.getTongfangs().set(len - 1 + duration,  isTF ? "1" : "0");
						temperature.getYuejings().set(len - 1 + duration,  isYJ ? "1" : "0");
						temperature.getRemarks().set(len - 1 + duration, beiZhu);
					} else {
						// Later days get duration-1 filler entries first, e.g. a last record 3
						// days back gives two fillers and then the new value, so the list end
						// again lines up with the chosen day.
						for (int i=0; i<duration-1; ++i) {
							temperature.getTemperatures().add("0");
							temperature.getTongfangs().add("0");
							temperature.getYuejings().add("0");
							temperature.getRemarks().add("");
						}
						temperature.getTemperatures().add(temp);
						temperature.getTongfangs().add(isTF ? "1" : "0");
						temperature.getYuejings().add(isYJ ? "1" : "0");
						temperature.getRemarks().add(beiZhu);
						// Only appending moves lastRecordTime; overwriting leaves it, because the
						// end of the lists still stands for the same day.
						temperature.setLastRecordTime(BmobDate.createBmobDate("yyyy-MM-dd hh:mm:ss", date));
					}
					// Each path changes all four lists alike, so they keep equal lengths, and one
					// update sends the whole record.
					temperature.update(new UpdateListener() {
						
						@Override
						public void done(BmobException updateError) {
							if (updateError == null) {
								Toast.makeText(ActivityAddTemp.this, "添加成功", Toast.LENGTH_SHORT).show();
								// This is the result ActivityTemperature's onActivityResult checks
								// before reloading.
								setResult(Activity.RESULT_OK);
								finish();
							} else {
								// The screen stays open on failure, so the user can press save
								// again.
								Toast.makeText(ActivityAddTemp.this, "添加失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * Parses only the yyyy-MM-dd prefix of each string in UTC, so both land on midnight with no
	 * daylight-saving hour. Two midnights three days apart differ by 259200000 ms, which divides
	 * down to 3; a parse failure returns 0, the same as a same-day result.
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
