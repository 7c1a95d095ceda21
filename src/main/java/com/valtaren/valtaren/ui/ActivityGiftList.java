/*
 * Shows the gift catalogue for a doctor passed in the launching intent and returns the integer
 * under the "gift" key of a shared map to the caller. Data is fetched from the gift endpoint on
 * create, on pull-to-refresh and whenever scrolling stops at the last row; onSuccessed merges each
 * response into the list that GiftAdapter displays. The same map instance is handed to the adapter
 * and read back in finishThis, which both the back key and the left title button use, so the
 * screen always closes with RESULT_OK and that value.
 */
package com.valtaren.valtaren.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.Doctor;
import com.valtaren.valtaren.model.Gift;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.ui.adapter.GiftAdapter;
import com.valtaren.valtaren.ui.view.XListView;
import com.valtaren.valtaren.util.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 礼物列表
 */
public class ActivityGiftList extends BaseActivity implements
		XListView.IXListViewListener {
	XListView listview;
	List<Gift> list = new ArrayList<Gift>();
	private GiftAdapter adapter;
	private int currentPage = 1;
	int pageSize = 20;
	User user;
	Doctor doctor;
	/**
	 * Shared with GiftAdapter; finishThis unboxes the "gift" entry, so that key must be present
	 * before the screen can close.
	 */
	HashMap<String, Integer> map = new HashMap<String, Integer>(); //礼物的map
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_doctor_activity);
		user = SPUtil.getUserCache(context);
		try {
			//取出外部传来的医生对象
			doctor = (Doctor) getIntent().getExtras().getSerializable("doctor");
		} catch (Exception ex) {
			// 检测内容是否有传入
			showToast("参数错误，未传入医生对象");
			this.finish();
		}
		// Seeded with 0 so that finishThis has a value to return even if the adapter never changes
		// it.
		map.put("gift", 0); //默认没有礼物（键值对）
		getData(currentPage);
		findViewById();
	}

	// 初测列表详情
	void findViewById() {
		setTitle();
		tvTitle.setText("赠送礼物");
		btnLeft.setOnClickListener(this);
		btnRight.setVisibility(View.GONE);
		listview = (XListView) findViewById(R.id.liv_doctor);
		listview.setAdapter(adapter);
		listview.setEmptyView(findViewById(R.id.empty_layout));
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Requests more data only when the list has settled with its last row visible, not
				// on every scroll frame.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					getData(currentPage);
				}
			}
		});
		// The adapter holds the same list and map instances, so onSuccessed only needs
		// notifyDataSetChanged after mutating the list.
		adapter = new GiftAdapter(this, list, user, doctor,map); //填充数据
		listview.setAdapter(adapter);
	}

	void getData(int page) {
		getAPI("http://api.clinic-app.example/Gift/List", null);
	}

	@Override
	public void onRefresh() {
		listview.stopRefresh();
		// Resetting to 1 makes onSuccessed clear the list before adding the fresh response.
		currentPage = 1;
		getData(currentPage);
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		getData(currentPage);
	}

	@Override
	public void onSuccessed(String text) {
		super.onSuccessed(text);
		// Responses that arrive after the screen has begun finishing are ignored.
		if (this.isFinishing()) {
			return;
		}
		dismissDialog();
		if (!TextUtils.isEmpty(text)) {
			try {
				Result result = com.alibaba.fastjson.JSON.parseObject(text,
						Result.class);
				if (!TextUtils.isEmpty(result.getData())) {
					// 得到所要显示的资源数据集合
					if (currentPage == 1) {
						list.clear();
					}

					Boolean fBoolean = true;
					List<Gift> gifts = com.alibaba.fastjson.JSON
							.parseArray(result.getData(),Gift.class);
					// 新数据中已含当前最后一项时视为没有更多数据
					if (list.size() > 0 ) {
						Gift theLastGift = list.get(list.size() - 1);
						for (int i = 0; i < gifts.size(); i++) {
							if (gifts.get(i).getPictrueUlr().endsWith(theLastGift.getPictrueUlr())) {
								fBoolean = false;
							}
						}
					}
					if (fBoolean) {
						list.addAll(gifts);

						// The page counter advances only when a batch is accepted.
						currentPage = currentPage + 1;
						adapter.notifyDataSetChanged();
					} else {
						showToast("已无更多数据");
					}

				} else {
					showToast("已无更多数据");
				}
			} catch (Exception ex) {
				// Parse errors are only printed; the user sees no message.
				ex.printStackTrace();
			}

		}

	}

	@Override
	public void onFailured(String text) {
		super.onFailured(text);
		if (this.isFinishing()) {
			return;
		}
		dismissDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finishThis();
			break;
		}
	}

	@Override
	public void onBackPressed() {

		finishThis();
	}

	void finishThis() {
		Intent intent = new Intent();
		Bundle bundle =new Bundle();
		// Unboxes the map value, relying on the key seeded in onCreate.
		bundle.putInt("gift", map.get("gift"));
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
