/*
 * Static screen that shows bank transfer instructions from its layout. It sends no request, and
 * its only action is the back button, which finishes it.
 */
package com.valtaren.valtaren.ui;

import android.os.Bundle;
import android.view.View;

import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;

/**
 * 银行卡支付：显示转账账户说明。到账由客服确认，本页不改变订单状态。
 */
public class ActivityBankPay extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_pay);
		setTitle();
		tvTitle.setText("银行卡支付");
		btnRight.setVisibility(View.GONE);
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
