/*
 * Shows the recommended shop items for the user's chosen doctor in a pull-to-refresh list, and
 * offers a popup form for leaving contact details, which are sent to the server as a chat message.
 * onCreate reads the cached user and doctor id and registers for EventBus events. onCreateView
 * builds the views and calls getData, whose response replaces shopItemInfos. search("") then
 * copies shopItemInfos into displayItems, the list the adapter draws. An ItemRefreshEvent swaps
 * the doctor id and fetches again once the views exist. The phone button opens the popup, and
 * submitting it goes through sendMessage, whose success callback shows a dialog and closes the
 * popup.
 */
package com.valtaren.valtaren.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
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
import com.valtaren.valtaren.ui.patient.ActivityEmrUpload;
import com.valtaren.valtaren.ui.view.XListView;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FragmentDisplay extends BaseFragment {

    private XListView lvGoods;                              // 商品列表
    private ShopItemAdapter adapter;                        // 商品适配器
    /**
     * Holds the last non-empty server result; an empty, failed or malformed response leaves it
     * untouched, so the previous items stay available.
     */
    private List<ShopItemInfo> shopItemInfos = new ArrayList<>();        // 原始数据信息
    /**
     * This exact list instance is handed to the adapter, so it is only cleared and refilled in
     * place, never reassigned; the adapter sees changes once notifyDataSetChanged runs.
     */
    private List<ShopItemInfo> displayItems = new ArrayList<>();        // 搜索后的商品列表
    private Button btnPhone;                                // 联系电话
    private Button btnUpload;                               // 上传病历
    private Button btnAddPhone;                             // 提交联系方式
    private Button btnAddAddress;                           // 提交联系方式
    private FloatingActionButton btnConsult;                // 智能导购
    private LoadingLayout loadingLayout;                    // 状态页面
    private String doctorId;                                // 用户选取的医生Id
    /**
     * categoryId and recomStatus are sent unchanged in every request; nothing in this class
     * modifies them.
     */
    private int categoryId = 1003;                          // 显示商品的分类Id
    private int recomStatus = 1;                            // 显示的商品是推荐的商品
    /**
     * Only the first getData call shows the full-page loading state; later refreshes rely on the
     * list's pull-to-refresh header.
     */
    private boolean isFirst = true;                         // 是否是第一次加载
    /**
     * Set once the views exist, so an ItemRefreshEvent that arrives earlier only stores the doctor
     * id instead of calling getData, which touches loadingLayout and lvGoods.
     */
    private boolean isLoaded = false;                       // 页面是否加载单品信息
    private User user;
    /**
     * Set just before a contact submission; the success dialog in sendMessage appears only while
     * it is true, and it is reset there afterwards.
     */
    private boolean isSendingContact = false;

    private PopupWindow window;
    private EditText etPhone;
    private EditText etName;
    private EditText etAddress;
    private Button btnCallPhone;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cached user must be non-null here; an empty favorite doctor id is sent to the server
        // as "0".
        user = SPUtil.getUserCache(getActivity());
        doctorId = user.getFavoriteDoctorId();
        if (TextUtils.isEmpty(doctorId)) {
            doctorId = "0";
        }
        // Paired with the unregister in onDestroy; EventBus delivers ItemRefreshEvent to onEvent.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_shop_page_layout, container, false);
        lvGoods = (XListView) root.findViewById(R.id.lvGoods);
        // Load-more is disabled, so the only gesture is pull-to-refresh, which refetches the whole
        // list.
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one from the clicked row position to index displayItems, so row 1
                // opens displayItems[0].
                ShopItemInfo info = displayItems.get(position - 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("shopItemId", info.getId());

                goActivity(ActivityItemDisplay.class, bundle);
            }
        });
        btnPhone = (Button) root.findViewById(R.id.btn_phone);
        btnUpload = (Button) root.findViewById(R.id.btn_upload);
        // Both buttons are routed to onClick below, which dispatches by view id.
        btnPhone.setOnClickListener(this);
        btnUpload.setOnClickListener(this);

        loadingLayout = (LoadingLayout) root.findViewById(R.id.loading_layout);
        // The error-state page and the empty page retry the same way: show the loading page, then
        // fetch again.
        loadingLayout.setStateClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        TextView tvNoData = (TextView) loadingLayout.findViewById(R.id.tvNoData);
        tvNoData.setText("暂无药品信息，点击刷新重试");

        // Set before the first getData, so events received from now on trigger a refetch.
        isLoaded = true;

        btnConsult = (FloatingActionButton) root.findViewById(R.id.float_btn_consult);

        btnConsult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // These scene values are the same ones sendMessage posts, so the consult screen
                // and contact messages share one scene.
                bundle.putInt("scenceType", 2);
                bundle.putString("scenceId", "10033");
                goActivity(ActivityCustomerService.class, bundle);
            }
        });
        getData();
        return root;
    }

    // 刷新医生数据
    public void onEvent(ItemRefreshEvent event) {
        // A null event is ignored; otherwise the doctor id is replaced even when the views are not
        // built yet, and the next fetch uses it.
        if (event != null) {
            doctorId = event.getDoctorId();
            if(isLoaded){
                getData();
            }
        }
    }

    // 获取商品信息
    private void getData() {
        // When offline no request is made and isFirst stays true, so the first successful attempt
        // still shows the loading page.
        if (!NetworkUitls.getInstance().isNetworkConnected(getActivity())) {
            loadingLayout.showState("网络连接断开，请连网后点此刷新");
        } else {
            // The filter is serialized as one JSON string and posted in the single form field
            // "data".
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("doctorId", doctorId);
            jsonObject.put("categoryId", categoryId);
            jsonObject.put("recomStatus", recomStatus);

            RequestParams params = new RequestParams();
            params.put("data", jsonObject.toJSONString());

            AsyncHttpClient httpclient = new AsyncHttpClient();
            // The timeout is in milliseconds, so a request that stalls for 6 seconds ends in
            // onFailure.
            httpclient.setTimeout(6000);
            String url = "http://203.0.113.1:8080/query-recom-shop-item-infos.htm";
            if (isFirst) {
                loadingLayout.showLoading();
                isFirst = false;
            }
            httpclient.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    // The refresh header is stopped before parsing, so it resets whatever the body
                    // contains.
                    lvGoods.stopRefresh();
                    if (!TextUtils.isEmpty(content)) {
                        try {
                            JSONObject jsonResult = JSON.parseObject(content);
                            // If "itemInfos" is absent, getJSONArray returns null and the next
                            // line throws; the catch below turns that, like malformed JSON, into
                            // the server-error state.
                            JSONArray jsonArray = jsonResult.getJSONArray("itemInfos");
                            List<ShopItemInfo> tmp = JSON.parseArray(jsonArray.toJSONString(), ShopItemInfo.class);
                            // An empty array shows the empty page but keeps the old shopItemInfos.
                            if (tmp != null && tmp.size() > 0) {
                                loadingLayout.showContent();
                                shopItemInfos.clear();
                                shopItemInfos.addAll(tmp);
                                // An empty filter copies every item into displayItems and switches
                                // the page between content and empty.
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
                    // The state page's click listener is the retry path after a network failure.
                    loadingLayout.showState("网络异常，点击刷新");
                    lvGoods.stopRefresh();
                    error.printStackTrace();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_phone:
                showPopupWindow();
                break;
            case R.id.btn_upload:
                Bundle bundle = new Bundle();
                // The key is passed exactly as spelled; the current doctor id goes along so the
                // upload screen knows which doctor is selected.
                bundle.putBoolean("isFromAcitvityItemDisplay", true);
                bundle.putString("doctorId", doctorId);
                goActivity(ActivityEmrUpload.class, bundle);
                break;
        }
    }

    /**
     * A new PopupWindow and view are built on every call, and the window and field references are
     * overwritten, so sendMessage's success path always closes the most recently opened popup.
     */
    private void showPopupWindow() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.add_address_popup_window_layout, null);
        //第一个参数  指定使用的view
        //第二个参数   指定window的宽
        //第三个参数   指定window的高
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable is needed for the EditText fields inside the popup to receive keyboard input.
        window.setFocusable(true);
        //设置弹出动画
        window.setAnimationStyle(R.style.popup_window_anim_style);
        //点击外部可关闭
        window.setOutsideTouchable(true);
        //消失的监听
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // Undoes the 0.5 dimming applied after showAtLocation, whether the popup is closed by
            // an outside touch or by window.dismiss().
            @Override
            public void onDismiss() {
                // 设置Activity的背景透明度为正常
                backgroundAlpha(getActivity(), 1.0f);
            }
        });
        // 做一个颜色的转换，不然效果就是很黑
        ColorDrawable dw = new ColorDrawable(0x00000000);
        window.setBackgroundDrawable(dw);
        /*
         * SOFT_INPUT_ADJUST_RESIZE 弹出键盘时调整popupwindow的位置，避免被键盘遮挡
         */
        window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //设置显示位置
        window.showAtLocation(btnPhone, Gravity.BOTTOM, 0, 0);
        // 设置Activity的背景透明度
        backgroundAlpha(getActivity(), 0.5f);
        //初始化视图
        setPopupWindowView(view);
    }

    //设置填写地址视图
    private void setPopupWindowView(View view) {
        // These fields point at the views of the popup currently open; the click handlers below
        // read them when pressed.
        etPhone = (EditText) view.findViewById(R.id.etPhone);
        etName = (EditText) view.findViewById(R.id.etName);
        etAddress = (EditText) view.findViewById(R.id.etAddress);

        btnCallPhone = (Button) view.findViewById(R.id.btnCallPhone);
        btnCallPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = "400-0000000";
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent dialIntent =  new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                startActivity(dialIntent);
            }
        });

        btnAddPhone = (Button) view.findViewById(R.id.btnAddPhone);
        btnAddPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString().trim();

                // Only the phone number is required; name and address may be empty and are then
                // inserted as empty strings.
                if(TextUtils.isEmpty(phone)) {
                    showToast("请输入联系号码");
                } else {
                    String name = etName.getText().toString().trim();
                    String address = etAddress.getText().toString().trim();

                    // Flagged before sending so that the asynchronous success callback knows this
                    // message came from the contact form.
                    isSendingContact = true;
                    // For name "A", phone "123" and address "B", the message reads "用户 <user
                    // mobile>预留了联系方式: A(123) B，请尽快回电".
                    String content = "用户 " + user.getMobile() + "预留了联系方式: " + name + "(" + phone + ") " + address + "，请尽快回电";

                    sendMessage(content);
                }
            }
        });

        btnAddAddress = (Button) view.findViewById(R.id.btnAddAddress);
        // Runs the same validation and builds the same message as btnAddPhone.
        btnAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString().trim();

                if(TextUtils.isEmpty(phone)) {
                    showToast("请输入联系号码");
                } else {
                    String name = etName.getText().toString().trim();
                    String address = etAddress.getText().toString().trim();

                    isSendingContact = true;
                    String content = "用户 " + user.getMobile() + "预留了联系方式: " + name + "(" + phone + ") " + address + "，请尽快回电";

                    sendMessage(content);
                }
            }
        });
    }

    /**
     * 设置Activity的背景透明度
     *
     * @param context Activity对象
     * @param bgAlpha 透明度
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        // Changes the alpha of the hosting Activity's window: 0.5f dims the screen while the popup
        // is shown, and 1.0f restores it.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        // FLAG_DIM_BEHIND is added on every call and never cleared here.
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    // 发送消息接口
    private void sendMessage(String content) {
        // When offline, nothing is sent and no message is shown, and isSendingContact stays true.
        if (TextUtils.isEmpty(content)) {
            showToast("发送消息不能为空");
        } else if (NetworkUitls.getInstance().isNetworkConnected(getActivity())) {
            JSONObject jsonObject = new JSONObject();
            // The patient id comes from the cached user, and the scene values match the consult
            // button's.
            jsonObject.put("patientId", user.getUserId());
            jsonObject.put("scenceType", 2);
            jsonObject.put("scenceId", String.valueOf(10033));
            jsonObject.put("word", content);

            RequestParams params = new RequestParams();
            params.add("data", jsonObject.toJSONString());

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(6000);

            String url = "http://203.0.113.1:8080/operate-add-sale-agent-chat-word.htm";
            // This request is a GET carrying the same single "data" field, unlike getData's POST.
            client.get(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    if (!TextUtils.isEmpty(content)) {
                        // true only when the body is a valid JSON object whose "result" field is
                        // true; getBooleanValue yields false when the field is missing.
                        boolean result = JSON.isValidObject(content) && JSON.parseObject(content).getBooleanValue("result");
                        if (result) {
                            // The fragment may have been detached before the response arrived, so
                            // the dialog and keyboard handling are skipped when no Activity is
                            // attached.
                            if(isSendingContact && getActivity() != null) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                                dialog.setTitle("提示");
                                dialog.setMessage("我们已收到您预留的联系方式，我们会尽快回电答复您，请耐心等待");
                                dialog.setPositiveButton("知道了", null);
                                dialog.show();

                                etPhone.setText("");
                                window.dismiss();
                                isSendingContact = false;
                                // Hides the soft keyboard that the popup's fields may have opened.
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                //隐藏软键盘
                                if (imm != null) {
                                    imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                                }
                            }

                        } else {
                            // A false result only shows a toast; the popup stays open and the flag
                            // stays set, so a later successful send still shows the dialog.
                            showToast("服务端异常");
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    error.printStackTrace();
                    // On failure the popup stays open with the entered values, so the user can
                    // press submit again.
                    showToast("网络异常");
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the EventBus registration made in onCreate, so no more refresh events reach this
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    // 搜索商品
    public void search(String name) {
        // Rebuilds displayItems from shopItemInfos; search is the only place that fills the
        // adapter's list.
        displayItems.clear();
        // 为空代表全部显示
        if (TextUtils.isEmpty(name)) {
            displayItems.addAll(shopItemInfos);
        } else {
            for (ShopItemInfo info : shopItemInfos) {
                // Case-sensitive substring match on the title: "Vitamin" matches "Vitamin C" but
                // not "vitamin c".
                if (info.getTitle().contains(name)) {
                    displayItems.add(info);
                }
            }
        }
        if (displayItems.size() == 0) {
            // With no matches, the empty page covers the list and the adapter is not notified in
            // this branch.
            loadingLayout.showEmpty();
        } else {
            loadingLayout.showContent();
            adapter.notifyDataSetChanged();
            // Scrolls back to the first row so a new result set always starts at the top.
            lvGoods.setSelection(0);
        }
    }
}
