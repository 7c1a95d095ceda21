/*
 * Shows a list of shop items for the user's favorite doctor, fetched in one request without paging
 * and then copied into a display list. doctorId comes from the cached user when the fragment is
 * created and is replaced when an ItemRefreshEvent arrives over EventBus. Registration happens in
 * onCreate and unregistration in onDestroy. getData posts the query, replaces shopItemInfos, and
 * calls search("") to fill displayItems, which the adapter renders. A LoadingLayout switches
 * between loading, content, empty, and error-message states, and tapping it retries the request.
 */
package com.valtaren.valtaren.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.helin.loadinglayout.LoadingLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseFragment;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.event.ItemRefreshEvent;
import com.valtaren.valtaren.model.ShopItemInfo;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.ui.adapter.ShopItemAdapter;
import com.valtaren.valtaren.ui.view.XListView;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FragmentShop extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
	private XListView lvGoods;
	private ShopItemAdapter adapter;
	private LoadingLayout loadingLayout;
	private FloatingActionButton btnConsult;
	LinearLayout llOperator;
	/**
	 * Holds the full response; displayItems is the filtered subset bound to the adapter.
	 */
	private List<ShopItemInfo> shopItemInfos = new ArrayList<ShopItemInfo>();
	private List<ShopItemInfo> displayItems = new ArrayList<ShopItemInfo>();
	private String doctorId;
	private int categoryId = 0;
	private int recomStatus = 0;
	/**
	 * Makes sure the full-screen loading state appears only for the first request. Later loads
	 * rely on the list's pull-to-refresh indicator.
	 */
	private boolean isFirst = true;
	/**
	 * Set once the views exist. An event arriving earlier only updates doctorId, which the getData
	 * call in onCreateView then uses.
	 */
	private boolean isLoaded = false;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		User user = SPUtil.getUserCache(getActivity());
		doctorId = user.getFavoriteDoctorId();
		if (TextUtils.isEmpty(doctorId)) {
			// Falls back to "0" when the user has no favorite doctor.
			doctorId = "0";
		}
		EventBus.getDefault().register(this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_shop_page_layout,
				container, false);
		lvGoods = (XListView) root.findViewById(R.id.lvGoods);
		// Paging is off because the endpoint returns every item at once, so onLoadMore is empty.
		lvGoods.setPullLoadEnable(false);
		lvGoods.setPullRefreshEnable(true);
		lvGoods.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				getData();
			}

			@Override
			public void onLoadMore() {

			}
		});
		adapter = new ShopItemAdapter(getActivity(), displayItems);
		lvGoods.setAdapter(adapter);
		lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts 1 to skip the list's leading header row, so row 1 maps to
				// displayItems.get(0).
				ShopItemInfo info = displayItems.get(position - 1);
				Bundle bundle = new Bundle();
				bundle.putSerializable("shopItemId", info.getId());
				// An isSign value of 0 maps to false; any other value maps to true.
				if (info.getIsSign() == 0) {
					bundle.putBoolean("isSign", false);
				} else {
					bundle.putBoolean("isSign", true);
				}
				goActivity(ActivityItemDetail.class, bundle);
			}
		});
		llOperator = (LinearLayout) root.findViewById(R.id.ll_operator);

		llOperator.setVisibility(View.GONE);

		loadingLayout = (LoadingLayout) root.findViewById(R.id.loading_layout);
		loadingLayout.setStateClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingLayout.showLoading();
				getData();
			}
		});
		loadingLayout.setEmptyClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingLayout.showLoading();
				getData();
			}
		});
		TextView tvNoData = (TextView) loadingLayout
				.findViewById(R.id.tvNoData);
		tvNoData.setText("暂无药品信息，点击刷新重试");
		isLoaded = true;

		btnConsult = (FloatingActionButton) root
				.findViewById(R.id.float_btn_consult);
		btnConsult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("scenceType", 2);
				bundle.putString("scenceId", "10033");
				goActivity(ActivityCustomerService.class, bundle);
			}
		});

		getData();

		return root;
	}

	public void onEvent(final ItemRefreshEvent event) {
		if (event != null) {
			doctorId = event.getDoctorId();
			// Without this guard, getData would touch loadingLayout and lvGoods before
			// onCreateView has created them.
			if (isLoaded)
				getData();
		}

	}

	/**
	 * 获取数据
	 */
	private void getData() {
		if (!NetworkUitls.getInstance().isNetworkConnected(getActivity())) {
			loadingLayout.showState("网络连接断开，请连网后点此刷新");
		} else {
			JSONObject jsonObject = new JSONObject();
			// All filters travel as one JSON string in the "data" parameter. categoryId and
			// recomStatus stay 0 because nothing in this class changes them.
			jsonObject.put("doctorId", doctorId);
			jsonObject.put("categoryId", categoryId);
			jsonObject.put("recomStatus", recomStatus);

			RequestParams params = new RequestParams();
			params.put("data", jsonObject.toJSONString());

			AsyncHttpClient httpclient = new AsyncHttpClient();
			// Uses a 6-second timeout.
			httpclient.setTimeout(6000);
			if (isFirst) {
				loadingLayout.showLoading();
				isFirst = false;
			}
			httpclient.post("http://203.0.113.10:8080/query-recom-shop-item-infos.htm", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							// The refresh indicator is stopped on both success and failure.
							lvGoods.stopRefresh();
							if (!TextUtils.isEmpty(content)) {
								try {
									JSONObject jsonObject = JSON
											.parseObject(content);
									// If the "itemInfos" key is missing, this returns null and the
									// next call throws, which ends in the error state below.
									JSONArray jsonArray = jsonObject
											.getJSONArray("itemInfos");
									List<ShopItemInfo> tmp = JSON.parseArray(
											jsonArray.toJSONString(),
											ShopItemInfo.class);
									// An empty list shows the empty state but leaves shopItemInfos
									// and displayItems as they were.
									if (tmp != null && tmp.size() > 0) {
										loadingLayout.showContent();
										shopItemInfos.clear();
										shopItemInfos.addAll(tmp);
										// An empty filter copies every item into displayItems.
										search("");
										adapter.notifyDataSetChanged();
									} else {
										loadingLayout.showEmpty();
									}
								} catch (Exception e) {
									e.printStackTrace();
									loadingLayout.showState("服务器数据异常，点击刷新重试");
								}
							} else {
								loadingLayout.showState("服务器数据异常，点击刷新重试");
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							lvGoods.stopRefresh();
							loadingLayout.showState("获取数据失败，点击刷新重试");
							error.printStackTrace();
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * Reloads all items with the current doctorId.
	 */
	@Override
	public void onRefresh() {
		getData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Filters by case-sensitive substring match on the title. For example, "Vit" matches "Vitamin
	 * C" but not "vitamin". An empty name keeps every item.
	 */
	public void search(String name) {
		displayItems.clear();
		if (TextUtils.isEmpty(name)) {
			displayItems.addAll(shopItemInfos);
		} else {
			for (ShopItemInfo info : shopItemInfos) {
				if (info.getTitle().contains(name)) {
					displayItems.add(info);
				}
			}
		}
		// displayItems is never null here, so only emptiness matters; an empty result shows the
		// empty state.
		if (displayItems == null || displayItems.size() == 0) {
			loadingLayout.showEmpty();
		} else {
			loadingLayout.showContent();
			adapter.notifyDataSetChanged();
			// Scrolls back to the top after each filter.
			lvGoods.setSelection(0);
		}
	}
}
