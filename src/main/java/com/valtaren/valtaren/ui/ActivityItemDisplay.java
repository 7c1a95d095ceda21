/*
 * Shows one shop item fetched from the server by the id passed in the Intent. It fills a header
 * image, prices and an HTML description tab, and fades the title bar in as the page scrolls.
 * onCreate reads the id and the cached user and binds the views; getShopItemInfo then posts a
 * request whose success handler stores shopItemInfo, calls updateView and, on the first load only,
 * sends a chat message through sendMessage. Two popups share the window field: a contact form
 * whose buttons send a message, and a nearby-shop list filled by getDoctorInfo whose rows fetch a
 * location and open the map once location permission is granted.
 */
package com.valtaren.valtaren.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorretro.pns.adapter.GoodsPagerAdapter;
import com.dorretro.pns.fragment.FragmentGoodsDetail;
import com.dorretro.pns.fragment.FragmentQualifications;
import com.dorretro.pns.view.CustomViewPager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.AutoLogin;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.baidumap.ActivityBaiduMap;
import com.valtaren.valtaren.baidumap.HospitalLocationInfo;
import com.valtaren.valtaren.model.Doctor;
import com.valtaren.valtaren.model.Hospital;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.ShopItemInfo;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.ui.adapter.ShopAdapter;
import com.valtaren.valtaren.ui.patient.ActivityEmrUpload;
import com.valtaren.valtaren.ui.patient.ActivityMyShopCar;
import com.valtaren.valtaren.ui.view.GradationScrollView;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;
import com.valtaren.valtaren.util.StatusBarUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 商品详情界面
 */

public class ActivityItemDisplay extends BaseActivity implements GradationScrollView.ScrollViewListener {

