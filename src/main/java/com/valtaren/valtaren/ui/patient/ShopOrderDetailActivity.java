/*
 * Shows one ShopOrderInfo passed as a Serializable extra: its id, name, status text, items through
 * OrderItemAdapter, postage and total. Prices are in cents and are shown in yuan with two
 * decimals. The status code is turned into text by getStatusText.
 */
package com.valtaren.valtaren.ui.patient;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.ShopOrderInfo;
import com.valtaren.valtaren.ui.adapter.OrderItemAdapter;

import java.text.DecimalFormat;

/**
 * 订单详情：订单号、状态、商品、邮费与合计
 */
public class ShopOrderDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_order_detail);
		setTitle();
		tvTitle.setText("订单详情");
		btnRight.setVisibility(View.GONE);

		ShopOrderInfo info = (ShopOrderInfo) getIntent().getSerializableExtra("shopOrderInfo");
		// Prices are in cents: 1250 shows as 12.50 and 5 as 0.05, since "#0.00" keeps the leading
		// zero.
		DecimalFormat df = new DecimalFormat("#0.00");
		((TextView) findViewById(R.id.tvOrderNo)).setText("订单号：" + info.getId());
		((TextView) findViewById(R.id.tvOrderTitle)).setText(info.getOrderName());
		((TextView) findViewById(R.id.tvStatusInfo)).setText("订单状态：" + getStatusText(info.getOrderStatus()));
		((ListView) findViewById(R.id.lvOrderItems)).setAdapter(new OrderItemAdapter(this, info.getOrderItemInfos()));
		((TextView) findViewById(R.id.tvPostPrice)).setText("邮费：￥" + df.format(info.getPostPrice() / 100.0));
		((TextView) findViewById(R.id.tvTotalPrice)).setText("合计：￥" + df.format(info.getTotalPrice() / 100.0));
	}

	/**
	 * Maps the order status code to its label; any unlisted code gives empty text, so the status
	 * line shows only its prefix.
	 */
	private String getStatusText(int status) {
		switch (status) {
		case 0:
			return "交易取消";
		case 1:
			return "交易关闭";
		case 2:
			return "已退货";
		case 10:
			return "等待付款";
		case 11:
			return "货到付款,待发货中";
		case 20:
			return "等待发货中";
		case 21:
			return "待退款";
		case 30:
			return "配送中";
		case 31:
			return "已送达";
		case 32:
			return "退换货申请中";
		case 33:
			return "等待寄回中";
		case 34:
			return "已换货，配送中";
		case 39:
			return "已送达，已付款";
		case 40:
			return "已确认收货";
		case 50:
			return "交易完成";
		default:
			return "";
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			finish();
		}
	}
}
