/*
 * Shows the start node of a planned route: onCreate reads a BNRoutePlanNode from the intent extra
 * keyed by ActivityBaiduMap.ROUTE_PLAN_NODE and prints its name and coordinates, and the left
 * title button closes the screen.
 */
package com.valtaren.valtaren.baidumap;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;

/**
 * 导航页：显示算路起点
 */
public class BNDemoGuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bn_demo_guide);
		setTitle();
		tvTitle.setText("导航");
		btnRight.setVisibility(View.GONE);

		TextView tvNode = (TextView) findViewById(R.id.tv_node);
		BNRoutePlanNode node = (BNRoutePlanNode) getIntent().getSerializableExtra(ActivityBaiduMap.ROUTE_PLAN_NODE);
		// With no node in the intent, a fixed notice is shown instead of coordinates.
		if (node == null) {
			tvNode.setText("暂无导航信息");
		} else {
			// A null or empty node name falls back to the current-position label.
			String name = TextUtils.isEmpty(node.getName()) ? "我的位置" : node.getName();
			tvNode.setText("起点：" + name + "（" + node.getLatitude() + "，" + node.getLongitude() + "）");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			finish();
		}
	}
}