    /**
     * Taken from the cached user's favorite doctor, or "0" when that is empty; sent with the item
     * query and to the upload screen, and getDoctorInfo may overwrite it.
     */
    private String doctorId;
    /**
     * Cleared after the first successful load, so a refresh never sends the browsing message
     * again.
     */
    private boolean isFirst = true;
    private ShopItemInfo shopItemInfo;
    private User user;
    /**
     * Read from the Intent extras; it is also used as the chat scene id in the FAQ bundle and in
     * sendMessage.
     */
    private int shopItemId;
    private RelativeLayout rlTitle;
    private GradationScrollView scrollView;
    private ImageView imgGoodsItem, imgKefu, imgShopCar, imgRefresh, imgBack;
    /**
     * height is the header image's measured height, the scroll distance over which the title bar
     * fades in; windowHeight sizes that image.
     */
    private int height, windowHeight, windowWidth;
    private TextView tvGoodTitle, tvGoodName, tvGoodOriginPrice, tvGoodSettlePrice, tvTip, tvAddToShopCar, tvBuyNow, tvPhone;
    private int selectedCount = 1;
    /**
     * Holds the header image URL first, then every img src found in the description; the whole
     * list goes to the big-picture screen.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private LinearLayout llOffset, llNearbyShop;
    private EditText etPhone, etName, etAddress;
    private Button btnCallPhone, btnAddPhone, btnAddAddress;
    /**
     * Holds whichever popup was shown last, either contact or nearby shop, so the network
     * callbacks dismiss the one that is currently current.
     */
    private PopupWindow window;
    private TabLayout tabLayout;
    private String[] tabTitles = {"商品详情", "资质认证"};
    private CustomViewPager viewPager;
    /**
     * Index order must match tabTitles, because the pager shows fragments[i] under tab i and
     * updateView casts fragments[0].
     */
    private Fragment[] fragments = new Fragment[2];
    /**
     * Set only by the contact buttons, so that sendMessage's success handler shows the
     * confirmation and closes the popup; the browsing message leaves it false.
     */
    private boolean isSendingContact = false;
    /**
     * Filtered hospital list whose positions line up with shopNames and the list rows, because
     * both are built in the same loop.
     */
    private List<Hospital> hospitals;
    /**
     * Backing list of the ShopAdapter; it is refilled in place so notifyDataSetChanged shows the
     * new names.
     */
    private List<String> shopNames = new ArrayList<>();
    private ShopAdapter adapter;
    private ListView listView;
    /**
     * Location of the shop tapped most recently; goToBaiduMap reads it both directly and from the
     * permission callback.
     */
    private HospitalLocationInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_display_layout);
        // Callers must supply extras; a missing key gives getInt's default of 0.
        shopItemId = getIntent().getExtras().getInt("shopItemId");
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        windowHeight = dm.heightPixels;
        windowWidth = dm.widthPixels;
        user = SPUtil.getUserCache(this);
        // The cached user is assumed to be present, since its fields are read here and in the
        // request callbacks.
        doctorId = user.getFavoriteDoctorId();
        if (TextUtils.isEmpty(doctorId)) {
            doctorId = "0";
        }
        // Views must be bound before the request starts, because updateView writes into them and
        // into imgShopCar.
        findViewById();
        getShopItemInfo(shopItemId);
    }

    /**
     * Binds the page views, sizes the header image, wires the listeners and sets up the tab and
     * pager pair.
     */
    private void findViewById() {
        rlTitle = (RelativeLayout) findViewById(R.id.rlGoodDetail);
        scrollView = (GradationScrollView) findViewById(R.id.scrollview);
        llOffset = (LinearLayout) findViewById(R.id.llOffset);
        imgGoodsItem = (ImageView) findViewById(R.id.imgGoodDetaiImg);
        imgGoodsItem.setOnClickListener(this);
        tvGoodName = (TextView) findViewById(R.id.tvGoodName);
        tvGoodOriginPrice = (TextView) findViewById(R.id.tvGoodOriginPrice);
        tvGoodSettlePrice = (TextView) findViewById(R.id.tvGoodSettlePrice);
        tvTip = (TextView) findViewById(R.id.tvTip);
        StatusBarUtil.setTranslucentForImageView(this, llOffset);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) llOffset.getLayoutParams();
        // Pulls the content up by a quarter of the status bar height; for example, a 96 px status
        // bar gives a top margin of -24.
        params1.setMargins(0, -StatusBarUtil.getStatusBarHeight(this) / 4, 0, 0);
        llOffset.setLayoutParams(params1);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgGoodsItem.getLayoutParams();
        // The header image takes two thirds of the screen height; on a 1920 px screen it is 1280
        // px tall.
        params.height = windowHeight * 2 / 3;
        imgGoodsItem.setLayoutParams(params);

        // Registered before the first layout so that the image height is known before scrolling
        // starts; setTitleUI must run before updateView because it binds imgShopCar.
        initListener();
        setTitleUI();
        // tvPhone is later reassigned to the nearby-shop popup's view, but this listener stays on
        // the page's own view.
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = "400-0000000";
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                startActivity(dialIntent);
            }
        });
        llNearbyShop = (LinearLayout) findViewById(R.id.llNearbyShop);
        llNearbyShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNearbyShop();
            }
        });
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // One tab per title, in the same order as the fragments array.
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }
        //设置Fragments 顺序与TabTitles一致，否则会存在显示问题
        fragments[0] = new FragmentGoodsDetail();
        fragments[1] = new FragmentQualifications();
        viewPager = (CustomViewPager) findViewById(R.id.view_pager);
        // The adapter receives the same array, so the fragment updateView feeds is the one the
        // pager shows.
        viewPager.setAdapter(new GoodsPagerAdapter(getSupportFragmentManager(), tabTitles, fragments));
        // Syncs both ways: swiping a page selects its tab, and selecting a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    private void updateView() {
        // A null result or an id of 0 counts as a missing item: a toast is shown and the screen
        // closes.
        if (shopItemInfo != null && shopItemInfo.getId() != 0) {
            String urlStr = shopItemInfo.getPicture();
            if (!TextUtils.isEmpty(urlStr)) {
                // A relative picture path is prefixed with the server host; an empty path is left
                // as is but is still added to imageUrls and loaded.
                urlStr = "http://203.0.113.1:8080" + urlStr;
            }
            imageUrls.add(urlStr);
            loadImage(this, false, urlStr, imgGoodsItem);
            tvGoodName.setText(shopItemInfo.getTitle());
            DecimalFormat decimalFormat = new DecimalFormat("#0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
            // Prices are divided by 100 and shown with exactly two decimals; for example, 12345
            // gives "123.45" and 5 gives "0.05".
            tvGoodOriginPrice.setText("市场价：¥" + decimalFormat.format(shopItemInfo.getOriginalPrice() / 100.0));
            // setFlags replaces the paint's flags with only the strike-through flag.
            tvGoodOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvGoodSettlePrice.setText("会员价：¥" + decimalFormat.format(shopItemInfo.getSettlePrice() / 100.0));
            String introStr = shopItemInfo.getIntro();
            // Jsoup wraps the fragment in a full document; each img gets width 100% so it fits the
            // detail tab, and its src is collected for the picture viewer.
            Document docDis = Jsoup.parse(introStr);
            Elements eleImgs = docDis.getElementsByTag("img");
            if (eleImgs.size() != 0) {
                for (Element eImg : eleImgs) {
                    eImg.attr("style", "width:100%");
                    String str = eImg.attr("src");
                    if (!TextUtils.isEmpty(str)) imageUrls.add(str);
                }
            }
            // Serialising the document keeps the added style attributes, along with the html, head
            // and body wrappers Jsoup created.
            introStr = docDis.toString();
            ((FragmentGoodsDetail) fragments[0]).setUrl(introStr);
            // Category 1003 hides the cart icon and the tip; every other category shows them, so a
            // refresh restores the right state.
            if (shopItemInfo.getCategoryId() == 1003) {
                imgShopCar.setVisibility(View.GONE);
                tvTip.setVisibility(View.GONE);
            } else {
                imgShopCar.setVisibility(View.VISIBLE);
                tvTip.setVisibility(View.VISIBLE);
            }
        } else {
            showToast("商品不存在");
            finish();
        }

    }

    /**
     * Binds the title bar and bottom bar, relabels the two bottom buttons, and routes all their
     * clicks to onClick.
     */
    private void setTitleUI() {
        tvGoodTitle = (TextView) findViewById(R.id.tv_good_detail_title_good);
        imgBack = (ImageView) findViewById(R.id.iv_good_detai_back);
        imgKefu = (ImageView) findViewById(R.id.iv_kefu);
        imgShopCar = (ImageView) findViewById(R.id.iv_good_detai_shop);
        imgRefresh = (ImageView) findViewById(R.id.iv_good_detai_refresh);
        tvAddToShopCar = (TextView) findViewById(R.id.tv_good_detail_shop_cart);
        tvAddToShopCar.setText("电话咨询");
        tvBuyNow = (TextView) findViewById(R.id.tv_good_detail_buy);
        tvBuyNow.setText("上传处方单咨询");
        imgBack.setOnClickListener(this);
        imgKefu.setOnClickListener(this);
        imgShopCar.setOnClickListener(this);
        imgRefresh.setOnClickListener(this);
        tvAddToShopCar.setOnClickListener(this);
        tvBuyNow.setOnClickListener(this);
    }

    /**
     * Waits for the first layout pass so getHeight returns the real image height; the scroll
     * listener is attached only after that, so onScrollChanged never sees an unmeasured height.
     */
    private void initListener() {
        ViewTreeObserver vto = imgGoodsItem.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rlTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                height = imgGoodsItem.getHeight();
                scrollView.setScrollViewListener(ActivityItemDisplay.this);
            }
        });
    }

    @Override
    public void onScrollChanged(GradationScrollView scrollView, int x, int y, int oldx, int oldy) {

        // Above the top the bar is fully transparent; past the image height it is opaque white.
        if (y <= 0) {
            rlTitle.setBackgroundColor(Color.argb(0, 255, 255, 255));
        } else if (y > 0 && y <= height) {
            // Alpha grows linearly with scroll. For example, with height 1280 and y 640, scale is
            // 0.5 and alpha 127.5, cast to 127 for both the title text and the background.
            float scale = (float) y / height;
            float alpha = (255 * scale);
            tvGoodTitle.setTextColor(Color.argb((int) alpha, 1, 24, 28));
            rlTitle.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
        } else {
            rlTitle.setBackgroundColor(Color.argb(255, 255, 255, 255));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_good_detai_back:
                finish();
                break;
            case R.id.iv_kefu:
                Bundle bundle = new Bundle();
                // Scene type 2 with the item id is the same pair sendMessage uses, so the FAQ
                // screen opens in this item's scene.
                bundle.putInt("scenceType", 2);
                bundle.putString("scenceId", String.valueOf(shopItemId));
                goActivity(ActivityFAQInfo.class, bundle);
                break;
            case R.id.iv_good_detai_shop:
                // The cart requires a login; otherwise the login screen opens and the cart is not
                // shown.
                if (!AutoLogin.isLogin(this)) {
                    Intent intent = new Intent(this, ActivityLogin.class);
                    startActivity(intent);
                    return;
                }
                goActivity(ActivityMyShopCar.class);
                break;
            case R.id.iv_good_detai_refresh:
                // Refresh re-runs the query; isFirst is already false, so no second browsing
                // message is sent.
                getShopItemInfo(shopItemId);
                break;
            case R.id.tv_good_detail_shop_cart:
                showPopupWindow();
                break;
            case R.id.tv_good_detail_buy:
                Bundle bundle2 = new Bundle();
                bundle2.putBoolean("isFromAcitvityItemDisplay", true);
                // Passes the resolved doctorId, which is "0" when the user has no favorite doctor.
                bundle2.putString("doctorId", doctorId);
                goActivity(ActivityEmrUpload.class, bundle2);
                break;
            case R.id.imgGoodDetaiImg:
                // The list stays empty until updateView has run, so taps before the first load
                // only get a toast.
                if (imageUrls.size() == 0) {
                    showToast("图片正在加载中...");
                    return;
                }
                Bundle bundle1 = new Bundle();
                bundle1.putStringArrayList("imageUrls", imageUrls);
                goActivity(ActivityShowBigPicture.class, bundle1);
                break;
            default:
                break;
        }
    }

    //从服务端获取商品详细信息
    private void getShopItemInfo(int shopItemId) {
        // With no network nothing is sent and no dialog or message appears.
        if (NetworkUitls.getInstance().isNetworkConnected(this)) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("doctorId", doctorId);
            jsonObject.put("itemId", shopItemId);
            RequestParams params = new RequestParams();
            // The server expects the JSON object as a string in a single "data" form field.
            params.put("data", jsonObject.toJSONString());
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(6000);
            // The progress dialog is shown only when a request is actually sent, and both handlers
            // dismiss it.
            showDialog();
            client.post("http://203.0.113.1:8080/query-shop-item-info.htm", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    dismissDialog();
                    // An empty body keeps the previous shopItemInfo; updateView then shows it
                    // again, or finishes if nothing was ever loaded.
                    if (!TextUtils.isEmpty(content)) shopItemInfo = JSON.parseObject(content, ShopItemInfo.class);
                    updateView();
                    if (isFirst && shopItemInfo != null) {
                        isFirst = false;
                        // Records the user's mobile, the item title and id, and the user's own
                        // favorite doctor id rather than the "0" fallback.
                        String str = "用户" + user.getMobile() + "浏览了商品" + shopItemInfo.getTitle() + "(" + shopItemInfo.getId() + "," + user.getFavoriteDoctorId() + ")";
                        ActivityItemDisplay.this.sendMessage(str);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    dismissDialog();
                    showToast("网络异常");
                    error.printStackTrace();
                }
            });
        }
    }

    /**
     * Shows the contact form at the bottom, dims the screen to half opacity while it is open, and
     * restores full opacity when it closes.
     */
    private void showPopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.add_address_popup_window_layout, null);
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setAnimationStyle(R.style.popup_window_anim_style);
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(ActivityItemDisplay.this, 1f);
            }
        });
        // A background drawable is set so the popup can be dismissed by touching outside it; being
        // transparent, it adds no visible frame.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        window.setBackgroundDrawable(dw);
        window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // The input mode lets the soft keyboard resize the popup, so the text fields stay visible.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.showAtLocation(tvAddToShopCar, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(this, 0.5f);
        setPopupWindowView(view);
    }

    private void setPopupWindowView(View view) {
        etPhone = (EditText) view.findViewById(R.id.etPhone);
        etName = (EditText) view.findViewById(R.id.etName);
        etAddress = (EditText) view.findViewById(R.id.etAddress);
        btnCallPhone = (Button) view.findViewById(R.id.btnCallPhone);
        btnCallPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = "400-0000000";
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                startActivity(dialIntent);
            }
        });
        btnAddPhone = (Button) view.findViewById(R.id.btnAddPhone);
        btnAddPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons behave the same way: a phone number is required, while name and
                // address may be empty.
                String phone = etPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入联系号码");
                    return;
                }
                String name = etName.getText().toString().trim();
                String address = etAddress.getText().toString().trim();
                // Set before sending so the success handler treats the reply as a contact
                // submission.
                isSendingContact = true;
                String content = "用户 " + user.getMobile() + "预留了联系方式: " + name + "(" + phone + ") " + address + "，请尽快回电";
                sendMessage(content);
            }
        });
        btnAddAddress = (Button) view.findViewById(R.id.btnAddAddress);
        btnAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入联系号码");
                    return;
                }
                String name = etName.getText().toString().trim();
                String address = etAddress.getText().toString().trim();
                isSendingContact = true;
                String content = "用户 " + user.getMobile() + "预留了联系方式: " + name + "(" + phone + ") " + address + "，请尽快回电";
                sendMessage(content);
            }
        });
    }

    /**
     * Changes the alpha of the whole activity window; FLAG_DIM_BEHIND is added on every call and
     * never cleared.
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    private void sendMessage(String content) {
        // Empty content is rejected with a toast; with no network the message is dropped silently.
        if (TextUtils.isEmpty(content)) {
            showToast("发送消息不能为空");
        } else {
            if (NetworkUitls.getInstance().isNetworkConnected(this)) {
                JSONObject jsonObject = new JSONObject();
                // The patient id is read again from the cached user at send time.
                jsonObject.put("patientId", SPUtil.getUserCache(this).getUserId());
                jsonObject.put("scenceType", 2);
                jsonObject.put("scenceId", String.valueOf(shopItemId));
                jsonObject.put("word", content);
                RequestParams params = new RequestParams();
                params.add("data", jsonObject.toJSONString());
                AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(6000);
                client.get("http://203.0.113.1:8080/operate-add-sale-agent-chat-word.htm", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        if (!TextUtils.isEmpty(content)) {
                            // Success needs a valid JSON object whose "result" is true; a missing
                            // field reads as false and leads to the server-error toast.
                            boolean result = JSON.isValidObject(content) && JSON.parseObject(content).getBooleanValue("result");
                            if (result) {
                                // Only contact submissions show the dialog, and isFinishing
                                // prevents showing it on a closing activity.
                                if (isSendingContact && !isFinishing()) {
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityItemDisplay.this);
                                    dialog.setTitle("提示");
                                    dialog.setMessage("我们已收到您预留的联系方式，我们会尽快回电答复您，请耐心等待");
                                    dialog.setPositiveButton("知道了", null);
                                    dialog.show();
                                    // Only the phone field is cleared; then the current popup
                                    // closes, the flag resets and the keyboard is hidden.
                                    etPhone.setText("");
                                    window.dismiss();
                                    isSendingContact = false;
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    if (imm != null) {
                                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                                    }
                                }
                            } else {
                                showToast("服务端异常");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        error.printStackTrace();
                        showToast("网络异常");
                    }
                });
            }
        }
    }

    /**
     * Requires info to be set by a shop tap; the name passed on is the part before the first
     * underscore, so "A_B" becomes "A".
     */
    public void goToBaiduMap() {
        Intent intent = new Intent(this, ActivityBaiduMap.class);
        intent.putExtra("latitude", info.getLatitude());
        intent.putExtra("longitude", info.getLongitude());
        intent.putExtra("city", info.getCity());
        intent.putExtra("hospitalName", info.getName().split("_")[0]);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Code 3 is the request made from a nearby-shop row tap; a grant for either location
            // permission is enough to open the map.
            case 3:
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED ||
                        grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    goToBaiduMap();
                } else {
                    Toast.makeText(this, "无法获取您的位置信息，进入导航失败", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
        }
    }

    //获取医生信息以及管理的医院信息（主要是用于获取医院的名字和ID，用于再次获取定位信息）
    private void getDoctorInfo() {
        User user = SPUtil.getUserCache(this);
        RequestParams params = new RequestParams();
        // An empty or "0" doctorId is replaced by the cached favorite doctor id, which also
        // overwrites the field.
        if (!TextUtils.isEmpty(doctorId) && !doctorId.equals("0")) {
            params.add("DoctorId", doctorId);
        } else {
            doctorId = user.getFavoriteDoctorId();
            params.add("DoctorId", doctorId);
        }
        params.add("UserId", user.getUserId());
        params.add("UserType", user.getUserType() + "");
        // When offline, the dialog is dismissed and the list keeps its previous names.
        if (!NetworkUitls.getInstance().isNetworkConnected(this)) {
            dismissDialog();
        } else {
            AsyncHttpClient httpclient = new AsyncHttpClient();
            httpclient.setTimeout(6000);
            httpclient.get("http://api.shop.example/Doctor/Get", params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String content) {
                    onSuccessed(content);
                    try {
                        Result result = JSON.parseObject(content, Result.class);
                        Doctor doctor;
                        // Any result other than "1", compared ignoring case, counts as a server
                        // error and leaves the list unchanged.
                        if (!result.getResult().equalsIgnoreCase("1")) {
                            showToast(R.string.serverError);
                            return;
                        }
                        doctor = JSON.parseObject(result.getData(), Doctor.class);
                        hospitals = new ArrayList<>();
                        // Keeps only hospitals whose name contains an underscore; for example,
                        // "X_1" is kept and "X" is dropped.
                        for (Hospital hospital : doctor.getHospitals()) {
                            if (hospital.getName().split("_").length > 1) hospitals.add(hospital);
                        }
                        // With no matching hospitals the user is told there are no nearby shops
                        // and the current popup closes.
                        if (hospitals.size() == 0) {
                            showToast("暂无附近药店");
                            if (window != null) {
                                window.dismiss();
                            }
                        } else {
                            String[] hosStr = new String[hospitals.size()];
                            shopNames.clear();
                            for (int i = 0; i < hosStr.length; i++) {
                                hosStr[i] = hospitals.get(i).getName().split("_")[0];
                                shopNames.add(hospitals.get(i).getName().split("_")[0]);
                            }
                            // adapter and listView must already exist; setNearbyShop creates them
                            // before calling this method.
                            adapter.notifyDataSetChanged();
                            listView.setSelection(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    onFailured(content);
                }

            });
        }
    }

    private void showNearbyShop() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        View view = LayoutInflater.from(this).inflate(R.layout.nearby_shop_popup_window_layout, null);
        // The popup is seven eighths of the screen width, for example 945 px on a 1080 px screen,
        // and is centred over the page.
        window = new PopupWindow(view, (width * 7) / 8, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(ActivityItemDisplay.this, 1f);
            }
        });
        ColorDrawable dw = new ColorDrawable(0x00000000);
        window.setBackgroundDrawable(dw);
        window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.showAtLocation(llNearbyShop, Gravity.CENTER, 0, 0);
        backgroundAlpha(this, 0.5f);
        setNearbyShop(view);
    }

    private void setNearbyShop(View view) {
        // Reassigns tvPhone to the popup's own phone view, so the page's phone view keeps the
        // listener it already had.
        tvPhone = (TextView) view.findViewById(R.id.tvPhone);
        tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = "400-0000000";
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                startActivity(dialIntent);
            }
        });
        listView = (ListView) view.findViewById(R.id.list_nearby_shop);
        // The adapter wraps the shared shopNames, so names from an earlier load show until
        // getDoctorInfo refills the list.
        adapter = new ShopAdapter(this, shopNames);
        listView.setAdapter(adapter);
        listView.setSelection(0);
        // Called after the list and adapter are set up, because its success handler updates both.
        getDoctorInfo();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDialog();
                RequestParams params = new RequestParams();
                params.put("gettype", "single");
                // The row position indexes hospitals directly, which works because shopNames and
                // hospitals are filled in the same order.
                params.put("hpid", hospitals.get(position).getHospitalId());
                AsyncHttpClient httpClient = new AsyncHttpClient();
                // This lookup uses an 8000 ms timeout, longer than the 6000 ms of the other
                // requests.
                httpClient.setTimeout(8000);
                httpClient.get("http://cms.shop.example/api/gethospital.ashx", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String text) {
                        dismissDialog();
                        if (!TextUtils.isEmpty(text)) {
                            try {
                                info = JSON.parseObject(text, HospitalLocationInfo.class);
                                if (info != null) {
                                    // Both location permissions must already be granted to open
                                    // the map at once; otherwise they are requested with code 3
                                    // and handled in onRequestPermissionsResult.
                                    if (ContextCompat.checkSelfPermission(ActivityItemDisplay.this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                                            PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ActivityItemDisplay.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                            == PackageManager.PERMISSION_GRANTED) {
                                        goToBaiduMap();
                                    } else {
                                        ActivityCompat.requestPermissions(ActivityItemDisplay.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
                                    }
                                }
                            } catch (Exception e) {
                                // A body that cannot be parsed into the location type means the
                                // shop has no navigation data.
                                showToast("暂无该药店导航信息");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        dismissDialog();
                        onFailured(content);
                        showToast("获取药店数据失败，请检查网络是否正常");
                    }
                });
            }
        });
    }
}
