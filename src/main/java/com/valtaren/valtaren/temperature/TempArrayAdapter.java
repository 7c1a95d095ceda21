/*
 * Supplies a wheel picker with temperatures from 35.5 to 37.5 in 0.1 steps. getItem writes each
 * row's text itself, and getSelectedTemp applies the same formula, so the value returned for an
 * index is the one shown for it.
 */
package com.valtaren.valtaren.temperature;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.valtaren.valtaren.R;

import java.text.DecimalFormat;

public class TempArrayAdapter extends AbstractWheelTextAdapter {

	// 温度相关
	private final double MINTEMP = 35.5;
	private final double MAXTEMP = 37.5;

	protected TempArrayAdapter(Context context) {
		super(context, R.layout.temp_picker_custom, 0);
		setItemTextResource(R.id.tv_temp_adapter);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// Index 3 gives 35.5 + 0.30000000000000004, which the one-decimal format shows as "35.8".
		double temp = MINTEMP + index * 0.1;
		View view = super.getItem(index, cachedView, parent);
		TextView tv = (TextView) view.findViewById(R.id.tv_temp_adapter);
		DecimalFormat df = new DecimalFormat("#0.0");
		tv.setText(df.format(temp));
        configureTextView(tv);
		return view;
	}

	@Override
    public int getItemsCount() {
        // (37.5 - 35.5) * 10 = 20, plus 1 to include both ends, gives 21 rows with indices 0 to
        // 20.
        return (int) ((MAXTEMP-MINTEMP)*10)+1;
    }

	@Override
	protected CharSequence getItemText(int index) {
		return "";
	}
	
	public double getSelectedTemp(int index){
		return MINTEMP + index * 0.1;
	}

}
