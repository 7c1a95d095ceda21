/*
 * Supplies a wheel picker with 91 day rows that end at a given calendar date. A row's index minus
 * 90 is its day offset, so row 0 is 90 days earlier and row 90 is the base date itself. getItem
 * fills each row's weekday and month/day text itself, and getSelectedCalendar maps a chosen index
 * back to a Calendar with the same offset.
 */
package com.valtaren.valtaren.temperature;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.valtaren.valtaren.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DayArrayAdapter extends AbstractWheelTextAdapter {

	/**
	 * Number of days shown before the base date; it is also the index of the base date's row.
	 */
	private final int daysCount = 90;

	Calendar calendar;

	protected DayArrayAdapter(Context context, Calendar calendar) {
		super(context, R.layout.time_picker_custom_day, 0);
		this.calendar = calendar;
		setItemTextResource(R.id.time2_monthday);
	}

	public int getToday() {
		return daysCount;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		int day = index-daysCount;
		// Cloned so that adding days never moves the shared base calendar; index 88 gives offset
		// -2, two days before the base date.
		Calendar calTemp = (Calendar) calendar.clone();
		calTemp.add(Calendar.DAY_OF_YEAR, day);
		View view = super.getItem(index, cachedView, parent);
		TextView week = (TextView) view.findViewById(R.id.time2_weekday);
		// Weekday names use the Chinese locale, while the month/day formats use the device
		// default.
		DateFormat fmtweek = new SimpleDateFormat("EEE", Locale.CHINA);
		week.setText(fmtweek.format(calTemp.getTime()));
		TextView monthDay = (TextView) view.findViewById(R.id.time2_monthday);
		DateFormat fmtday = new SimpleDateFormat("M/d");
		monthDay.setText(fmtday.format(calTemp.getTime()));
		monthDay.setTextColor(0xFF111111);
		DateFormat fmtTag = new SimpleDateFormat("M/d");
		// The tag repeats the M/d text shown in the row.
		view.setTag(fmtTag.format(calTemp.getTime()));
		return view;
	}

	public Calendar getSelectedCalendar(int index) {
		Calendar calTemp = (Calendar) calendar.clone();
		calTemp.add(Calendar.DATE, index - daysCount);
		return calTemp;

	}

	@Override
	public int getItemsCount() {
		// One extra row for the base date covers offsets -90 through 0.
		return daysCount+1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// Empty because getItem writes the row text directly.
		return "";
	}

}
