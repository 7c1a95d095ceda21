/*
 * Lists the patient's shop orders, optionally filtered by order status, in a pull-to-refresh
 * ListView. The "type" argument picks the filter once in onCreate. Every resume and every pull
 * calls onRefresh, which posts the patient id and rebuilds shopOrderInfos from the reply in place.
 * Because the adapter wraps that same list, only a notify is needed afterwards. A scroll listener
 * keeps the pull gesture enabled only while the list sits at its very top.
 */
package com.valtaren.valtaren.ui.patient;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.BaseFragment;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.ShopOrderInfo;
import com.valtaren.valtaren.ui.adapter.ShopOrderInfoAdapter;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentMyOrderList extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

    private ListView lvMyOrders;
    private ShopOrderInfoAdapter adapter;


    /**
     * Status filter: 0 keeps all orders, 1 keeps status 10, 2 keeps 20 or 11, 3 keeps 30–34 or 39.
     * Any other value leaves the list empty after each load.
     */
    private int type = 0;

    /**
     * The adapter holds this exact list, so it is cleared and refilled rather than replaced.
     */
    private List<ShopOrderInfo> shopOrderInfos = new ArrayList<>();

    private SwipeRefreshLayout swipeRefreshLayout;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must carry an int "type". A missing key reads as 0, which shows all
        // orders.
        type = getArguments().getInt("type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my_order_list_layout, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        lvMyOrders = (ListView) root.findViewById(R.id.lvMyOrders);

        adapter = new ShopOrderInfoAdapter(getActivity(),shopOrderInfos);
        lvMyOrders.setAdapter(adapter);
        BaseActivity.setEmptyView(getActivity(),lvMyOrders,"暂无订单信息");


        lvMyOrders.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The pull is enabled only if the first row is visible and its top is flush at 0.
                // A list with no child views stays disabled.
                boolean enable = false;
                if(lvMyOrders != null && lvMyOrders.getChildCount() > 0){
                    // check if the first item of the list is visible
                    boolean firstItemVisible = lvMyOrders.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = lvMyOrders.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);
            }
        });

        return root;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so orders changed elsewhere appear when returning to this
        // screen.
        onRefresh();
    }

    private void getData(){
        // Without a network connection nothing is sent and the list keeps its previous contents.
        if(NetworkUitls.getInstance().isNetworkConnected(getActivity())) {

            JSONObject jsonObject = new JSONObject();
            // The body is a single "data" field holding JSON such as {"patientId": <cached user
            // id>}.
            jsonObject.put("patientId",SPUtil.getUserCache(getActivity()).getUserId());

            RequestParams params = new RequestParams();
            params.put("data", jsonObject.toJSONString());


            AsyncHttpClient client = new AsyncHttpClient();
            // Timeout is in milliseconds, so 6000 allows six seconds.
            client.setTimeout(6000);
            swipeRefreshLayout.measure(0,0);
            swipeRefreshLayout.setRefreshing(true);
            client.post("http://203.0.113.10:8080/query-shop-order-infos.htm", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    if(swipeRefreshLayout.isRefreshing()){
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    if (!TextUtils.isEmpty(content)) {
                        List<ShopOrderInfo> tmp = JSON.parseArray(content, ShopOrderInfo.class);
                        if(tmp != null) {
                            int len = tmp.size();
                            // An empty result still clears the list below, so old orders disappear
                            // after the toast.
                            if (len == 0) {
                                showToast("数据为空");
                            }

                            shopOrderInfos.clear();
                            for (int i = 0; i < len; i++) {
                                // For type 0 the whole reply is copied once and the loop stops at
                                // once. The other types check each order's status in turn; for
                                // example, with type 2 an order with status 11 is kept and one
                                // with status 10 is skipped.
                                if (type == 0) {
                                    shopOrderInfos.addAll(tmp);
                                    break;
                                }else if(type == 1) {
                                    if (tmp.get(i).getOrderStatus() == 10) {
                                        shopOrderInfos.add(tmp.get(i));
                                    }

                                }else if (type == 2){
                                    if (tmp.get(i).getOrderStatus() == 20 ||
                                            tmp.get(i).getOrderStatus() == 11) {
                                        shopOrderInfos.add(tmp.get(i));
                                    }
                                }else if (type == 3){
                                    if ( tmp.get(i).getOrderStatus() == 30 ||
                                            tmp.get(i).getOrderStatus() == 31 ||
                                            tmp.get(i).getOrderStatus() == 32 ||
                                            tmp.get(i).getOrderStatus() == 33 ||
                                            tmp.get(i).getOrderStatus() == 34 ||
                                            tmp.get(i).getOrderStatus() == 39) {
                                        shopOrderInfos.add(tmp.get(i));
                                    }
                                }
                            }
                            // The adapter is notified even when the filter kept nothing, so the
                            // empty view shows.
                            adapter.notifyDataSetChanged();

                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // The spinner is stopped on failure too, otherwise the indicator would stay
                    // on.
                    if(swipeRefreshLayout.isRefreshing()){
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    showToast("网络异常");
                    error.printStackTrace();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        getData();
    }
}
